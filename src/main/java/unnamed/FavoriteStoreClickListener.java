/*
 * Opens FavoriteStoreActivity on click, using the activity of the ProfileFragment it was built
 * with both as the Intent's context and as the launcher, so the fragment must be attached when the
 * click arrives.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.FavoriteStoreActivity;

class FavoriteStoreClickListener implements android.view.View.OnClickListener {

	final ProfileFragment fragment;
	
	FavoriteStoreClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(fragment.getActivity(), FavoriteStoreActivity.class);
        fragment.getActivity().startActivity(intent);
	}
}
