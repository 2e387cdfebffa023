/*
 * Starts PreferenceEditActivity from the held ProfileFragment's activity;
 * ProfileFragment.bindFavCategories attaches it to the favourite-categories row.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.PreferenceEditActivity;

class PreferenceClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    PreferenceClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	Intent intent = new Intent(fragment.getActivity(), PreferenceEditActivity.class);
	fragment.getActivity().startActivity(intent);
    }
}
