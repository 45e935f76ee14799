package com.Garvalix.Maher.Al.Mueaqly;

import android.os.Handler;

/**
 * Runs a task every half second on the main thread between start and stop.
 */
final class ProgressUpdater5 implements Runnable {
	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler();
	private final Runnable task;

	ProgressUpdater5(Runnable task) {
		this.task = task;
	}

	void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		task.run();
		handler.postDelayed(this, INTERVAL_MILLIS);
	}
}
