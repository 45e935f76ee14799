/*
 * Ranks resolver entries by recent use whenever playlists load. Weights are reset, entries are
 * indexed by package name and usage records are added from the last one backwards with a shrinking
 * factor. Then the list is sorted in place by ResolverEntry's natural order.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankingSorter implements PlaylistsListener {
    private final Map scores;
    final ChooserHistoryModel host;

    private RankingSorter(final ChooserHistoryModel outer) {
        this.host = outer;
        scores = new HashMap();
    }

    RankingSorter(ChooserHistoryModel model, byte marker) {
        this(model);
    }

    @Override
    public final void onPlaylistsLoaded(List resolvers, List records) {
        Map tscores = scores;
        tscores.clear();
        int rsize = resolvers.size();

        int j;
        for (j = 0; j < rsize; j++) {
            ResolverEntry resolverEntry = (ResolverEntry) resolvers.get(j);
            resolverEntry.weight = 0.0F;
            // If two entries share a package, the later one replaces the earlier in the map, so
            // only it collects weight.
            tscores.put(resolverEntry.resolveInfo.activityInfo.packageName, resolverEntry);
        }

        // Newer records weigh more; each older one counts 0.95 times the previous
        float carry = 1.0F;
        j = records.size() - 1;

        // For records a, b, c with c last, the factors are c×1, b×0.95 and a×0.9025. The factor
        // shrinks only on a match, so records for unknown packages don't lower later ones.
        while (j >= 0) {
            ActivityTimeWeight timeWeight = (ActivityTimeWeight) records.get(j);
            ResolverEntry resolverEntry = (ResolverEntry) tscores.get(timeWeight.component.getPackageName());
            if (resolverEntry != null) {
                resolverEntry.weight += timeWeight.weight * carry;
                carry *= 0.95F;
            }
            j--;
        }

        Collections.sort(resolvers);
    }
}
