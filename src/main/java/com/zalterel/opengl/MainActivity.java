/*
 * Hosts the game: onCreate makes a GameView the whole content, and the options menu sets the
 * static isMotion flag and tells that view to turn sensor listening on or off.
 */
package com.zalterel.opengl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity {

	/**
	 * Menu item ids that onOptionsItemSelected compares against; any selected id other than MOTION
	 * means touch mode.
	 */
	public static final int TOUCH = 1;
	public static final int MOTION = 2;

	// false is touch mode, true is motion mode. GameView reads it on every touch.
	public static boolean isMotion = false;

	private GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameView = new GameView(this);
		setContentView(gameView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, TOUCH, Menu.NONE, "Touch");
		menu.add(Menu.NONE, MOTION, Menu.NONE, "Motion");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Motion turns the accelerometer listener on, Touch turns it off.
		isMotion = item.getItemId() == MOTION;
		// gameView exists from onCreate onward, so it is set before any menu item can be chosen.
		gameView.sensorSwitch(isMotion);
		return true;
	}
}
