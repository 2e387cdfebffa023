/*
 * A click handler that calls resetAndLoad on the host activity of the profile fragment.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeScreen;

/**
 * The hosting activity must be a HomeScreen, or the cast throws.
 */
class LoginClickListener implements android.view.View.OnClickListener {
	/**
	 * getActivity is read on each click, not at construction, so it always reaches the current
	 * host.
	 */
	final ProfileFragment fragment;
	
	LoginClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		((HomeScreen)fragment.getActivity()).resetAndLoad();
	}

}
