/*
 * Callbacks that a TwoWayView sends to report scroll state changes and which items are on screen.
 */
package unnamed;

import com.tortador.viewutils.TwoWayView;

/**
 * Scroll callbacks of TwoWayView. States are the AbsListView ones: 0 idle, 1 touch scroll, 2 fling.
 */
public interface TwoWayScrollListener
{
	void onScrollStateChanged(TwoWayView v, int state);

	void onScroll(TwoWayView v, int first, int visible, int total);
}
