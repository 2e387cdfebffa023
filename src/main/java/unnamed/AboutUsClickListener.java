/*
 * Opens AboutUsActivity from the activity hosting the held ProfileFragment when the bound view is
 * clicked; ProfileFragment attaches it to the about-us row.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.AboutUsActivity;

class AboutUsClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    AboutUsClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	Intent intent = new Intent(fragment.getActivity(), AboutUsActivity.class);
	fragment.getActivity().startActivity(intent);
    }
}
