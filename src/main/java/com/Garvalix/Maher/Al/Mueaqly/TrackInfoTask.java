package com.Garvalix.Maher.Al.Mueaqly;

/**
 * A running track-info lookup, as a screen holds it so that it can stop the lookup when the
 * progress dialog is cancelled or the screen goes away. The lookups are AsyncTasks with different
 * parameter types (a stream URL, an asset descriptor, a file path), so this is what they share.
 */
interface TrackInfoTask {
	/**
	 * Same contract as AsyncTask.cancel: once cancelled, the lookup delivers nothing.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
