package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the panel root by the FilterPanel constructor. The panel reference is only kept.
 */
class FilterTouchBlocker implements View.OnTouchListener {
	final FilterPanel filterPanel;

	FilterTouchBlocker(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}
	
	// consume every touch so it does not reach the views below the panel
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
