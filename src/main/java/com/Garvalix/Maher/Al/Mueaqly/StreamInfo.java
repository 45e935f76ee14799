/*
 * Holds title, subtitle, author and summary text plus a list of entries for a TrackGroup; every
 * field starts empty, not null.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import java.util.ArrayList;
import java.util.List;

final class StreamInfo {
    String title;
    String subtitle;
    String author;
    String summary;
    final TrackGroup parent;
    List entries;

    private StreamInfo(TrackGroup group) {
        parent = group;
        title = "";
        subtitle = "";
        author = "";
        summary = "";
        entries = new ArrayList();
    }

    /**
     * The byte argument is ignored, and this constructor only forwards to the private one.
     */
    StreamInfo(TrackGroup group, byte unused) {
        this(group);
    }
}
