package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.altavan.vBook.ActivityController;

/**
 * The launcher: creates the reader's controller and forwards the activity's events to it.
 */
public class ReaderActivity extends Activity {

	private AbstractVoiceController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new controller for each activity instance; on re-creation it gets the saved state.
		controller = new ActivityController(this);
		controller.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return controller.createDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result the controller does not handle goes on to the framework's default handling.
		if (!controller.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return controller.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		controller.onPrepareOptionsMenu(menu);
		// Always true, so the menu shows whatever state the controller leaves the items in.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return controller.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		controller.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return controller.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the controller leaves unhandled keeps its default action, e.g. Back.
		return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return controller.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		controller.onConfigChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After super, so the controller's entries are added to the bundle the views already
		// filled.
		controller.saveState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undone by enableLock in onPause; each resume is matched by one pause.
		controller.disableLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.enableLock();
	}

	@Override
	protected void onStart() {
		super.onStart();
		controller.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		controller.onStop();
	}

	@Override
	protected void onDestroy() {
		// Reading stops before super.onDestroy, while the activity is still whole.
		controller.stopReading();
		super.onDestroy();
	}
}
