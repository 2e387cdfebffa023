/*
 * Starts a reset of the option grids by setting the panel's resetRequested flag and rebinding the
 * visible cells, which FilterOptionAdapter then clears.
 */
package unnamed;

import android.view.View;

class FilterResetListener implements View.OnClickListener {
	final FilterPanel filterPanel;

	FilterResetListener(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}
	
	@Override
	public void onClick(View v) {
		if(!filterPanel.resetRequested){
			filterPanel.resetRequested = true;
			filterPanel.filterListView.invalidateViews();
		}
	}
}
