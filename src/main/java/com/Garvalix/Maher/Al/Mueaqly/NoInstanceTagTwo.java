package com.Garvalix.Maher.Al.Mueaqly;

/**
 * Empty marker class; its only instances come from the package-private byte constructor.
 */
public final class NoInstanceTagTwo {
    private NoInstanceTagTwo() {
    }

    NoInstanceTagTwo(byte b) {
        this();
    }
}
