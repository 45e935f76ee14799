package com.Garvalix.Maher.Al.Mueaqly;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache map: one CacheItem per URI. AudioCacheService keeps it, passes it to
 * AudioCacheSaver and gets it back from AudioCacheLoader as the AUDIO_CACHE extra. The saver and
 * the loader store it in the bytes of toBytes. The calls are synchronized, since the screens'
 * refresh tasks use the map off the main thread. A changed state is reported to the listener,
 * outside the lock.
 */
public class AudioCacheMap
implements PendingTask, Parcelable
{
	/**
	 * Stands for "no map"; AudioCacheService.onCreate replaces it with a new map.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<>();
	private CacheListener listener;

	public AudioCacheMap()
	{
	}

	/**
	 * The entry of the URI, created when missing. A null URI gets a loose item that is not stored.
	 */
	private CacheItem entry(String url)
	{
		if (url == null)
			return new CacheItem();
		CacheItem item = this.items.get(url);
		if (item == null)
		{
			item = new CacheItem();
			this.items.put(url, item);
		}
		return item;
	}

	private void notifyStatus(String url, CacheState old, CacheState state)
	{
		CacheListener current;
		synchronized (this)
		{
			current = this.listener;
		}
		if (current != null && old != state)
			current.onStatusChanged(url, state);
	}

	@Override
	public synchronized CacheItem getItem(String url)
	{
		CacheItem item = this.items.get(url);
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The app's own folder on external storage; MediaPlayer reads the files from there.
	 */
	@Override
	public String getDirectory()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.Garvalix.Maher.Al.Mueaqly/cache/audio";
	}

	@Override
	public synchronized void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public synchronized void setProgress(String url, int progress)
	{
		this.entry(url).progress = progress;
	}

	@Override
	public void setProgressAndStatus(String url, int progress, CacheState state)
	{
		CacheState old;
		synchronized (this)
		{
			CacheItem item = this.entry(url);
			old = item.state;
			item.progress = progress;
			item.state = state;
		}
		this.notifyStatus(url, old, state);
	}

	@Override
	public void setStatus(String url, CacheState state)
	{
		CacheState old;
		synchronized (this)
		{
			CacheItem item = this.entry(url);
			old = item.state;
			item.state = state;
		}
		this.notifyStatus(url, old, state);
	}

	@Override
	public synchronized void setPath(String url, String path)
	{
		this.entry(url).path = path != null ? path : "";
	}

	@Override
	public synchronized void setComplete(String url, boolean complete)
	{
		this.entry(url).complete = complete;
	}

	@Override
	public synchronized boolean contains(String url)
	{
		return this.items.containsKey(url);
	}

	@Override
	public synchronized boolean isCached(String url)
	{
		CacheItem item = this.items.get(url);
		return item != null && item.complete;
	}

	@Override
	public synchronized CacheState getStatus(String url)
	{
		CacheItem item = this.items.get(url);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public synchronized String getFilePath(String url)
	{
		CacheItem item = this.items.get(url);
		return item != null ? item.path : "";
	}

	@Override
	public String getFileName(String url)
	{
		String path = this.getFilePath(url);
		return path.length() > 0 ? new File(path).getName() : "";
	}

	/**
	 * Names the file after the last segment of the URI, without its query, behind the hex hash of
	 * the whole URI; a counter follows the hash while the name is taken. Example:
	 * "http://host/a/b.mp3?x=1" gives "<directory>/<hash>_b.mp3", then "<directory>/<hash>-1_b.mp3".
	 */
	@Override
	public String createFilePath(String url)
	{
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0)
			name = name.substring(0, query);
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		String hash = Integer.toHexString(url.hashCode());
		String path = this.getDirectory() + "/" + hash + "_" + name;
		for (int i = 1; new File(path).exists(); i++)
			path = this.getDirectory() + "/" + hash + "-" + i + "_" + name;
		return path;
	}

	/**
	 * The entries as bytes: their count, then per entry URI, path, progress, state name and complete
	 * flag.
	 */
	synchronized byte[] toBytes()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeInt(this.items.size());
			for (Map.Entry<String, CacheItem> e : this.items.entrySet())
			{
				CacheItem item = e.getValue();
				out.writeUTF(e.getKey());
				out.writeUTF(item.path);
				out.writeInt(item.progress);
				out.writeUTF(item.state.name());
				out.writeBoolean(item.complete);
			}
			out.flush();
		}
		catch (IOException e)
		{
			// A ByteArrayOutputStream does not throw.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads what toBytes wrote. A download that was running when the bytes were written has no
	 * downloader any more, so its entry comes back QUEUED and is downloaded again. Throws
	 * IOException on short or malformed data, IllegalArgumentException on an unknown state.
	 */
	static AudioCacheMap fromBytes(byte[] data) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		for (int count = in.readInt(); count > 0; count--)
		{
			CacheItem item = new CacheItem();
			String url = in.readUTF();
			item.path = in.readUTF();
			item.progress = in.readInt();
			item.state = CacheState.valueOf(in.readUTF());
			item.complete = in.readBoolean();
			if (item.state == CacheState.DOWNLOADING)
				item.state = CacheState.QUEUED;
			map.items.put(url, item);
		}
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The listener does not travel; the receiving side sets its own.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeByteArray(this.toBytes());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			try
			{
				return fromBytes(in.createByteArray());
			}
			catch (IOException e)
			{
				return new AudioCacheMap();
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
