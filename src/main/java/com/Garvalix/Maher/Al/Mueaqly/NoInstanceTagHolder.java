/*
 * Holds one shared NoInstanceTag, created when this holder class is first initialized.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class NoInstanceTagHolder {
    public static final NoInstanceTag instance = new NoInstanceTag((byte) 0);
}
