package com.Garvalix.Maher.Al.Mueaqly;

/**
 * A banner network of the fallback list. No such network can be reached here: it keeps
 * AdNetwork's defaults, never enabled and never showing a banner.
 */
public final class AdNetworkNine extends AdNetwork {
}
