/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by broadcast. A LOAD reads a file through PlaylistFileHandler, rejects
 * it when older than a maximum age, and on success publishes it in the static currentPlaylist. An
 * EXPAND appends tracks from four string-array resources to that playlist through PlaylistExpander
 * and replaces it, and a SAVE writes it back to a file. Every state change goes through setStatus,
 * which also persists the status name in private SharedPreferences, so the static readStatus
 * helpers answer from any ContextWrapper without a service instance. A CANCEL takes effect in
 * onStartCommand on the main thread, flagging the request and cancelling the current handler or
 * expander while the worker is still busy.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86886_PlaylistManager
extends IntentService
{
	/**
	 * Preferences file that holds only the persisted status; its name carries this class's number,
	 * so the status is kept apart from any manager using a different file name.
	 */
	private static final String SHARED_PREFS = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager";
	private static final String STATUS_KEY = "STATUS";


	public static final String ACTION_LOAD = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "action" + "." + "LOAD";
	public static final String ACTION_EXPAND = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "action" + "." + "EXPAND";
	public static final String ACTION_SAVE = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "action" + "." + "SAVE";
	public static final String ACTION_CANCEL = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "action" + "." + "CANCEL";


	/**
	 * The extra keys, unlike the action and broadcast names, leave out the class number, so any
	 * class built from these same strings uses identical keys.
	 */
	public static final String EXTRA_FILENAME = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "SAVE_AFTER_EXPANDING";

	public static final String EXTRA_STATUS = "com.Garvalix.Maher.Al.Mueaqly" + "." + "PlaylistManager" + "." + "extra" + "." + "STATUS";


	/**
	 * Sent with CATEGORY_DEFAULT. LOADED and SAVED carry EXTRA_FILENAME, EXPANDED carries
	 * EXTRA_PLAYLIST_ID, NOT_LOADED carries EXTRA_STATUS and EXTRA_FILENAME, and ERROR carries
	 * EXTRA_STATUS plus whichever of the other two is known.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "broadcast" + "." + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "broadcast" + "." + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "broadcast" + "." + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "broadcast" + "." + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.Garvalix.Maher.Al.Mueaqly.Audio86886" + "." + "PlaylistManager" + "." + "broadcast" + "." + "ERROR";


	/**
	 * Returns the status last committed by setStatus, or UNKNOWN when the key has never been
	 * written. It reads preferences rather than the instance field, so it works when no service
	 * instance exists.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = wrapper.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

		if(prefs != null && prefs.contains(STATUS_KEY)) {
			String statusStr = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());

			// setStatus stores status.name(), so valueOf maps the string back to the same
			// constant.
			status = PlaylistStatus.valueOf(statusStr);
		}

		return(status);
	}


	/**
	 * Like the two checks below, this compares the persisted status, so outside callers see the
	 * last value committed, not the live field.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean isLoadingOrExpanding = false;

		PlaylistStatus status = readStatus(wrapper);

		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		}

		return(isLoadingOrExpanding);
	}


	/**
	 * True for SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		boolean isSavingOrExpanding = false;

		PlaylistStatus status = readStatus(wrapper);

		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			isSavingOrExpanding = true;
		}

		return(isSavingOrExpanding);
	}


	static boolean isExpanding(ContextWrapper wrapper) {
		boolean isExpanding = false;

		PlaylistStatus status = readStatus(wrapper);

		if(status == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}

		return(isExpanding);
	}


	/**
	 * Accessors for the static playlist shared by callers and the worker thread. LOAD and EXPAND
	 * replace it on success; EXPAND and SAVE read it.
	 */
	static Playlist getCurrentPlaylist() {
		return(currentPlaylist);

	}


	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
	 * Static, so it outlives each service instance: IntentService stops itself once its queue is
	 * empty, and the next start creates a new instance that still sees the last published
	 * playlist.
	 */
	private static Playlist currentPlaylist = null;


	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
	 * on the main thread. store and expander hold the most recent handler and expander, so a
	 * cancel can reach the one at work.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFileHandler store = null;
	private volatile PlaylistExpander expander = null;
	private volatile boolean cancelRequested = false;


	/**
	 * The name given to IntentService is used for its worker thread.
	 */
	public Audio86886_PlaylistManager() {
		super(Audio86886_PlaylistManager.class.getSimpleName());

	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	/**
	 * Marks a pending or running file handler cancelled unless the status is SAVING, so a save in
	 * progress is not interrupted, and cancels a pending or running expander.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING) {
			if(store != null) {
				if(store.isPending() || store.isRunning()) {
					store.state = CancelState.CANCELLED;
				}
			}
		}

		if(expander != null) {
			if(expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}


	/**
	 * Runs on the worker thread, one intent at a time, so LOAD, EXPAND and SAVE never overlap
	 * within the service. Each of the three sets a status first and ends with a broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day; zero or
				// less turns off the age check in loadPlaylist.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000L * 60L * 60L * 24L));

				if(filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

					// A cancel can arrive on the main thread while loadPlaylist runs, so the flag
					// and both workers are checked afterwards; a cancelled load reports
					// CANCELLED_LOADING even if a playlist was read.
					if(cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if(loadedPlaylist != null) {
							if(loadedPlaylist != null) {
								Intent notificationIntent = new Intent();

								notificationIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Published before the broadcast is sent, so a receiver calling
								// getCurrentPlaylist gets the new playlist.
								currentPlaylist = loadedPlaylist;

								notificationIntent.putExtra(EXTRA_FILENAME, filename);

								sendBroadcast(notificationIntent);
							}

						} else {
							// A null result means the file was stale, missing, failed or could not
							// be read; EXTRA_STATUS carries whichever status loadPlaylist left,
							// e.g. STALE or NOT_FOUND.
							Intent notificationIntent = new Intent();

							notificationIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

							notificationIntent.putExtra(EXTRA_STATUS, status.name());
							notificationIntent.putExtra(EXTRA_FILENAME, filename);

							sendBroadcast(notificationIntent);
						}
					}

				} else {
					// A null or empty filename skips loading entirely.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else {
				if(ACTION_EXPAND.equals(action)) {
					setStatus(PlaylistStatus.EXPANDING);

					// Expansion starts from the playlist published by an earlier LOAD, EXPAND or
					// setCurrentPlaylist; with none, it ends as ERROR_EXPANDING and the error
					// carries no id.
					Playlist playlist = currentPlaylist;

					Playlist expandedPlaylist = null;

					if(playlist != null) {
						String currentPlaylistId = playlist.getId();

						// Each resource id defaults to 0 when its extra is absent.
						int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
						int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
						int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
						int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

						String filename = intent.getStringExtra(EXTRA_FILENAME);
						// Requires the extra to be true and the filename not empty; a null
						// filename passes this test, and savePlaylist then reports ERROR_SAVING.
						boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

						// A cancel received before expansion begins ends the request here, before
						// any expander is created.
						if(cancelRequested) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlist.getId());
							return;
						} else {
							if(playlist != null) {
								Resources resources = getResources();

								if(resources != null) {
									// The expander takes the current id and title and keeps the
									// existing items, repeat mode and play order. addTracks then
									// receives the four arrays read from the resource ids.
									expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

									if(expander != null) {
										String[] files = resources.getStringArray(filesResId);
										String[] titles = resources.getStringArray(titlesResId);
										String[] descriptions = resources.getStringArray(descriptionsResId);
										String[] trackTypes = resources.getStringArray(trackTypesResId);

										expandedPlaylist = 
											expander
											.setTracks(playlist.getItems())
											.setRepeatMode(playlist.getRepeatMode())
											.setPlayOrder(playlist.getPlayOrder())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
									}
								}
							}
						}


						// Cancellation is checked before the result, so an expander cancelled from
						// the main thread reports CANCELLED_EXPANDING even when build returned a
						// playlist.
						if(expander != null && expander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, currentPlaylistId);

						} else if(expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);

							if(expandedPlaylist != null) {
								Intent notificationIntent = new Intent();

								notificationIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// The expanded playlist replaces the shared one before the
								// broadcast, so receivers see it at once.
								currentPlaylist = expandedPlaylist;

								notificationIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

								sendBroadcast(notificationIntent);
							}

							// Runs after the EXPANDED broadcast, so the status moves on to SAVING,
							// then SAVED or ERROR_SAVING, and a second broadcast follows.
							if(saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}

						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlaylistId);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);

					}

				} else if(ACTION_SAVE.equals(action)) {
					// savePlaylist sets SAVING again and checks the playlist and filename itself.
					setStatus(PlaylistStatus.SAVING);

					savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

				} else if(ACTION_CANCEL.equals(action)) {
					// Cancellation is handled in onStartCommand.
				}
			}
		}
	}


	/**
	 * Runs on the main thread before super queues the intent, so a CANCEL acts while the worker is
	 * still busy with an earlier request; other actions go straight to the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();

			if(ACTION_CANCEL.equals(action)) {
				// Set first, so the worker's checks after loading or before expanding see the
				// cancel even when no handler or expander exists yet.
				cancelRequested = true;

				if(store != null) {
					store.state = CancelState.CANCELLED;
				}

				if(expander != null) {
					expander.cancel();
				}

				// Stopping leads to onDestroy, which repeats the cancel on any pending or running
				// worker except a save.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Loads into a new PlaylistFileHandler kept in store for cancellation. Returns the playlist
	 * only when the load was neither cancelled nor failed and is within maxAgeMillis; otherwise
	 * returns null with the status saying why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		store = new PlaylistFileHandler();

		if(store != null) {
			try {
				// The clock is read before loading, so time spent reading does not add to the
				// file's age.
				long nowMillis = System.currentTimeMillis();

				store.load(this, filename);

				if(!store.isCancelled() && !store.isFailed()) {
					long ageMillis = (nowMillis - store.timestamp);

					// With the default one day, now 100,000,000 and timestamp 10,000,000 give an
					// age of 90,000,000 ms, above 86,400,000, so the result is STALE. A negative
					// age, from a timestamp later than now, is also stale.
					if(maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);

					} else {
						// The playlist is built from the handler only when fresh; a stale file
						// leaves it null.
						playlist = store.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return(playlist);
	}


	/**
	 * Writes through a new PlaylistFileHandler kept in store; success broadcasts PLAYLIST_SAVED. A
	 * null playlist, a null or empty filename, or an IOException sets ERROR_SAVING and broadcasts
	 * ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistFileHandler(playlist);

			if(store != null) {
				try {
					store.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent notificationIntent = new Intent();

					notificationIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

					notificationIntent.putExtra(EXTRA_FILENAME, filename);

					sendBroadcast(notificationIntent);

				} catch (IOException e) {
					e.printStackTrace();

					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}

		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * Updates the volatile field and persists the name with commit, which writes synchronously, so
	 * readStatus right after this call sees the new value. broadcastError reads the field, so
	 * callers set status before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if(editor != null) {
				editor.putString(STATUS_KEY, status.name());

				editor.commit();
			}
		}
	}



	/**
	 * Every error broadcast carries the current status name; the filename and the id passed as
	 * trackIdsStr are added under EXTRA_FILENAME and EXTRA_PLAYLIST_ID only when non-null.
	 */
	private void broadcastError(String filename, String trackIdsStr) {
		Intent notificationIntent = new Intent();

		notificationIntent.setAction(BROADCAST_ERROR);
		notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

		notificationIntent.putExtra(EXTRA_STATUS, status.name());

		if(filename != null) {
			notificationIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if(trackIdsStr != null) {
			notificationIntent.putExtra(EXTRA_PLAYLIST_ID, trackIdsStr);
		}

		sendBroadcast(notificationIntent);
	}

}
