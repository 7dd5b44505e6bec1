/*
 * Changes only measuring: resizeVideo stores a size and asks for a new layout, and onMeasure then
 * reports that size instead of the one VideoView would work out.
 */
package com.alderix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that, once resizeVideo has been called, measures at the size it was given.
 */
public class CustomVideoView extends VideoView {
	private int forcedWidth = 0;
	private int forcedHeight = 0;

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resizeVideo(int width, int height) {
		forcedWidth = width;
		forcedHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A width of 0, the start value, means no size was forced; once one is, the parent's
		// measure specs are ignored.
		if (forcedWidth > 0) {
			setMeasuredDimension(forcedWidth, forcedHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
