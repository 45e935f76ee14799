package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous manage playlist requests in
 * a service on a separate handler thread.
 */
public class Audio86866_PlaylistManager extends IntentService {
    /**
     * An action to load a playlist from a local file.
     */
    public static final String ACTION_LOAD = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.action.LOAD";
    /**
     * An action to expand the current playlist with tracks taken from
     * resource arrays.
     */
    public static final String ACTION_EXPAND = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.action.EXPAND";
    /**
     * An action to save the current playlist to a local file.
     */
    public static final String ACTION_SAVE = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.action.SAVE";
    /**
     * An action to cancel background work.
     */
    public static final String ACTION_CANCEL = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.action.CANCEL";
    /**
     * The name of the file that the playlist was loaded from but might
     * optionally be saved to.
     */
    public static final String EXTRA_FILENAME = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME";
    /**
     * For the <em>load</em> action, the maximum age in milliseconds of a
     * stored playlist that is still accepted.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * For the <em>expand</em> action, the resource ID for the file names
     * resource array.
     */
    public static final String EXTRA_FILES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID";
    /**
     * For the <em>expand</em> action, the resource ID for the title resource
     * array.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * For the <em>expand</em> action, the resource ID for the description
     * resource array.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * For the <em>expand</em> action, the resource ID for the track-type
     * resource array.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * For the <em>expand</em> action, whether the playlist expansion should be
     * saved to a file after the playlist is successfully expanded.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /** The current status of playlist processing. */
    public static final String EXTRA_STATUS = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS";
    /** The ID of the playlist. */
    public static final String EXTRA_PLAYLIST_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID";
    /** A broadcast action indicating that the save was successful. */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /** A broadcast action indicating that the load was successful. */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * A broadcast action indicating that the load failed. The extras give the
     * status and the file name.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /** A broadcast action indicating that the loaded playlist was expanded. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * A broadcast action indicating that there was an error. The intent's extra
     * data indicate the file name or playlist ID (if any) of the
     * playlist affected by the error, along with the status of
     * the playlist when the error occurred.
     */
    public static final String BROADCAST_ERROR = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager.broadcast.ERROR";
    /** The name of the private preferences file. */
    public static final String PREFERENCES_NAME = "com.Garvalix.Maher.Al.Mueaqly.Audio86866.PlaylistManager";

    /** The name of the status key in the shared preferences. */
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * The default maximum age in milliseconds of a stored playlist (one day).
     */
    private static final long FRESHNESS_INTERVAL_MILLISECS = 1000l * 60l
            * 60l * 24l;

    /** The playlist that was most recently loaded, expanded or set. */
    private static Playlist currentPlaylist;

    /**
     * Whether a cancel request has been received.
     */
    private volatile boolean cancelled;

