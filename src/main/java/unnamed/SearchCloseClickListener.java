/*
 * Clears the search field and the request's text filter; no reload is started and lastQuery is
 * left unchanged.
 */
package unnamed;

import android.view.View;

class SearchCloseClickListener implements android.view.View.OnClickListener {
	final NearbyFragment fragment;
	
	SearchCloseClickListener(NearbyFragment nearbyFragment) {
		fragment = nearbyFragment;
	}
	@Override
	public void onClick(View v) {
		fragment.searchText.setText("");
		fragment.getRequest().setText("");
	}

}
