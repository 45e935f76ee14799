/*
 * Pairs a ResolveInfo with a float weight used for ranking in a ChooserHistoryModel. Ordering,
 * equality and hashing all use only the weight's bit pattern, so entries for different ResolveInfo
 * objects with equal weights are equal.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolverEntry implements Comparable {
    final ChooserHistoryModel owner;
    public final ResolveInfo resolveInfo;
    /**
     * Mutable and read by compareTo, equals and hashCode, so changing it while the entry is in a
     * sorted or hashed collection moves its place or bucket.
     */
    public float weight;

    public ResolverEntry(ChooserHistoryModel chooserhistorymodel, ResolveInfo resolveinfo) {
        owner = chooserhistorymodel;
        resolveInfo = resolveinfo;
    }

    @Override
    public final int compareTo(Object obj) {
        // Subtracting this entry's bits from the other's puts higher weights first for
        // non-negative weights: 2.0 (0x40000000) against 1.0 (0x3F800000) gives a negative result,
        // so the 2.0 entry sorts first.
        return Float.floatToIntBits(((ResolverEntry) obj).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ResolverEntry resolverentry2 = (ResolverEntry) obj;
        // floatToIntBits makes NaN equal NaN and keeps 0.0 and -0.0 apart.
        return Float.floatToIntBits(weight) == Float.floatToIntBits(resolverentry2.weight);
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
        // new BigDecimal widens the float to double and prints its exact binary value, so 0.1f
        // shows as 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append((new BigDecimal(weight)).toString());
        stringbuilder.append("]");
        return stringbuilder.toString();
    }
}
