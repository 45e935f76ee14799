/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.Garvalix.Maher.Al.Mueaqly;

final class PrimaryEnumSwitchMap {}
