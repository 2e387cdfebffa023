/*
 * Click listener that treats any click on its view as a back press on the held AboutUsActivity.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.AboutUsActivity;

public class AboutBackListener implements View.OnClickListener {

    final AboutUsActivity activity;

    public AboutBackListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
