/*
 * A GridView that measures to the full height of all its rows, not the height its parent offers.
 * It then stores that height in its layout params.
 */
package com.tortador.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

	public ExpandedGridView(Context context) {
		super(context);
	}

	public ExpandedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure with the largest possible height so all rows are laid out
		int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK,
				MeasureSpec.AT_MOST);
		// The parent's heightMeasureSpec is ignored. Only the width constraint from the parent
		// applies.
		super.onMeasure(widthMeasureSpec, expandSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		// The layout params must already exist, so the view needs to be attached to a parent
		// before it is measured.
		params.height = getMeasuredHeight();

	}
}
