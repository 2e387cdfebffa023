/*
 * The retry button handler for the category selection screen. It reaches the activity's app, error
 * view and fetch through static accessors.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.SelectCategoryActivity;

public class SelectCategoryRetryListener implements View.OnClickListener {
    final SelectCategoryActivity activity;

    public SelectCategoryRetryListener(SelectCategoryActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // Retry runs only when online: it hides the error view and fetches the preferences again.
        // Offline taps do nothing.
        if (SelectCategoryActivity.getApp(activity).isNetworkConnected()) {
            SelectCategoryActivity.getErrorRoot(activity).setVisibility(View.GONE);
            // The false argument goes unchanged to fetchPreferencesFor. No loader is shown here,
            // unlike the search retry.
            SelectCategoryActivity.fetchPreferencesFor(activity, false);
        }
    }
}
