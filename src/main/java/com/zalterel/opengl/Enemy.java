/*
 * Bouncing hazard sprite: the constructor picks a random position, per-axis speed and starting
 * direction. Each draw() call moves it one step on the shared canvas, reverses any axis that has
 * left the canvas, then paints its bitmap.
 */
package com.zalterel.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Enemy extends Thread {

	private int x;
	private int y;
	private int size;
	private int speedX;
	private int speedY;
	private Bitmap hmap;

	private Canvas c;

	private boolean isX = true;
	private boolean isY = true;

	public Enemy(Canvas c, Context ctx) {
		super();
		this.x = (int) (Math.random() * c.getWidth());
		this.y = (int) (Math.random() * c.getHeight());
		// speedX is 1 to 3 and speedY is 1 to 5. An even speed starts that axis toward larger
		// coordinates, so speedX 2 moves right while 1 or 3 moves left.
		this.speedX = (int) (Math.random() * 3) + 1;
		this.speedY = (int) (Math.random() * 5) + 1;
		this.size = c.getHeight() / 40;
		this.c = c;

		this.isX = speedX % 2 == 0 ? true : false;
		this.isY = speedY % 2 == 0 ? true : false;

		hmap = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.energy);
		hmap = Bitmap.createScaledBitmap(hmap, size, size, true);

	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getSize() {
		return size;
	}

	public void draw() {

		x = isX == true ? x + speedX : x - speedX;
		y = isY == true ? y + speedY : y - speedY;

		if (x > c.getWidth()) {
			isX = isX == true ? false : true;
		} else if (x < 0) {
			isX = isX == true ? false : true;
		}
		if (y > c.getHeight()) {
			isY = isY == true ? false : true;
		} else if (y < 0) {
			isY = isY == true ? false : true;
		}

		c.drawBitmap(hmap, getX(), getY(), null);
	}
}
