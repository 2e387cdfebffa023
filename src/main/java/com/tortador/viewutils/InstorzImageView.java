/*
 * An ImageView that only passes the three standard constructors through and adds no behaviour.
 */
package com.tortador.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class InstorzImageView extends ImageView {
	public InstorzImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InstorzImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InstorzImageView(Context context) {
		super(context);
	}
}
