/*
 * Drives AudioCacheService by handing intents to onStartCommand and reading results from the
 * broadcasts Robolectric records. Downloads come from an AudioServer on the loopback address, with
 * external storage reported as mounted. The tests cover a download and a repeat that finds the
 * cached file. They also cover a cancel in mid-transfer, on a socket the test writes to by hand,
 * and a delete that needs an active network. The remaining cases are an index saved by one service
 * and loaded by another, and failures from a 404 and from a stopped server.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AudioServer;

/** AudioCacheService's jobs through its own intents and binder, on tracks the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix that a suffix such as DOWNLOAD, DELETE or SAVE_CACHE completes into the service's
     * action.
     */
    private static final String ACTION = "com.Garvalix.Maher.Al.Mueaqly.AudioCache.action.";
    /**
     * Prefix of the service's broadcasts; broadcasts() strips it, so DOWNLOADED stays.
     */
    private static final String BROADCAST = "com.Garvalix.Maher.Al.Mueaqly.AudioCache.broadcast.";
    /**
     * Prefix for extras such as FROM_URI, FILENAME, FILE and ERROR_MESSAGE.
     */
    private static final String EXTRA = "com.Garvalix.Maher.Al.Mueaqly.extra.";
    /**
     * The download test compares this URL's result against remote1.mp3 in AudioServer.FILES.
     */
    private static final String TRACK = "http://127.0.0.1:8765/remote1.mp3";

    private Application app;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        AudioServer.start(AudioServer.FILES);
        // Set before the service is created, so it sees mounted storage from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        AudioServer.stop();
    }

    /**
     * Delivers one intent with start id 1 directly to the service, then runs Host with no
     * AudioService. The command's follow-up work is done before the caller reads broadcasts or
     * status.
     */
    private void send(AudioCacheService service, String action, String extra, String value) {
        service.onStartCommand(new Intent(ACTION + action).putExtra(EXTRA + extra, value), 0, 1);
        Host.run(app, null);
    }

    /**
     * Lists this service's broadcasts in send order without the prefix, dropping STATUS_CHANGE.
     * For example, the full action ending in broadcast.DOWNLOADED becomes DOWNLOADED, and other
     * components' broadcasts are excluded.
     */
    private List<String> broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .filter(action -> action.startsWith(BROADCAST)).map(action -> action.substring(BROADCAST.length()))
                .filter(action -> !"STATUS_CHANGE".equals(action))
                .collect(Collectors.toList());
    }

    @Test
    public void downloadFetchesTheFileIntoTheCacheAndASecondDownloadFindsIt() {
        send(cache, "DOWNLOAD", "FROM_URI", TRACK);
        assertEquals(List.of("DOWNLOADING", "DOWNLOADED"), broadcasts());
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(TRACK));
        File file = new File(cache.getFilePath(TRACK));
        // Equal sizes show the full body was written into a file inside the cache directory.
        assertEquals(new File(AudioServer.FILES, "remote1.mp3").length(), file.length());
        assertTrue(file.getPath().startsWith(cache.getDirectory()));

        send(cache, "DOWNLOAD", "FROM_URI", TRACK);
        // Recorded broadcasts accumulate. The second request adds only ALREADY_IN_CACHE, with no
        // new DOWNLOADING.
        assertEquals(List.of("DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE"), broadcasts());
    }

    @Test
    public void cancellingARunningDownloadLeavesNothingCached() throws Exception {
        // Stops the server and binds a plain ServerSocket with backlog 1 on AudioServer.PORT. The
        // download then connects here, and the test decides when bytes arrive.
        AudioServer.stop();
        try (ServerSocket slow = new ServerSocket(AudioServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            // The cache hands the download on as a started-service intent. The test delivers it to
            // FileDownloader on its own thread, because that transfer blocks reading the socket
            // while the main thread keeps going.
            cache.onStartCommand(new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", TRACK), 0, 1);
            Intent download = shadowOf(app).getNextStartedService();
            FileDownloader downloader = Host.manager(app, FileDownloader.class);
            Thread worker = new Thread(() -> Host.handle(downloader, download));
            worker.start();
            try (Socket fetching = slow.accept()) {
                OutputStream out = fetching.getOutputStream();
                // Headers promise 100000 bytes, but only 1000 are sent, so the transfer stays
                // open.
                out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 100000\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[1000]);
                out.flush();
                // Polls until the main looper is idle and the cache reports DOWNLOADING, so the
                // cancel lands on a running download.
                while (!shadowOf(Looper.getMainLooper()).isIdle() || cache.getStatus(TRACK) != CacheState.DOWNLOADING) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // Cancels through the binder, as a bound client would. The next started-service
                // intent is then delivered to the downloader with start id 2.
                ServiceBinder binder = (ServiceBinder) cache.onBind(null);
                ((AudioCacheService) binder.getService()).cancelDownload(TRACK);
                downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
                // Sending more bytes lets the blocked read return so the worker can end. join
                // waits up to 5 s.
                out.write(new byte[1000]);
                out.flush();
                worker.join(5000);
            }
        }
        // Processes anything the worker posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                intent -> "com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast.CANCELLED".equals(intent.getAction())));
        assertEquals(CacheState.CANCELLED, cache.getStatus(TRACK));
        assertFalse(cache.isCached(TRACK));
        // Neither the finished file nor its .part file may remain after the cancel.
        assertFalse(new File(cache.getFilePath(TRACK)).exists());
        assertFalse(new File(cache.getFilePath(TRACK) + ".part").exists());
    }

    @Test
    public void deleteRemovesTheFileAndTheMarkWhileOnline() throws Exception {
        send(cache, "DOWNLOAD", "FROM_URI", TRACK);
        File file = new File(cache.getFilePath(TRACK));
        // With no active network, the DELETE leaves the file on disk.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(cache, "DELETE", "FROM_URI", TRACK);
        assertTrue(file.exists());

        // A connected Wi-Fi network lets the next DELETE proceed. Its DELETED broadcast is polled
        // for up to 500 times at 10 ms, idling the main looper each time.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        send(cache, "DELETE", "FROM_URI", TRACK);
        for (int i = 0; i < 500 && !broadcasts().contains("DELETED"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(broadcasts().contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(cache.isCached(TRACK));
    }

    @Test
    public void theSavedIndexIsLoadedByANewService() {
        send(cache, "DOWNLOAD", "FROM_URI", TRACK);
        // The AudioCacheSaver SAVED broadcast shows index.dat was written.
        send(cache, "SAVE_CACHE", "FILENAME", "index.dat");
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                intent -> "com.Garvalix.Maher.Al.Mueaqly.AudioCacheSaver.broadcast.SAVED".equals(intent.getAction())));

        // A new service knows nothing of the track until requestCacheLoad reads index.dat. It then
        // reports the same file path as the service that downloaded it.
        AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
        assertFalse(next.isCached(TRACK));
        next.requestCacheLoad("index.dat");
        Host.run(app, null);
        assertTrue(next.isCached(TRACK));
        assertEquals(cache.getFilePath(TRACK), next.getFilePath(TRACK));
    }

    @Test
    public void aUrlThatFailsEndsInAnErrorAndMarksNothing() {
        // This URL yields a 404. The ERROR broadcast carries the URL in its FILE extra and "404"
        // in ERROR_MESSAGE.
        String missing = "http://127.0.0.1:8765/missing.mp3";
        send(cache, "DOWNLOAD", "FROM_URI", missing);
        Intent error = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> (BROADCAST + "ERROR").equals(intent.getAction())).findFirst().get();
        assertEquals(missing, error.getStringExtra(EXTRA + "FILE"));
        assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
        assertFalse(cache.isCached(missing));

        // With the server stopped, the connection fails and a second ERROR is sent. Neither
        // failure leaves a cache mark or a file.
        AudioServer.stop();
        send(cache, "DOWNLOAD", "FROM_URI", TRACK);
        assertTrue(broadcasts().stream().filter("ERROR"::equals).count() == 2);
        assertFalse(cache.isCached(TRACK));
        assertFalse(new File(cache.getFilePath(TRACK)).exists());
    }
}
