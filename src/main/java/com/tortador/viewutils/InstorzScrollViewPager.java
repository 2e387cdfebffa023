/*
 * At construction the pager swaps in a ScaledScroller by reflection. Paging is then driven by an
 * AutoScrollHandler that holds a single message, what 0. scheduleNextOf replaces any pending
 * message with one delayed by the given time, and touch, attach and detach events remove it or
 * post it again. The static get...Of accessors expose the private scroller, factors and interval
 * to those helper classes.
 */
package com.tortador.viewutils;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

import unnamed.AutoScrollHandler;
import unnamed.ScaledScroller;

/**
 * ViewPager that moves to the next page every interval (AutoScrollHandler). Its scroller is a
 * ScaledScroller, so auto and swipe scrolls can have their own speed. A touch pauses auto-scroll.
 */
public class InstorzScrollViewPager extends ViewPager {

	private final AutoScrollHandler handler = new AutoScrollHandler(this);
	private ScaledScroller scroller;
	/**
	 * Both factors start at 1.0, and other classes read them only through the static accessors.
	 */
	private double autoScrollDurationFactor = 1.0;
	private double swipeScrollDurationFactor = 1.0;
	/**
	 * Gap in ms between automatic moves, also used after a touch ends and after the view is
	 * attached again.
	 */
	private long interval = 4000;
	private boolean autoScroll;

	public InstorzScrollViewPager(Context context) {
		super(context);
		setupScroller();
	}

	public InstorzScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupScroller();
	}

	private void setupScroller() {
		Interpolator interpolator = null;
		try {
			// sInterpolator and mScroller are private ViewPager fields reached by reflection, so
			// the ScaledScroller keeps the pager's own curve. If those fields are missing or not
			// accessible, control lands in the catch.
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			interpolator = (Interpolator) interpolatorField.get(null);
			// Created before mScroller is replaced, and created again in the catch, so scroller is
			// never null after construction.
			scroller = new ScaledScroller(this, getContext(), interpolator);
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			// The pager keeps its own scroller; this one then only carries the duration scale.
			scroller = new ScaledScroller(this, getContext(), interpolator);
		}
	}

	public void startAutoScrollAfter(int ms) {
		autoScroll = true;
		// Setting the flag first lets touch and attach events post moves again later.
		scheduleNextOf(this, ms);
	}

	/**
	 * Moves to the next page, or back to the first after the last. Does nothing below 2 pages.
	 */
	public void scrollToNext() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With 0 or 1 pages there is nowhere to move, so auto-scroll ticks do nothing.
		if (count < 2) return;
		int next = getCurrentItem() + 1;
		// Wraps around: with 3 pages, item 2 gives next 3, which is not below 3, so the pager
		// animates back to item 0.
		setCurrentItem(next < count ? next : 0, true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			int action = MotionEventCompat.getActionMasked(ev);
			if (action == MotionEvent.ACTION_DOWN) {
				// A touch removes the pending move so the page does not change under the finger;
				// lifting or cancelling posts it again a full interval later.
				handler.removeMessages(0);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				scheduleNextOf(this, interval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removes the message, so the pager has to post it again here or auto-scroll
		// would stay stopped.
		if (autoScroll) scheduleNextOf(this, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the message before detaching stops the handler from paging a view that is no
		// longer on screen.
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	public static ScaledScroller getScrollerOf(InstorzScrollViewPager p) {
		return p.scroller;
	}

	public static double getAutoScrollDurationFactorOf(InstorzScrollViewPager p) {
		return p.autoScrollDurationFactor;
	}

	public static double getSwipeScrollDurationFactorOf(InstorzScrollViewPager p) {
		return p.swipeScrollDurationFactor;
	}

	public static long getIntervalOf(InstorzScrollViewPager p) {
		return p.interval;
	}

	public static void scheduleNextOf(InstorzScrollViewPager p, long ms) {
		// Removing first keeps at most one message pending, so repeated calls restart the delay
		// instead of queuing extra moves.
		p.handler.removeMessages(0);
		p.handler.sendEmptyMessageDelayed(0, ms);
	}
}
