/*
 * Holds one static reference for each ad network type and forwards activity start, resume and
 * pause to every network that has been created, always in the same order. As a FallbackListener it
 * steps through numbered fallback positions. Each showNextFallbackNetwork call advances a static
 * index and scans upward to a fixed maximum. A network chosen there is given this manager as its
 * listener, marked as used for fallback, and shown in a view found by its id under the ad layout.
 * resetFallbackIndex sends the scan back to the start. All state is static, so every instance and
 * every activity share the same index and networks.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Activity;
import android.view.View;

public final class PlaybackFallbackManager implements FallbackListener {

    /**
     * These fields are private, so only this class assigns them; leadBoltNetwork is the one this
     * class creates, when it is first picked as a fallback. A null field is skipped by every
     * lifecycle method.
     */
    private static NoopAdNetwork noopAdNetwork;
    /**
     * fallbackEnabled gates the LeadBolt choice in showNextFallbackNetwork, and loggingEnabled
     * gates the progress messages; both are constants, so neither changes while the app runs.
     */
    private static final boolean fallbackEnabled = false;
    private static final boolean loggingEnabled = false;
    private static AdNetworkTwo adNetworkTwo;
    private static AdNetworkSix adNetworkSix;
    private static AdNetworkFive adNetworkFive;
    private static AdNetworkNine adNetworkNine;
    private static AdNetworkThree adNetworkThree;
    private static NoopAdNetworkFive noopAdNetworkFive;
    private static NoopAdNetworkThree noopAdNetworkThree;
    private static NoopAdNetworkTwo noopAdNetworkTwo;
    private static LeadBoltAdNetwork leadBoltNetwork;
    private static AdNetworkFour adNetworkFour;
    private static AdNetworkOne adNetworkOne;
    private static AdNetworkEight adNetworkEight;
    private static AdNetworkSeven adNetworkSeven;
    private static NoopAdNetworkFour noopAdNetworkFour;
    private static int slotOne = -1, slotTwo = -1, slotThree = -1, slotFour = -1, slotFive = -1, slotSix = -1, slotSeven = 0, slotEight = -1, slotNine = -1, slotTen = -1, slotEleven = -1, slotTwelve = -1, slotThirteen = -1, slotFourteen = -1, slotFifteen = -1;
    /**
     * The last fallback position handed out, shared by all instances; it is 0 after a reset, so
     * the next scan starts at 1.
     */
    private static int mCurrentFallbackIndex;
    /**
     * The flag only chooses between 1 and 0, and Math.max with 9 gives 9 in both cases, so the
     * scan runs up to position 9 inclusive.
     */
    private static final int maxFallbackIndex = Math.max(fallbackEnabled ? 1 : 0, 9);
    private static int slotSixteen = -1, slotSeventeen = -1, slotEighteen = -1, slotNineteen = -1, slotTwenty = -1, slotTwentyOne = -1, slotTwentyTwo = -1, slotTwentyThree = -1, slotTwentyFour = -1, slotTwentyFive = -1, slotTwentySix = -1, slotTwentySeven = -1, slotTwentyEight = -1, slotTwentyNine = -1, slotThirty = -1;
    private static boolean slotFlag;

    /**
     * Forwards the start event to each network in a fixed order, skipping null fields, so networks
     * that were never created are left out. onActivityResume and onActivityPause use the same
     * order.
     */
    static void onActivityStart(Activity activity) {
        if (adNetworkTwo != null) {
            adNetworkTwo.onActivityStart(activity);
        }
        if (adNetworkThree != null) {
            adNetworkThree.onActivityStart(activity);
        }
        if (adNetworkFive != null) {
            adNetworkFive.onActivityStart(activity);
        }
        if (adNetworkSix != null) {
            adNetworkSix.onActivityStart(activity);
        }
        if (noopAdNetwork != null) {
            noopAdNetwork.onActivityStart(activity);
        }
        if (adNetworkFour != null) {
            adNetworkFour.onActivityStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStart(activity);
        }
        if (adNetworkOne != null) {
            adNetworkOne.onActivityStart(activity);
        }
        if (noopAdNetworkFour != null) {
            noopAdNetworkFour.onActivityStart(activity);
        }
        if (adNetworkSeven != null) {
            adNetworkSeven.onActivityStart(activity);
        }
        if (noopAdNetworkFive != null) {
            noopAdNetworkFive.onActivityStart(activity);
        }
        if (adNetworkEight != null) {
            adNetworkEight.onActivityStart(activity);
        }
        if (noopAdNetworkThree != null) {
            noopAdNetworkThree.onActivityStart(activity);
        }
        if (noopAdNetworkTwo != null) {
            noopAdNetworkTwo.onActivityStart(activity);
        }
        if (adNetworkNine != null) {
            adNetworkNine.onActivityStart(activity);
        }
    }

    static void probeNetworks() {
        if (adNetworkTwo != null) {
            AdNetworkTwo network = adNetworkTwo;
        }
        if (adNetworkThree != null) {
            AdNetworkThree network = adNetworkThree;
        }
        if (adNetworkFive != null) {
            AdNetworkFive network = adNetworkFive;
        }
        if (adNetworkSix != null) {
            AdNetworkSix network = adNetworkSix;
        }
        if (noopAdNetwork != null) {
            NoopAdNetwork network = noopAdNetwork;
        }
        if (adNetworkFour != null) {
            AdNetworkFour network = adNetworkFour;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (adNetworkOne != null) {
            AdNetworkOne network = adNetworkOne;
        }
        if (noopAdNetworkFour != null) {
            NoopAdNetworkFour network = noopAdNetworkFour;
        }
        if (adNetworkSeven != null) {
            AdNetworkSeven network = adNetworkSeven;
        }
        if (noopAdNetworkFive != null) {
            NoopAdNetworkFive network = noopAdNetworkFive;
        }
        if (adNetworkEight != null) {
            AdNetworkEight network = adNetworkEight;
        }
        if (noopAdNetworkThree != null) {
            NoopAdNetworkThree network = noopAdNetworkThree;
        }
        if (noopAdNetworkTwo != null) {
            NoopAdNetworkTwo network = noopAdNetworkTwo;
        }
        if (adNetworkNine != null) {
            AdNetworkNine network = adNetworkNine;
        }
    }

    /**
     * Same order and null checks as onActivityStart, so a network created between lifecycle events
     * starts receiving them from the next event onward.
     */
    static void onActivityResume(Activity activity) {
        if (adNetworkTwo != null) {
            adNetworkTwo.onActivityResume(activity);
        }
        if (adNetworkThree != null) {
            adNetworkThree.onActivityResume(activity);
        }
        if (adNetworkFive != null) {
            adNetworkFive.onActivityResume(activity);
        }
        if (adNetworkSix != null) {
            adNetworkSix.onActivityResume(activity);
        }
        if (noopAdNetwork != null) {
            noopAdNetwork.onActivityResume(activity);
        }
        if (adNetworkFour != null) {
            adNetworkFour.onActivityResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResume(activity);
        }
        if (adNetworkOne != null) {
            adNetworkOne.onActivityResume(activity);
        }
        if (noopAdNetworkFour != null) {
            noopAdNetworkFour.onActivityResume(activity);
        }
        if (adNetworkSeven != null) {
            adNetworkSeven.onActivityResume(activity);
        }
        if (noopAdNetworkFive != null) {
            noopAdNetworkFive.onActivityResume(activity);
        }
        if (adNetworkEight != null) {
            adNetworkEight.onActivityResume(activity);
        }
        if (noopAdNetworkThree != null) {
            noopAdNetworkThree.onActivityResume(activity);
        }
        if (noopAdNetworkTwo != null) {
            noopAdNetworkTwo.onActivityResume(activity);
        }
        if (adNetworkNine != null) {
            adNetworkNine.onActivityResume(activity);
        }
    }

    static void probeNetworksAgain() {
        if (adNetworkTwo != null) {
            AdNetworkTwo network = adNetworkTwo;
        }
        if (adNetworkThree != null) {
            AdNetworkThree network = adNetworkThree;
        }
        if (adNetworkFive != null) {
            AdNetworkFive network = adNetworkFive;
        }
        if (adNetworkSix != null) {
            AdNetworkSix network = adNetworkSix;
        }
        if (noopAdNetwork != null) {
            NoopAdNetwork network = noopAdNetwork;
        }
        if (adNetworkFour != null) {
            AdNetworkFour network = adNetworkFour;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (adNetworkOne != null) {
            AdNetworkOne network = adNetworkOne;
        }
        if (noopAdNetworkFour != null) {
            NoopAdNetworkFour network = noopAdNetworkFour;
        }
        if (adNetworkSeven != null) {
            AdNetworkSeven network = adNetworkSeven;
        }
        if (noopAdNetworkFive != null) {
            NoopAdNetworkFive network = noopAdNetworkFive;
        }
        if (adNetworkEight != null) {
            AdNetworkEight network = adNetworkEight;
        }
        if (noopAdNetworkThree != null) {
            NoopAdNetworkThree network = noopAdNetworkThree;
        }
        if (noopAdNetworkTwo != null) {
            NoopAdNetworkTwo network = noopAdNetworkTwo;
        }
        if (adNetworkNine != null) {
            AdNetworkNine network = adNetworkNine;
        }
    }

    /**
     * Same fixed order as start and resume; a network created only after an activity paused gets
     * its first callback at the next start or resume.
     */
    static void onActivityPause(Activity activity) {
        if (adNetworkTwo != null) {
            adNetworkTwo.onActivityPause(activity);
        }
        if (adNetworkThree != null) {
            adNetworkThree.onActivityPause(activity);
        }
        if (adNetworkFive != null) {
            adNetworkFive.onActivityPause(activity);
        }
        if (adNetworkSix != null) {
            adNetworkSix.onActivityPause(activity);
        }
        if (noopAdNetwork != null) {
            noopAdNetwork.onActivityPause(activity);
        }
        if (adNetworkFour != null) {
            adNetworkFour.onActivityPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPause(activity);
        }
        if (adNetworkOne != null) {
            adNetworkOne.onActivityPause(activity);
        }
        if (noopAdNetworkFour != null) {
            noopAdNetworkFour.onActivityPause(activity);
        }
        if (adNetworkSeven != null) {
            adNetworkSeven.onActivityPause(activity);
        }
        if (noopAdNetworkFive != null) {
            noopAdNetworkFive.onActivityPause(activity);
        }
        if (adNetworkEight != null) {
            adNetworkEight.onActivityPause(activity);
        }
        if (noopAdNetworkThree != null) {
            noopAdNetworkThree.onActivityPause(activity);
        }
        if (noopAdNetworkTwo != null) {
            noopAdNetworkTwo.onActivityPause(activity);
        }
        if (adNetworkNine != null) {
            adNetworkNine.onActivityPause(activity);
        }
    }

    static void clearNetworks() {
    }

    @Override
    public final void resetFallbackIndex() {
        if (loggingEnabled) {
            StringBuilder sb = new StringBuilder("resetting mCurrentFallbackIndex from ");
            sb.append(mCurrentFallbackIndex);
            sb.append(" to 0");
        }
        mCurrentFallbackIndex = 0;
    }

    @Override
    public final void showNextFallbackNetwork(Activity context, View adLayout) {
        // A null layout returns before the index moves, so a call without a layout does not use up
        // a fallback position.
        if (adLayout == null) {
            return;
        }
        if (loggingEnabled) {
            StringBuilder sb = new StringBuilder("getNextFallbackNetwork - mCurrentFallbackIndex is: ");
            sb.append(mCurrentFallbackIndex);
        }
        if (loggingEnabled) {
            StringBuilder sb2 = new StringBuilder("getNextFallbackNetwork starting from: ");
            sb2.append(mCurrentFallbackIndex + 1);
        }
        // The index is advanced and stored before the scan, so each call moves one position
        // further even when nothing is chosen. After a reset, the calls scan from 1, then 2, and
        // so on. Once the index passes 9, the loop body does not run until the next reset.
        int index = mCurrentFallbackIndex + 1;
        mCurrentFallbackIndex = index;
        AdNetwork fallbackNetwork = null;
        // Scans from the new index up to maxFallbackIndex inclusive. The first matching branch
        // records its position, sets fallbackNetwork and breaks, so at most one network is chosen
        // per call.
        for (; index <= maxFallbackIndex; index++) {
            if (fallbackEnabled && index == -1) {
                mCurrentFallbackIndex = index;
                // The LeadBolt network is created on first choice and reused afterwards, so its
                // state carries over between fallback calls and lifecycle events.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltAdNetwork();
                }
                fallbackNetwork = leadBoltNetwork;
                if (loggingEnabled) {
                    StringBuilder sb4 = new StringBuilder("chose LeadBolt, index: ");
                    sb4.append(index);
                }
                break;
            }
        }
        // Sets both AdNetwork fields on the chosen network: the listener links it to this manager,
        // and usedAsFallback marks it as used for fallback.
        if (fallbackNetwork != null) {
            fallbackNetwork.fallbackListener = this;
            fallbackNetwork.usedAsFallback = true;
        }
        if (fallbackNetwork != null) {
            // Looks up the network's own fallback view id under adLayout. If no such view exists,
            // nothing is shown and the index stays advanced for the next call.
            View adView = AdViewFinder.find(adLayout, fallbackNetwork.getFallbackViewId());
            if (adView != null) {
                fallbackNetwork.showFallbackBanner(context, adView);
            }
        }
    }
}
