/*
 * Transparent overlay that lets the user mark a rectangular region in one of three exclusive
 * modes: two taps, drag, or grow around a pressed point. The chosen mode is saved to the
 * "enhance_preferences" store and restored in the constructor. Callers pass touch events to
 * startDrag, dragTo and endDrag, or to selectPoint, and receive a Rect in view coordinates. onDraw
 * shows the selection in progress. The listener gets string-resource hints with a toast length.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

public class EnhanceOverlayView extends View
{
	Paint rectPaint = new Paint();
	Paint pointPaint = new Paint();

	private float startX = 0;
	private float startY = 0;
	private float endX = 0;
	private float endY = 0;
	private Toast toast = null;
	private boolean growMode = false;
	private boolean dragMode = false;
	/**
	 * Two-point is the default when no mode is saved or the saved value is not recognised.
	 */
	private boolean twoPointMode = true;
	private int growWidth = 0;
	private int growHeight = 0;
	/**
	 * Steps of 4 and 3 keep the growing box at a 4:3 shape.
	 */
	private int growStepX = 4;
	private int growStepY = 3;
	PointF firstPoint = null;
	private PointF secondPoint = null;
	private Rect selectedRect = null;
	/**
	 * The pending clear of the first point, kept so it can be cancelled when the second tap
	 * arrives.
	 */
	private Runnable pointTimeout = null;
	private OnPositionChangedListener listener = null;

	public EnhanceOverlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		rectPaint.setColor(Color.RED);
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setStrokeWidth(2);
		pointPaint.setColor(Color.GREEN);
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setStrokeWidth(3);

		// initialize select mode from shared preferences
		String selectionMode = ViewerApplication.instance.getSharedPreferences("enhance_preferences",
				Context.MODE_PRIVATE).getString("selection_mode", null);
		if (selectionMode != null)
		{
			if (selectionMode.compareTo("2point") == 0) enableTwoPointMode();
			else if (selectionMode.compareTo("drag") == 0) enableDragMode();
			else if (selectionMode.compareTo("grow") == 0) enableGrowMode();
		}
	}

	// after 4 seconds on the first point the user needs to reselect the first one
	synchronized void clearFirstPoint(PointF firstPoint)
	{
		// Clears only while waiting for a second point, and checks the field rather than the
		// argument.
		if (secondPoint == null && this.firstPoint != null)
		{
			this.firstPoint = null;
			invalidate();
		}
	}

	private void saveSelectionMode(String selectionMode){
		final SharedPreferences.Editor preferences =
				ViewerApplication.instance.getSharedPreferences("enhance_preferences", Context.MODE_PRIVATE).edit();
		preferences.putString("selection_mode", selectionMode);
		// commit() writes the change synchronously before returning.
		preferences.commit();
	}

	// returns a rectangle based on the growing area
	private Rect buildGrowRect()
	{
		// The box is centred on the press and clamped at the edges. For example, startX=100 and
		// growWidth=80 give 60..140, while startX=20 clamps left to 0 and gives 0..80.
		int left = (int)(startX - growWidth / 2);
		if (left <= 0) left = 0;
		int top = (int)(startY - growHeight / 2);
		if (top <= 0) top = 0;
		int right = left + growWidth;
		if (right >= getRight()) right = getRight();
		int bottom = top + growHeight;
		if (bottom >= getBottom()) bottom = getBottom();
		return new Rect(left, top, right, bottom);
	}

	// builds the selection rectangle based on the first and second point
	private Rect buildSelectionRect()
	{
		Rect rect = null;

		if (firstPoint != null && secondPoint != null)
		{
			// Coordinates are truncated to int and swapped so the rect is never inverted. For
			// example, (300,50) and (100,200) give Rect(100,50,300,200).
			Point p1 = new Point((int)firstPoint.x, (int)firstPoint.y);
			Point p2 = new Point((int)secondPoint.x, (int)secondPoint.y);
			if (p1.x > p2.x)
			{
				int tmp = p1.x;
				p1.x = p2.x;
				p2.x = tmp;
			}
			if (p1.y > p2.y)
			{
				int tmp = p1.y;
				p1.y = p2.y;
				p2.y = tmp;
			}
			rect = new Rect(p1.x, p1.y, p2.x, p2.y);
		}

		return rect;
	}

	public void enableGrowMode()
	{
		growMode = true;
		dragMode = false;
		twoPointMode = false;
		saveSelectionMode("grow");
	}

	public void startDrag(float x, float y)
	{
		// The start point is always recorded, and in grow mode it becomes the centre of the box.
		startX = x;
		startY = y;
		if (dragMode)
		{
			if (listener != null)
				listener.onPositionChanged(StringIds.enhance_drag_to_select,
						Toast.LENGTH_LONG);

			growWidth = 80;
			growHeight = 60;
		}
	}

	public void enableDragMode()
	{
		growMode = false;
		dragMode = true;
		twoPointMode = false;
		saveSelectionMode("drag");
	}

	public void dragTo(float x, float y)
	{
		if (growMode)
		{
			// The box grows by one step for each move event, whatever the position. For example,
			// 10 moves from zero give 40x30.
			growWidth += growStepX;
			growHeight += growStepY;
		}
		else
		{
			endX = x;
			endY = y;
		}
		invalidate();
	}

	public Rect endDrag(float x, float y)
	{
		Rect result = null;

		if (growMode)
		{
			result = buildGrowRect();

			// Reset so that the next grow starts from nothing.
			growWidth = 0;
			growHeight = 0;
		}
		else
		{
			endX = x;
			endY = y;
			// The drag corners are normalised the same way as in buildSelectionRect.
			if (startX > endX)
			{
				float tmpx = startX;
				startX = endX;
				endX = tmpx;
			}
			if (startY > endY)
			{
				float tmpy = startY;
				startY = endY;
				endY = tmpy;
			}
			result = new Rect((int)startX, (int)startY, (int)endX, (int)endY);
		}
		// Cleared so that drag-mode drawing collapses to an empty rect at the origin.
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		invalidate();
		return result;
	}

	public void enableTwoPointMode()
	{
		growMode = false;
		dragMode = false;
		twoPointMode = true;
		saveSelectionMode("2point");
	}

	public Rect selectPoint(float x, float y)
	{
		Rect rect = null;

		if (twoPointMode)
		{
			if (firstPoint == null)
			{
				firstPoint = new PointF(x, y);
				if (listener != null)
					listener.onPositionChanged(StringIds.enhance_select_second_point,
							Toast.LENGTH_LONG);
				pointTimeout = new OverlayRefreshTask(this);
				// After 4000 ms OverlayRefreshTask runs, unless a second tap cancels it first.
				postDelayed(pointTimeout, 4000);
			}
			else
			{
				secondPoint = new PointF(x, y);
				selectedRect = buildSelectionRect();
				removeCallbacks(pointTimeout);
			}
			invalidate();
		}
		// onDraw nulls selectedRect after one frame, so a copy is returned, and the first tap
		// normally returns null.
		if (selectedRect != null)
			rect = new Rect(selectedRect);
		return rect;
	}

	public boolean isTwoPointMode()
	{
		return twoPointMode;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (growMode) canvas.drawRect(buildGrowRect(), rectPaint);
		else if (dragMode)
		{
			canvas.drawRect(new Rect((int)startX, (int)startY, (int)endX, (int)endY), rectPaint);
		}
		else if (twoPointMode)
		{
			// Locks on the same object as clearFirstPoint, which can run from the posted task.
			synchronized(this)
			{
				if (firstPoint != null) canvas.drawCircle((int)firstPoint.x, (int)firstPoint.y,
						30, pointPaint);
				if (secondPoint != null) canvas.drawCircle((int)secondPoint.x, (int)secondPoint.y,
						30, pointPaint);
				if (selectedRect != null)
				{
					canvas.drawRect(selectedRect, rectPaint);
					/* Need to delay this so it can be drawn */
					selectedRect = null;
					firstPoint = null;
					secondPoint = null;
					// The rect and points are cleared after this draw, so the redraw 250 ms later
					// removes them from the screen.
					this.postInvalidateDelayed(250);
				}
			}
		}
	}

	public void setListener(OnPositionChangedListener listener)
	{
		this.listener = listener;
	}
}
