/*
 * Cycles an ImageView through a list of bitmaps: setBitmapList copies the list and shows its first
 * bitmap, start schedules a Runnable that advances and reposts itself, and detaching from the
 * window cancels it.
 */
package com.nordatec.kssmk.scrollimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: shows its bitmaps in turn, one after another at a fixed interval.
 */
public class ScrollImage extends ImageView {
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private int current;
	private int interval;

	/**
	 * Reposts itself after each step, so one postDelayed keeps the images turning until the
	 * callback is removed.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps to the first image; with three bitmaps the index runs 1, 2, 0, 1.
			current = (current + 1) % bitmaps.size();
			setImageBitmap(bitmaps.get(current));
			postDelayed(this, interval);
		}
	};

	public ScrollImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setHeight(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}

	public void setBitmapList(List<Bitmap> list) {
		bitmaps.clear();
		bitmaps.addAll(list);
		current = 0;
		// An empty list makes get(0) throw, so the list needs at least one bitmap.
		setImageBitmap(bitmaps.get(0));
	}

	/** Moves to the next image every intervalMs milliseconds. */
	public void start(int intervalMs) {
		interval = intervalMs;
		// Dropping a pending step first keeps a second start from running two chains at once.
		removeCallbacks(next);
		postDelayed(next, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
