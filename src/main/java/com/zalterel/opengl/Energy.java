/*
 * Stationary pickup drawn at a random spot on the canvas. GameThread keeps up to ten of these and
 * removes one when the player reaches it.
 */
package com.zalterel.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Energy{
	private int x;
	private int y;
	private int size;
	private Bitmap hmap;
	private Canvas c;
	
	public Energy(Canvas c, Context ctx) {
		super();
		this.c = c;
		this.size = c.getHeight() / 35;
		x = (int) (Math.random() * c.getWidth());
		// A zero coordinate is moved in by one size, and one that would overhang the edge is
		// pulled back by one size; for example, width 1000, size 20 and x 990 give 970.
		if (x == 0){
			x = size;
		}else if (x+size > c.getWidth()){
			x -= size;
		}
		y = (int) (Math.random() * c.getHeight());
		if ( y == 0){
			y = size;
		}else if (y+ size > c.getHeight()){
			y -= size;
		}
		
		hmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.enemy);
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
	
	public void draw(){
		c.drawBitmap(hmap, getX(), getY(), null); 
	}
}
