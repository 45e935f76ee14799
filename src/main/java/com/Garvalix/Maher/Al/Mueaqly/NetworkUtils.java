package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks of the active network connection through ConnectivityManager (which needs the
 * ACCESS_NETWORK_STATE permission). The callers pass no context: AudioCacheService.onCreate hands
 * its application context to init, and every caller runs while a cache service exists. Before
 * init no network is reported.
 */
final class NetworkUtils
{
	private static Context context;

	private NetworkUtils()
	{
	}

	static void init(Context c)
	{
		context = c.getApplicationContext();
	}

	/**
	 * The active network when it is connected, otherwise null.
	 */
	private static NetworkInfo getConnectedNetwork()
	{
		if (context == null)
			return null;
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * True when some network is connected.
	 */
	static boolean isAvailable()
	{
		return getConnectedNetwork() != null;
	}

	/**
	 * True when the connected network is Wi-Fi.
	 */
	static boolean isWifiAvailable()
	{
		NetworkInfo info = getConnectedNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True when the connected network is mobile data.
	 */
	static boolean isMobileAvailable()
	{
		NetworkInfo info = getConnectedNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
