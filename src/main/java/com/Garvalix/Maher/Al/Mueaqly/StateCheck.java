/*
 * Single-method contract through which an implementer reports whether it is currently active.
 */
package com.Garvalix.Maher.Al.Mueaqly;

public interface StateCheck {
    public boolean isActive();
}
