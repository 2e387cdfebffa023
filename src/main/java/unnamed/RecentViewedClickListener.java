/*
 * Opens RecentViewedActivity on click, using the activity of the ProfileFragment it was built with
 * both as the Intent's context and as the launcher.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.RecentViewedActivity;

class RecentViewedClickListener implements android.view.View.OnClickListener {
	final ProfileFragment fragment;
	
	RecentViewedClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(fragment.getActivity(), RecentViewedActivity.class);
        fragment.getActivity().startActivity(intent);
	}

}
