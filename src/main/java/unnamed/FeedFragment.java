/*
 * Shows the home feed list. loadFeeds asks the server for feeds newer than a saved timestamp, and
 * both result callbacks rebuild the shown list from the locally saved feeds in FeedData, not from
 * the response alone. The loading and feedsLoaded flags stop loadFeeds from sending again while a
 * request is pending or after a success, unless the "feedcount" preference is above zero, which
 * forces a fresh load. Every request uses the tag "feedreq", so a new request, a result or a
 * lifecycle stop cancels older ones by that tag. The fragment registers itself in HomeScreen's
 * fragments map under key 2.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.FeedReq;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.FeedView;
import com.tortador.db.FeedData;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;

import java.util.List;

public class FeedFragment extends Fragment implements ServerResponseListener {
    private ListView feedList;
    private Instorzapp app;
    private SharedPreferences preferences;
    private FeedReq feedRequest;
    /**
     * Read by position in FeedAdapter and FeedItemClickListener; it stays null until a callback
     * finds saved feeds.
     */
    List<FeedView> feeds = null;
    /**
     * Set only by onSuccess. Once it is true, loadFeeds does nothing until feedcount turns
     * positive.
     */
    private boolean feedsLoaded = false;
    /**
     * True from sending a request until a callback or onStop clears it.
     */
    private boolean loading = false;
    private Button retryButton;
    ProgressBar loader;
    View networkErrorRoot;
    /**
     * Kept so FeedAdapter can inflate rows with the same inflater.
     */
    LayoutInflater inflater;
    private View centerInfo;
    private View feedInfo;
    
    private FeedItemClickListener feedClickListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	app = (Instorzapp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	this.inflater = inflater;
	View v = this.inflater.inflate(R.layout.homefeedfragment, null);
	preferences = app.getSharedPreferences("instorz_preferences",  Context.MODE_PRIVATE);
	feedList = (ListView) v.findViewById(R.id.feedlist);
	loader = (ProgressBar) v.findViewById(R.id.loader);
	networkErrorRoot = v.findViewById(R.id.network_error_root);
	retryButton = (Button) networkErrorRoot.findViewById(R.id.retry_button);
	bindRetryButton();
	centerInfo  = v.findViewById(R.id.centerfeedinfo);
	feedInfo  = v.findViewById(R.id.feedinfo);
	// The centered empty-state view stays hidden until a load ends with no feeds to show.
	centerInfo.setVisibility(View.GONE);
	feedList.setAdapter(new FeedAdapter(this));
	return v;
    }

    @Override
    public void onStart() {
	super.onStart();
	((HomeScreen)getActivity()).fragments.put(2,this);
    }

    @Override
    public void onStop() {
	super.onStop(); 
	if (app != null) {
	    // Cancels any pending "feedreq" by its tag, so the next loadFeeds sends it again. app is
	    // cleared here and set again in onResume.
	    app.getRequestWrapper().cancelRequest("feedreq");
	    loading = false;
	}
	app = null;
    }

    @Override
    public void onPause() {
	super.onPause();
    }

    @Override
    public void onResume() {
	super.onResume();
	app = (Instorzapp) getActivity().getApplication();
	((HomeScreen)getActivity()).fragments.put(2,this);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	if (app != null)
	    app.getRequestWrapper().cancelRequest("feedreq");
	app = null;
    }

    private void bindRetryButton() {
	retryButton.setOnClickListener(new RetryClickListener(this));
    }

    public void loadFeeds() {
	SharedPreferences preferences = getActivity().getSharedPreferences(
		"instorz_preferences", Context.MODE_PRIVATE);
	// A positive count means new feeds are waiting. It resets both flags and drops any pending
	// request, so the load below always runs; for example, feedcount 3 reloads even after a
	// success.
	int feedCount = preferences.getInt("feedcount", 0);
	if (feedCount > 0) {
	    loading = false;
	    feedsLoaded = false;
	    app.getRequestWrapper().cancelRequest("feedreq");
	}
	if (loading || feedsLoaded) {
	    // do nothing
	} else {
	    // Cancels first so at most one "feedreq" is in flight at a time.
	    app.getRequestWrapper().cancelRequest("feedreq");
	    if (feeds != null) {
		// Clears the shared list in place and notifies the adapter, so the old rows vanish while
		// the loader shows.
		feeds.clear();
		((BaseAdapter) feedList.getAdapter()).notifyDataSetChanged();
	    }
	    loader.setVisibility(View.VISIBLE);
	    networkErrorRoot.setVisibility(View.GONE);
	    app.getRequestWrapper().getFeeds(buildFeedRequest(), "feedreq",
		    new CancelableCallback<List<FeedView>>(this, "feedreq"));
	    // Both counts and the pager badge are reset after sending, so the next call is not forced
	    // to reload again; commit writes synchronously.
	    loading = true;
	    preferences.edit().putInt("feedcount", 0).commit();
	    preferences.edit().putInt("ntffeedcount", 0).commit();
	    ((HomeScreen) getActivity()).pageSlider.setFeedCount(0);
	}
    }

    /**
     * Reuses one FeedReq object, setting the user id and the from-timestamp on each call. With no
     * saved lastfeedtime, the first request asks from time 0.
     */
    private FeedReq buildFeedRequest() {
	if (feedRequest == null)
	    feedRequest = new FeedReq();
	feedRequest.setUserId(Instorzapp.getUserId());
	feedRequest.setFromTimeStamp(preferences.getLong("lastfeedtime", 0));
	return feedRequest;
    }

    @Override
    public void onSuccess(Object response, InstorzServerResponse serverResponse) {
	app.getRequestWrapper().cancelRequest("feedreq");
	loading = false;
	feedsLoaded = true;
	// The response is cast to List<FeedView>. A null response skips saving, but the feeds already
	// saved are still shown.
	List<FeedView> newfeeds = (List<FeedView>) response;
	if (response != null) {
	    FeedData.addNewFeeds(newfeeds);
	}
	List<FeedView> allFeeds;
	// The shown list is read back from FeedData after saving. A null result keeps the current list
	// unchanged.
	allFeeds = FeedData.getSavedFeeds();
	if (allFeeds != null)
	    feeds = allFeeds;
	if (feeds != null && feeds.size() > 0) {
	    SharedPreferences.Editor editor = preferences.edit();
	    // The first entry's timestamp becomes the lower bound of the next request.
	    editor.putLong("lastfeedtime", feeds.get(0).getTimestamp());
	    editor.commit();
	    ((BaseAdapter) feedList.getAdapter()).notifyDataSetChanged();
	    feedInfo.setVisibility(View.VISIBLE);
	    centerInfo.setVisibility(View.GONE);
	} else {
	    centerInfo.setVisibility(View.VISIBLE);
	    feedInfo.setVisibility(View.GONE);
	}
	loader.setVisibility(View.GONE);
	networkErrorRoot.setVisibility(View.GONE);
    }

    @Override
    public void onError(InstorzServerError error) {
	// feedsLoaded stays false on failure, so the next loadFeeds retries. Saved feeds are still
	// shown when any exist.
	app.getRequestWrapper().cancelRequest("feedreq");
	loading = false;
	List<FeedView> allFeeds;
	allFeeds = FeedData.getSavedFeeds();
	if (allFeeds != null)
	    feeds = allFeeds;
	if (feeds != null && feeds.size() > 0) {
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putLong("lastfeedtime", feeds.get(0).getTimestamp());
	    editor.commit();
	    ((BaseAdapter) feedList.getAdapter()).notifyDataSetChanged();
	    feedInfo.setVisibility(View.VISIBLE);
	} else {
	    // With nothing to show, the network error view and its retry button appear.
	    networkErrorRoot.setVisibility(View.VISIBLE);
	    feedInfo.setVisibility(View.VISIBLE);
	}
	loader.setVisibility(View.GONE);
    }

    /**
     * Created lazily and shared by every row, which is why it reads the position from the row's
     * holder.
     */
    final FeedItemClickListener getFeedClickListener() {
	if(feedClickListener== null)
	    feedClickListener = new FeedItemClickListener(this);
	return feedClickListener;
    }

}
