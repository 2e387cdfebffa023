/*
 * Hides the network error view, shows the loader and calls FeedFragment.loadFeeds, which sends
 * nothing if a load is pending or already done.
 */
package unnamed;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final FeedFragment fragment;

    RetryClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	fragment.networkErrorRoot.setVisibility(View.GONE);
	fragment.loader.setVisibility(View.VISIBLE);
	fragment.loadFeeds();
    }
}
