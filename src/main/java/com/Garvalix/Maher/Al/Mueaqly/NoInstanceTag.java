/*
 * Empty marker class; its only instances come from the package-private byte constructor.
 */
package com.Garvalix.Maher.Al.Mueaqly;

public final class NoInstanceTag {
    private NoInstanceTag() {
    }

    NoInstanceTag(byte b) {
        this();
    }
}
