package com.Garvalix.Maher.Al.Mueaqly;

import java.util.List;

/**
 * Receives loaded playlists; both lists are raw, so receivers cast the elements themselves.
 */
public interface PlaylistsListener {
    void onPlaylistsLoaded(List playlists, List playlistData);
}
