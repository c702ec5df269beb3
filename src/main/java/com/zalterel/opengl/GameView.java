/*
 * Android view hosting the game surface. Creating the surface starts a GameThread and registers
 * the accelerometer, and destroying it stops the loop and unregisters. Touches either steer the
 * player directly or, when MainActivity.isMotion is set, start play while tilt moves it. Both
 * paths spend gates and can show a one-time result dialog whose OK button starts a fresh
 * GameThread.
 */
package com.zalterel.opengl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.text.DecimalFormat;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener, SensorEventListener {

	private GameThread thread;
	private AlertDialog ad;
	private Context context;
	
	private SensorManager sm;
	private Sensor sen;
	private int msgCnt = 0;

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	public GameView(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setOnTouchListener(this);
		
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sen = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		thread = new GameThread(context, getHolder());
		thread.start();
		
		sm.registerListener(this, sen, SensorManager.SENSOR_DELAY_GAME);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.setIsShow(false);
		sm.unregisterListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// In tilt mode every delivered touch spends one gate once play has started, and it also
		// snaps the player to the touch point.
		if (MainActivity.isMotion == true) {
			if (thread.getGate() > 0) {
				if (thread.isStart() == true) {
					thread.setGate(thread.getGate() - 1);
				}

				thread.seteX((int) event.getX());
				thread.seteY((int) event.getY());
			}
		} else {
			thread.seteX((int) event.getX());
			thread.seteY((int) event.getY());

			// In touch mode a gate is spent on each finger lift; a lift with no gates left stops
			// the loop and shows the result.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (thread.getGate() > 0) {
					if (thread.isStart() == true) {
						thread.setGate(thread.getGate() - 1);
					}
				} else {
					thread.setIsShow(false);

					if (thread.getIsShow() == false) {
						// msgCnt keeps the dialog to one per game; only the dialog's OK button
						// resets it.
						if (msgCnt == 0) {
							DecimalFormat df = new DecimalFormat("#,##0");
							createDialog("Play Time : " + df.format(thread.getPlayTime()) + " Sec\n"
									+ "Enemy : " + thread.getEnemy() + "\n"
									+ "Cat : " + thread.getSave());
						}
						msgCnt++;
					}
				}
			}
		}

		// Any touch starts play, so the touch that begins a game passes the gate logic above with
		// isStart still false and spends nothing.
		thread.setStart(true);

		// Covers a game ended by an enemy collision, where the thread cleared isShow itself.
		if (thread.getIsShow() == false) {
			if (msgCnt == 0) {
				DecimalFormat df = new DecimalFormat("#,##0");
				createDialog("Play Time : " + df.format(thread.getPlayTime()) + " sec\n"
						+ "Enemy : " + thread.getEnemy() + "\n"
						+ "Cat : " + thread.getSave());
			}
			msgCnt++;
		}

		if (MainActivity.isMotion == true) {
			return false;
		} else {
			return true;
		}
	}

	public void sensorSwitch(boolean stat) {
		if (stat == false) {
			//0현재 텐트리스너가 죽었다.
			sm.unregisterListener(this);
		} else {
			//1현재 텐트리스너는 살았다..
			sm.registerListener(this, sen, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void createDialog(String msg)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// The old thread has already had isShow cleared. The new one reuses the same
	        	// holder and starts with fresh score, gates and timing.
	        	thread = null;
	        	thread = new GameThread(context, getHolder());
	    		thread.start();
	    		msgCnt = 0;
	            dialog.dismiss();
	            
	        }
	    });
	    ad = builder.setTitle("Game Over").setMessage(msg).create();
	    ad.show();
	}
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Tilt readings are negated on x and doubled. A values[0] of 3 gives -6, nudging the
		// player 6 pixels left per event while eX is above 0.
		float x = event.values[0] * -1;
		float y = event.values[1];

		x = x * 2;
		y = y * 2;

		if(thread != null){
			if (thread.isStart() == true) {

				if (((thread.geteX() > 0) && (x < 0))) {
					thread.seteX(thread.geteX() + x);
				} else if (((thread.geteX() < getWidth()) && (x > 0))) {
					thread.seteX(thread.geteX() + x);
				}

				if (((thread.geteY() > 0) && (y < 0))
						|| ((thread.geteY() < getHeight()) && (y > 0))) {
					thread.seteY(thread.geteY() + y);
					 // x, y로 이동을 구분하는게 아니라
					// 가로 세로 구분하는 값을 줘야할듯
				}
			}
		}
	}
}
