/*
 * Drives one MediaPlayer at a time through prepare, start, pause and release, and keeps the
 * current index in the shared Playlist, which setState also updates with the player state.
 * onStartCommand turns each action into play, resume, pause or stop. prepareAsync hands control to
 * onPrepared, and onCompletion or onError decide what happens next. Every state change is
 * broadcast with the current item, so screens can follow playback without binding. A bound screen
 * must call setPlaylist before any play action, or play stops at once.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands over, one MediaPlayer at a time: assets from the
 * playlist's folder, other tracks from their URL. Screens send the actions below with
 * startService, bind for the getters, and hear about changes through the broadcasts below.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String ACTION_PREFIX = "com.Garvalix.Maher.Al.Mueaqly.audio.action.";
	static final String ACTION_PLAY = ACTION_PREFIX + "PLAY";
	static final String ACTION_PAUSE = ACTION_PREFIX + "PAUSE";
	static final String ACTION_STOP = ACTION_PREFIX + "STOP";
	static final String ACTION_PREVIOUS = ACTION_PREFIX + "PREVIOUS";
	static final String ACTION_NEXT = ACTION_PREFIX + "NEXT";
	static final String ACTION_PAUSE_IF_PLAYING = ACTION_PREFIX + "PAUSE_IF_PLAYING";
	static final String ACTION_PLAY_IF_PAUSED = ACTION_PREFIX + "PLAY_IF_PAUSED";
	private static final String EXTRA_PREFIX = "com.Garvalix.Maher.Al.Mueaqly.extra.";
	private static final String BROADCAST_PREFIX = "com.Garvalix.Maher.Al.Mueaqly.broadcast.";

	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private boolean autoPlay;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent == null) ? null : intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			// A missing index extra arrives as -1. With a playlist set, any invalid index falls
			// back to the current one: for example, -1 becomes the current index 2.
			int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", -1);
			if (playlist != null && !playlist.isValidIndex(index)) {
				index = playlist.getCurrentIndex();
			}
			// Asking to play the paused current track resumes it where it stopped. Any other index
			// starts that track over from its beginning.
			if (state == PlayerState.Paused && playlist != null && playlist.isCurrentIndex(index)) {
				resume();
			} else {
				play(index);
			}
		} else if (ACTION_PAUSE.equals(action)
				|| (ACTION_PAUSE_IF_PLAYING.equals(action) && state == PlayerState.Playing)) {
			// PAUSE_IF_PLAYING is dropped unless the state is Playing, and pause() itself also
			// ignores every other state.
			pause();
		} else if (ACTION_PLAY_IF_PAUSED.equals(action) && state == PlayerState.Paused
				&& AudioItem.isSame(currentItem, (AudioItem) intent.getParcelableExtra(EXTRA_PREFIX + "AUDIO_ITEM"))) {
			resume();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action) && playlist != null) {
			// When next returns false there is no track to move to, and playback is left as it is.
			if (playlist.next(AdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		} else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
			if (playlist.previous()) {
				play(playlist.getCurrentIndex());
			}
		}
		// If the process is killed, the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Starts track index of the playlist from its beginning; an invalid index stops playback.
	 */
	private void play(int index) {
		// The old player is released first, so only one MediaPlayer exists and an old track's
		// callbacks cannot fire.
		releasePlayer();
		if (playlist == null || !playlist.isValidIndex(index)) {
			setState(PlayerState.Stopped);
			return;
		}
		// The index is set before the item is read, so the playlist and currentItem agree in the
		// broadcasts below.
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (currentItem.isAsset()) {
				String folder = playlist.getFolder();
				// Assets sit under the playlist's folder, and an empty folder means the asset
				// root: folder "audio" with URI "a.mp3" opens "audio/a.mp3".
				String path = (folder.length() == 0) ? currentItem.getUri() : folder + "/" + currentItem.getUri();
				AssetFileDescriptor afd = getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor can be closed once setDataSource has taken it.
				afd.close();
			} else {
				player.setDataSource(currentItem.getUri());
			}
			// Preparing is broadcast before prepareAsync so screens can show loading; onPrepared
			// later moves the state to Playing.
			setState(PlayerState.Preparing);
			sendBroadcast(new Intent(BROADCAST_PREFIX + "TRACK_CHANGED"));
			sendNowPlayingText();
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// A missing asset, or a data source the player rejects, ends here.
			fail();
		}
	}

	private void resume() {
		// The player is not null here. Paused is only set by pause() while a player exists, and
		// each release is followed by a state other than Paused.
		player.start();
		setState(PlayerState.Playing);
	}

	private void pause() {
		// A pause while Preparing does nothing, so that track still starts once it is prepared.
		if (state == PlayerState.Playing) {
			player.pause();
			setState(PlayerState.Paused);
		}
	}

	private void stop() {
		releasePlayer();
		setState(PlayerState.Stopped);
		// Sent after the state becomes Stopped, so the text reads no_track.
		sendNowPlayingText();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Stops and tells the screens that the current track can't be played.
	 */
	private void fail() {
		releasePlayer();
		setState(PlayerState.Stopped);
		Intent broadcast = new Intent(BROADCAST_PREFIX + "ERROR");
		// currentItem is set whenever fail runs, because both callers come after play has assigned
		// it.
		broadcast.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", getString(R.string.unable_to_play, currentItem.getName()));
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlayerState.Playing);
	}

	/**
	 * Plays on as the repeat mode says: the same track, the next one, or nothing at the end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With AUTOMATIC, next follows the repeat mode; when it returns false, stop releases the
		// player and broadcasts Stopped.
		if (playlist != null && playlist.next(AdvanceReason.AUTOMATIC)) {
			play(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			// The playlist gets each state too, so its own view of the current track stays in
			// step.
			playlist.setPlayerState(newState);
		}
		Intent broadcast = new Intent(BROADCAST_PREFIX + "STATE_CHANGED");
		broadcast.putExtra(EXTRA_PREFIX + "STATE", newState.name());
		// PLAYER_TYPE is always the STREAM ordinal, whatever the source of the track.
		broadcast.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", PlayerType.STREAM.ordinal());
		// currentItem is still null until the first play, so receivers can get no item.
		broadcast.putExtra(EXTRA_PREFIX + "AUDIO_ITEM", currentItem);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	private void sendNowPlayingText() {
		Intent broadcast = new Intent(BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED");
		broadcast.putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", getNowPlayingText());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes up the repeat mode of the playlist handed over, and with auto play set resumes a
	 * paused track of it.
	 */
	public void refresh() {
		if (playlist != null) {
			repeatMode = playlist.getRepeatMode();
			// The autoPlay value used here is the one set before this call.
			if (autoPlay && state == PlayerState.Paused && AudioItem.isSame(currentItem, playlist.getCurrentItem())) {
				resume();
			}
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	public boolean isActive() {
		return state != PlayerState.Stopped;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	/**
	 * The current track plays from its URL rather than from the app.
	 */
	public boolean isStreaming() {
		// This is false when no track has been chosen yet.
		return currentItem != null && !currentItem.isAsset();
	}

	/**
	 * A track is loaded: playing or paused.
	 */
	public boolean isPrepared() {
		// Preparing does not count, so duration, position and seeking wait for onPrepared.
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * The current track's name, or no_track when nothing plays.
	 */
	public String getNowPlayingText() {
		return (state == PlayerState.Stopped || currentItem == null) ? getString(R.string.no_track) : currentItem.getName();
	}

	/**
	 * In milliseconds, -1 while no track is loaded.
	 */
	public int getDuration() {
		// For example, a track that is paused at 30 s of 180 s gives 180000 here and 30000 from
		// getPosition.
		return isPrepared() ? player.getDuration() : -1;
	}

	public int getPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	public void seekTo(int position) {
		if (isPrepared()) {
			// The seek and its broadcast happen only while a track is prepared; at other times the
			// request is dropped silently.
			player.seekTo(position);
			Intent broadcast = new Intent(BROADCAST_PREFIX + "POSITION_CHANGED");
			broadcast.putExtra(EXTRA_PREFIX + "SEEK_POSITION", position);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			sendBroadcast(broadcast);
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		// The mode is kept both here and in the playlist, and refresh reads it back from the
		// playlist.
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlayOrder getPlayOrder() {
		// With no playlist set, the order reads as SEQUENTIAL.
		return (playlist == null) ? PlayOrder.SEQUENTIAL : playlist.getPlayOrder();
	}
}
