/*
 * The retry handler for the search fragment's network error panel. It asks the host HomeScreen to
 * request merchandised content again.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.HomeScreen;

class SearchRetryClickListener implements View.OnClickListener {

    /**
     * The app, networkErrorRoot and loader fields are read directly. The host activity must be a
     * HomeScreen, or the cast in onClick throws.
     */
    final SearchFragment fragment;

    SearchRetryClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Offline taps do nothing and the error panel stays. Otherwise the loader shows and
     * merchandised content is re-requested with no location.
     */
    @Override
    public void onClick(View v) {
        if(fragment.app.isNetworkConnected()){
            //init request
            fragment.networkErrorRoot.setVisibility(View.GONE);
            fragment.loader.setVisibility(View.VISIBLE);
            ((HomeScreen)fragment.getActivity()).requestMerchandized(null);
        }
    }

}
