/*
 * Connection callback that hands the bound cache service to Audio86878. On connect it stores the
 * service, sets playerReady and asks the service to load its cache file. On disconnect it clears
 * both fields, so code that checks playerReady or null sees that the service is gone.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio86878 audio;
    CacheServiceConnection7(final Audio86878 audio) { this.audio = audio; }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.playerReady = true;
        // The file name is fixed, so every connection of this activity loads the same cache file.
        this.audio.audioCacheService.requestCacheLoad("Audio86878_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.audio.playerReady = false;
        this.audio.audioCacheService = null;
    }
}
