/*
 * Lays out adapter items in one horizontal row and scrolls by moving the child views, not scrollX.
 * layoutChildren rebuilds the row from firstPosition and firstLeft, or from a pending position
 * that setSelectionFromOffset stored. fill then adds items on both sides until the view is
 * covered, and clampToEdges pulls the row back when either end would leave a gap. Drags become
 * moveBy calls; a release starts the Scroller, and scrollRunnable feeds the Scroller's steps to
 * moveBy each frame. settle then snaps once and goes idle. inLayout stops an adapter's getView
 * from starting another layout.
 */
package com.tortador.viewutils;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

import unnamed.TwoWayScrollListener;

/**
 * Horizontal list. Items are laid out left to right, itemMargin apart, from firstPosition; views
 * that scroll out go to a scrap list per view type and come back as convertViews.
 * Scroll states are the AbsListView ones: 0 idle, 1 touch scroll, 2 fling (also used while snapping).
 */
public class TwoWayView extends AdapterView<ListAdapter> {

	private static final int SCROLL_IDLE = 0;
	private static final int SCROLL_TOUCH = 1;
	private static final int SCROLL_FLING = 2;

	/** When true, an idle list scrolls so that an item lines up with the left edge. */
	public boolean snapEnabled = true;

	private ListAdapter adapter;
	/**
	 * Cached adapter count; setAdapter and the observer refresh it, and layout uses it in place of
	 * getCount.
	 */
	private int itemCount;
	private int firstPosition;
	/** Left edge of the child at firstPosition; with firstPosition, the current scroll position. */
	private int firstLeft;
	/**
	 * Position asked for by setSelectionFromOffset, or -1 when none; the next layoutChildren
	 * consumes it.
	 */
	private int pendingPosition = -1;
	private int pendingOffset;
	private int itemMargin;
	private int deviceWidth;
	/**
	 * True during onLayout and while getView runs; it blocks requestLayout so changes made then
	 * start no new layout.
	 */
	private boolean inLayout;
	private TwoWayScrollListener scrollListener;
	private int scrollState = SCROLL_IDLE;
	private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();

