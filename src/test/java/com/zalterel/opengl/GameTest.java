/*
 * Runs MainActivity end to end under Robolectric. Each test launches the activity with an
 * accelerometer present and reads the game's state from GameView's private thread field by
 * reflection. It then feeds touches and sensor events and checks that state and the pixels of the
 * last frame the shadowed surface posted. The game loop runs on its own thread, so checks poll
 * through waitFor, which idles the main looper between tries and fails after ten seconds.
 */
package com.zalterel.opengl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import device.DeviceSurface;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	// The placeholders' colours: R.drawable.back, player, energy (drawn by Enemy), enemy (drawn by Energy).
	private static final int BACK = 0xFF101828;
	private static final int PLAYER = 0xFFF0F0F0;
	private static final int ENEMY = 0xFFD02828;
	private static final int ENERGY = 0xFFF0D000;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GameView view;
	private DeviceSurface surface;
	private ShadowSensorManager sensors;

	@Before
	public void launch() {
		// isMotion is static and outlives each activity, so it is reset here to keep one test's
		// Motion choice out of the next.
		MainActivity.isMotion = false;
		controller = Robolectric.buildActivity(MainActivity.class);
		sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		// The accelerometer is added before setup(), so it is already registered when the activity
		// and its view are created.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = controller.setup().get();
		// onCreate passes the GameView to setContentView, so it is the content frame's only child.
		view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		surface = Shadow.extract(view);
		// Every test starts from the scene the loop builds first: ten energies and one enemy.
		waitFor(() -> energies().size() == 10 && enemies().size() == 1);
	}

	@After
	public void leave() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void startDrawsTheSceneAndTheInvitation() {
		// Before any touch, the background, player, enemy and energy colours are expected
		// somewhere on screen, with cyan invitation text in the band from 30% to 50% of the
		// height.
		waitFor(() -> count(BACK, 0, 1) > 0 && count(PLAYER, 0, 1) > 0 && count(ENEMY, 0, 1) > 0
				&& count(ENERGY, 0, 1) > 0 && count(Color.CYAN, 0.3f, 0.5f) > 0);
		assertEquals(0, count(Color.CYAN, 0, 0.1f));
	}

	@Test
	public void touchStartsAndThePlayerFollowsTheFinger() {
		// A bottom corner, clear of the HUD.
		int size = player().getSize();
		int y = view.getHeight() - size;
		int x = distanceToEnemies(0, y) > distanceToEnemies(view.getWidth() - size, y) ? 0 : view.getWidth() - size;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Once started, cyan is expected in the top tenth and none in the invitation band.
		waitFor(() -> pixel(x + size / 2, y + size / 2) == PLAYER && count(Color.CYAN, 0, 0.1f) > 0
				&& count(Color.CYAN, 0.3f, 0.5f) == 0);
		assertTrue(thread().isStart());
	}

	@Test
	public void catchingCountsAndRespawnsTheEnergy() {
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		Energy caught = catchOne();
		// A new one may spawn under the player and be caught too, so Cat is not checked for exactly 1.
		waitFor(() -> energies().size() == 10);
		assertFalse(energies().contains(caught));
	}

	@Test
	public void fifthCatchLetsAnEnemyInAndTenthAddsAGate() {
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		// The loop checks save instead of counting calls, because one catchOne can raise save by
		// more than one.
		while (thread().getSave() < 5) {
			catchOne();
		}
		assertEquals(1, thread().getGate());
		waitFor(() -> thread().getEnemy() == 2);
		while (thread().getSave() < 10) {
			catchOne();
		}
		waitFor(() -> thread().getGate() == 2);
		waitFor(() -> thread().getEnemy() == 3);
	}

	@Test
	public void liftingSpendsGatesOnlyAfterTheStartThenEndsTheGame() {
		// The first lift comes before any start and is expected to leave the single gate unspent.
		int[] p = far();
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		assertEquals(1, thread().getGate());
		// Moving for 1100 ms keeps the game running at least a second, so the play time in the
		// message matches [1-9].
		long end = System.currentTimeMillis() + 1100;
		while (System.currentTimeMillis() < end) {
			p = far();
			touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
			// far() is recomputed every 5 ms because the enemies keep moving.
			sleep(5);
		}
		// The first lift after the start spends the last gate without a dialog; the second, with
		// no gate left, ends the game.
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		assertEquals(0, thread().getGate());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		assertTrue(message().matches("Play Time : [1-9]\\d* Sec\nEnemy : \\d+\nCat : \\d+"));
	}

	@Test
	public void collisionEndsTheGameAndOkRestartsIt() {
		GameThread first = thread();
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		// The player chases the first enemy with a move on every poll until the first thread has
		// stopped.
		waitFor(() -> {
			Enemy e = enemies().get(0);
			touch(MotionEvent.ACTION_MOVE, e.getX(), e.getY());
			return !first.isAlive();
		});
		waitFor(() -> count(Color.RED, 0.3f, 0.5f) > 0);
		// The dialog is read only after this further touch.
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		assertTrue(message().matches("Play Time : \\d+ sec\nEnemy : \\d+\nCat : \\d+"));

		// Idling the looper runs the OK handler, after which the view is expected to hold a new
		// GameThread and to show the invitation again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertNotSame(first, thread());
		waitFor(() -> count(Color.CYAN, 0.3f, 0.5f) > 0);
	}

	@Test
	public void leavingStopsTheLoopAndTheSensor() {
		GameThread running = thread();
		assertTrue(sensors.hasListener(view));
		controller.pause().stop().destroy();
		waitFor(() -> !running.isAlive());
		assertFalse(sensors.hasListener(view));
	}

	@Test
	public void menuSwitchesModeAndSensor() {
		// Launch left a listener registered (see leavingStopsTheLoopAndTheSensor), so Touch is
		// expected to remove it.
		shadowOf(activity).clickMenuItem(MainActivity.TOUCH);
		assertFalse(MainActivity.isMotion);
		assertFalse(sensors.hasListener(view));
		shadowOf(activity).clickMenuItem(MainActivity.MOTION);
		assertTrue(MainActivity.isMotion);
		assertTrue(sensors.hasListener(view));
	}

	@Test
	public void tiltMovesThePlayerToTheEdgesAndTouchesSpendGates() {
		shadowOf(activity).clickMenuItem(MainActivity.MOTION);
		int x = view.getWidth() / 2;
		int y = view.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		assertEquals(1, thread().getGate());
		// Each (-5, 5) tilt is expected to move the player 10 right and 10 down, from (x, y) to (x
		// + 10, y + 10).
		tilt(-5, 5);
		assertEquals(x + 10, thread().geteX(), 0);
		assertEquals(y + 10, thread().geteY(), 0);
		for (int i = 0; i < 100; i++) {
			tilt(-5, 5);
		}
		float edgeX = thread().geteX();
		float edgeY = thread().geteY();
		// After 101 such steps the player is expected to stop in the first step past the right and
		// bottom edges, within [size, size + 10).
		assertTrue(edgeX >= view.getWidth() && edgeX < view.getWidth() + 10);
		assertTrue(edgeY >= view.getHeight() && edgeY < view.getHeight() + 10);

		// In motion mode a touch with a gate left moves the player to the touch point and spends
		// the gate; with none left, the touch at (0, 0) leaves it where it was.
		touch(MotionEvent.ACTION_DOWN, x, y);
		assertEquals(0, thread().getGate());
		assertEquals(x, thread().geteX(), 0);
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(x, thread().geteX(), 0);
	}

	private GameThread thread() {
		// The field is read again on every call because a restart replaces the thread.
		return ReflectionHelpers.getField(view, "thread");
	}

	private Player player() {
		return ReflectionHelpers.getField(thread(), "player");
	}

	private List<Enemy> enemies() {
		// The list is copied while the SurfaceHolder's monitor is held, so callers iterate a
		// snapshot rather than the live list.
		synchronized (view.getHolder()) {
			return new ArrayList<Enemy>(ReflectionHelpers.<List<Enemy>>getField(thread(), "enemys"));
		}
	}

	private List<Energy> energies() {
		synchronized (view.getHolder()) {
			return new ArrayList<Energy>(ReflectionHelpers.<List<Energy>>getField(thread(), "energys"));
		}
	}

	private void touch(int action, float x, float y) {
		// A one-pointer event at time zero; idling afterwards runs main-thread work it caused,
		// such as showing the dialog.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(getMainLooper()).idle();
	}

	private void tilt(float x, float y) {
		Sensor accelerometer = ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, 0 }).setTimestamp(1).build());
	}

	/** The corner farthest from every enemy, where the player is safe for a while. */
	private int[] far() {
		// Corners are top-left positions of the player's square, so the right and bottom ones are
		// pulled in by size. The corner with the greatest distance to its nearest enemy wins, and
		// on a tie the earlier one is kept.
		int size = player().getSize();
		int[] best = null;
		double bestDistance = -1;
		for (int[] corner : new int[][] { { 0, 0 }, { view.getWidth() - size, 0 },
				{ 0, view.getHeight() - size }, { view.getWidth() - size, view.getHeight() - size } }) {
			double d = distanceToEnemies(corner[0], corner[1]);
			if (d > bestDistance) {
				best = corner;
				bestDistance = d;
			}
		}
		return best;
	}

	/** Touches the energy farthest from the enemies and waits until it is caught. */
	private Energy catchOne() {
		Energy target = null;
		// The target is the energy whose nearest enemy is farthest away.
		for (Energy h : energies()) {
			if (target == null || distanceToEnemies(h.getX(), h.getY()) > distanceToEnemies(target.getX(), target.getY())) {
				target = h;
			}
		}
		// save is read before the move, so any increase counts as the catch.
		int save = thread().getSave();
		touch(MotionEvent.ACTION_MOVE, target.getX(), target.getY());
		waitFor(() -> thread().getSave() > save);
		return target;
	}

	private double distanceToEnemies(int x, int y) {
		// With no enemies this returns Double.MAX_VALUE, so every point counts as far.
		double min = Double.MAX_VALUE;
		for (Enemy e : enemies()) {
			min = Math.min(min, Math.hypot(e.getX() - x, e.getY() - y));
		}
		return min;
	}

	private String message() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game Over", shadowOf(dialog).getTitle().toString());
		return shadowOf(dialog).getMessage().toString();
	}

	private int pixel(int x, int y) {
		Bitmap screen = surface.screen();
		// Before the first frame this gives 0, which equals none of the opaque colours checked.
		return screen == null ? 0 : screen.getPixel(x, y);
	}

	/** Pixels of the colour in the screen's band from top to bottom, as fractions of its height. */
	private int count(int color, float top, float bottom) {
		Bitmap screen = surface.screen();
		int n = 0;
		if (screen != null) {
			int from = (int) (top * screen.getHeight());
			// For a height of 800 and the band 0.3 to 0.5, from is 240 and the buffer holds 400 -
			// 240 = 160 full rows, starting at row 240.
			int[] pixels = new int[screen.getWidth() * ((int) (bottom * screen.getHeight()) - from)];
			screen.getPixels(pixels, 0, screen.getWidth(), 0, from, screen.getWidth(), pixels.length / screen.getWidth());
			for (int pixel : pixels) {
				n += pixel == color ? 1 : 0;
			}
		}
		return n;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void waitFor(BooleanSupplier condition) {
		// The assert fails the test with "timed out" once ten seconds pass. Idling between tries
		// lets posted surface callbacks and dialogs run while the test waits.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(getMainLooper()).idle();
			sleep(5);
		}
	}
}
