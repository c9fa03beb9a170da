/*
 * Draws a zoom indicator: a translucent dark mask over everything outside the zoomed region, a
 * white outline around that region, and a white border around the view. The X fields run down the
 * view and the Y fields run across it. setViewport stores the source size and region without
 * invalidating, so the caller must trigger a redraw.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VptzOverlay extends View {

	private Paint fillPaint;
	private Paint strokePaint;

	private int zoomX0;
	private int zoomX1;
	private int zoomY0;
	private int zoomY1;
	private int sourceWidth;
	private int sourceHeight;
	private boolean xFlip = false;
	private int offsetX = 0;
	private int marginTop = 0;
	private int offsetY = 0;
	private int marginStart = 0;
	
	public VptzOverlay(Context context) {
		super(context);
		initPaints();
	}

	public VptzOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public VptzOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setARGB(102, 51, 51, 51);
		strokePaint = new Paint();
		strokePaint.setARGB(255, 255, 255, 255);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4);
	}

	private void fillRect(Canvas canvas, int x0, int y0, int x1, int y1) {
		// Arguments come row first: the x values become top and bottom, and the y values become
		// left and right.
		canvas.drawRect(y0, x0, y1, x1, fillPaint);
	}

	private void strokeRect(Canvas canvas, int x0, int y0, int x1, int y1) {
		canvas.drawRect(y0, x0, y1, x1, strokePaint);
	}

	public void setViewport(int widthSource, int heightSource, int x0, int y0,
			int x1, int y1) {
		sourceWidth = widthSource;
		sourceHeight = heightSource;
		zoomX0 = x0;
		zoomY0 = y0;
		zoomX1 = x1;
		zoomY1 = y1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// with no zoom or pan applied, no overlay is shown, not even the border
		if (zoomX0 != 0 || zoomY0 != 0 || zoomY1 != sourceWidth
				|| zoomX1 != sourceHeight) {
			// One scale, canvas width over source width, serves both axes: a 640-wide source on a
			// 160-wide canvas gives 0.25, so zoomY1 = 320 lands at 80.
			float scaleFactor = (float) canvas.getWidth() / (float) sourceWidth;
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			int x0 = (int) (offsetX + scaleFactor * zoomX0);
			int x1 = (int) (offsetX + scaleFactor * zoomX1);
			int y0 = (int) (offsetY + scaleFactor * zoomY0);
			int y1 = (int) (marginStart + scaleFactor * zoomY1);
			if (xFlip) {
				// Mirrors the horizontal span: with width 160, y0 = 40 and y1 = 80 become 80 and
				// 120.
				int y0t = width - y0;
				int y1t = width - y1;
				y0 = y1t;
				y1 = y0t;
			}
			// The four bands shade everything outside rows x0 to x1 and columns y0 to y1.
			fillRect(canvas, 0, 0, x0, width); // top
			fillRect(canvas, height - (height - x1), 0, height, width); // bottom
			fillRect(canvas, x0, 0, x1, y0); // left
			fillRect(canvas, x0, y1, x1, width); // right
			strokeRect(canvas, x0, y0, x1, y1); // outline
			strokeRect(canvas, 0, 0, canvas.getHeight(), canvas.getWidth()); // border
		}
	}

	public void setXFlip(boolean xFlip) {
		this.xFlip = xFlip;
	}
	
}
