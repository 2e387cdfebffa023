/*
 * Opens the HomeScreen filter panel for this NearbyFragment; the cast requires the fragment to be
 * hosted by HomeScreen.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeScreen;

class FilterOptionsClickListener implements android.view.View.OnClickListener {
			
	final NearbyFragment fragment;
	
	FilterOptionsClickListener(NearbyFragment nearbyFragment) {
		fragment = nearbyFragment;
	}
	
	@Override
	public void onClick(View v) {
		((HomeScreen)fragment.getActivity()).getFilterPanel().show(fragment);
	}
}
