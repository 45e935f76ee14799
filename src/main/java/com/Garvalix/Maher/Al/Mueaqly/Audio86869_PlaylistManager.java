/*
 * Runs playlist jobs on an IntentService worker thread: a load request reads a playlist file and
 * checks its age, an expand request appends tracks from string-array resources to the current
 * playlist, and a save request writes the current playlist to a file. Every outcome is reported by
 * a broadcast carrying a file name, a playlist id or a status name. The status is kept in a field
 * and copied into private shared preferences, where the static query methods read it through any
 * ContextWrapper. The last loaded or expanded playlist lives in a static field that outlives the
 * service, and cancel requests are handled in onStartCommand on the main thread while jobs run on
 * the worker thread.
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
public class Audio86869_PlaylistManager extends IntentService
{

    /**
     * Written only by a cancel request and never reset in this class, so from then on loads and
     * expansions in this service instance end as cancelled; volatile since it crosses from the
     * main thread to the worker thread.
     */
    private volatile boolean cancelled;

    /**
     * A fresh handler is stored by each load and by each save whose inputs pass the checks, and it
     * stays here afterwards, so a cancel between jobs marks the last finished handler; volatile
     * because the main thread touches it.
     */
    private volatile PlaylistFileHandler playlistStore;

    /**
     * Holds the expander of the most recent expansion after it ends, so its cancelled state still
     * affects later load requests.
     */
    private volatile PlaylistExpander playlistExpander;

    /**
     * The last status given to setStatus; broadcastError and the NOT_LOADED broadcast use this
     * field, whereas the static checks use the stored preferences copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so every instance in the process shares it and it survives the service's
     * destruction; expand and save requests read it, and only a successful load or expansion, or
     * setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * Private preferences file holding the status name under STATUS_KEY; written by setStatus and
     * read by getStatus.
     */
    private static final String PLAYLIST_MANAGER_PREFS_86869 = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";
    
    /**
     * Request actions matched in onHandleIntent; CANCEL is handled in onStartCommand instead.
     */
    private static final String MY_ACTION_PLAYLIST_LOAD = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.action.LOAD";

    private static final String MY_ACTION_PLAYLIST_EXPAND = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.action.EXPAND";

    private static final String MY_ACTION_PLAYLIST_SAVE = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.action.SAVE";

    private static final String MY_ACTION_PLAYLIST_CANCEL = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcast actions, all sent with CATEGORY_DEFAULT; ERROR is used for every failure
     * or cancellation and carries the status name.
     */
    private static final String MY_ACTION_PLAYLIST_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String MY_ACTION_PLAYLIST_NOT_LOADED = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String MY_ACTION_PLAYLIST_EXPANDED = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String MY_ACTION_PLAYLIST_SAVED = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String MY_ACTION_ERROR = "com.Garvalix.Maher.Al.Mueaqly.Audio86869.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used by both requests and broadcasts; FILENAME is the file to load or save and,
     * for EXPAND, where the expanded playlist may be saved.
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
    public Audio86869_PlaylistManager()
    {
        super("Audio86869_PlaylistManager");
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
     * Gives back a playlist only if the handler finishes neither cancelled nor failed and the
     * contents are within the age limit; otherwise it returns null. It stores FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING, but when the handler ends cancelled or failed without an
     * exception the caller's status is left in place.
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
                // Captured before loading, so the age counts from when the load began rather than
                // when it finished.
                long fileMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancel or failure recorded by the handler skips the age check and leaves the
                // result null and the status unchanged.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed())
                {
                    // A handler timestamp ahead of the captured clock gives a negative age.
                    long ageMillis = fileMillis - playlistStore.timestamp;
                    //
                    // N.B. if maxAgeMillis is zero, this means it is cleared
                    // i.e. do not check file for staleness
                    //
                    if ((0 < maxAgeMillis) && ((ageMillis < 0) || (ageMillis > maxAgeMillis)))
                    {
                        // With the default limit of 86,400,000 ms, contents stamped 25 hours
                        // before give an age of 90,000,000 ms, past the limit, so they are STALE
                        // and the playlist is never read; a negative age counts as STALE too, and
                        // a limit of zero or less disables the check.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        //
                        // otherwise, the contents are deemed fresh
                        //
                        playlist = playlistStore.getPlaylist(this);
                        // getPlaylist is reached only for contents inside the age limit, so stale
                        // data never becomes the current playlist.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so it must be caught first; this
                // keeps NOT_FOUND separate from ERROR_LOADING for NOT_LOADED receivers.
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
        
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_86869,
                                                                                  android.content.Context.MODE_PRIVATE);
        // If no status has been stored yet, for instance before the first setStatus call, the
        // result is UNKNOWN.
        if ((sharedPreferences != null) && sharedPreferences.contains(STATUS_KEY))
        {
            String statusName = sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException when the text names no constant; only
            // setStatus writes this key, and it stores status.name().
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
        // A null playlist, as in a SAVE request with no current playlist, or a null or empty file
        // name fails straight away with ERROR_SAVING; a null name is left out of the error
        // broadcast.
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Stored again here because the expand path reaches this method without setting SAVING
        // first; onDestroy relies on SAVING to leave this handler alone.
        setStatus(PlaylistStatus.SAVING);
        // A handler wrapping the playlist to write; it replaces any load handler held in
        // playlistStore.
        playlistStore = new PlaylistFileHandler(playlist);
        if (playlistStore != null)
        {
            try
            {
                playlistStore.save(this, filename);
                // SAVED is stored before the broadcast, so a receiver calling isSavingOrExpanding
                // on receipt gets false.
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
                // naming the file.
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
        // The field is updated first because broadcastError reads it straight after this call.
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS_86869,
                                                                   android.content.Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(STATUS_KEY, status.name());
                // commit writes synchronously on the calling thread, so the status is stored
                // before the caller moves on to broadcast.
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
        // Uses the status field, so callers store the failing status beforehand; the filename and
        // playlistId extras are attached only when non-null, so an expansion without a current
        // playlist sends just the status.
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
        // Reads the stored status instead of the field, so callers need no handle on the running
        // service.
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
        // True only for LOADING or EXPANDING; any finished, failed or cancelled status yields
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
        // True only for SAVING or EXPANDING; an expansion that then saves moves from EXPANDING
        // through EXPANDED to SAVING, so this is briefly false in between.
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
            // Left alone while SAVING so a write in progress can finish; a pending or running load
            // is marked CANCELLED.
            playlistStore.state = CancelState.CANCELLED;
        }

        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            // The expander is cancelled regardless of status.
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
        // IntentService passes queued intents to this method one at a time on its worker thread,
        // so loads, expansions and saves never overlap and follow queue order.
        if (intent != null)
        {
            String action = intent.getAction();
            if (MY_ACTION_PLAYLIST_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(MY_EXTRA_FILENAME);
                // Falls back to 86,400,000 ms when the extra is missing; a value of 0 turns the
                // staleness check off.
                long maxAgeMillis =
                    intent.getLongExtra(MY_EXTRA_MAX_AGE_MILLISECS, 1000l * 60l * 60l * 24l); // 24 hours

                // A null or empty name fails before a handler is created, so playlistStore keeps
                // whatever the last job left.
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
                // Checked once the load returns: a cancel during the load, a cancelled handler, or
                // a cancelled expander from an earlier expansion all yield CANCELLED_LOADING and
                // throw away any playlist that was read.
                if (cancelled ||
                    ((playlistStore != null) && playlistStore.isCancelled()) ||
                    ((playlistExpander != null) && playlistExpander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    // Null means stale, missing or unreadable contents, or a handler that failed
                    // without throwing; the status extra separates these and still reads LOADING
                    // in that last case.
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
                            // The static playlist is set before sendBroadcast, so receivers
                            // calling getCurrentPlaylist on receipt get the one just loaded.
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

                // Copied to a local once, so a setCurrentPlaylist call made during the expansion
                // does not change its input.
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

                // Saved for the error broadcast at the end of this branch.
                String originalPlaylistId = originalPlaylist.getId(); 
                
                // Ids of four string-array resources, each 0 when its extra is missing.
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
                // Saving requires the boolean extra and a filename that is not the empty string.
                boolean saveAfterExpanding =
                    (!"".equals(expandedFilename) &&
                     intent.getBooleanExtra(MY_EXTRA_SAVE_AFTER_EXPANDING, false));

                // A cancel that came in before this point stops the expansion before any building
                // starts.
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
                            // The new playlist takes the original id, title, items, play order and
                            // repeat mode; addTracks appends the four arrays and build produces
                            // the result.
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

                // A cancel arriving during the build is detected here and reported even if build
                // returned a playlist, which is then discarded and never made current.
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
                            // As for loading, the static playlist is replaced before the
                            // broadcast, which carries the playlist id instead of a file name.
                            Intent myIntent = new Intent();
                            myIntent.setAction(MY_ACTION_PLAYLIST_EXPANDED);
                            myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist); // N.B. this is important!
                            myIntent.putExtra(MY_EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(myIntent);
                        }
                        // The EXPANDED broadcast is already sent, so receivers get it even if this
                        // save fails.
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
                        // playlist remains null when getResources or build returned null; the
                        // error carries the id captured before expanding.
                        broadcastError(null, originalPlaylistId);
                    }
                }
            }
            else if (MY_ACTION_PLAYLIST_SAVE.equals(action))
            {
                // SAVING is stored before savePlaylist checks its inputs; a null current playlist
                // or a missing file name then changes it to ERROR_SAVING.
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
        // Runs on the main thread before super queues the intent, so a cancel can reach a job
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
                // The handler's state is set directly, whether the handler is still busy or
                // finished long ago.
                if (playlistStore != null)
                {
                    playlistStore.state = CancelState.CANCELLED;
                }
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }

                // stopSelf requests that the service stop, leading to onDestroy, which also
                // cancels a busy handler or expander.
                stopSelf();
            }
        }
        // A cancel intent still goes to super like any other; its onHandleIntent branch is empty,
        // so all of its work is done above.
        return super.onStartCommand(intent, flags, startId);
    }

}
