/*
 * Closes the filter panel and drops the unapplied selection, ignoring clicks while the panel is
 * animating or already hidden.
 */
package unnamed;

import android.view.View;

class FilterCloseListener implements View.OnClickListener {
	final FilterPanel filterPanel;

	FilterCloseListener(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}
	
	@Override
	public void onClick(View v) {
		if(!this.filterPanel.animating && this.filterPanel.shown) {
			filterPanel.hide();
			filterPanel.selectedOptions.clear();
		}
	}
}
