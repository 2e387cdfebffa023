/*
 * A LinearLayout that shows touch feedback through a TouchFeedbackHelper. Every constructor
 * creates and configures the helper. Touch events go to the helper before normal handling, and the
 * helper draws before the layout's own content.
 */
package com.tortador.viewutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import unnamed.TouchFeedbackHelper;

public class InstorzLinearLayout extends LinearLayout {

	private TouchFeedbackHelper helper;


	public InstorzLinearLayout(Context context) {
		super(context);
		setupHelper();
	}

	public InstorzLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupHelper();
	}

	public InstorzLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupHelper();
	}

	private void setupHelper() {
		helper = new TouchFeedbackHelper(this);
		helper.setFeedbackEnabled(true);
		helper.setFeedbackColor(Color.LTGRAY);
		// The duration and size are passed as bare numbers. Their units are defined by
		// TouchFeedbackHelper.
		helper.setFeedbackDuration(1000);
		helper.setFeedbackSize(20);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		helper.onTouchEvent(event);
		// The helper only observes the event. The return value comes from LinearLayout's normal
		// handling.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		helper.draw(canvas);
		// The helper draws first, so the layout's own drawing is painted over it.
		super.onDraw(canvas);
	}

}
