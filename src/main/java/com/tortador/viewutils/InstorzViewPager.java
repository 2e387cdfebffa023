/*
 * A ViewPager whose swiping can be switched on and off. When it is off, both touch handling and
 * interception return false, so the pager neither pages nor takes events from its children.
 */
package com.tortador.viewutils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InstorzViewPager extends ViewPager {

	/**
	 * Swiping starts enabled.
	 */
	private boolean swipeEnabled = true;  
	
	
	public InstorzViewPager(Context context) {
		super(context);
	}

	public InstorzViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableSwipe(){
		swipeEnabled = true;
	}
	
	public void disableSwipe(){
		swipeEnabled = false;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled? super.onTouchEvent(event) : false;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipeEnabled? super.onInterceptTouchEvent(event) : false;
	}
}
