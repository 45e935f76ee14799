/*
 * Applies the results of Audio86880_PlaylistManager's load, expand and error broadcasts to an
 * Audio86880 screen. On a loaded or expanded result it takes the manager's static current
 * playlist, restores the saved shuffle and repeat modes on it, hands it to the audio service and
 * redraws the list and indicators. A failed load triggers an expand, and an expand error only
 * clears the refresh spinner. The order matters: wasPlaying is computed against the old activity
 * playlist before that field is replaced.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86880$PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio86880 activity;
        
        public Audio86880$PlaylistManagerReceiver(Audio86880 ctx) {
        	activity = ctx;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            	// True when the service has no playlist yet or holds the same playlist as the
            	// activity's old one; with no service it is false, which also keeps the later
            	// audioService calls non-null.
            	boolean wasPlaying = activity.audioService != null &&
            			(activity.audioService.getPlaylist() == null ||
            			 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            	// Modes are read before the swap because the newly loaded playlist carries its own
            	// settings, which are overwritten with the stored ones.
            	RepeatMode repeatMode = activity.getRepeatMode();
            	PlayOrder shuffleMode = activity.getShuffleMode();
            	
    			Playlist newPlaylist =
	                Audio86880_PlaylistManager.getCurrentPlaylist();

    			// A null current playlist leaves the activity's playlist and views as they were.
    			if (newPlaylist != null) {
	                activity.playlist = newPlaylist;
	                activity.playlist.setRepeatMode(repeatMode);
                	activity.playlist.setPlayOrder(shuffleMode);
                	
                	// Called after activity.playlist is replaced, so syncServicePlaylist receives
                	// the same object as its argument and as the activity field.
                	activity.syncServicePlaylist(activity.playlist);
                	
                	activity.refreshList(activity.getListView());
                	activity.updateShuffleIndicator(activity.getShuffleMode());
                	activity.updateRepeatIndicator(activity.getRepeatMode());
                	// Writes the freshly loaded playlist back through the playlist manager.
                	activity.savePlaylist();
				
                	// When the service was on this list (or had none), the new object is pushed
                	// again and the service refreshed, so it plays from the new playlist instance.
                	if (wasPlaying) {
                		activity.audioService.setPlaylist(activity.playlist);
                		activity.audioService.refresh();
                	}
				
                	activity.refreshPlaybackUi();
		    	
                	// A paused service on this playlist gets the time blinker restarted, because
                	// the new list may have been built while paused.
                	if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                			&& activity.audioService.getState() == PlayerState.Paused) {
                		if (activity.timeBlinker != null) {
                			activity.timeBlinker.start(); 
                		}
                	}
    			}
			} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	// A missing or stale saved playlist is rebuilt from the resource arrays by
            	// expanding it.
            	activity.expandPlaylist();
			} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            	// Same swap as the loaded case, except that the playlist is not saved here
            	// (expandPlaylist already asks the manager to save after expanding) and no UI
            	// refresh or blinker restart follows.
            	boolean wasPlaying = activity.audioService != null &&
            			(activity.audioService.getPlaylist() == null ||
            			 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            	
            	RepeatMode repeatMode = activity.getRepeatMode();
            	PlayOrder shuffleMode = activity.getShuffleMode();
            	
    			Playlist newPlaylist =
	                Audio86880_PlaylistManager.getCurrentPlaylist();

    			if (newPlaylist != null) {
	                activity.playlist = newPlaylist;
	                activity.playlist.setRepeatMode(repeatMode);
                	activity.playlist.setPlayOrder(shuffleMode);
                	
                	activity.syncServicePlaylist(activity.playlist);
                
                	activity.refreshList(activity.getListView());
                	activity.updateShuffleIndicator(activity.getShuffleMode());
                	activity.updateRepeatIndicator(activity.getRepeatMode());
				
                	if (wasPlaying) {
                		activity.audioService.setPlaylist(activity.playlist);
                		activity.audioService.refresh();
                	}
            	}
			
            	// The spinner is hidden even when no current playlist is available.
            	activity.hideProgressAction();
        	} else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86880.PlaylistManager.broadcast.ERROR".equals(action)) {
        		String statusString = 
        			intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS");

        		// A missing STATUS extra or an unknown status name is ignored.
        		if (statusString != null) {
	        		PlaylistStatus status;
	        		
	        		try {
	        			status = PlaylistStatus.valueOf(statusString);
	        		} catch (IllegalArgumentException e) {
	        			return;
	        		}
	        	
	        		// Only ERROR_EXPANDING clears the refresh spinner; other statuses leave it
	        		// running.
	        		switch (status) {
		        		case ERROR_EXPANDING: {
		    				activity.hideProgressAction();
		    				break;
		        		}
		        		
		        		default: {
		        			break;
		        		}
	        		}
        		}
        	}
    }
}
