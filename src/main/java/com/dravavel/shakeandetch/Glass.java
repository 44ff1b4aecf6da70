/*
 * Draws an etched picture into an off-screen bitmap and displays it. A needle moves by angles that
 * map to pixels and leaves a black line behind it, and a shake covers the drawing with powder in
 * steps of rising opacity. The bitmap, its canvas, the needle points and the scale factor are
 * static, so they outlive a single view and are shared by every Glass. Layout work happens only in
 * landscape: onLayout creates the surface when the size changes, and onSizeChanged notifies the
 * saver and game table. The drawing methods do nothing until a surface exists.
 */
package com.dravavel.shakeandetch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.widget.Toast;

public class Glass extends View {

	private static Context context = null;
	private static Paint fill = new Paint();
	
	private static Bitmap surface = null;
	private static Canvas surfaceCanvas = null;
	
	/**
	 * Pixels per angle unit, set in clear as height/(8π). For example, a height of 800 gives about
	 * 31.83, so the vertical range spans ±4π around the center. It stays 0 until the first surface
	 * is made.
	 */
	private static float aspectRatio;
	
	public static PointF needle = new PointF();//absolute needle position
	public static PointF lastNeedle = new PointF();//last absolute needle position
	
	public static int powderColor = Color.parseColor("#987840");//default powder color
	public static int padding = 3;//padding for the needle
	public static float needleRadius=3f;
	public static float needleTipRadius=2f;

	public Glass(Context context) {
		super(context);
		Glass.context = context;
		fill.setColor(powderColor);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed &&
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			if (left < right && top < bottom) {// only create a surface for a glass with a real area
				int w = right - left;
				int l = bottom - top;
				// Keeps the existing drawing when a layout repeats the same size; only a new size
				// recenters the needle and starts a blank surface.
				if (isSizeChanged(w, l)) {
					setNeedlePosition(w / 2f, l / 2f);
					clear(w, l);
				}
			} else {
				surface = null;
				surfaceCanvas = null;
				//notify that the glass is too small
				Toast.makeText(context, R.string.e_smallGlass, Toast.LENGTH_SHORT).show();
			}
	}
	
	private boolean isSizeChanged(int w, int l) {
		return surface == null || surfaceCanvas == null
				|| surface.getWidth() != w || surface.getHeight() != l;
	}

