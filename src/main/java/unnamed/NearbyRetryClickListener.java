/*
 * A retry tap handler for NearbyFragment. It reads the fragment's app, list, loading flag,
 * response and request fields directly, and restarts the offer load.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

class NearbyRetryClickListener implements android.view.View.OnClickListener {
	
	final NearbyFragment fragment;
	
	NearbyRetryClickListener(NearbyFragment nearbyFragment){ 
		fragment = nearbyFragment;
	}
	
	/**
	 * Every online tap refreshes the list adapter, even when no reload follows. The adapter must
	 * be a BaseAdapter, or the cast throws.
	 */
	@Override
	public void onClick(View v) {
		// Does nothing while offline. It reloads only when nothing has loaded and no request is
		// running, keeping the current onlyOffers setting.
		if(fragment.app.isNetworkConnected()) {
			((BaseAdapter)fragment.snippetListView.getAdapter()).notifyDataSetChanged();
			if(!fragment.loading && fragment.response == null)
				fragment.loadOffers(fragment.getRequest().isOnlyOffers());
		}
	}

}
