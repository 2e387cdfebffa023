package unnamed;

import android.view.View;

class FilterApplyListener implements View.OnClickListener {
	final FilterPanel filterPanel;

	FilterApplyListener(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}
	
	@Override
	public void onClick(View v) {
		filterPanel.hide();
		// applySelection copies the lists, so clearing the selection next leaves the applied
		// filters intact.
		filterPanel.applySelection();
		filterPanel.selectedOptions.clear();
		// The callback receives AppConfig.defaultOnlyOffers, not anything derived from the filters.
		if(filterPanel.callback != null) filterPanel.callback.onResult(AppConfig.defaultOnlyOffers);
	}
}
