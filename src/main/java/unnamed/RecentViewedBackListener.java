/*
 * Forwards taps on its view to the recently-viewed activity's onBackPressed, giving an on-screen
 * control the back key's behavior.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.RecentViewedActivity;

public class RecentViewedBackListener implements View.OnClickListener {
    final RecentViewedActivity activity;

    public RecentViewedBackListener(RecentViewedActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();

    }

}
