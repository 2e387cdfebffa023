/*
 * Retries loading the curated page after an error. It hides the error view, shows the loader and
 * marks the activity as loading, then sends a curated-page request tagged curatepagereq, whose
 * reply goes to a CancelableCallback bound to the activity.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.data.MerchandizedPage;
import com.tortador.instorz.CuratedPageActivity;

/**
 * Retry button of the curated page's network error view.
 */
public class CuratedPageRetryListener implements View.OnClickListener {

    final CuratedPageActivity activity;

    public CuratedPageRetryListener(CuratedPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Offline, while a request runs, or once a page is held, the click does nothing.
        if (CuratedPageActivity.getApp(activity).isNetworkConnected()
                && !CuratedPageActivity.isLoading(activity) && activity.merchandizedPage == null) {
            CuratedPageActivity.getErrorRoot(activity).setVisibility(View.GONE);
            CuratedPageActivity.getLoader(activity).setVisibility(View.VISIBLE);
            // Loading is set before the request goes out, so later clicks do nothing until it is
            // cleared.
            CuratedPageActivity.setLoading(activity, true);
            // Any older request under the same tag is cancelled before the new one is sent.
            CuratedPageActivity.getApp(activity).getRequestWrapper().cancelRequest("curatepagereq");
            CuratedPageActivity.getApp(activity).getRequestWrapper().getCuratedMerchandized(CuratedPageActivity.getPageRequest(activity), "curatepagereq", new CancelableCallback<MerchandizedPage>(activity, "curatepagereq"));
        }
    }
}
