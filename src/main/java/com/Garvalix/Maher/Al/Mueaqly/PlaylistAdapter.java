/*
 * Counts, items and rows all come from the Playlist held at call time; setPlaylist swaps that
 * object and notifies the list so every row is rebuilt.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a screen's list: one per track, showing its name, the current track in bold.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist gives zero rows, so getView is not called for any position.
		return (playlist == null) ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return (playlist == null) ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; inflating with attachToRoot false takes the parent's layout
		// params but leaves adding the row to the ListView.
		View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutResId, parent, false);
		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(playlist.getItem(position).getName());
		// Both typefaces are set every time because a recycled row may still be bold from the
		// track it last showed.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
