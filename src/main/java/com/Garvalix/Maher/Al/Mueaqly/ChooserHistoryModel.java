/*
 * Keeps, per history file, the list of activities that can handle an intent and a capped list of
 * past choices, and notifies its observers when the list is reordered. getInstance shares one
 * model per file name and queues a background load. setIntent fills the activity list from the
 * PackageManager. chooseActivity and setDefaultActivity add weighted records, which trigger
 * pruning, a background save and a re-sort through playlistsListener. Both background jobs run on
 * one shared single-thread executor, so a queued load finishes before a later save starts.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistoryModel extends DataSetObservable
{
    static final String TAG = ChooserHistoryModel.class.getSimpleName();
    /**
     * Models are keyed by the file name exactly as passed to getInstance, before any .xml suffix
     * is added; access is guarded by INSTANCES_LOCK.
     */
    private static final Map instances = new HashMap();
    private static final Object INSTANCES_LOCK = new Object();
    private static final Executor executor = Executors.newSingleThreadExecutor();

    final String historyFile;
    final Context context;

    /**
     * Guards the activity list, the history records and the load and save flags.
     */
    final Object lock = new Object();
    private final List activities = new ArrayList();
    final List historyRecords = new ArrayList();
    private PlaylistsListener playlistsListener = new RankingSorter(this, (byte) 0);
    private Intent intent;
    /**
     * Maximum number of records kept; pruneHistory drops the oldest records beyond it.
     */
    private int historySize = 50;
    /**
     * readRequested and historyChanged both start true, so the first getInstance queues a load. A
     * save later sets readRequested back on and historyChanged off.
     */
    private boolean readRequested = true;
    private boolean historyRead = false;
    boolean historyChanged = true;
    /**
     * The Handler is bound to the thread that constructs the model, so that thread must have a
     * Looper.
     */
    final Handler handler = new Handler();
    private StateCheck listener;

    private ChooserHistoryModel(Context context, String historyFile)
    {
        // Only the application context is kept, because the model lives on in the static map
        // beyond any one caller.
        this.context = context.getApplicationContext();
        // For example, "share_history" becomes "share_history.xml". A null or empty name is kept
        // as it is, and then no load or save is ever queued.
        if (TextUtils.isEmpty(historyFile) || historyFile.endsWith(".xml"))
            this.historyFile = historyFile;
        else
            this.historyFile = historyFile + ".xml";
    }

    public static ChooserHistoryModel getInstance(Context context, String historyFile)
    {
        ChooserHistoryModel historyModel;
        synchronized (INSTANCES_LOCK)
        {
            historyModel = (ChooserHistoryModel) instances.get(historyFile);
            if (historyModel == null)
            {
                historyModel = new ChooserHistoryModel(context, historyFile);
                instances.put(historyFile, historyModel);
            }
            synchronized (historyModel.lock)
            {
                // Load the stored history once, in the background
                if (historyModel.readRequested && historyModel.historyChanged)
                {
                    // Setting historyRead here is what lets recordHistoricalRecord proceed without
                    // throwing.
                    historyModel.readRequested = false;
                    historyModel.historyRead = true;
                    if (!TextUtils.isEmpty(historyModel.historyFile))
                        executor.execute(new PlayerHolder(historyModel, (byte) 0));
                }
            }
        }
        return historyModel;
    }

    private boolean recordHistoricalRecord(ActivityTimeWeight activitytimeweight)
    {
        boolean flag;
        synchronized (lock)
        {
            flag = historyRecords.add(activitytimeweight);
            if (flag)
            {
                historyChanged = true;
                pruneHistory();
                // The outer lock is still held, and Java monitors are reentrant, so entering the
                // same lock again cannot deadlock.
                synchronized (lock)
                {
                    // Recording a choice before getInstance has marked the history as read is a
                    // usage error.
                    if (!historyRead)
                    {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // After the flags flip, getInstance queues no reload until historyChanged is
                    // set again.
                    if (historyChanged)
                    {
                        historyChanged = false;
                        readRequested = true;
                        if (!TextUtils.isEmpty(historyFile))
                        {
                            executor.execute(new PersistHistoryTask(this, (byte) 0));
                        }
                    }
                }
                sortActivities();
            }
        }
        return flag;
    }

    final void sortActivities()
    {
        synchronized (lock)
        {
            if (playlistsListener != null && !activities.isEmpty())
            {

                // The sorter receives the live activity list to reorder and a read-only view of
                // the history. Observers are notified only when there are activities to sort.
                playlistsListener.onPlaylistsLoaded(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    final void pruneHistory()
    {
        List list = historyRecords;
        // With 53 records and historySize 50, k is 3 and the three oldest records at the front are
        // removed. The caller here holds lock.
        int k = list.size() - historySize;
        if (k > 0)
        {
            historyChanged = true;
            for (int j = 0; j < k; j++)
            {
                list.remove(0);
            }

        }
    }

    public final int getActivityCount()
    {
        synchronized (lock)
        {
            return activities.size();
        }
    }

    public final int findActivityIndex(ResolveInfo resolveinfo)
    {
        List list = activities;
        int j = list.size();
        for (int l = 0; l < j; l++)
        {
            // Matches by reference, not by equals, so only a ResolveInfo taken from this list is
            // found; any other returns -1.
            if (((ResolverEntry) list.get(l)).resolveInfo == resolveinfo)
            {
                return l;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int i)
    {
        ResolveInfo resolveinfo;
        synchronized (lock)
        {
            resolveinfo = ((ResolverEntry) activities.get(i)).resolveInfo;
        }
        return resolveinfo;
    }

    public final void setIntent(Intent intent1)
    {
        synchronized (lock)
        {
            // Passing the same Intent object again does nothing. A null intent empties the list
            // and notifies observers directly.
            if (intent != intent1)
            {
                intent = intent1;
                activities.clear();
                if (intent != null)
                {
                    PackageManager packagemanager = context.getPackageManager();
                    // Each matching activity is wrapped in a ResolverEntry, and the list is then
                    // re-sorted against the history.
                    List list = packagemanager.queryIntentActivities(intent, 0);
                    int k = list.size();
                    for (int j = 0; j < k; j++)
                    {
                        ResolveInfo resolveinfo = (ResolveInfo)list.get(j);
                        activities.add(new ResolverEntry(this, resolveinfo));
                    }

                    sortActivities();
                } else
                {
                    notifyChanged();
                }
            }
        }
    }

    public final void setActivityFilter(StateCheck activityFilter)
    {
        listener = activityFilter;
    }

    public final Intent chooseActivity(int i)
    {
        ResolverEntry resolverentry = (ResolverEntry) activities.get(i);
        ComponentName componentname = 
        		new ComponentName(resolverentry.resolveInfo.activityInfo.packageName,
                resolverentry.resolveInfo.activityInfo.name);
        Intent intent1 = new Intent(intent);
        intent1.setComponent(componentname);
        // When a filter is set and reports active, the choice is vetoed: null is returned and
        // nothing is recorded.
        if (listener != null)
        {
            Intent intent2 = new Intent(intent1);
            if (listener.isActive())
            {
                return null;
            }
        }
        // An ordinary choice adds a record of weight 1 at the current time.
        recordHistoricalRecord(new ActivityTimeWeight(componentname,
                System.currentTimeMillis(), 1.0000000000000000E+000F));
        return intent1;
    }

    public final ResolveInfo getDefaultActivity()
    {
        synchronized (lock)
        {
            if (!activities.isEmpty())
            {
                // The default is the first entry of the list as it was last ordered.
                return ((ResolverEntry) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    public final void setDefaultActivity(int i)
    {
        ResolverEntry resolverentry = (ResolverEntry) activities.get(i);
        ResolverEntry resolverentry1 = (ResolverEntry) activities.get(0);
        float f;
        if (resolverentry1 != null)
        {
            // The new record's weight is the gap to the first entry plus 5. For example, with
            // weight 3 for the first entry and 1 for the chosen one, f = 3 - 1 + 5 = 7.
            f = (resolverentry1.weight - resolverentry.weight) + 5F;
        } else
        {
            f = 1.0000000000000000E+000F;
        }
        ComponentName componentname = new ComponentName(resolverentry.resolveInfo.activityInfo.packageName, resolverentry.resolveInfo.activityInfo.name);
        recordHistoricalRecord(new ActivityTimeWeight(componentname, System.currentTimeMillis(), f));
    }
}
