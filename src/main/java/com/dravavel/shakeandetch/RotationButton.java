/*
 * Draws an image turned by an angle in radians that rotate stores. init derives ring radii from a
 * wheel radius, onLayout records the center, and isSensitive, isTouchable and getTouchAngle test
 * points against that center.
 */
package com.dravavel.shakeandetch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.ImageView;

public class RotationButton extends ImageView
{

	private Point center = new Point();
	private float rotation;
	private float wheelRadius;
	private float innerSensitivityRadius;
	private float outerSensitivityRadius;
	private float outerTouchRadius;
	
	Paint sens = new Paint();

	public RotationButton(Context context)
	{
		super(context);
	}

	public void init(float wheelRadius)
	{
		// For an input of 100, this gives 40, an inner radius of 16, a sensitivity ring out to 120
		// and a touch ring out to 80.
		this.wheelRadius = wheelRadius * 0.4f;
		rotation = 0;
		innerSensitivityRadius = this.wheelRadius * 0.4f;
		outerSensitivityRadius = this.wheelRadius * 3.0f;
		outerTouchRadius = this.wheelRadius * 2.0f;
	}

	public void init(final float wheelRadiusSrc, final float sensRadius)
	{
		init(wheelRadiusSrc);
		// Must run after init, which would otherwise reset the inner radius.
		innerSensitivityRadius = sensRadius;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The center is in the parent's coordinates, taken from the layout bounds.
		center.set((right + left)/2, (bottom + top)/2);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The canvas is rotated before the image is drawn. The degrees are truncated to whole
		// numbers.
		canvas.rotate((int)Math.toDegrees(rotation),
					  getWidth()/2, getHeight()/2);
		super.onDraw(canvas);
	}

	public boolean isSensitive(int x, int y)
	{
		float dist = (float)Math.sqrt((x - center.x)*(x - center.x) + (y - center.y)*(y - center.y));
		return dist < outerSensitivityRadius && dist > innerSensitivityRadius;
	}
	
	public boolean isTouchable(int x, int y)
	{
		float dist = (float)Math.sqrt((x - center.x)*(x - center.x) + (y - center.y)*(y - center.y));
		return dist < outerTouchRadius && dist > innerSensitivityRadius;
	}

	@Override
	public float getRotation()
	{
		return rotation;
	}

	public float getTouchAngle(Point point)
	{
		// Swapping the atan2 arguments measures clockwise from straight up. A point to the right
		// gives π/2.
		float a = (float)Math.atan2(point.x - center.x, center.y - point.y);
		if (!(a > 0))
		{
			// Keeps the result in (0, 2π], so straight up gives 2π.
			a += Math.PI * 2.0f;
		}
		return a;
	}

	public void rotate(float angle)
	{
		rotation = angle;
		// Schedules a redraw so onDraw applies the new angle.
		invalidate();
	}
}