	private final Scroller scroller;
	/**
	 * Scroller x at the previous frame; each frame moves by the difference.
	 */
	private int lastScrollerX;
	/**
	 * True while the snap animation runs, so settle does not snap again when it ends.
	 */
	private boolean snapping;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change or invalidation re-reads the count and relayouts; layoutChildren then
			// clamps firstPosition into the new range.
			itemCount = adapter.getCount();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int x = scroller.getCurrX();
				int delta = x - lastScrollerX;
				lastScrollerX = x;
				// Example: a frame asks for -30, but the last item was only 12 px past the right
				// edge; moveBy returns -12, so the animation stops and settles.
				if (moveBy(delta) == delta) {
					ViewCompat.postOnAnimation(TwoWayView.this, this);
					return;
				}
				scroller.abortAnimation();
			}
			settle();
		}
	};

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// Unregisters from the old adapter so its changes stop relayouting this view.
		if (adapter != null) adapter.unregisterDataSetObserver(observer);
		adapter = newAdapter;
		// Children and scrap are dropped, since their view types belong to the old adapter.
		removeAllViewsInLayout();
		scrap.clear();
		firstPosition = 0;
		firstLeft = getPaddingLeft();
		itemCount = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			itemCount = adapter.getCount();
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No item is ever selected.
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, getPaddingLeft());
	}

	/**
	 * Puts the item at position with its left edge at offset. Ignored while the list moves, and
	 * when it is there already (adapters call this from getView).
	 */
	public void setSelectionFromOffset(int position, int offset) {
		if (scrollState != SCROLL_IDLE || (position == firstPosition && offset == firstLeft)) return;
		pendingPosition = position;
		pendingOffset = offset;
		// During layout the extra pass in onLayout picks up the pending values, so no new request
		// is needed.
		if (!inLayout) requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	public void setOnScrollListener(TwoWayScrollListener listener) {
		scrollListener = listener;
	}

	public void setItemMargin(int px) {
		itemMargin = px;
		requestLayout();
	}

	/** Reference width for the snap duration: a snap across it takes 400 ms. */
	public void setDeviceWidth(int px) {
		deviceWidth = px;
	}

	@Override
	public void requestLayout() {
		// Ignored during layout and during getView.
		if (!inLayout) super.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null) {
			// Height is that of the tallest item shown, or, before the first layout, that would show.
			int childHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				childHeight = Math.max(childHeight, getChildAt(i).getMeasuredHeight());
			}
			int used = 0;
			// Runs only before any children exist. It measures items from firstPosition until
			// their widths and margins reach the width, then puts them in scrap for layout to
			// reuse.
			for (int pos = firstPosition; getChildCount() == 0 && pos < itemCount && used < width; pos++) {
				View child = obtainView(pos);
				measureItem(child, widthMeasureSpec, heightMeasureSpec);
				childHeight = Math.max(childHeight, child.getMeasuredHeight());
				used += child.getMeasuredWidth() + itemMargin;
				addScrap(child);
			}
			childHeight += getPaddingTop() + getPaddingBottom();
			// AT_MOST caps the height at the spec size, UNSPECIFIED takes it as measured. Example:
			// items 80 and 120 tall with 8 px top and bottom padding give 136, or 100 under
			// AT_MOST 100.
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(childHeight, height) : childHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Set before layoutChildren so that requestLayout calls from getView are ignored.
		inLayout = true;
		layoutChildren();
		// An adapter's getView may ask for another position; that takes one more pass.
		if (pendingPosition >= 0) layoutChildren();
		// A request made during the second pass is dropped here, so layout never runs more than
		// two passes.
		pendingPosition = -1;
		inLayout = false;
		notifyScroll();
	}

	private void layoutChildren() {
		// Keeps the first child's current left so a relayout does not jump; before any children
		// exist, firstLeft is used.
		int start = getChildCount() > 0 ? getChildAt(0).getLeft() : firstLeft;
		if (pendingPosition >= 0) {
			firstPosition = pendingPosition;
			start = pendingOffset;
			pendingPosition = -1;
		}
		// Every child goes to scrap and is removed, and the row is rebuilt from the adapter,
		// reusing those views.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			addScrap(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (adapter == null || itemCount == 0) {
			firstPosition = 0;
			return;
		}
		// Brings a stale or pending position into 0..itemCount-1; for example 12 with 5 items
		// becomes 4.
		firstPosition = Math.max(0, Math.min(firstPosition, itemCount - 1));
		firstLeft = start;
		makeChild(firstPosition, start, true);
		fill();
		clampToEdges();
	}

	/** Adds items after the last child and before the first one until the view is full. */
	private void fill() {
		// Needs at least one child; every caller makes sure of that.
		View last = getChildAt(getChildCount() - 1);
		int nextLeft = last.getRight() + itemMargin;
		int end = getWidth() - getPaddingRight();
		// Children are contiguous from firstPosition, so the next position to add is firstPosition
		// plus the child count.
		for (int pos = firstPosition + getChildCount(); nextLeft < end && pos < itemCount; pos++) {
			nextLeft = makeChild(pos, nextLeft, true).getRight() + itemMargin;
		}
		int nextRight = getChildAt(0).getLeft() - itemMargin;
		// Prepends one item at a time until the left padding edge is covered or position 0 is
		// reached.
		while (nextRight > getPaddingLeft() && firstPosition > 0) {
			firstPosition--;
			nextRight = makeChild(firstPosition, nextRight, false).getLeft() - itemMargin;
		}
	}

	/** Moves the children back when the last item ends before the right edge or the first starts after the left. Returns the shift. */
	private int clampToEdges() {
		int shift = 0;
		View last = getChildAt(getChildCount() - 1);
		int end = getWidth() - getPaddingRight();
		// Example: end 1000 and last right 940 give a shift of 60 to the right; fill then adds
		// earlier items into the gap this opens at the left.
		if (firstPosition + getChildCount() == itemCount && last.getRight() < end) {
			shift = end - last.getRight();
			offsetChildren(shift);
			fill();
		}
		View first = getChildAt(0);
		// This runs after the right-edge step, so when every item fits, the row starts at the left
		// padding and any gap is left at the right.
		if (firstPosition == 0 && first.getLeft() > getPaddingLeft()) {
			int back = getPaddingLeft() - first.getLeft();
			offsetChildren(back);
			fill();
			shift += back;
		}
		// The returned total is what moveBy adds to the distance it asked for.
		firstLeft = getChildAt(0).getLeft();
		return shift;
	}

	private View makeChild(int position, int edge, boolean toRight) {
		View child = obtainView(position);
		// Index -1 appends and 0 prepends, keeping children in position order; the last argument
		// stops addViewInLayout from requesting a layout.
		addViewInLayout(child, toRight ? -1 : 0, child.getLayoutParams(), true);
		measureItem(child, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		int width = child.getMeasuredWidth();
		// When prepending, edge is the right side: edge 500 and width 120 give left 380.
		int left = toRight ? edge : edge - width;
		child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
		return child;
	}

	/** Gets the adapter's view for position, reusing a scrap view of its type. */
	private View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		ArrayList<View> views = scrap.get(type);
		// Reuses the most recently scrapped view of that type, or passes null so the adapter makes
		// a new one.
		View convertView = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
		boolean wasInLayout = inLayout;
		// Raised around getView so requestLayout or setSelectionFromOffset called from it cannot
		// start a layout; the earlier value is restored afterwards.
		inLayout = true;
		View child = adapter.getView(position, convertView, this);
		inLayout = wasInLayout;
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Other params are wrapped in ItemParams, and a missing one becomes WRAP_CONTENT by
		// MATCH_PARENT, so every child carries its view type.
		ItemParams lp = p instanceof ItemParams ? (ItemParams) p : new ItemParams(p != null ? p
				: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lp.viewType = type;
		child.setLayoutParams(lp);
		return child;
	}

	private void addScrap(View child) {
		int type = ((ItemParams) child.getLayoutParams()).viewType;
		// Negative types, such as AdapterView.ITEM_VIEW_TYPE_IGNORE, are never recycled.
		if (type < 0) return;
		ArrayList<View> views = scrap.get(type);
		if (views == null) {
			views = new ArrayList<View>();
			scrap.put(type, views);
		}
		views.add(child);
	}

	private void measureItem(View child, int widthSpec, int heightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int padH = getPaddingLeft() + getPaddingRight();
		// A WRAP_CONTENT width is measured with no bound, so an item may be wider than the view;
		// the height uses the usual child spec minus the vertical padding.
		int childWidthSpec = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: getChildMeasureSpec(widthSpec, padH, lp.width);
		child.measure(childWidthSpec, getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
	}

	private void offsetChildren(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	/**
	 * Moves the content dx pixels (negative is towards later items), filling in and recycling
	 * items. Returns how far it moved; less than dx when an end was reached.
	 */
	private int moveBy(int dx) {
		if (getChildCount() == 0 || dx == 0) return 0;
		offsetChildren(dx);
		fill();
		// Example: the last item ends 20 px past the right edge and dx is -50. It then ends 30
		// short, clampToEdges returns 30, and moveBy returns -20.
		int moved = dx + clampToEdges();
		int end = getWidth() - getPaddingRight();
		// Children wholly left of the padding are recycled and firstPosition advances, but one
		// child is always kept.
		while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
			recycleChild(0);
			firstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= end) {
			recycleChild(getChildCount() - 1);
		}
		firstLeft = getChildAt(0).getLeft();
		invalidate();
		notifyScroll();
		return moved;
	}

	private void recycleChild(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		addScrap(child);
	}

	private void notifyScroll() {
		if (scrollListener != null) scrollListener.onScroll(this, firstPosition, getChildCount(), itemCount);
	}

	private void setScrollState(int state) {
		// Repeating the current state notifies nobody.
		if (state == scrollState) return;
		scrollState = state;
		if (scrollListener != null) scrollListener.onScrollStateChanged(this, state);
	}

	private void startScroller(boolean fling, int distanceOrVelocity) {
		// The Scroller starts at 0 each time; only the differences between frames are used.
		lastScrollerX = 0;
		if (fling) {
			// The fling has no bounds; it stops at a list end through moveBy's return value.
			scroller.fling(0, 0, distanceOrVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		} else {
			int reference = deviceWidth > 0 ? deviceWidth : Math.max(getWidth(), 1);
			// Duration grows with distance: 200 px on a 1000 px reference is 80 ms, raised to the
			// 100 ms floor.
			scroller.startScroll(0, 0, distanceOrVelocity, 0, Math.max(100, 400 * Math.abs(distanceOrVelocity) / reference));
		}
		setScrollState(SCROLL_FLING);
		ViewCompat.postOnAnimation(this, scrollRunnable);
	}

	/** After a drag or fling: snaps to the nearest item once, then goes idle. */
	private void settle() {
		if (snapEnabled && !snapping && getChildCount() > 0) {
			View first = getChildAt(0);
			View target = first;
			// Snaps to the second item when less than half of the first shows. Example: first item
			// 200 wide with 80 px past the padding; 80 < 100, so the second one is lined up.
			if (first.getRight() - getPaddingLeft() < first.getWidth() / 2 && getChildCount() > 1) {
				target = getChildAt(1);
			}
			int dx = getPaddingLeft() - target.getLeft();
			if (dx != 0) {
				snapping = true;
				startScroller(false, dx);
				return;
			}
		}
		snapping = false;
		setScrollState(SCROLL_IDLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only once a drag is under way, so taps still reach the children.
		return handleTouch(ev, true) && dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleTouch(ev, false);
	}

	/**
	 * Returns true for every event while an adapter is set, so this view keeps getting the rest of
	 * the gesture.
	 */
	private boolean handleTouch(MotionEvent ev, boolean intercepting) {
		if (adapter == null) return false;
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (MotionEventCompat.getActionMasked(ev)) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				downY = ev.getY();
				// A down during a fling or snap takes the gesture at once.
				dragging = scrollState != SCROLL_IDLE;
				if (dragging) {
					// A touch stops a running fling or snap and takes over.
					scroller.abortAnimation();
					removeCallbacks(scrollRunnable);
					snapping = false;
					setScrollState(SCROLL_TOUCH);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag starts once horizontal travel is more than the touch slop and more than
				// the vertical travel.
				if (!dragging && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(ev.getY() - downY)) {
					dragging = true;
					// lastX restarts here so the slop distance is not applied as a jump.
					lastX = x;
					if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
					setScrollState(SCROLL_TOUCH);
				}
				// While intercepting, moves are only tracked; the content moves in onTouchEvent.
				if (dragging && !intercepting) {
					int delta = (int) (x - lastX);
					if (delta != 0) {
						moveBy(delta);
						// Only whole pixels are applied, and lastX advances by the applied amount,
						// so any fraction carries into the next event.
						lastX += delta;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// Velocity in pixels per second, capped at the system maximum.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					int velocity = (int) velocityTracker.getXVelocity();
					// A cancel never flings; it only settles.
					if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_UP
							&& Math.abs(velocity) > minFlingVelocity) {
						startScroller(true, velocity);
					} else {
						settle();
					}
				}
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the animation so scrollRunnable no longer runs after detaching, and reports idle
		// to the listener.
		removeCallbacks(scrollRunnable);
		scroller.abortAnimation();
		snapping = false;
		dragging = false;
		setScrollState(SCROLL_IDLE);
		super.onDetachedFromWindow();
	}

	/** Child layout params that remember the view type for recycling. */
	private static class ItemParams extends ViewGroup.LayoutParams {
		int viewType;

		ItemParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
