/*
 * Player sprite whose position GameThread overwrites every frame from GameView input; its size is
 * a twenty-fifth of the canvas height.
 */
package com.zalterel.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Player {
	private float x;
	private float y;
	private int size;
	private Bitmap pmap;
	private Canvas c;
	
	public Player(Canvas c, Context ctx) {
		super();
		this.size = c.getHeight() / 25;
		x = (c.getWidth() / 2) + size;
		y = (c.getHeight() / 2) + size;
		this.c = c;
		
		pmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.player);
		pmap = Bitmap.createScaledBitmap(pmap, size, size, true);
	}

	public float getX() {
		// Reading the position clamps it inside the right and bottom edges and stores the clamp;
		// width 1080, size 80 and x 1050 give 1000.
		if ((x+size) > c.getWidth()){
			x = c.getWidth() - size;
		}
		return x;
	}

	public float getY() {
		if ((y+size) > c.getHeight()){
			y = c.getHeight() - size;
		}
		
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getSize() {
		return size;
	}
	
	public void draw(){
		c.drawBitmap(pmap, getX(), getY(), null);
	}
}
