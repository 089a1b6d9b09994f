/*
 * Draws a ring gauge: a white base ring, a background ring in roundColor, an optional centred
 * percentage label, and coloured arcs that cover progress degrees split into segments by the
 * weights in data. setProgress stores an angle from 0 to 360 and schedules a redraw. onDraw then
 * rebuilds the percent array from data and uses indexFromAngle to find how many segments that
 * angle reaches. It draws one arc per reached segment, in the colour at the same index in color.
 * Only the two-argument constructor creates circlePaint and reads styled attributes.
 */
package com.aldator.timiclient.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.aldator.timiclient.R;

@SuppressLint("DrawAllocation")
public class RoundView extends View {

	private int roundColor;

	private float roundWidth;

	/**
	 * Segment weights; only their ratios matter, since percent divides each one by their total.
	 */
	private double[] data = new double[]{
		20
	};

	/**
	 * Segment colours, matched to data by index.
	 */
	private int[] color = new int[]{
		Color.parseColor("#2828D5")
	};

	private Paint circlePaint;

	private boolean textIsDisplayable;

	public final static int STROKE = 1;

	public final static int FILL = 0;

	private int style;

	private int textColor;

	private float textSize;

	private float progress;

	/**
	 * Each weight's share of the total, rebuilt on every onDraw.
	 */
	private float[] percent;

	public RoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint = new Paint();

		// Values are read by index within R.styleable.RoundView, and each default applies when
		// that attribute is absent.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
		roundColor = mTypedArray.getColor(0, (int)Color.parseColor("#EAE8E8"));
		textColor = mTypedArray.getColor(3, Color.GREEN);
		textSize = mTypedArray.getDimension(4, 15);
		roundWidth = mTypedArray.getDimension(2, 5);
		textIsDisplayable = mTypedArray.getBoolean(6, false);
		style = mTypedArray.getInt(7, STROKE);
		mTypedArray.recycle();
	}

	public RoundView(Context context) {
		super(context);
	}

	/**
	 * Negative angles are rejected and anything above 360 is clamped to 360, so at most a full
	 * ring is drawn. postInvalidate allows calls from a non-UI thread.
	 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > 360) {
			progress = 360;
		}
		if (progress <= 360) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public float sum(double[] data2) {
		float sum = 0;
		for (int i = 0; i < data2.length; i++) {
			sum += data2[i];
		}
		return sum;
	}

	public void percent(double[] data2) {
		percent = new float[data2.length];
		float sum = sum(data2);
		for (int i = 0; i < data2.length; i++) {
			percent[i] = (float)data2[i] / sum;
			Log.i("tag", percent[i] + "  ");
		}
	}

	/**
	 * Sum of the shares before index, which is where that segment starts as a fraction of the
	 * ring; index 0 gives 0.
	 */
	public float sweepAngle(int index) {
		float angle = 0;
		for (int i = 0; i < index; i++) {
			angle += percent[i];
		}
		return angle;
	}

	/**
	 * Returns the last segment whose start lies below progress. With data {1,1} and progress 270,
	 * sweepAngle(1)*360 is 180 and 270 is past it, so the loop runs out and the index is stepped
	 * back to 1. With progress 100, 100<=180, so it steps back to 0.
	 */
	public int indexFromAngle(float progress) {
		int index = 1;
		for (; index < data.length; index++) {
			if (progress <= sweepAngle(index) * 360) {
				index--;
				break;
			}
		}
		if (index >= data.length) {
			index--;
		}

		return index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2;
		// Places the outer edge of the roundWidth+2 stroke, which is centred on the radius, at the
		// view's horizontal edge.
		int radius = (int)(centre - (roundWidth + 2) / 2);
		circlePaint.setColor(Color.parseColor("#FFFFFF"));
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(roundWidth + 2);
		circlePaint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, circlePaint);

		circlePaint.setColor(roundColor);
		circlePaint.setStrokeWidth(roundWidth);
		// radius - 2 with the thinner stroke lets the white ring show as a thin border.
		canvas.drawCircle(centre, centre, radius - 2, circlePaint);
		circlePaint.setStrokeWidth(0);
		circlePaint.setColor(textColor);
		circlePaint.setTextSize(textSize);
		circlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Whole percentage of a full turn, truncated: progress 90 gives 25, which is drawn as
		// "25%".
		int percent = (int)(((float)progress / (float)360) * 100);
		float textWidth = circlePaint.measureText((percent + "%"));
		// The label is skipped at 0% and in FILL style.
		if (textIsDisplayable && percent != 0 && style == STROKE) {
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, circlePaint);
		}
		circlePaint.setStrokeWidth(roundWidth);
		RectF oval = new RectF(centre - (radius - 2), centre - (radius - 2), centre + (radius - 2), centre + (radius - 2));
		percent(data);
		int index = indexFromAngle(progress);
		switch (style) {
			case STROKE: {
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setAntiAlias(true);
				// Every arc ends at progress and starts at its own segment start, so each later
				// arc paints over the tail of the earlier ones. With data {1,1} and progress 270,
				// colour 0 stays visible from 90 to 270 degrees and colour 1 from 270 to 360. A
				// start of 90 is the bottom of the circle, because Canvas angles begin at three
				// o'clock and run clockwise.
				for (int i = 0; i <= index; i++) {
					circlePaint.setColor(color[i]);
					canvas.drawArc(oval, 90 + sweepAngle(i) * 360, progress - sweepAngle(i) * 360, false, circlePaint);

				}
				break;
			}
			case FILL: {
				circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Same overlap scheme, drawn as filled wedges with useCenter true and measured
				// from 0, the three o'clock position.
				for (int i = 0; i <= index; i++) {
					circlePaint.setColor(color[i]);
					canvas.drawArc(oval, sweepAngle(i) * 360, progress - sweepAngle(i) * 360, true, circlePaint);
				}
				break;
			}
		}
	}

	public int getRoundColor() {
		return roundColor;
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public double[] getData() {
		return data;
	}

	public void setData(double[] data) {
		// Null or empty input becomes a single segment, so data is never empty.
		if (data == null || data.length <= 0) {
			this.data = new double[]{
				1
			};
		}
		else {
			this.data = data;
		}
	}

	public int[] getColor() {
		return color;
	}

	public void setColor(int[] color) {
		// Null or empty input falls back to a single grey colour.
		if (color == null || color.length <= 0) {
			this.color = new int[]{
				Color.parseColor("#EAE8E8")
			};
		}
		else {
			this.color = color;
		}
	}

	public float getProgress() {
		return progress;
	}

}
