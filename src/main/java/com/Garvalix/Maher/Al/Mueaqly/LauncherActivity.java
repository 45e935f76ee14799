/*
 * Fills the list from the screens string array and hands the tapped row's string to
 * ActivityLauncher.launchActivityByName.
 */
package com.Garvalix.Maher.Al.Mueaqly;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the playlist screens and opens the chosen one.
 */
public class LauncherActivity extends SherlockListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.screens)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's items are the array's strings, so the cast holds; the one string is passed
		// as both arguments.
		String screen = (String) l.getItemAtPosition(position);
		ActivityLauncher.launchActivityByName(this, screen, screen);
	}
}
