/*
 * A click handler that calls shareViaFacebook on the host activity of the profile fragment.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeScreen;

/**
 * The hosting activity must be a HomeScreen, or the cast throws.
 */
class ShareAppClickListener implements android.view.View.OnClickListener {
	/**
	 * The host is looked up through this fragment on each click.
	 */
	final ProfileFragment fragment;
	
	ShareAppClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		((HomeScreen)fragment.getActivity()).shareViaFacebook();
	}

}