	public void reLayout() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ShakeAndEtchActivity.saver.onGlassResized();
			ShakeAndEtchActivity.gameTable.onGlassResized();
		}
	}
	
	/**
	 * The arguments are unused; the bitmap takes the view's current width and height.
	 */
	private void clear(int w, int h){
		surface = Bitmap.createBitmap(
				getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		surfaceCanvas= new Canvas(surface);
		aspectRatio= (float)(surfaceCanvas.getHeight()/(8*Math.PI));
		drawNeedle(true);
	}
	
	/**
	 * Optionally recenters the needle, replaces the surface with a blank one and schedules a
	 * redraw.
	 */
	public void clear(boolean resetNeedle){
		if (resetNeedle)
			setNeedlePosition(getWidth() / 2f, getHeight() / 2f);
		clear(getWidth(), getHeight());
		invalidate();
	}
	
	public void setNeedlePosition(float X, float Y) {
		lastNeedle.x = needle.x = X;//to prevent extra line drawing after the glass change
		lastNeedle.y = needle.y = Y;//to prevent extra line drawing after the glass change
	}
	
	/**
	 * The view center is angle 0. X grows to the right and Y (below) grows upward, and both are
	 * divided by aspectRatio.
	 */
	private float horizontalToAngle(float position) {// from absolute X to actual angle
		return (position - getWidth() / 2f)/aspectRatio;
	}
	
	private float verticalToAngle(float position) {// from absolute Y to actual angle
		return (getHeight() / 2f - position)/aspectRatio;
	}
	
	public float horizontalAngle(){
		return horizontalToAngle(needle.x);
	}
	
	public float verticalAngle(){
		return verticalToAngle(needle.y);
	}
	
	/**
	 * Draws a black disc of needleRadius, topped by a smaller powder-colored tip when tip is true,
	 * then records the position in lastNeedle.
	 */
	public void drawNeedle(boolean tip) {
		if (surfaceCanvas != null) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			surfaceCanvas.drawCircle(needle.x, needle.y, needleRadius, p);
			if (tip) {
				p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setColor(powderColor);
				surfaceCanvas.drawCircle(needle.x, needle.y, needleTipRadius, p);
			}
			lastNeedle.x=needle.x;
			lastNeedle.y=needle.y;
		}
	}

	//draws a line from the current needle position to the one given by the angles
	public void drawNeedle(float aX, float aY){
		// The target is clamped to padding pixels inside each edge. The line is twice the needle
		// radius wide; the old spot is redrawn without a tip to cover it, then the needle moves
		// and gets its tip again.
		if (surfaceCanvas != null) {
			float X = getWidth() / 2f + aspectRatio * aX;// from angle to absolute position
			float Y = getHeight() / 2f - aspectRatio * aY;
			if (X < padding)
				X = padding;
			if (Y < padding)
				Y = padding;
			if (X > getWidth() - padding)
				X = getWidth() - padding;
			if (Y > getHeight() - padding)
				Y = getHeight() - padding;
		
			Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
			ink.setColor(Color.BLACK);
			ink.setStrokeMiter(1);
			ink.setStrokeWidth(2 * needleRadius);
			surfaceCanvas.drawLine(needle.x, needle.y, X, Y, ink);
			drawNeedle(false);
			needle.x = X;
			needle.y = Y;
			drawNeedle(true);
			invalidate();
		}
	}
	
	//clips the angle to the padded glass; 0 while no surface exists
	public float truncateAngleX(float aX) {
		// Clamps the angle so the needle stays padding pixels from each side. With width 600,
		// padding 3 and ratio 31.83, aX is capped near ±9.33.
		if (aspectRatio != 0) {
			float X = aspectRatio * aX;
			if (X > ((getWidth() / 2f) - padding))
				aX = ((getWidth() / 2f) - padding) / aspectRatio;
			else if (X < (padding - (getWidth() / 2f)))
				aX = (padding - (getWidth() / 2f)) / aspectRatio;
			return aX;
		}
		return 0f;
	}
	
	public float truncateAngleY(float aY) {
		if (aspectRatio != 0) {
			float Y = aspectRatio * aY;
			if (Y > ((getHeight() / 2f) - padding))
				aY = ((getHeight() / 2f) - padding)/ aspectRatio;
			else if (Y < (padding - (getHeight() / 2f)))
				aY = (padding - (getHeight() / 2f))/ aspectRatio;
			return aY;
		}
		return 0f;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (surface != null)
			canvas.drawBitmap(surface, 0, 0, null);
	}
	
	/* covers the surface with powder, more opaque at each step */
	public void incrementalShake(int step, int stepcount, boolean drawneedle){
		if (surfaceCanvas != null) {
			// Alpha rises linearly with the step: with 5 steps it goes 51, 102, 153, 204, 255.
			// Each layer paints over the earlier ones, so the last step fully hides the drawing.
			fill.setAlpha((step + 1) * 255 / stepcount);//proportion
			surfaceCanvas.drawRect(0, 0, surfaceCanvas.getWidth(), surfaceCanvas.getHeight(), fill);
			if (drawneedle)
				drawNeedle(true);
			invalidate();
		}
	}

	/**
	 * Returns the live surface, so later drawing changes what the caller holds.
	 */
	public Bitmap getBitmap() {
		return surface;
	}
	
	/**
	 * Copies the given bitmap into a fresh mutable ARGB_8888 surface so the canvas can draw onto
	 * it, then redraws the needle on top.
	 */
	public void setBitmap(Bitmap bitmap) {
		surface = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		surfaceCanvas = new Canvas(surface);
		surfaceCanvas.drawBitmap(bitmap, 0, 0, new Paint());
		drawNeedle(true);//needle drawn over the bitmap
		invalidate();
	}
	
}
