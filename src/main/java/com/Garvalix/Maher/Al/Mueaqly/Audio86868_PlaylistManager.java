/*
 * Runs playlist work on an IntentService worker thread: load requests read a playlist file and
 * judge it fresh or stale, expand requests append tracks from string-array resources to the
 * current playlist, and save requests write the current playlist to a file. Each outcome is
 * announced by a broadcast carrying a file name, a playlist id or a status name. Progress is kept
 * in a status field and mirrored into private shared preferences, which the static query methods
 * read from any ContextWrapper. The last loaded or expanded playlist sits in a static field that
 * outlives the service instance, while cancel requests are acted on in onStartCommand on the main
 * thread.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading/expanding/saving playlists
 * asynchronously in a background thread so that it does not block the UI thread.
 */
public class Audio86868_PlaylistManager extends IntentService
{

    /**
     * Set only by a cancel request and never cleared in this class, so once true it makes later
     * loads and expansions in this service instance report themselves cancelled; volatile because
     * the main thread writes it and the worker thread reads it.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by every load and by every save that passes its input checks, and kept afterwards,
     * so a cancel arriving between jobs marks the last finished handler; volatile since the main
     * thread reads and writes it.
     */
    private volatile PlaylistFileHandler playlistStore;

    /**
     * The expander of the latest expansion; it stays set after that expansion ends, so its
     * cancelled state is also consulted by later load requests.
     */
    private volatile PlaylistExpander playlistExpander;

    /**
     * In-memory copy of the last value given to setStatus; broadcastError and the NOT_LOADED
     * broadcast read this field, while the static queries read the preferences copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is shared by every instance in the process and survives the service being
     * destroyed; expand and save requests read it, and it is replaced only after a successful load
     * or expansion, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Name of the private preferences file that holds the status name under STATUS_KEY; setStatus
     * writes it and getStatus reads it.
     */
    private static final String PLAYLIST_MANAGER_PREFS_86868 = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";
    
    /**
     * Request actions matched in onHandleIntent; CANCEL does its work in onStartCommand instead.
     */
    private static final String MY_ACTION_PLAYLIST_LOAD = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.action.LOAD";

    private static final String MY_ACTION_PLAYLIST_EXPAND = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.action.EXPAND";

    private static final String MY_ACTION_PLAYLIST_SAVE = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.action.SAVE";

    private static final String MY_ACTION_PLAYLIST_CANCEL = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcast actions, each sent with CATEGORY_DEFAULT; ERROR covers every failure and
     * cancellation, with the status name attached.
     */
    private static final String MY_ACTION_PLAYLIST_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String MY_ACTION_PLAYLIST_NOT_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String MY_ACTION_PLAYLIST_EXPANDED = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String MY_ACTION_PLAYLIST_SAVED = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String MY_ACTION_ERROR = "com.Garvalix.Maher.Al.Mueaqly.Audio86868.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by requests and broadcasts; FILENAME names the file to load or save and,
     * for EXPAND, the file the expanded playlist may be saved into.
     */
    private static final String MY_EXTRA_STATUS = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.STATUS";

    private static final String MY_EXTRA_FILENAME = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILENAME";

    private static final String MY_EXTRA_MAX_AGE_MILLISECS = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    private static final String MY_EXTRA_FILES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.FILES_RES_ID";

    private static final String MY_EXTRA_TITLES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TITLES_RES_ID";
    
    private static final String MY_EXTRA_DESCRIPTIONS_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String MY_EXTRA_TRACK_TYPES_RES_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String MY_EXTRA_SAVE_AFTER_EXPANDING = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String MY_EXTRA_PLAYLIST_ID = "com.Garvalix.Maher.Al.Mueaqly.PlaylistManager.extra.PLAYLIST_ID";


    /**
     * Creates the service, naming its worker thread after the class.
     */
    public Audio86868_PlaylistManager()
    {
        super("Audio86868_PlaylistManager");
    }