    /** Handles persistence of the playlist for basic load/save operations. */
    private volatile PlaylistFileHandler storage;
    /** Handles the expansion of the playlist. */
    private volatile PlaylistExpander expander;
    /** The current status of processing of the playlist. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates the service with the name of its worker thread.
     */
    public Audio86866_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent, one request at a time.
        super("Audio86866_PlaylistManager");
    } // constructor/0

    /**
     * Returns the most recently loaded, expanded or set playlist.
     * 
     * @return the most recently loaded, expanded or set playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    } // getCurrentPlaylist/0

    /**
     * Loads the requested playlist from the local (private) store.
     * 
     * @param filename
     *            The name of the file from which to load the playlist.
     * @param maxAgeMillis
     *            The maximum age in milliseconds to accept; zero or less if
     *            no maximum age should be enforced.
     * @return The playlist, or <code>null</code> if it is stale, the load
     *         was cancelled or the attempt to read the file fails.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist newPlaylist = null;

        // A new handler per load replaces any earlier one. The field is volatile so onStartCommand
        // and onDestroy, which run on the main thread, see the handler that is currently reading.
        storage = new PlaylistFileHandler();
        if (storage != null) {
            try {
                // The clock is read before the file is read, so read time does not count toward
                // the age. With the one-day default of 86,400,000 ms, a playlist stored 90,000,000
                // ms before this moment is STALE.
                final long startTimestamp = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled read that throws nothing leaves the status as the caller set it
                // (LOADING from onHandleIntent) and returns null; a failed one sets ERROR_LOADING.
                if (storage.isFailed() && (!storage.isCancelled())) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                } else if ((!storage.isCancelled()) && (!storage.isFailed())) {
                    // Check the playlist's age.
                    final long elapsedMillis = startTimestamp
                            - storage.timestamp;
                    // A non-positive maximum turns the age check off. With a maximum set, a stored
                    // time later than the start gives a negative age, and that also counts as
                    // STALE.
                    if (maxAgeMillis > 0l
                            && (elapsedMillis < 0l || elapsedMillis > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = storage.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    } // if..else
                } // if
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            } // try..catch
        } // if

        return newPlaylist;
    } // loadPlaylist/2

    /**
     * Returns the current status value from private preferences.
     * 
     * @return The current status value from private preferences.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        // This is static and reads the preferences file, so other components can query the status
        // without a service instance, and the value outlives the service.
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_KEY_STATUS)) {
            // valueOf throws IllegalArgumentException for a stored name that matches no constant,
            // so renaming a PlaylistStatus constant breaks reading a status persisted earlier.
            currentStatus = PlaylistStatus.valueOf(preferences.getString(
                    PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        } // if

        return currentStatus;
    } // getStatus/1

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    } // setCurrentPlaylist/1

    /**
     * Saves the playlist supplied to the local (private) store.
     * 
     * @param playlist
     *            The playlist that needs to be saved to the local (private)
     *            store.
     * @param filename
     *            The name passed in the Intent as the desired save-filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING. broadcastError
        // omits the filename extra when it is null.
        if ((null == playlist) || (null == filename)
                || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the handler here means a later cancel or onDestroy acts on the writer, not
            // on any earlier reader.
            storage = new PlaylistFileHandler(playlist);

            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // SAVED is stored before the broadcast, so receivers that call getStatus
                    // already see it.
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast the result.
                    Intent successBroadcast = new Intent();
                    successBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    successBroadcast
                            .addCategory(Intent.CATEGORY_DEFAULT);
                    successBroadcast
                            .putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(successBroadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                } // try..catch
            } // if
        } // if..else
    } // savePlaylist/2

    /**
     * Posts the current status value to the shared preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds the STATUS extra of broadcasts, and the preferences feed the static
        // getters. Both must change together.
        this.status = status;
        final SharedPreferences preferences = this
                .getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor writer = preferences.edit();
            if (writer != null) {
                // The enum name is what gets persisted, so getStatus depends on constant names
                // staying stable.
                writer.putString(PREF_KEY_STATUS, status.name());
                // commit() writes synchronously on the worker thread, so the value is stored
                // before any broadcast that follows.
                writer.commit();
            } // if
        } // if
    } // setStatus/1

    /**
     * Broadcasts an error along with the playlist's filename, its ID and the
     * current status.
     */
    private void broadcastError(final String filename, final String playlistId) {
        // Broadcast the error.
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(BROADCAST_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is taken from the field, so callers call setStatus before this. Every call
        // here does.
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        } // if
        if (null != playlistId) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        } // if
        this.sendBroadcast(errorBroadcast);
    } // broadcastError/2

    /**
     * Returns whether the status is currently
     * {@link com.Garvalix.Maher.Al.Mueaqly.PlaylistStatus#EXPANDING}: a convenient
     * shorthand.
     * 
     * @param context
     *            The context for obtaining the shared preferences value.
     * @return Whether the status is currently EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    } // isExpanding/1

    /**
     * Returns whether the current status is either
     * {@link com.Garvalix.Maher.Al.Mueaqly.PlaylistStatus#LOADING} or
     * {@link com.Garvalix.Maher.Al.Mueaqly.PlaylistStatus#EXPANDING}.
     * 
     * @param context
     *            The context for obtaining the shared preferences value.
     * @return Whether the status is currently LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus currentStatus = getStatus(context);
        return (currentStatus == PlaylistStatus.LOADING)
                || (currentStatus == PlaylistStatus.EXPANDING);
    } // isLoadingOrExpanding/1

    /**
     * Returns whether the current status is either
     * {@link com.Garvalix.Maher.Al.Mueaqly.PlaylistStatus#SAVING} or
     * {@link com.Garvalix.Maher.Al.Mueaqly.PlaylistStatus#EXPANDING}.
     * 
     * @param context
     *            The context for obtaining the shared preferences value.
     * @return Whether the status is currently SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus currentStatus = getStatus(context);
        return (currentStatus == PlaylistStatus.SAVING)
                || (currentStatus == PlaylistStatus.EXPANDING);
    } // isSavingOrExpanding/1

    /** @see android.app.Service#onCreate() */
    @Override
    public void onCreate() {
        super.onCreate();
    } // onCreate/0

    /**
     * Stops unfinished work when the service ends; a running save is left
     * alone.
     */
    @Override
    public void onDestroy() {
        // While a save runs, the handler is not marked cancelled, so the write may run to its end.
        // Reads and expansions that are pending or running are stopped.
        if (status != PlaylistStatus.SAVING && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = CancelState.CANCELLED;
        } // if
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        } // if
        super.onDestroy();
    } // onDestroy/0

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic. So,
     * if this code takes a long time, it will hold up other requests to the
     * same IntentService, but it will not hold up anything else. When all
     * requests have been handled, the IntentService stops itself, so you should
     * not call {@link #stopSelf}.
     * 
     * @param intent
     *            The value passed to {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole
                // request.
                this.setStatus(PlaylistStatus.LOADING);
                // Retrieve the filename:
                final String filename = intent.getStringExtra(
                        EXTRA_FILENAME);
                // Without the extra, the one-day default applies. Zero or a negative value
                // disables the age check.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, FRESHNESS_INTERVAL_MILLISECS);
                // A null filename gives an error broadcast without a filename extra. An empty one
                // gives an error broadcast with the empty string.
                if ((null == filename) || ("".equals(filename))) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist newPlaylist = this.loadPlaylist(filename,
                            maxAgeMillis);
                    // Cancellation is checked after the load returns. If any cancel flag is set, a
                    // playlist that was read is discarded and the current playlist is kept.
                    if ((!cancelled)
                            && ((null == storage) || (!storage.isCancelled()))
                            && ((null == expander) || (!expander.isCancelled()))) {
                        if (null != newPlaylist) {
                            if (null != newPlaylist) {
                                // Broadcast the result.
                                final Intent successBroadcast = new Intent();
                                successBroadcast
                                        .setAction(BROADCAST_PLAYLIST_LOADED);
                                successBroadcast
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist get the new one.
                                currentPlaylist = newPlaylist;
                                successBroadcast.putExtra(
                                        EXTRA_FILENAME, filename);
                                this.sendBroadcast(successBroadcast);
                            } // if
                        } else {
                            // Something went wrong, so broadcast the error.
                            final Intent failBroadcast = new Intent();
                            failBroadcast
                                    .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            failBroadcast
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                            failBroadcast.putExtra(EXTRA_STATUS, status.name());
                            failBroadcast.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(failBroadcast);
                        } // if..else
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } // if..else
                } // if..else
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                // Only the reference is copied, once. The whole expansion works from this one
                // playlist even if setCurrentPlaylist runs meanwhile.
                final Playlist cloneOfCurrentPlaylist = currentPlaylist;
                if (cloneOfCurrentPlaylist != null) {
                    final String initialPlaylistId = cloneOfCurrentPlaylist
                            .getId();
                    // Extract the arguments:
                    final int filesArrayResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent
                            .getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then rejects it with
                    // ERROR_SAVING after the expansion has been broadcast.
                    final boolean saveExpansion = (!"".equals(filename))
                            && (intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel received before expansion starts skips building entirely.
                    if (cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, cloneOfCurrentPlaylist.getId());
                        return;
                    } else if (cloneOfCurrentPlaylist != null) {
                        // Retrieve the resource arrays.
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // Stored in the field so onStartCommand and onDestroy can cancel it
                            // while build runs.
                            expander = new PlaylistExpander(
                                    cloneOfCurrentPlaylist.getId(),
                                    cloneOfCurrentPlaylist.getTitle());
                            if (expander != null) {
                                final String[] files = resources
                                        .getStringArray(filesArrayResId);
                                final String[] titles = resources
                                        .getStringArray(titlesArrayResId);
                                final String[] descriptions = resources
                                        .getStringArray(descriptionsArrayResId);
                                final String[] trackTypes = resources
                                        .getStringArray(trackTypesArrayResId);
                                // The new playlist keeps the source's ID, title and tracks, then
                                // appends the tracks read from the four arrays.
                                newPlaylist = expander
                                        .setTracks(cloneOfCurrentPlaylist.getItems())
                                        .setPlayOrder(cloneOfCurrentPlaylist.getPlayOrder())
                                        .setRepeatMode(cloneOfCurrentPlaylist.getRepeatMode())
                                        .addTracks(files, titles, descriptions,
                                                trackTypes).build();
                            } // if
                        } // if
                    } // if

                    // Cancellation wins over a result, so a cancel that lands during build reports
                    // CANCELLED_EXPANDING and the current playlist stays unchanged.
                    if ((expander != null) && (expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylistId);
                    } else if (newPlaylist != null) {
                        // EXPANDED is stored and broadcast before any save. A failing save then
                        // moves the status to ERROR_SAVING without withdrawing the expanded
                        // broadcast.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (null != newPlaylist) {
                            // Broadcast the result.
                            final Intent successBroadcast = new Intent();
                            successBroadcast
                                    .setAction(BROADCAST_PLAYLIST_EXPANDED);
                            successBroadcast
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers read the expanded
                            // playlist.
                            currentPlaylist = newPlaylist;
                            successBroadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    newPlaylist.getId());
                            this.sendBroadcast(successBroadcast);
                        } // if
                        if (saveExpansion) {
                            this.savePlaylist(newPlaylist, filename);
                        } // if
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, initialPlaylistId);
                    } // if..else
                } else {
                    // With no playlist loaded or set, the error carries neither filename nor
                    // playlist ID.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } // if..else
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist stores SAVING again, or ERROR_SAVING if its inputs are rejected.
                this.setStatus(PlaylistStatus.SAVING);
                // Retrieve the filename:
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current at this moment. With none, the result is
                // ERROR_SAVING.
                this.savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            } // if..else
        } // if
    } // onHandleIntent/1

    /**
     * Handles a cancel request as soon as it arrives, before it is queued:
     * flags the work as cancelled, stops the file handler and the expander,
     * and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each start request arrives, so a cancel reaches work
        // already running on the worker thread instead of waiting behind it.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // The flag is never cleared in this instance. Every later load or expand handled
                // by the same instance is reported as cancelled.
                cancelled = true;
                if (storage != null) {
                    storage.state = CancelState.CANCELLED;
                } // if
                if (expander != null) {
                    expander.cancel();
                } // if
                this.stopSelf();
            } // if
        } // if
        // The superclass queues every intent, CANCEL included. onHandleIntent later does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    } // onStartCommand/3
} // class
