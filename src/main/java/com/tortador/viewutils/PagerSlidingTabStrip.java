/*
 * Draws a horizontally scrolling row of tabs, one per pager page, under which it paints a thin
 * full-width underline and a thicker indicator bar that slides from tab to tab. setViewPager must
 * run first: it installs the pager listener and builds the tabs from the pager adapter's count and
 * titles, and the styling and highlight methods rely on the pager it stores. onDraw places the
 * indicator from currentPosition and currentPositionOffset. The static accessors let other classes
 * read and write these fields, the pager and the tab views. scrollToChild moves the strip so a tab
 * sits scrollOffset pixels from the left, and only currentPosition is kept across saved state.
 */
package com.tortador.viewutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.instorz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.SavedStateCreator;
import unnamed.TabClickListener;
import unnamed.TabStripLayoutListener;
import unnamed.TabStripPageListener;

/**
 * Tab row above a ViewPager. It takes the pager's page listener slot (TabStripPageListener) and
 * forwards every event to delegatePageListener. One tab (layout tabstrip_tab) is inflated per page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Index of the Feed tab, which carries the count badge. */
	private static final int FEED_TAB = 2;

	/**
	 * Set by setOnPageChangeListener and may stay null; public so code outside this class can
	 * reach it.
	 */
	public ViewPager.OnPageChangeListener delegatePageListener;

	/**
	 * The scroll view's single child, holding the tab views in page order, so child i is the tab
	 * for page i.
	 */
	private final LinearLayout tabsContainer;
	/**
	 * The R.id.tabtext view inside each tab, index-aligned with tabsContainer's children;
	 * buildTabs clears and refills both together.
	 */
	private final List<TextView> tabTextViews = new ArrayList<TextView>();
	/**
	 * Shared by both rectangles in onDraw; its color is set before each one is drawn.
	 */
	private final Paint paint = new Paint();
	private ViewPager pager;
	/**
	 * Optional; buildTabs falls back to the context's inflater when none was set.
	 */
	private LayoutInflater inflater;

	private int currentPosition;
	/**
	 * Fraction of the way from currentPosition's tab to the next one; onDraw blends the two tabs'
	 * edges by it.
	 */
	private float currentPositionOffset;
	private boolean tabSelectEnabled = true;
	private boolean shouldExpand;
	private boolean allCaps = true;
	private Typeface typeface;
	private int underlineHeight = 2;
	private int indicatorHeight = 8;
	/**
	 * Pixels kept between the strip's left edge and a tab that scrollToChild scrolls to.
	 */
	private final int scrollOffset;
	/**
	 * Last x given to scrollTo, so scrollToChild skips a repeat scroll to the same place.
	 */
	private int lastScrollX;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the container to the viewport width, so tabs with weights can share the whole
		// width.
		setFillViewport(true);
		// Ensures onDraw runs, so the underline and indicator get painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// 52 dp in pixels; at density 2.0 this is 104 px, and the cast drops any fraction.
		scrollOffset = (int) (52 * getResources().getDisplayMetrics().density);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces whatever page listener the pager had. The pager needs an adapter already,
		// because buildTabs reads its count.
		pager.setOnPageChangeListener(new TabStripPageListener(this));
		buildTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	private void buildTabs() {
		// The container and the text list are both cleared first so they stay index-aligned.
		tabsContainer.removeAllViews();
		tabTextViews.clear();
		if (inflater == null) inflater = LayoutInflater.from(getContext());
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View tab = inflater.inflate(R.layout.tabstrip_tab, tabsContainer, false);
			// Each click listener is bound to its own page index.
			tab.setOnClickListener(new TabClickListener(this, i));
			tabTextViews.add((TextView) tab.findViewById(R.id.tabtext));
			tabsContainer.addView(tab);
		}
		updateTabStyles();
		getViewTreeObserver().addOnGlobalLayoutListener(new TabStripLayoutListener(this));
	}

	private void updateTabStyles() {
		// Does nothing until setViewPager has stored a pager.
		if (pager == null) return;
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < tabTextViews.size(); i++) {
			// With shouldExpand each tab gets width 0 and weight 1, so three tabs each take a
			// third of the width. Otherwise each tab takes its content width.
			tabsContainer.getChildAt(i).setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			TextView text = tabTextViews.get(i);
			CharSequence title = adapter.getPageTitle(i);
			// A null title is set as is rather than upper-cased; upper-casing uses the default
			// locale.
			text.setText(allCaps && title != null ? title.toString().toUpperCase(Locale.getDefault()) : title);
			// With no typeface set, the tab layout's own typeface stays.
			if (typeface != null) text.setTypeface(typeface);
		}
	}

	/**
	 * Layout and text setters restyle the tabs at once; the two height setters only redraw.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		updateTabStyles();
	}

	/**
	 * Styles the pager's current tab as selected; onPageSelected never fires for the first page.
	 */
	public void highlightCurrentTab() {
		// Reads the selection from the pager itself and recolors every tab, so exactly one tab has
		// the selected color.
		int selected = pager.getCurrentItem();
		for (int i = 0; i < tabTextViews.size(); i++) {
			tabTextViews.get(i).setTextColor(getResources().getColor(
					i == selected ? R.color.actionbar_black : R.color.icon_black1));
		}
	}

	/**
	 * Turns tab clicks off while search is open; resetScroll turns them back on.
	 */
	public void disableTabSelection() {
		tabSelectEnabled = false;
	}

	public void resetScroll() {
		tabSelectEnabled = true;
		// Also scrolls back so the current tab sits scrollOffset from the left.
		scrollToChild(this, currentPosition, 0);
	}

	/**
	 * Shows count on the Feed tab's badge; 0 hides it.
	 */
	public void setFeedCount(int count) {
		View tab = tabsContainer.getChildAt(FEED_TAB);
		// With fewer than three tabs getChildAt returns null, and the count is dropped.
		if (tab == null) return;
		TextView badge = (TextView) tab.findViewById(R.id.tabcount);
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		// Nothing is drawn in the layout editor or when there are no tabs.
		if (isInEditMode() || tabCount == 0) return;
		int height = getHeight();

		paint.setColor(0x1A000000);
		// The underline spans the whole container width at the bottom underlineHeight pixels,
		// whichever part is visible.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

		// The indicator slides between the current tab and the next by the page offset.
		View current = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
		float left = current.getLeft();
		float right = current.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Example: current tab 0–100, next tab 100–250, offset 0.4 gives left 0.4*100 + 0.6*0
			// = 40 and right 0.4*250 + 0.6*100 = 160.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(getResources().getColor(R.color.actionbar_black));
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Only currentPosition is saved; the offset is not.
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.currentPosition = currentPosition;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		currentPosition = saved.currentPosition;
		// Asks for a new layout pass so the strip is laid out and drawn again with the restored
		// position.
		requestLayout();
	}

	/**
	 * These static accessors only read or write fields; none of them redraws or scrolls the strip.
	 */
	public static boolean canSelectTab(PagerSlidingTabStrip s) {
		return s.tabSelectEnabled;
	}

	public static ViewPager getPager(PagerSlidingTabStrip s) {
		return s.pager;
	}

	public static void setCurrentPosition(PagerSlidingTabStrip s, int position) {
		s.currentPosition = position;
	}

	public static int getCurrentPosition(PagerSlidingTabStrip s) {
		return s.currentPosition;
	}

	public static void setCurrentPositionOffset(PagerSlidingTabStrip s, float offset) {
		s.currentPositionOffset = offset;
	}

	public static LinearLayout getTabsContainer(PagerSlidingTabStrip s) {
		return s.tabsContainer;
	}

	public static List<TextView> getTabTextViews(PagerSlidingTabStrip s) {
		return s.tabTextViews;
	}

	/**
	 * Scrolls so the tab at position, moved by px, sits scrollOffset from the left edge.
	 */
	public static void scrollToChild(PagerSlidingTabStrip s, int position, int px) {
		View tab = s.tabsContainer.getChildAt(position);
		// A position with no tab returns without scrolling.
		if (tab == null) return;
		// Example: tab left 300, px 20, scrollOffset 104 gives x = 216.
		// HorizontalScrollView.scrollTo clamps a negative x into its scroll range.
		int x = tab.getLeft() + px - s.scrollOffset;
		if (x != s.lastScrollX) {
			s.lastScrollX = x;
			s.scrollTo(x, 0);
		}
	}

	/**
	 * Writes the superclass state, then currentPosition; the Parcel constructor reads them back in
	 * that same order.
	 */
	public static class SavedState extends View.BaseSavedState {
		int currentPosition;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel in) {
			super(in);
			currentPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPosition);
		}

		/**
		 * Parcelable lookup needs a public static CREATOR field; SavedStateCreator is the factory
		 * given here.
		 */
		@SuppressWarnings("unchecked")
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
