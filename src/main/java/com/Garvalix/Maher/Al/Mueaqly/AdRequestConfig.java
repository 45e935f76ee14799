package com.Garvalix.Maher.Al.Mueaqly;

/**
 * The request settings handed to AdNetwork.showBanner. No network here reads any, so it has no
 * members.
 */
public final class AdRequestConfig {
}
