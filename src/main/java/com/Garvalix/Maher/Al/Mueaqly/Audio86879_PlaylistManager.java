/*
 * Serves playlist requests one at a time on the IntentService worker thread, reporting each
 * outcome as a broadcast with the default category. A LOAD reads a file through
 * PlaylistFileHandler and keeps the result only when its timestamp is within the allowed age. An
 * EXPAND turns the static current playlist into a full one with PlaylistExpander, using four
 * string-array resources, and a SAVE writes the current playlist to a file. All status changes
 * pass through setStatus, which stores them both in a volatile field and in private shared
 * preferences read by the static helpers, so other components can follow progress. The current
 * playlist must be set by a LOAD or setCurrentPlaylist before EXPAND or SAVE can do anything, and
 * CANCEL acts as it arrives in onStartCommand rather than from the queue.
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

/**
 * <p>A service that loads/saves Playlist objects on a separate thread.</p>
 */
public class Audio86879_PlaylistManager extends IntentService {
    /**
     * Static and shared by every instance: replaced by a successful LOAD or EXPAND and by
     * setCurrentPlaylist, read as the EXPAND stub and the SAVE source.
     */
    private static Playlist currentPlaylist = null;
    /**
     * A field rather than a local so onStartCommand and onDestroy, on the main thread, can mark
     * the handler cancelled while the worker uses it.
     */
    private volatile PlaylistFileHandler store = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Once a CANCEL sets this it stays set for the instance, so any later LOAD or EXPAND it
     * handles ends as cancelled.
     */
    private volatile boolean cancelled = false;
    /**
     * Copy of the last setStatus value; its name goes into EXTRA_STATUS on error and NOT_LOADED
     * broadcasts, and onDestroy tests it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Service actions */
    private static final String ACTION_LOAD = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.action.CANCEL";
    private static final String ACTION_SAVE = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.action.SAVE";

    /** Extras */
    private static final String EXTRA_FILENAME = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID";

    /** Status object */
    private static final String EXTRA_STATUS = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS";

    /** Actions broadcast */
    private static final String ACTION_PLAYLIST_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_ERROR = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager.broadcast.ERROR";

    /** Shared preferences file and keys */
    private static final String SHARED_PREFERENCES_FILE = "com.Garvalix.Maher.Al.Mueaqly.Audio86879.PlaylistManager";
    /**
     * Until setStatus first writes this key, getStoredStatus returns UNKNOWN.
     */
    private static final String SHARED_PREFERENCES_STATUS_KEY = "STATUS";

    public Audio86879_PlaylistManager() {
        super("Audio86879_PlaylistManager");
    }

    /**
     * Null until a LOAD, EXPAND or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * A playlist comes back only if the read did not fail or get cancelled and the data is fresh
     * enough. Otherwise null is returned and the status says why, except after a cancel, when it
     * stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistFileHandler();
        if (store != null) {
            try {
                // Taking the time before the read keeps the read's own duration out of the age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long cacheAge = now - store.timestamp;
                    // maxAgeMillis of zero or less disables the check; otherwise a negative age or
                    // one above the limit is stale. With the one-day default of 86400000 and a
                    // file stamped 90000000 ms ago, STALE is set and null returned.
                    if (maxAgeMillis > 0 && (cacheAge < 0 || cacheAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file is reported as
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Any context can call this, so progress is visible outside the service. A stored name that
     * matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = c.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(SHARED_PREFERENCES_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(sharedPref.getString(SHARED_PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the playlist a later EXPAND or SAVE acts on; nothing persists it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Success broadcasts SAVED with the filename. A null playlist, a null or empty filename, or an
     * IOException give ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field points a later CANCEL at this save rather than at an older
            // handler.
            store = new PlaylistFileHandler(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                // Persisted before broadcasting, so receivers that query getStoredStatus already
                // see SAVED.
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction(ACTION_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit is synchronous on the worker thread, so the stored value is in place before any
     * broadcast that follows.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFERENCES_STATUS_KEY, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The filename and id extras are present only when non-null, so receivers must handle either
     * being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * These read the persisted status, not the field, so they answer from any context even with no
     * service instance running.
     */
    static boolean isExpanding(ContextWrapper c) {
        return getStoredStatus(c) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = getStoredStatus(c);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = getStoredStatus(c);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // During a save the handler's state is not touched, so the save is not cancelled; a
        // running load is marked cancelled. The expander is cancelled regardless of status.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = CancelState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles one intent at a time on the worker thread in arrival order. Each action stores its
     * in-progress status and then broadcasts its outcome; CANCEL is ignored here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // No load is tried for a null or empty filename; ERROR_LOADING is reported
                // instead.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading. The expander part only matters if an earlier EXPAND
                    // in this instance left a cancelled expander in the field.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before broadcasting, so receivers calling
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // This path broadcasts NOT_LOADED instead of ERROR, with the reason in
                        // EXTRA_STATUS.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here may be STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND without a current playlist ends in ERROR_EXPANDING, with no filename or
                // id extra.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist stub = currentPlaylist;
                if (stub != null) {
                    final String playlistId = stub.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so with the flag set a save is
                    // attempted and fails with ERROR_SAVING; only an empty filename turns saving
                    // off.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // Tested before touching resources, so a CANCEL that came earlier skips the
                    // whole expansion.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stub.getId());
                        return;
                    } else if (stub != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Put in the field before the work begins, so a CANCEL arriving during
                            // it reaches this expander.
                            expander = new PlaylistExpander(stub.getId(), stub.getTitle());
                            if (expander != null) {
                                // A missing extra leaves its id at 0, which Resources cannot
                                // resolve, so getStringArray throws Resources.NotFoundException,
                                // uncaught here.
                                String files[] = res.getStringArray(filesResId);
                                String titles[] = res.getStringArray(titlesResId);
                                String descriptions[] = res.getStringArray(descriptionsResId);
                                String trackTypes[] = res.getStringArray(trackTypesResId);
                                // The stub supplies the id, title, play order and repeat mode; the
                                // tracks come from the four resource arrays.
                                expander.setPlayOrder(stub.getPlayOrder()).setRepeatMode(stub.getRepeatMode());
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
                                                           .build();
                            }
                        }
                    }
                    // Check for cancellation twice (before and after expansion)
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist changes only after a successful, uncancelled
                            // expansion, and before the broadcast.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Saving comes after the EXPANDED broadcast, so receivers see EXPANDED and
                        // then SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The playlist saved is whichever is current when this intent reaches the worker.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing
            }
        }
    }

    /**
     * Called on the main thread for each intent before it is queued, which lets a CANCEL reach
     * running work: it sets the flag, cancels the handler and expander, and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = CancelState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf with no start id asks the service to stop even if intents are still queued.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
