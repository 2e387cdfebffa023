/*
 * Reacts to the panel's slide-in. At the start it marks the panel busy, makes the panel visible
 * but fully transparent, fades it in over 200 ms and hides the action bar. At the end it marks the
 * panel shown and idle.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

class FilterShowAnimationListener implements Animation.AnimationListener {
	final FilterPanel filterPanel;
	
	FilterShowAnimationListener(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		filterPanel.animating = true;
		filterPanel.filterView.setVisibility(View.VISIBLE);
		filterPanel.filterView.setAlpha(0);
		filterPanel.filterView.animate().alpha(1).setDuration(200);
		filterPanel.activity.getActionBar().hide();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		filterPanel.animating = false;
		filterPanel.shown = true;
	}
}
