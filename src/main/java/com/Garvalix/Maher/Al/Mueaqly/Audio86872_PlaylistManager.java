/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by each intent's action string, and reports every outcome as a broadcast. Progress is
 * kept in the volatile status field and, through setStatus, as the STATUS string in a private
 * shared preferences file, which readStatus and the is... helpers read so other components can
 * poll without binding. The loaded or expanded playlist lives in the static currentPlaylist, so
 * EXPAND and SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist left there. A CANCEL
 * intent is caught in onStartCommand on the main thread and flags the running store or expander,
 * which the worker checks after each step.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86872_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance; a playlist loaded in one run is still there
     * for a later EXPAND or SAVE, and receivers fetch results through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * The status fields and handles are volatile because onStartCommand and onDestroy read and
     * write them on the main thread while onHandleIntent works on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each loadPlaylist and savePlaylist call, so a CANCEL or onDestroy reaches only
     * the most recent handler.
     */
    private volatile PlaylistFileHandler store;
    private volatile PlaylistExpander expander;
    /**
     * Set by CANCEL and never cleared in this class, so for the rest of this instance every LOAD
     * is reported as CANCELLED_LOADING and every EXPAND as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * This method returns the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This method reads the current status and returns it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Mode 0 is Context.MODE_PRIVATE. With no STATUS key yet the result is UNKNOWN; valueOf
        // throws IllegalArgumentException for a string that is not a PlaylistStatus name, though
        // setStatus only ever stores status.name().
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = context.getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager", 0);
        if (sp != null && sp.contains("STATUS")) {
            result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * This method checks if an expand operation is in progress
     * @param context the context from which to query the status
     * @return true if an expand is in progress, false otherwise
     */
    static boolean isExpanding(final ContextWrapper context) {
        boolean result;

        PlaylistStatus status = readStatus(context);
        // Reads the persisted value, so it reports the last status set by any instance; nothing in
        // onDestroy overwrites it.
        result = status == PlaylistStatus.EXPANDING;

        return result;
    }

    /**
     * This method checks if either a load or an expand operation are in progress
     * @param context the context from which to query the status
     * @return true if either a load or an expand are in progress, false otherwise
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        boolean result;

        PlaylistStatus status = readStatus(context);
        result = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

        return result;
    }

    /**
     * This method checks if either a save or an expand operation are in progress
     * @param context the context from which to query the status
     * @return true if either a save or an expand are in progress, false otherwise
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        boolean result;

        PlaylistStatus status = readStatus(context);
        result = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

        return result;
    }

    /**
     * This method sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Only replaces the shared playlist; no status is set and nothing is broadcast, and the
        // next EXPAND or SAVE uses it.
        currentPlaylist = playlist;
    }

    /**
     * Constructor.
     */
    public Audio86872_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio86872_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * This method is called when the service is destroyed.
     * <p/>
     * An ongoing expansion is stopped by calling the PlaylistExpander's cancel method.
     * <p/>
     * A pending or running operation of the PlaylistFileHandler is cancelled, unless the playlist is being saved, in which case the
     * operation is allowed to finish.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = CancelState.CANCELLED;
            }
        }

        // expander is never cleared after an EXPAND, so the pending and running checks decide
        // whether there is still work to stop.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method handles the load, expand and save actions.
     * <p/>
     * A broadcast intent is sent indicating the result of the operation.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent when the service is restarted after its
        // process went away; it is ignored.
        if (intent != null) {
            final String action = intent.getAction();

            // The constant is on the left of equals, so a null action falls through every branch,
            // as do CANCEL intents, which onStartCommand already acted on.
            if ("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, that is 24 hours; loadPlaylist treats 0 or less as no
                // age limit.
                long maxAge = intent.getLongExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename skips loading and reports ERROR_LOADING; the error
                // broadcast then has no FILENAME extra when the name was null.
                if (filename != null && !"".equals(filename)) {
                    Playlist p = loadPlaylist(filename, maxAge);

                    // Checked after loadPlaylist so a CANCEL arriving during the read is seen
                    // through the flag or the handler; expander may be left over from an earlier
                    // EXPAND, and its cancelled state counts too.
                    boolean done = !cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled());

                    if (done) {
                        // p is null for STALE, NOT_FOUND and ERROR_LOADING, which a failed store
                        // also reports. The STATUS extra tells receivers which case applies.
                        if (p == null) {
                            Intent i = new Intent();
                            i.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        } else {
                            if (p != null) {
                                Intent i = new Intent();
                                i.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting so PLAYLIST_LOADED receivers can read
                                // it at once through getCurrentPlaylist.
                                currentPlaylist = p;
                                i.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(i);
                            }
                        }
                    } else {
                        // Cancellation replaces whatever status loadPlaylist set, even FRESH after
                        // a completed read.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist;

                // The static playlist is read once into p, so the whole expansion works on one
                // playlist even if setCurrentPlaylist runs meanwhile.
                Playlist p = currentPlaylist;
                String pid = null;
                if (p != null) {
                    pid = p.getId();
                    // The resource ids default to 0; getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so each of the
                    // four extras must be given.
                    int filesResId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypeResId = intent.getIntExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off; a null filename still takes the extra's
                    // value, and savePlaylist then rejects the null name and reports ERROR_SAVING.
                    boolean shouldSave = "".equals(filename) ? false : intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that came before this intent started is caught here; the method
                    // returns at once, so no expander is created.
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, p.getId());
                        return;
                    } else {
                        if (p != null) {
                            Resources res = getResources();

                            if (res != null) {
                                // Stored in the field before building so that CANCEL or onDestroy
                                // can reach it through cancel.
                                expander = new PlaylistExpander(p.getId(), p.getTitle());
                                if (expander != null) {
                                    String[] canonicalFiles = res.getStringArray(filesResId);
                                    String[] canonicalTitles = res.getStringArray(titlesResId);
                                    String[] canonicalDescriptions = res.getStringArray(descriptionsResId);
                                    String[] canonicalTrackTypes = res.getStringArray(trackTypeResId);

                                    // Play order and repeat mode are copied from the current
                                    // playlist so the expanded one keeps them; the four arrays go
                                    // to addTracks in files, titles, descriptions, track types
                                    // order.
                                    expander.setPlayOrder(p.getPlayOrder()).setRepeatMode(p.getRepeatMode());
                                    playlist = expander.addTracks(canonicalFiles, canonicalTitles, canonicalDescriptions, canonicalTrackTypes).build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // Only the expander's own state is checked here, since the cancelled flag was
                    // tested before building; if no expander was made the result decides between
                    // error and success.
                    if (expander == null || !expander.isCancelled()) {
                        if (playlist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, pid);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces the shared playlist before the broadcast so receivers
                                // of PLAYLIST_EXPANDED see the expanded one.
                                currentPlaylist = playlist;
                                i.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(i);
                            }

                            // Runs after the EXPANDED broadcast, so receivers get
                            // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an ERROR
                            // broadcast.
                            if (shouldSave) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, pid);
                    }
                } else {
                    // With no current playlist, pid is still null, so the error carries neither
                    // FILENAME nor PLAYLIST_ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, pid);
                }
            } else if ("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before savePlaylist checks its arguments; a null current playlist
                // or a null or empty filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
        }
    }

    /**
     * This method handles the command to cancel an ongoing operation.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so the flags are set while onHandleIntent may still be busy;
        // super still queues the CANCEL intent, which then matches no action in onHandleIntent.
        if (intent != null && "com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if (store != null) {
                store.state = CancelState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Stops the service without a start id, so intents still queued behind the current one
            // are dropped once the service is destroyed.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method loads the playlist into memory.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        // Stored in the field before load so a CANCEL or onDestroy during the read can mark it
        // cancelled.
        store = new PlaylistFileHandler();

        if (store != null) {
            try {
                // Taken before the read, so time spent loading does not add to the file's age.
                long nowms = System.currentTimeMillis();

                store.load(this, filename);

                // A cancelled load sets no status here; onHandleIntent sees it through
                // store.isCancelled and reports CANCELLED_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    long fileAgems = nowms - store.timestamp;
                    // With the default maxAge of 86400000, a timestamp 90000000 ms old gives STALE
                    // and one 3600000 ms old gives FRESH; a timestamp in the future gives a
                    // negative age and is STALE unless maxAge is 0 or less.
                    boolean fresh = maxAge <= 0 || fileAgems >= 0 && fileAgems <= maxAge;

                    if (fresh) {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // The file was read, but no playlist is built for it, so result stays
                        // null.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Writes the playlist through a new handler and reports SAVED with a PLAYLIST_SAVED broadcast,
     * or ERROR_SAVING with an ERROR broadcast; a null playlist or a null or empty filename skips
     * the write and counts as a failure.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field; onDestroy leaves it running while status is SAVING, but a CANCEL
            // still marks it cancelled.
            store = new PlaylistFileHandler(playlist);

            if (store != null) {
                try {
                    store.save(this, filename);
                    // Set only when save returns without an IOException; other exceptions go up to
                    // onHandleIntent.
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        if (saved) {
            setStatus(PlaylistStatus.SAVED);

            Intent i = new Intent();
            i.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.PLAYLIST_SAVED");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(i);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * This method sets the status.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first for broadcasts in this process; commit then writes synchronously
        // on the worker thread, so readStatus elsewhere sees the new value once this returns.
        this.status = status;

        SharedPreferences sp = getSharedPreferences("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager", 0);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();

            if (spe != null) {
                spe.putString("STATUS", status.name());
                spe.commit();
            }
        }
    }

    /**
     * This method sends an error message.
     */
    private void broadcastError(String filename, String playlistId) {
        // STATUS carries the current status field, so callers set the failing status before
        // calling; FILENAME and PLAYLIST_ID are added only when not null.
        Intent i = new Intent();
        i.setAction("com.Garvalix.Maher.Al.Mueaqly.Audio86872.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            i.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            i.putExtra("com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(i);
    }

}
