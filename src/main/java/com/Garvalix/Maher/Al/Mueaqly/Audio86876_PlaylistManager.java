/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, chosen by each intent's action string. Results land in the static currentPlaylist, which
 * the static getter and setter share with the rest of the app. Each outcome is announced by a
 * broadcast carrying the filename, playlist id or status name. Every status change is written to a
 * private SharedPreferences file so other components can poll it through readStatus and the
 * isExpanding-style helpers. A CANCEL intent is caught in onStartCommand on the main thread, where
 * it flags the service and cancels the live store or expander.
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

public class Audio86876_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance. It is replaced only after a successful LOAD or
     * EXPAND, or through setCurrentPlaylist, and EXPAND and SAVE take it as their input.
     */
    private static Playlist currentPlaylist;

    /**
     * Handler for the load or save in progress. It is volatile because onStartCommand and
     * onDestroy run on the main thread and mark it cancelled while the worker thread is using it.
     */
    private volatile PlaylistFileHandler store;

    private volatile PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared in this class. Every later
     * LOAD or EXPAND handled by the same instance therefore takes its cancelled branch.
     */
    private volatile boolean cancelRequested;

    /**
     * In-memory copy of the last value given to setStatus. onDestroy checks it to spare a save in
     * progress, and the broadcasts copy its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio86876_PlaylistManager() {
        super("Audio86876_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the load finished neither cancelled nor failed and is young
     * enough; otherwise it returns null. Status becomes FRESH, STALE, NOT_FOUND, or ERROR_LOADING
     * for other IOExceptions. If the handler ends cancelled or failed without throwing, the status
     * is left as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistFileHandler();
        if (store != null) {
            try {
                // Taken before load so the time spent opening does not count toward the age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // A maxAge of zero or less turns the age check off. With the default 86400000
                    // ms and a timestamp 25 hours old, age is 90000000, above the limit, so the
                    // status is STALE and null is returned. A timestamp later than now gives a
                    // negative age and is also treated as stale.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException exception) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the same preferences file that setStatus writes, so any component with a context can
     * call it. Returns UNKNOWN until a status has been stored; a stored string that names no
     * constant would make valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
            "com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString(
                "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new handler. A null playlist or a null or empty filename skips
     * the write and goes straight to ERROR_SAVING. On success it broadcasts PLAYLIST_SAVED and
     * returns early, so the error path below runs only on failure.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing store here makes a later CANCEL or onDestroy act on this save handler
            // rather than an earlier load handler.
            store = new PlaylistFileHandler(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast an intent to notify of an saved playlist
                    Intent playlistIntent =
                        new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistIntent.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(playlistIntent);

                    return;

                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }

        // Reached for bad arguments or an IOException from save. The error broadcast carries the
        // filename only when it is non-null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Uses commit(), which writes to storage before returning, so the persisted status is in place
     * before the next step on the worker thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Persist the status so that it can be read through readStatus().
        SharedPreferences prefs = this.getSharedPreferences(
            "com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name, which tells receivers which step failed.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intentError = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.ERROR");
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        intentError.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intentError.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intentError.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intentError);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * These checks read the persisted value, so they report the last status set even after the
     * service instance is gone.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Leaves store alone while status is SAVING, so a write in progress can finish. The expander
     * is cancelled whenever it is running or pending.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isRunning() || store.isPending())) {
                store.state = CancelState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each intent is handled on the worker thread in arrival order. A null intent or unknown
     * action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist, newPlaylist;

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
                // Falls back to 86400000 ms, which is 24 hours, when the extra is absent.
                long maxAge =
                    intent.getLongExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    newPlaylist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the result, so a playlist that did load is
                    // dropped if a CANCEL arrived meanwhile. Because expander is left over from an
                    // earlier EXPAND, a cancelled expand also marks this load as cancelled.
                    if (cancelRequested ||
                        (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            // Update the shared playlist
                            Intent intentSuccess =
                                new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            intentSuccess.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentSuccess);
                        }
                    } else {
                        // Broadcast that the playlist was not loaded
                        Intent intentNotFound =
                            new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        // The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING, or
                        // LOADING when the handler stopped as failed without an exception.
                        intentNotFound.addCategory(Intent.CATEGORY_DEFAULT);
                        intentNotFound.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name());
                        intentNotFound.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intentNotFound);
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the current playlist with the string arrays named in the intent
                playlist = currentPlaylist;
                if (playlist != null) {
                    // The id is captured before expanding, so error broadcasts name the playlist
                    // that served as the template.
                    String playlistTemplateId = playlist.getId();

                    // An id missing from the intent stays 0. getStringArray cannot resolve 0 and
                    // throws Resources.NotFoundException.
                    int filesResId =
                        intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId =
                        intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId =
                        intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int typesResId =
                        intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
                    // Only an empty filename disables the save. A null filename passes this test,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                        (!"".equals(filename)) &&
                        intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

                    newPlaylist = playlist;
                    // Returns before any resources are read, so a CANCEL that arrived earlier
                    // aborts the expand.
                    if (cancelRequested) {
                        newPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;

                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] typeArray = res.getStringArray(typesResId);

                                // The new list starts from the current items, play order and
                                // repeat mode, then appends the four parallel resource arrays.
                                newPlaylist =
                                    expander
                                        .setTracks(playlist.getItems())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(filenames, titles, descriptions, typeArray)
                                        .build();

                            } else {
                                newPlaylist = null;
                            }
                        } else {
                            newPlaylist = null;
                        }
                    }

                    // A cancel during the build wins over a built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistTemplateId);

                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            // Update the shared playlist
                            Intent intentSuccess = new Intent("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is updated before the optional save, so a later SAVE
                            // intent also writes the expanded list.
                            currentPlaylist = newPlaylist;
                            intentSuccess.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID",
                                newPlaylist.getId());
                            sendBroadcast(intentSuccess);
                        }
                        // The save runs inline on the same thread, so status moves EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING before the next intent.
                        if (saveAfterExpanding) {
                            // Save the expanded playlist
                            savePlaylist(newPlaylist, filename);
                        }

                    } else {
                        // newPlaylist is null here only when getResources or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistTemplateId);
                    }
                } else {
                    // No playlist is loaded yet, so the error carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before savePlaylist checks its arguments, so a null
                // currentPlaylist or filename still ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null &&
            "com.Garvalix.Maher.Al.Mueaqly.Audio86876.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;
            if (store != null) {
                store.state = CancelState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // Cancellation is handled here, before the intent queue, so running work is stopped too.
            stopSelf();
        }
        // Every intent, CANCEL included, still goes to super, which queues it for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
