/*
 * Hides the location error panel and retries loading nearby offers with the app's default
 * offers-only setting.
 */
package unnamed;

import android.view.View;

class LocationRetryClickListener implements android.view.View.OnClickListener {
	
	final NearbyFragment fragment;
	
	LocationRetryClickListener(NearbyFragment nearbyFragment) {
		fragment = nearbyFragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.locErrorRoot.setVisibility(View.GONE);
		fragment.loadOffers(AppConfig.defaultOnlyOffers);
	}
}
