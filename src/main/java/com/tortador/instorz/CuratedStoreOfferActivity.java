/*
 * Fetches one feed's offers with a single request in onStart and shows them in a list driven by
 * StoreOfferListController. This activity answers the controller's questions about row types, row
 * views and loading state. The loader is shown and the list hidden until onSuccess stores the
 * reply, swaps their visibility and redraws the adapter. onError shows the network error view
 * instead. The controller's scroll listener is detached in both onCreate and onStart. onStop
 * cancels the tagged feed request and the controller's own requests.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.FeedViewRequest;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.SearchResponse;
import com.tortador.data.StoreOfferView;
import com.tortador.viewutils.IconTextView;

import java.util.List;

import unnamed.CuratedStoreRetryListener;
import unnamed.CuratedStoreBackListener;
import unnamed.OfferListController;
import unnamed.StoreOfferListController;

/**
 * Shows the results of one curated feed, fetched by the feed id in the intent, and supplies the
 * list rows and state that StoreOfferListController asks for through OfferListController.
 */
public class CuratedStoreOfferActivity extends Activity
		implements ServerResponseListener, OfferListController {
	
	public View errorRoot;
	
	/**
	 * Row types returned by getItemViewType and switched on in getView.
	 */
	private final int TYPE_LOADING_FOOTER = 0,
					  TYPE_OFFER = 1,
					  TYPE_EMPTY = 2;
	
	private Button retryButton;
	private TextView errorMessage;
	private RelativeLayout loadingFooter;
	private ProgressBar loader;
	private ListView listView = null;
	private LayoutInflater inflater = null;
	/**
	 * The loading flag guards onStart against a duplicate fetch. endReached, together with
	 * loading, decides whether an empty list shows a footer or the empty type.
	 */
	private boolean loading = false, endReached = false;
	private ActionBar actionBar;
	private StoreOfferListController scrollHelper = null;
	/**
	 * Null until a non-null reply arrives; getOffers and the onStart guard both test it.
	 */
	private SearchResponse searchResponse = null;
	/**
	 * startRef becomes the intent referrer plus "|curatedstoreoffer" in onCreate.
	 */
	private String startRef = "unknwon", feedId = "";
	private Instorzapp app;
	/**
	 * Cached feed request, built lazily by buildFeedRequest and reused on every later call.
	 */
	private FeedViewRequest feedRequest = null;
	
	public static ListView getListView(CuratedStoreOfferActivity activity) {
		return activity.listView;
	}
	
	public static ProgressBar getLoader(CuratedStoreOfferActivity activity) {
		return activity.loader;
	}	
	
	public static SearchResponse getSearchResponse(CuratedStoreOfferActivity activity) {
		return activity.searchResponse;
	}
	
	public static void setLoading(CuratedStoreOfferActivity activity, boolean status) {
		activity.loading = status;
	}
	
	public static boolean isLoading(CuratedStoreOfferActivity activity) {
		return activity.loading;
	}
	
	public static Instorzapp getApp(CuratedStoreOfferActivity activity) {
		return activity.app;
	}
	
	public static String getStartRef(CuratedStoreOfferActivity activity) {
		return activity.startRef;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_curated);
		inflater = this.getLayoutInflater();
		app = (Instorzapp) getApplication();
		listView = (ListView)this.findViewById(R.id.search_curated_listview);
		loader = (ProgressBar) this.findViewById(R.id.loaderprogressbar);
		setupActionBar();
		errorRoot = this.findViewById(R.id.network_error_root);
		bindErrorView(errorRoot);
		// Inflated once; getView returns this same instance for every footer row.
		loadingFooter = (RelativeLayout)inflater.inflate(R.layout.scroll_loading_progressbar, null);
		scrollHelper = new StoreOfferListController(this, listView, this, this);
		
		scrollHelper.isRefreshing = false;
		
		// With no "startref" extra the referrer becomes "curatedstoreoffer|curatedstoreoffer";
		// with "home" it becomes "home|curatedstoreoffer".
		feedId = getIntent().getStringExtra("curatedhybridid");
		startRef = getIntent().getStringExtra("startref");
	
		if(startRef == null) {
			startRef = "curatedstoreoffer";
		}
	
		startRef = startRef + "|curatedstoreoffer";
		// The suffixed referrer is handed to the controller as its last query.
		scrollHelper.setLastQuery(startRef);
		
		scrollHelper.detachScrollListener();
		scrollHelper.isRefreshing = false;
	}
	
	@Override
	protected void onStart() {
		// The controller is initialised again with the same arguments on every start. Its scroll
		// listener is then detached and its location flag refreshed from the app setting.
		scrollHelper.init(this, listView, this, this);
		
		scrollHelper.detachScrollListener();
		scrollHelper.isRefreshing = false;
		scrollHelper.locationEnabled = app.isLocationEnabled();
		
		// The list stays hidden and the loader shown until onSuccess swaps them.
		if(!loading && searchResponse == null) {
			listView.setVisibility(View.GONE);
			loader.setVisibility(View.VISIBLE);
			loading = true;
			// buildFeedRequest returns one cached object, so the feed id and ref set here are on
			// the request sent below.
			FeedViewRequest req = buildFeedRequest();
			req.feedId = feedId;
			// Clears any earlier request under the same tag before a new callback is registered
			// with it.
			app.getRequestWrapper().cancelRequest("curatedsearch");
			buildFeedRequest().setRef(startRef);
			CancelableCallback<SearchResponse>  callback = 
					new CancelableCallback<SearchResponse>(this, "curatedsearch");
			app.getRequestWrapper().getFeedView(buildFeedRequest(), "curatedsearch", 
					callback);
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Cancels both this activity's feed request and any requests the controller started, and
		// clears the flag so the next onStart can fetch again.
		app.getRequestWrapper().cancelRequest("curatedsearch");
		loading = false;
		scrollHelper.cancelAllRequests();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		loading = false;
		super.onDestroy();
	}
	
	private void setupActionBar() {
		View actionBarLayout;
		
		actionBar = getActionBar();
		app.configureActionBar(actionBar);
	
		actionBarLayout = inflater.inflate(R.layout.homescreen_actionbar, null);
		((IconTextView)actionBarLayout.findViewById(R.id.activity_action_icon)).
			setText(R.string.back_thin);
		actionBarLayout.findViewById(R.id.recentview_icon).
			setVisibility(View.GONE);
		actionBarLayout.findViewById(R.id.savedoffer_icon).
			setVisibility(View.GONE);
		actionBarLayout.findViewById(R.id.activity_action_container).
			setOnClickListener(new CuratedStoreBackListener(this));
		actionBar.setCustomView(actionBarLayout);

	}
	
	private void bindErrorView(View view) {
		retryButton = (Button)view.findViewById(R.id.retry_button);
		errorMessage = (TextView)view.findViewById(R.id.internet_error_msg);
		view.setVisibility(View.GONE);
		retryButton.setOnClickListener(new CuratedStoreRetryListener(this));
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public View getView(int viewType, ViewGroup container) {
		View view = null;
		switch(viewType) {
			case TYPE_LOADING_FOOTER: view = loadingFooter; break;
			case TYPE_OFFER: view = inflater.inflate(R.layout.offersnippet_verticalrow,
					container, false); break;
			default: break;
		}
		return view;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	public boolean isEndReached() {
		return endReached;
	}

	@Override
	public void setLoading(boolean status) {
		loading = status;
	}

	@Override
	public void setEndReached(boolean end) {
		// The adapter is redrawn only when the flag actually changes, since an empty list's row
		// type depends on it.
		if(endReached != end) {
			endReached = end;
			if(listView != null && listView.getAdapter() != null) {
				((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
			}
			errorRoot.setVisibility(View.VISIBLE);
		}
		endReached = end;
	}

	@Override
	public void loadNextPage() {
		app.getRequestWrapper().cancelRequest("curatedsearch");
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With no offers the single row is TYPE_EMPTY once loading ended with the end reached,
		// otherwise TYPE_LOADING_FOOTER. With offers, positions past the list are
		// TYPE_LOADING_FOOTER: three offers make position 3 a footer.
		if(getOffers() == null || getOffers().size() == 0) {
			if(!isLoading() && isEndReached()) {
				return TYPE_EMPTY;
			} else {
				return TYPE_LOADING_FOOTER;
			}
		}
		if(position < getOffers().size()) {
			return TYPE_OFFER;
		}
		return TYPE_LOADING_FOOTER;
	}
	
	@Override
	public List<StoreOfferView> getOffers() {
		// Null before any reply, which getItemViewType treats the same as an empty list.
		return searchResponse == null ? null : searchResponse.getViewList();
	}

	@Override
	public boolean isItemEnabled(int viewType) {
		// Only offer rows can be clicked or selected; footer rows cannot.
		return viewType == TYPE_OFFER;
	}

	@Override
	public int getItemOffset(int position) {
		// Positions map one-to-one to offer indexes, with no header rows in front.
		return position;
	}
	
	public static FeedViewRequest getFeedRequest(CuratedStoreOfferActivity activity) {
		return activity.buildFeedRequest();
	}
	
	/**
	 * Location and user id are captured on the first call only, and a non-null lastKnownLocation
	 * is required then.
	 */
	private FeedViewRequest buildFeedRequest() {
		if(feedRequest == null) {
			feedRequest = new FeedViewRequest();
			feedRequest.feedId = feedId;
			feedRequest.setUserId(Instorzapp.getUserId());
			feedRequest.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
			feedRequest.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
		}
		return feedRequest;
	}
	
	@Override
	public SearchRequest getSearchRequest() {
		// A fresh request on each call, fixed to page 1; it carries the user and the current
		// location but neither the feed id nor a ref.
		SearchRequest request = new SearchRequest();
		request.setUserId(Instorzapp.getUserId());
		request.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
		request.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
		request.setPageNumber(1);
		return request;
	}

	@Override
	public void onError(InstorzServerError error) {
		// The loader is hidden and the error view shown, but the list keeps its prior visibility
		// and any earlier response.
		app.getRequestWrapper().cancelRequest("curatedsearch");
		loading = false;
		errorRoot.setVisibility(View.VISIBLE);
		loader.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onSuccess(Object response, InstorzServerResponse serverResponse) {
		app.getRequestWrapper().cancelRequest("curatedsearch");
		loading = false;
		// A null reply leaves the stored response and all visibility as they were; the adapter is
		// still notified below.
		if(response != null) {			
			searchResponse = (SearchResponse) response;
			loader.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			loadingFooter.setVisibility(View.GONE);
		}
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}

}
