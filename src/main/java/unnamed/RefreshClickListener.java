/*
 * Handles a tap on the refresh icon unless a fetch is already running. Offline, it empties the
 * results, resets the controller's request state and hides the search container without fetching.
 * Online, it starts a spinner, empties the results, resets paging to page 1 and asks HomeScreen to
 * resolve the location again.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;

import com.tortador.instorz.HomeScreen;

class RefreshClickListener implements android.view.View.OnClickListener {
	final NearbyFragment fragment;
	
	RefreshClickListener(NearbyFragment nearbyFragment) {
		fragment = nearbyFragment;
	}
	@Override
	public void onClick(View view) {
		if(!fragment.loading) {
			if(!fragment.app.isNetworkConnected()) {
				
				
				// The controller is null-checked because this listener can fire before the
				// controller exists.
				if(fragment.controller != null) 
					fragment.controller.resetRequests();
				
				if(fragment.response != null && fragment.response.getViewList() != null) {
					fragment.response.getViewList().clear();
				}
				// Offline, the search container is hidden and no fetch or spinner is started.
				fragment.searchContainer.setVisibility(View.GONE);
				((BaseAdapter)fragment.snippetListView.getAdapter()).notifyDataSetChanged();
			} else {
				// Rotates about the icon's center, one turn per 500 ms, repeating until onSuccess
				// or onError calls clearAnimation.
				RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setRepeatCount(RotateAnimation.INFINITE);
				anim.setDuration(500);
				fragment.refreshIcon.startAnimation(anim);
				if(fragment.controller != null) 
					fragment.controller.resetRequests();
				if(fragment.response != null && fragment.response.getViewList() != null) {
					fragment.response.getViewList().clear();
				}
				
				fragment.getRequest().setPageNumber(1);
				((BaseAdapter)fragment.snippetListView.getAdapter()).notifyDataSetChanged();
				((HomeScreen)fragment.getActivity()).resolveLocation(true);
			}
		}
		
	}
}
