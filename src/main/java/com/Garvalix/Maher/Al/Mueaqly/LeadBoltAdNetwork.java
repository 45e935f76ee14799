package com.Garvalix.Maher.Al.Mueaqly;

/**
 * The LeadBolt banner network of the fallback list. It can't be reached here: it keeps
 * AdNetwork's defaults, never enabled and never showing a banner.
 */
public final class LeadBoltAdNetwork extends AdNetwork {
}