    /**
     * @return the playlist last loaded or expanded
     */
    static Playlist getCurrentPlaylist()
    {
        // Null until a load or expansion succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }


    /**
     * Returns a playlist only when the handler ends neither cancelled nor failed and the contents
     * pass the age check; every other path returns null. It sets FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING, but a handler that ends cancelled or failed without throwing leaves the
     * status as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;

        //
        // a new playlist store for each load; onStartCommand and onDestroy
        // cancel it through this field
        //
        playlistStore = new PlaylistFileHandler();
        if (playlistStore != null)
        {
            try
            {
                // The clock is read before the load starts, so the age is measured from the start
                // of the load rather than its end.
                long fileMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancel or failure recorded inside the handler skips the age check and leaves
                // the result null without touching the status.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed())
                {
                    // A timestamp later than the captured clock gives a negative age.
                    long ageMillis = fileMillis - playlistStore.timestamp;
                    //
                    // N.B. if maxAgeMillis is zero, this means it is cleared
                    // i.e. do not check file for staleness
                    //
                    if ((0 < maxAgeMillis) && ((ageMillis < 0) || (ageMillis > maxAgeMillis)))
                    {
                        // With the default limit of 86,400,000 ms, contents stamped 25 hours
                        // earlier give an age of 90,000,000 ms, which exceeds the limit and marks
                        // them STALE without reading the playlist; a negative age is also STALE,
                        // and a limit of zero or below skips the check entirely.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        //
                        // otherwise, the contents are deemed fresh
                        //
                        playlist = playlistStore.getPlaylist(this);
                        // Only contents within the age limit reach getPlaylist, so a stale file
                        // never becomes the current playlist.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so this catch has to come
                // first; it lets NOT_LOADED receivers tell NOT_FOUND apart from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Returns the status from the shared preferences, if present, else returns UNKNOWN
     * 
     * @param contextWrapper
     * @return
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_86868,
                                                                                  android.content.Context.MODE_PRIVATE);
        // Without a stored status, for example before the first setStatus call, UNKNOWN is
        // returned.
        if ((sharedPreferences != null) && sharedPreferences.contains(STATUS_KEY))
        {
            String statusName = sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for text that is not a constant name; the
            // key is written only by setStatus, which stores status.name().
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }


    /**
     * Sets the current playlist.
     * 
     * @param p
     *            the value to set.
     */
    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }


    /**
     * Saves the playlist to the given file and broadcasts the result.
     * 
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, as for a SAVE request with no current playlist, or a missing or empty
        // file name fails at once with ERROR_SAVING; the error broadcast leaves out the filename
        // extra when it is null.
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again here because the expand path calls this method without first setting SAVING;
        // onDestroy checks for SAVING to leave this handler running.
        setStatus(PlaylistStatus.SAVING);
        // A handler built around the playlist to write; it takes the place of any load handler in
        // playlistStore.
        playlistStore = new PlaylistFileHandler(playlist);
        if (playlistStore != null)
        {
            try
            {
                playlistStore.save(this, filename);
                // SAVED is stored before the broadcast goes out, so a receiver calling
                // isSavingOrExpanding on receipt sees false.
                setStatus(PlaylistStatus.SAVED);

                Intent myIntent = new Intent();
                myIntent.setAction(MY_ACTION_PLAYLIST_SAVED);
                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                myIntent.putExtra(MY_EXTRA_FILENAME, filename);
                sendBroadcast(myIntent);
            }
            catch (IOException e)
            {
                // Any IOException from the write ends in ERROR_SAVING and an error broadcast
                // carrying the file name.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }


    /**
     * Stores the status in this service and in the shared preferences.
     * 
     * @param status
     */
    private void setStatus(PlaylistStatus status)
    {
        // The field is set first because broadcastError reads it immediately after this returns.
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS_86868,
                                                                   android.content.Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(STATUS_KEY, status.name());
                // commit writes synchronously on the calling thread, so the new status is in the
                // preferences before the caller goes on to broadcast.
                editor.commit();
            }
        }
    }


    /**
     * 
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId)
    {
        //
        // broadcast an error notification
        //
        Intent myIntent = new Intent();
        // Reads the status field, so callers store the failing status with setStatus beforehand;
        // filename and playlistId extras are added only when non-null, so an expansion with no
        // current playlist sends just the status.
        myIntent.setAction(MY_ACTION_ERROR);
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        myIntent.putExtra(MY_EXTRA_STATUS, status.name());
        if (filename != null)
        {
            myIntent.putExtra(MY_EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            myIntent.putExtra(MY_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(myIntent);
    }


    /**
     * Checks whether the status in the shared preferences is EXPANDING.
     * 
     * @param contextWrapper
     * @return
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        // Reads the persisted status rather than the field, so callers need no reference to the
        // running service.
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }


    /**
     * 
     * @param contextWrapper
     * @return
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        // True only for LOADING or EXPANDING; every finished, failed or cancelled status gives
        // false.
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }


    /**
     * 
     * @param contextWrapper
     * @return
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        // True only for SAVING or EXPANDING; an expansion that goes on to save passes from
        // EXPANDING through EXPANDED to SAVING, so this reads false for the moment in between.
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate()
    {
        //
        // call the super class
        //
        super.onCreate();
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        //
        // NOTE - this is invoked on the main (UI) thread, so execution will have to be
        // brief, or performed in a worker thread!
        //

        //
        // cancel the playlist store if it is busy, unless it is saving
        //
        if ((status != PlaylistStatus.SAVING) &&
            (playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning()))
        {
            // Skipped while SAVING so a write in progress is left to finish; a load that is still
            // pending or running is marked CANCELLED.
            playlistStore.state = CancelState.CANCELLED;
        }

        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            // The expander is cancelled whatever the status is.
            playlistExpander.cancel();
        }

        //
        // call the super class
        //
        super.onDestroy();
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService hands queued intents to this method one at a time on its worker thread, so
        // loads, expansions and saves never overlap and run in the order they were queued.
        if (intent != null)
        {
            String action = intent.getAction();
            if (MY_ACTION_PLAYLIST_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(MY_EXTRA_FILENAME);
                // Defaults to 86,400,000 ms when the extra is absent; passing 0 turns off the
                // staleness check.
                long maxAgeMillis =
                    intent.getLongExtra(MY_EXTRA_MAX_AGE_MILLISECS, 1000l * 60l * 60l * 24l); // 24 hours

                // A missing or empty name fails before any handler is created, so playlistStore
                // keeps whatever the previous job left there.
                if ((filename == null) || ("".equals(filename)))
                {
                    // incompatible with loading contents
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                //
                // primary action - load the playlist
                //
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Checked after the load: a cancel that arrived during it, a handler marked
                // cancelled, or a cancelled expander left from an earlier expansion all give
                // CANCELLED_LOADING and discard any playlist that was read.
                if (cancelled ||
                    ((playlistStore != null) && playlistStore.isCancelled()) ||
                    ((playlistExpander != null) && playlistExpander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    // Null covers stale, missing and unreadable files, plus a handler that failed
                    // without throwing; the status extra tells them apart and reads LOADING in
                    // that last case.
                    if (playlist == null)
                    {
                        //
                        // otherwise, the playlist was not loaded
                        //
                        Intent myIntent = new Intent();
                        myIntent.setAction(MY_ACTION_PLAYLIST_NOT_LOADED);
                        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        myIntent.putExtra(MY_EXTRA_STATUS, status.name());
                        myIntent.putExtra(MY_EXTRA_FILENAME, filename);
                        sendBroadcast(myIntent);
                    }
                    else 
                    {
                        //
                        // broadcast an intent that the playlist has been loaded
                        //
                        {
                            // The static playlist is replaced before sendBroadcast, so a receiver
                            // that calls getCurrentPlaylist on receipt gets the playlist just
                            // loaded.
                            Intent myIntent = new Intent();
                            myIntent.setAction(MY_ACTION_PLAYLIST_LOADED);
                            myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist); // N.B. this is important!
                            myIntent.putExtra(MY_EXTRA_FILENAME, filename);
                            sendBroadcast(myIntent);
                        }
                    }
                }
            }
            else if (MY_ACTION_PLAYLIST_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Taken once into a local, so a setCurrentPlaylist call made meanwhile does not
                // change what is expanded.
                Playlist originalPlaylist = currentPlaylist;

                //
                // nothing to expand without a current playlist
                //
                if (originalPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist playlist = null;

                // Kept for the error broadcast at the end of this branch.
                String originalPlaylistId = originalPlaylist.getId(); 
                
                // Ids of four string-array resources; each is 0 when its extra is absent.
                int fileUrisResId =
                    intent.getIntExtra(MY_EXTRA_FILES_RES_ID, 0);
                int titlesResId =
                    intent.getIntExtra(MY_EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId =
                    intent.getIntExtra(MY_EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId =
                    intent.getIntExtra(MY_EXTRA_TRACK_TYPES_RES_ID, 0);
                String expandedFilename =
                    intent.getStringExtra(MY_EXTRA_FILENAME);
                // Saving needs both the boolean extra and a filename that differs from the empty
                // string.
                boolean saveAfterExpanding =
                    (!"".equals(expandedFilename) &&
                     intent.getBooleanExtra(MY_EXTRA_SAVE_AFTER_EXPANDING, false));

                // A cancel received before this point ends the expansion before anything is built.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylist.getId());
                    return;
                }
                else if (originalPlaylist != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        //
                        // load the new contents into the playlist
                        //
                        playlistExpander = new PlaylistExpander(originalPlaylist.getId(),
                                                                originalPlaylist.getTitle());
                        if (playlistExpander != null)
                        {
                            // The result keeps the original id and title and starts from the
                            // original items, play order and repeat mode; addTracks then appends
                            // the four arrays and build returns the new playlist.
                            String[] tracks = resources.getStringArray(fileUrisResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            playlist =
                                playlistExpander.setTracks(originalPlaylist.getItems()).
                                                 setPlayOrder(originalPlaylist.getPlayOrder()).
                                                 setRepeatMode(originalPlaylist.getRepeatMode()).
                                                 addTracks(tracks, titles,
                                                   descriptions,
                                                   trackTypes).
                                                 build();
                        }
                    }
                }

                // A cancel that lands during the build is caught here and reported even when build
                // returned a playlist, which is then dropped and never becomes the current
                // playlist.
                if ((playlistExpander != null) && playlistExpander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylist.getId());
                }
                else {
                    if (playlist != null)
                    {
                        //
                        // expanding the playlist was a success!
                        //
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            // As with loading, the static playlist is replaced before the
                            // broadcast, which carries the playlist id rather than a file name.
                            Intent myIntent = new Intent();
                            myIntent.setAction(MY_ACTION_PLAYLIST_EXPANDED);
                            myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist); // N.B. this is important!
                            myIntent.putExtra(MY_EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(myIntent);
                        }
                        // The EXPANDED broadcast has already gone out, so receivers get it even if
                        // this save then fails.
                        if (saveAfterExpanding)
                        {
                            //
                            // this ends with a status of SAVED or ERROR_SAVING
                            //
                            savePlaylist(playlist, expandedFilename);
                        }
                    }
                    else
                    {
                        //
                        // there was an error expanding the playlist
                        //
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // playlist stays null when getResources or build returned null; the error
                        // carries the id captured before expanding.
                        broadcastError(null, originalPlaylistId);
                    }
                }
            }
            else if (MY_ACTION_PLAYLIST_SAVE.equals(action))
            {
                // SAVING is stored before savePlaylist checks its inputs; a null current playlist
                // or a missing file name then turns it into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(MY_EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (MY_ACTION_PLAYLIST_CANCEL.equals(action))
            {
                //
                // cancel was handled inside onStartCommand - see below
                //
            }
        }
    }


    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread before super queues the intent, which lets a cancel reach work
        // already running on the worker thread.
        if (intent != null)
        {
            String action = intent.getAction();
            if (MY_ACTION_PLAYLIST_CANCEL.equals(action))
            {
                //
                // the cancel action is handled here rather than queued, so that a
                // running load or expansion is interrupted
                //
                cancelled = true;
                // The handler's state is set directly, whether it is still busy or long finished.
                if (playlistStore != null)
                {
                    playlistStore.state = CancelState.CANCELLED;
                }
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }

                // stopSelf asks for the service to stop, which leads to onDestroy cancelling a
                // busy handler or expander as well.
                stopSelf();
            }
        }
        // The cancel intent is passed to super like any other; its onHandleIntent branch does
        // nothing, so all of its work happens above.
        return super.onStartCommand(intent, flags, startId);
    }

}
