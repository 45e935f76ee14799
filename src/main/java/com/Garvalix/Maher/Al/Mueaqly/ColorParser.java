package com.Garvalix.Maher.Al.Mueaqly;

import android.graphics.Color;

/**
 * Parses colour strings such as "#bebebe"; throws IllegalArgumentException for an unknown one.
 */
public final class ColorParser {
	public static int parse(String color) {
		return Color.parseColor(color);
	}
}
