package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Holds one shared NoInstanceTagTwo, created when this holder class is first initialized.
 */
final class NoInstanceTagTwoHolder {
    public static final NoInstanceTagTwo instance = new NoInstanceTagTwo((byte) 0);
}
