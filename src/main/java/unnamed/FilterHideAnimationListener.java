/*
 * Reacts to the panel's slide-out animation. While it runs, the panel is marked busy, faded out
 * over 200 ms and the action bar is brought back; at the end the view is hidden and the panel
 * marked closed.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

class FilterHideAnimationListener implements Animation.AnimationListener {
	final FilterPanel filterPanel;
	
	FilterHideAnimationListener(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		filterPanel.animating = true;
		filterPanel.filterView.animate().alpha(0).setDuration(200);
		filterPanel.activity.getActionBar().show();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		filterPanel.animating = false;
		// Both flags must be settled before show() will start the panel again.
		filterPanel.filterView.setVisibility(View.GONE);
		filterPanel.shown = false;
	}
}
