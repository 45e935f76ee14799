package com.Garvalix.Maher.Al.Mueaqly;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time. ACCEPT_HEADER is sent as the
 * Accept header, and a response whose Content-Type is listed in UNACCEPTABLE_MIME_TYPES ("type/*"
 * covers a whole type) is refused. Without OVERWRITE an existing TO_PATH is kept and reported as
 * downloaded. The body goes to TO_PATH.part first and is renamed when complete, so TO_PATH only
 * ever holds a whole file. Broadcasts DOWNLOADING when the body starts, then DOWNLOADED, CANCELLED
 * or ERROR (with ERROR_MESSAGE), each with FROM_URI, TO_PATH and the AUTOPLAY flag it was given.
 * The CANCEL action for the URI being downloaded stops the transfer.
 */
public class FileDownloader
extends IntentService
{
	/**
	 * URI of the running download, null between downloads.
	 */
	private volatile String currentUri;
	/**
	 * Set on the main thread by CANCEL or onDestroy, read by the worker thread between chunks.
	 */
	private volatile boolean cancelRequested;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * CANCEL is acted on here, because onHandleIntent only gets to it after the running download.
	 * It is still passed on, so that the service stops when its last start has been handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.Garvalix.Maher.Al.Mueaqly.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			String uri = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI");
			if (uri != null && uri.equals(this.currentUri))
				this.cancelRequested = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		this.cancelRequested = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null || "com.Garvalix.Maher.Al.Mueaqly.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		final String from = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI");
		final String to = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH");
		final boolean autoplay = intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", false);
		if (from == null || from.length() == 0 || to == null || to.length() == 0)
		{
			this.broadcast("ERROR", from, to, autoplay, "No URI or path to download");
			return;
		}
		File target = new File(to);
		if (target.exists() && !intent.getBooleanExtra("com.Garvalix.Maher.Al.Mueaqly.extra.OVERWRITE", false))
		{
			this.broadcast("DOWNLOADED", from, to, autoplay, null);
			return;
		}
		this.cancelRequested = false;
		this.currentUri = from;
		File part = new File(to + ".part");
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(from).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String accept = intent.getStringExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ACCEPT_HEADER");
			if (accept != null && accept.length() > 0)
				connection.setRequestProperty("Accept", accept);
			int code = connection.getResponseCode();
			if (code / 100 != 2)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			String type = connection.getContentType();
			ArrayList<String> badtypes = intent.getStringArrayListExtra("com.Garvalix.Maher.Al.Mueaqly.extra.UNACCEPTABLE_MIME_TYPES");
			if (isUnacceptable(type, badtypes))
				throw new IOException("Unacceptable content type " + type);
			File dir = target.getParentFile();
			if (dir != null)
				dir.mkdirs();
			this.broadcast("DOWNLOADING", from, to, autoplay, null);
			long expected = connection.getContentLength();
			long total = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part))
			{
				byte[] buffer = new byte[8192];
				for (int n; !this.cancelRequested && (n = in.read(buffer)) != -1; total += n)
					out.write(buffer, 0, n);
			}
			if (this.cancelRequested)
			{
				part.delete();
				this.broadcast("CANCELLED", from, to, autoplay, null);
			}
			else if (expected >= 0 && total < expected)
				throw new IOException("Download incomplete: " + total + " of " + expected + " bytes");
			else if (!part.renameTo(target))
				throw new IOException("Cannot rename " + part + " to " + target);
			else
				this.broadcast("DOWNLOADED", from, to, autoplay, null);
		}
		catch (IOException | RuntimeException e)
		{
			part.delete();
			this.broadcast("ERROR", from, to, autoplay, e.getMessage() != null ? e.getMessage() : e.toString());
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
			this.currentUri = null;
		}
	}

	/**
	 * Compares the media type of the Content-Type header, without parameters and case, to the list.
	 */
	private static boolean isUnacceptable(String contentType, ArrayList<String> badtypes)
	{
		if (contentType == null || badtypes == null)
			return false;
		String type = contentType.split(";")[0].trim().toLowerCase(Locale.US);
		for (String bad : badtypes)
		{
			bad = bad.toLowerCase(Locale.US);
			if (type.equals(bad) || (bad.endsWith("/*") && type.startsWith(bad.substring(0, bad.length() - 1))))
				return true;
		}
		return false;
	}

	/**
	 * Sends FileDownloader.broadcast.&lt;result&gt; with the download's extras; message only for
	 * ERROR.
	 */
	private void broadcast(String result, String from, String to, boolean autoplay, String message)
	{
		Intent broadcast = new Intent("com.Garvalix.Maher.Al.Mueaqly.FileDownloader.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(this.getPackageName());
		broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.FROM_URI", from);
		broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.TO_PATH", to);
		broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.AUTOPLAY", autoplay);
		if (message != null)
			broadcast.putExtra("com.Garvalix.Maher.Al.Mueaqly.extra.ERROR_MESSAGE", message);
		this.sendBroadcast(broadcast);
	}
}
