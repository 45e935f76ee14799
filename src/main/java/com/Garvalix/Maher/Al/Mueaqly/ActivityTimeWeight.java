/*
 * Immutable value that pairs an Android component name with a long time and a float weight.
 * Equality and hashing cover all three fields, and both treat a null component as a legal value.
 * The String constructor parses a flattened component string and hands it to the main constructor.
 * toString prints the weight through BigDecimal rather than as a plain float.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;
    
    public ActivityTimeWeight(ComponentName componentName, long l, float f) {
        super();
        component = componentName;
        time = l;
        weight = f;
    }
    
    public ActivityTimeWeight(String string, long l, float f) {
        // unflattenFromString returns null for a string it cannot parse, so the component field is
        // null; equals and hashCode both accept that.
        this(ComponentName.unflattenFromString(string), l, f);
    }
    
    @Override
    public final boolean equals(Object object) {
        boolean result = true;
        if (this != object) {
            if (object == null) {
                result = false;
            } else if (this.getClass() != object.getClass()) {
                result = false;
            } else {
                ActivityTimeWeight activityTimeWeight = (ActivityTimeWeight)object;
                if (component == null) {
                    if (activityTimeWeight.component != null) {
                        return false;
                    }
                } else if (!component.equals(activityTimeWeight.component)) {
                    return false;
                }
                if (time != activityTimeWeight.time) {
                    result = false;
                } else if (Float.floatToIntBits(weight) != Float.floatToIntBits(activityTimeWeight.weight)) {
                    result = false;
                }
            }
        }
        return result;
    }
    
    @Override
    public final int hashCode() {
        int hash;
        if (component == null) {
            hash = 0;
        } else {
            hash = component.hashCode();
        }
        hash += 31;
        // The time is folded by XORing its high and low 32-bit halves. For example, a null
        // component with time 0 and weight 0.0f gives (31 * 31 + 0) * 31 + 0 = 29791.
        return (hash * 31 + (int)(time ^ time >>> 32)) * 31 + Float.floatToIntBits(weight);
    }
    
    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("; activity:").append(component);
        stringBuilder.append("; time:").append(time);
        stringBuilder.append("; weight:");
        // new BigDecimal(float) widens the value to double and prints its exact binary value, so a
        // weight of 0.1f shows as 0.100000001490116119384765625.
        BigDecimal bigDecimal = new BigDecimal(weight);
        stringBuilder.append(bigDecimal);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
