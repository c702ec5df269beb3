/*
 * Runs the game loop on its own thread: each frame locks the holder's canvas, draws the
 * background, tops up enemies and pickups, checks the player against both, and posts the frame.
 * GameView feeds positions through seteX/seteY, sets isStart on touch and clears isShow to end the
 * loop. Pickups raise the score, gate count and enemy cap, and touching an enemy after start ends
 * the loop with a Game Over screen.
 */
package com.zalterel.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class GameThread extends Thread {

	private boolean isShow = true;
	private Context context;
	private SurfaceHolder holder;
	private Canvas c;
	private List<Enemy> enemys = new ArrayList<Enemy>();
	private List<Energy> energys = new ArrayList<Energy>();
	private Player player;
	private Bitmap bitmap;
	private float eX;
	private float eY;
	private long sTime;
	private long eTime;
	/**
	 * Raised by one for every ten pickups; in touch mode GameView spends it on each finger lift
	 * and ends the game once it is zero.
	 */
	private int gate = 1;
	private int save;
	private int maxEnemy = 1;
	private int playTime;

	private boolean isStart = false;

	public GameThread(Context context, SurfaceHolder holder) {
		this.context = context;
		this.holder = holder;
		// The canvas is locked once here only to read its size for the player and the background
		// scale, then posted straight back.
		this.c = holder.lockCanvas(null);
		this.player = new Player(c, context);
		this.bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.back);
		this.bitmap = Bitmap.createScaledBitmap(bitmap, c.getWidth(),
				c.getHeight(), true);
		this.holder.unlockCanvasAndPost(c);
		this.enemys = new ArrayList<Enemy>();
		this.energys = new ArrayList<Energy>();
		this.sTime = System.currentTimeMillis();
	}

	public int getSave() {
		return save;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean getIsShow() {
		return isShow;
	}

	public void seteX(float eX) {
		this.eX = eX;
	}

	public void seteY(float eY) {
		this.eY = eY;
	}

	public float geteX() {
		return eX;
	}

	public float geteY() {
		return eY;
	}

	@Override
	public void run() {
		boolean isGameOver = false;

		while (isShow) {

			try {

				c = holder.lockCanvas(null);
				if (c != null) {
					synchronized (holder) {
						c.drawBitmap(bitmap, 0, 0, null);

						// At most one enemy and one pickup are added per frame, so the counts
						// climb toward their caps over successive frames.
						if (enemys.size() < maxEnemy) {
							Enemy e = new Enemy(c, context);
							enemys.add(e);
						}

						if (energys.size() < 10) {
							Energy h = new Energy(c, context);
							energys.add(h);
						}

						for (int i = 0; i < energys.size(); i++) {
							Energy h = energys.get(i);
							h.draw();

							if (isStart == true) {
								// The player box is its position plus or minus size on each axis,
								// and a pickup counts when its top-left corner falls inside.
								float pminX = player.getX() - player.getSize();
								float pmaxX = player.getX() + player.getSize();
								float pminY = player.getY() - player.getSize();
								float pmaxY = player.getY() + player.getSize();

								if ((pminX <= h.getX()) && (pmaxX >= h.getX())
										&& (pmaxY >= h.getY())
										&& (pminY <= h.getY())) {
									save++;
									energys.remove(h);

									// At save 10 both checks pass, so gate and maxEnemy rise
									// together; at 5 or 15 only maxEnemy rises.
									if (save % 10 == 0) {
										gate++;
									}

									if (save % 5 == 0) {
										maxEnemy++;
									}
								}
							}
						}

						player.setX(eX);
						player.setY(eY);
						player.draw();

						for (Enemy e : enemys) {
							e.draw();
							// render과 동시에 map의 요소간의 충돌 체크까지 하므로 렉이 걸리는 것수 있다.

							float pminX = player.getX();
							// Both boxes are shrunk by 5 pixels from their top-left corners, so
							// grazing contact does not end the game.
							float pmaxX = player.getX() + (player.getSize() - 5);
							float pminY = player.getY();
							float pmaxY = player.getY() + (player.getSize() - 5);

							if (isStart == true) {
								if ((pminX <= e.getX() + (e.getSize() - 5))
										&& (pmaxX >= e.getX())
										&& (pmaxY >= e.getY())
										&& (pminY <= e.getY()
												+ (e.getSize() - 5))) {
									setIsShow(false);
									isGameOver = true;
									playTime = (int) (eTime - sTime) / 1000;
								}
							}
						}

						if (isStart == false) {
							// Until start, sTime is reset every frame, so timing begins at the
							// first frame drawn after the touch.
							sTime = System.currentTimeMillis();
							Paint p = new Paint();
							p.setColor(Color.CYAN);
							p.setTextSize(50);

							Rect bounds = new Rect(); // 사각형
							String msg = "touch & start"; // 보여줄 문자열

							p.getTextBounds(msg, 0, msg.length(), bounds); // 문자열의 사각형을 구함

							// Centring subtracts half the text bounds from half the canvas; a
							// 1080-wide canvas and 300-wide text give x 390.
							int x = (c.getWidth() / 2) - (bounds.width() / 2); // 가로 중앙
							int y = (c.getHeight() / 2) - (bounds.height() / 2); // 세로 중앙
							c.drawText(msg, x, y, p);
						}

						if (isStart == true) {
							eTime = System.currentTimeMillis();
							// Kept current so that a game ended by the last gate reports its seconds too.
							playTime = (int) (eTime - sTime) / 1000;
							Paint p = new Paint();
							p.setColor(Color.CYAN);
							p.setTextSize(20);
							c.drawText("Sec : "
									+ String.valueOf(playTime + " Enemy : " + enemys.size()
											+ "  Cat : " + save + "  Gate : " + gate),
									5, 20, p);
						}
					}
				}

			} catch (Exception e) {
				// An exception drops the current frame, and the finally block still posts any
				// locked canvas so the surface is not left locked.
				e.printStackTrace();
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}

		// Runs only after an enemy collision, not when GameView clears isShow, and draws the
		// message on one final frame.
		if (isGameOver == true) {
			c = holder.lockCanvas();
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setTextSize(50);

			Rect bounds = new Rect(); // 사각형
			String msg = "Game Over"; // 보여줄 문자열

			p.getTextBounds(msg, 0, msg.length(), bounds); // 문자열의 사각형을 구함

			int x = (c.getWidth() / 2) - (bounds.width() / 2); // 가로 중앙
			int y = (c.getHeight() / 2) - (bounds.height() / 2); // 세로 중앙
			c.drawText(msg, x, y, p);
			holder.unlockCanvasAndPost(c);
		}
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public int getEnemy() {
		return enemys.size();
	}

	public int getGate() {
		return gate;
	}

	public void setGate(int gate) {
		this.gate = gate;
	}
}
