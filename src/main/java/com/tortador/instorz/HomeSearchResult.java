/*
 * Shows paged store and offer search results for a query, filters or a curated request passed in
 * through the launching intent. onCreate builds the filters and the ref strings from intent
 * extras, but no search is sent until a location callback arrives. onLocation,
 * onLocationUnavailable or onStopped then fill in coordinates and call onResult, which resets
 * paging and sends the first request under the "searchReq" tag. onSuccess and onError receive the
 * replies, and the list controller calls loadNextPage for later pages. The OfferListController
 * methods map list positions to a header spacer, result rows and a loading or retry footer. The
 * static accessors let code outside the class read and change its private state.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.OfferSnippet;
import com.tortador.data.SearchResponse;
import com.tortador.data.StoreOfferView;
import com.tortador.viewutils.CustomEditText;
import com.tortador.viewutils.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.BooleanCallback;
import unnamed.ClearSearchListener;
import unnamed.FilterPanel;
import unnamed.FontStyle;
import unnamed.GoogleLocationTracker;
import unnamed.EditTextListener;
import unnamed.LocationTrackerListener;
import unnamed.OfferFilterToggleListener;
import unnamed.OfferListController;
import unnamed.SearchResultBackListener;
import unnamed.SearchResultEditorActionListener;
import unnamed.SearchRefreshListener;
import unnamed.SearchResultFilterListener;
import unnamed.SearchResultTouchListener;
import unnamed.StoreOfferListController;
import unnamed.TagRemoveListener;
import unnamed.TypefaceLoader;

/**
 * Acts as its own server callback, location listener, edit-text listener and list data source, so
 * the controller, request wrapper and tracker all call back into this one instance.
 */
public class HomeSearchResult extends Activity implements ServerResponseListener, BooleanCallback, OfferListController, LocationTrackerListener, EditTextListener {
	
	RelativeLayout searchRootView;
	LayoutInflater layoutInflater;
	ActionBar actionBar;
	RelativeLayout networkRetryView;
	
	RelativeLayout loadingProgressView;
	private Instorzapp instorzApp;
	private TextView actionBarTitleText;
	
	private Button retryButton;
	private TextView internetErrorText;
	
	private GoogleLocationTracker locationTracker;

	private ListView resultListView;
	private StoreOfferListController listController;
	/**
	 * True from onResult until onSuccess, onError, onStop or onDestroy. The location callbacks
	 * check it so they start only one first search.
	 */
	private boolean searchLoading = false;
	
	/**
	 * Set on the first successful reply and never cleared here.
	 */
	private boolean responseReceived = false;
	/**
	 * Read by getItemViewType to choose the retry footer (type 2). onError sets it, and
	 * setEndReached can set or clear it.
	 */
	private boolean errorShown = false;

	private SearchRequest searchRequest;
	private String searchText = "";
	/**
	 * A non-blank value from the "searchloc" extra becomes a single-entry "LOCALITY" filter.
	 */
	private String searchLocality = null;
	
	/**
	 * Holds every loaded page. It stays null until the first non-empty page arrives and is never
	 * set back to null afterwards; onResult only clears its list.
	 */
	private SearchResponse searchResponse = null;
	
	private boolean isFilterSearch = false;
	private String filterSearchText = "";
	private String filterSearchType = "";
	
	private boolean isCuratedSearch = false;
	private boolean showFilter = false;
	
	/**
	 * onCreate replaces this with the intent's ref plus "|search". That result is the base for the
	 * refs used after the first page.
	 */
	private String startRef = "unknwon";
	/**
	 * The intent's ref without the suffix. Only the first request of a new search request carries
	 * it.
	 */
	private String initialRef = "";
	
	/**
	 * Filled in onCreate from the intent, or taken from the curated request, then passed to the
	 * filter panel.
	 */
	private Map<String, List<String>> filters = new HashMap<String, List<String>>(0);
	
	/**
	 * Header spacer that getView inflates lazily. updateFilterTags resizes it, so getView must
	 * already have run by the time onResult is called.
	 */
	private RelativeLayout emptyView = null;

	// filter bar items
	private View searchBarView;
	private EditText searchEditText;
	private RelativeLayout searchCloseButton;
	
	private HorizontalScrollView filterTagScroll;
	private LinearLayout filterTagList;
	
	private IconTextView filterIcon;
	private TextView offerFilterIcon;
	
	private RelativeLayout onlyOfferContainer;
	
	private RelativeLayout filterIconRoot;
	
	private TextView errorMessageText;
	
	/**
	 * Tracks whether the filter icon currently has the green style, so onResult restyles it only
	 * when the applied-filter state changes.
	 */
	private boolean filterActive = false;
	private TagRemoveListener filterTagListener = null;
	
	/**
	 * These static accessors give code outside the class read and write access to fields that are
	 * otherwise private.
	 */
	public static IconTextView getFilterIcon(HomeSearchResult act) { 
		return act.filterIcon;
	}
	
	public static TextView getOfferFilterIcon(HomeSearchResult act) { 
		return act.offerFilterIcon;
	}
	
	public static RelativeLayout getOnlyOfferContainer(HomeSearchResult act) { 
		return act.onlyOfferContainer;
	}
	
	public static EditText getSearchEditText(HomeSearchResult act) { 
		return act.searchEditText;
	}
	
	public static void setSearchLoading(HomeSearchResult act, boolean loading) { 
		act.searchLoading = loading;
	}
	
	public static boolean isSearchLoading(HomeSearchResult act) { 
		return act.searchLoading;
	}
	
	public static boolean isResponseReceived(HomeSearchResult act) { 
		return act.responseReceived;
	}
	
	public static SearchRequest getSearchRequest(HomeSearchResult act) { 
		return act.searchRequest;
	}
	
	public static Instorzapp getInstorzApp(HomeSearchResult act) { 
		return act.instorzApp;
	}
	
	public static ListView getResultListView(HomeSearchResult act) { 
		return act.resultListView;
	}
	
	public static StoreOfferListController getListController(HomeSearchResult act) { 
		return act.listController;
	}
	
	/**
	 * Changes only the field. The request text is taken from searchText only when
	 * getOrCreateSearchRequest first builds the request.
	 */
	public static void setSearchText(HomeSearchResult act, String txt) { 
		act.searchText = txt;
	}
	
	public static String getSearchText(HomeSearchResult act) { 
		return act.searchText;
	}
	
	public static SearchResponse getSearchResponse(HomeSearchResult act) { 
		return act.searchResponse;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instorzApp = (Instorzapp) getApplication();

		setContentView(R.layout.homesearch_result);
		
		layoutInflater = getLayoutInflater();
		
		// init search bar view
		searchRootView = (RelativeLayout) findViewById(R.id.searchroot);
		
		filterTagScroll = (HorizontalScrollView) searchRootView.findViewById(R.id.filtertagscroll);
		filterTagList = (LinearLayout) searchRootView.findViewById(R.id.filtertaglist);
		
		// Inflated with no parent and not attached here. getView hands it out as the type 2 footer
		// row.
		networkRetryView = (RelativeLayout) layoutInflater.inflate(R.layout.network_retry, null);
		initRetryView(networkRetryView);
		
		// Stays hidden until onResult shows it. It is also returned as the type 1 footer.
		loadingProgressView = (RelativeLayout) layoutInflater.inflate(R.layout.scroll_loading_progressbar, null); 
		loadingProgressView.setVisibility(View.GONE);
		
		resultListView = (ListView) findViewById(R.id.search_result_listview);
		
		errorMessageText = (TextView) findViewById(R.id.errormsg);
		
		listController = new StoreOfferListController(this, resultListView, this, this);
		listController.detachScrollListener();
		
		listController.isRefreshing = true;

		Intent givenIntent = getIntent();
		
		isCuratedSearch = getIntent().getBooleanExtra("iscuratedsearch", false);
		
		isFilterSearch = getIntent().getBooleanExtra("isfiltersearch", false);
		showFilter = getIntent().getBooleanExtra("showfilter", false);
		
		// Turns a filter search into a one-value filter keyed by its type. For example, type
		// "CATEGORY" with text "Shoes" gives {"CATEGORY": ["Shoes"]}.
		if (isFilterSearch) {
			
			filterSearchText = getIntent().getStringExtra("filtersearchtext");
			filterSearchType = getIntent().getStringExtra("filtersearchtype");
			
			List<String> tmpSet = new ArrayList<String>();
			tmpSet.add(filterSearchText);
			
			filters.put(filterSearchType, tmpSet);
		}
		
		// For example, a ref of "home" leaves initialRef as "home" and makes startRef
		// "home|search". A missing ref falls back to the default placeholder first.
		startRef = getIntent().getStringExtra("startref");
		if (startRef == null) {
			startRef = "unknwon";
		}
		
		initialRef = startRef;
		
		startRef += "|search";
		
		listController.setLastQuery(startRef);
		
		if (!isCuratedSearch) {
			// A missing search text becomes "" so that the edit text and the request never receive
			// null.
			searchText = givenIntent.getStringExtra("searchtxt");
			if (searchText == null) {
				searchText = "";
			}

			searchLocality = givenIntent.getStringExtra("searchloc");
			if (searchLocality != null) {
				// Blank or whitespace-only localities add no filter.
				if (searchLocality.trim().length() > 0) {
					List<String> tmpSet = new ArrayList<String>();
					tmpSet.add(searchLocality);
					
					filters.put("LOCALITY", tmpSet);
				}
			}
		}

		// Must run after searchText is read, because initSearchViews copies searchText into the
		// edit text.
		initActionBar();

		initSearchViews();
		
		// Created here, but only connected in onStart.
		locationTracker = new GoogleLocationTracker(this);
		
		// For a curated search the whole request is decoded from JSON and then partly overwritten,
		// so getOrCreateSearchRequest never builds the default one. The later setOfferPageSize(3)
		// replaces the earlier 1, so the final offer page size is 3.
		if (isCuratedSearch) {
			
			String curatedData = getIntent().getStringExtra("curatedsearchdata");
			
			Gson gson = new GsonBuilder().create();
			searchRequest = gson.fromJson(curatedData, SearchRequest.class);
			
			// override some values
			
			searchRequest.setUserId(Instorzapp.getUserId());
			
			// A 100 km radius here, compared with 20 km in the default request.
			searchRequest.setRadiusInKm(100.0);
			
			searchRequest.setOfferPageNumber(1);
			searchRequest.setOfferPageSize(1);
			
			
			searchRequest.setOnlyOffers(AppConfig.defaultOnlyOffers);
			
			searchRequest.setPageNumber(1);
			searchRequest.setPageSize(6);
			
			searchRequest.setOfferPageSize(3);
			
			searchRequest.setLocality("");
			
			
			
			searchRequest.setRef(initialRef);
			
			// This replaces any filters read from the intent above with the curated request's own
			// filters.
			filters = searchRequest.getFilters();
		
		}
		
		
		// Only seeds the panel. The actual search waits for a location callback.
		getFilterPanel().updateFilters(filters);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The listener is registered before connect so that early callbacks reach this activity.
		if (locationTracker != null) {
			locationTracker.listeners.add(this);
			locationTracker.connect();
		}
		
		// Re-initialised on every start, because onStop cancels all of the controller's requests.
		listController.init(this, resultListView, this, this);
		listController.locationEnabled = instorzApp.isLocationEnabled();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(this);
	}
	
	@Override
	protected void onStop() {
		
		// Cancels the pending search and clears the loading flag. After a restart, a location
		// callback can then start the first search again if no results have arrived yet.
		instorzApp.getRequestWrapper().cancelRequest("searchReq");
		searchLoading = false;
		
		if (locationTracker != null) {
			locationTracker.cancelTimeout();
			locationTracker.removeUpdates();
			locationTracker.disconnect();
			
			// Removed so that a stopped activity gets no location callbacks.
			locationTracker.listeners.remove(this);
		}
		listController.cancelAllRequests();
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		// Same cleanup as onStop, in case destruction comes without a preceding stop.
		instorzApp.getRequestWrapper().cancelRequest("searchReq");
		searchLoading = false;
		
		super.onDestroy();
	}

	/**
	 * Skips the filter-panel check in onBackPressed and goes straight to the default back
	 * behaviour.
	 */
	public void goBack() {
		super.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		
		// If the panel is shown and idle, back hides it. While it is animating, back is ignored.
		// In every other case the activity handles back normally.
		if (filterPanel != null) {
			if (filterPanel.shown && !filterPanel.animating) {
				filterPanel.hide();
				
				return;
			} else if (filterPanel.animating) {
				return;
			}
		}
		
		super.onBackPressed();
	}

	/**
	 * inits all the header search etc, to handle the user input search term
	 */
	private void initSearchViews() {

		filterIcon = (IconTextView) searchRootView.findViewById(R.id.filter_icon);
		
		offerFilterIcon = (TextView) searchRootView.findViewById(R.id.filter_offer_icon);

		onlyOfferContainer = (RelativeLayout) searchRootView.findViewById(R.id.onlyoffercontainer);
		
		filterIconRoot = (RelativeLayout) searchRootView.findViewById(R.id.filtericonroot);

		// The layout must supply a CustomEditText here, because the listener assignment below
		// casts to it.
		searchEditText = (EditText) searchRootView.findViewById(R.id.nearby_searchtext);
		searchEditText.setTypeface(TypefaceLoader.getTypeface(instorzApp.getApplicationContext(), FontStyle.REGULAR));
		searchEditText.setCursorVisible(true);

		searchCloseButton = (RelativeLayout) searchRootView.findViewById(R.id.search_close);

		searchBarView = searchRootView.findViewById(R.id.nearby_searchbar);
		
		((CustomEditText) searchEditText).listener = this;
		
		searchEditText.setText(searchText);
		
		searchCloseButton.setOnClickListener(new ClearSearchListener(this));

		// The bar and the edit text each get their own instance of the same touch listener type.
		searchBarView.setOnTouchListener(new SearchResultTouchListener(this));
		searchEditText.setOnTouchListener(new SearchResultTouchListener(this));

		searchEditText.setOnEditorActionListener(new SearchResultEditorActionListener(this));
		
		filterIconRoot.setOnClickListener(new SearchResultFilterListener(this));
		
		onlyOfferContainer.setOnClickListener(new OfferFilterToggleListener(this));
		
		// Initial style of the only-offers icon. onSuccess restyles it from the server's flag on
		// page 1.
		if (AppConfig.defaultOnlyOffers) {
			offerFilterIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
			offerFilterIcon.setTextColor(getResources().getColor(R.color.white));
		} else {
			offerFilterIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_icon_bkg));
			offerFilterIcon.setTextColor(getResources().getColor(R.color.icon_black1));
		}
	}

	private void initRetryView(View retryView) {

		retryButton = (Button) retryView.findViewById(R.id.retry_button);
		
		internetErrorText = (TextView) retryView.findViewById(R.id.internet_error_msg);
		
		// Hidden until onError or setEndReached shows it. Its button runs SearchRefreshListener.
		retryView.setVisibility(View.GONE);
		
		retryButton.setOnClickListener(new SearchRefreshListener(this));
	}

	private void initActionBar() {
		actionBar = getActionBar();
		instorzApp.configureActionBar(actionBar);
		
		View actionBarView = layoutInflater.inflate(R.layout.homescreen_actionbar, null);
		actionBarTitleText = (TextView) actionBarView.findViewById(R.id.action_bar_text);
		
		IconTextView activityActionIcon = (IconTextView) actionBarView.findViewById(R.id.activity_action_icon);
		activityActionIcon.setText(R.string.back_thin);
		
		View actionContainer = actionBarView.findViewById(R.id.activity_action_container);
		
		// The shared action bar layout is reused with both side icons hidden and a back glyph in
		// the action slot.
		actionBarView.findViewById(R.id.recentview_icon).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.savedoffer_icon).setVisibility(View.GONE);

		actionContainer.setOnClickListener(new SearchResultBackListener(this));
		
		actionBar.setCustomView(actionBarView);
	}
	
	@Override
	public void onError(InstorzServerError error) {
		
		// Cancels the request tag, stops loading and sets errorShown so the adapter refresh shows
		// the retry footer. The title changes to "No Results" only when nothing is loaded yet;
		// otherwise earlier results stay on screen.
		instorzApp.getRequestWrapper().cancelRequest("searchReq");
		
		searchLoading = false;
		errorShown = true;
		
		((BaseAdapter) resultListView.getAdapter()).notifyDataSetChanged();

		internetErrorText.setText(error.getErrorMessage());
		networkRetryView.setVisibility(View.VISIBLE);
		
		if (searchResponse == null || searchResponse.getViewList() == null || searchResponse.getViewList().size() == 0) {
			actionBarTitleText.setText("No Results");
		}
	}
	
	public static SearchRequest requestOf(HomeSearchResult act) {
		return act.getOrCreateSearchRequest();
	}

	/**
	 * Builds the default request lazily: page 1 of 6 stores, 3 offers per store, a 20 km radius
	 * and empty filters. It takes searchText as it is at creation time and carries initialRef. The
	 * location callbacks fill in latitude and longitude later.
	 */
	private SearchRequest getOrCreateSearchRequest() {
		if (searchRequest == null) {
			searchRequest = new SearchRequest();
			searchRequest.setOfferPageSize(3);
			searchRequest.setOfferPageNumber(1);
			
			searchRequest.setOnlyOffers(AppConfig.defaultOnlyOffers);
			
			searchRequest.setPageNumber(1);
			searchRequest.setRadiusInKm(20.0);
			searchRequest.setPageSize(6);
			
			HashMap<String, List<String>> searchFilters = new HashMap<String, List<String>>();
			searchRequest.setFilters(searchFilters);
			
			searchRequest.setText(searchText);
			searchRequest.setUserId(Instorzapp.getUserId());
			
			searchRequest.setRef(initialRef);
		}
		return searchRequest;
	}

	@Override
	public void onSuccess(Object result, InstorzServerResponse response) {
		
		// Clears the "searchReq" tag now that its reply has arrived.
		instorzApp.getRequestWrapper().cancelRequest("searchReq");
		responseReceived = true;
		
		networkRetryView.setVisibility(View.GONE);
		
		if (result != null) {
			SearchResponse iterResponse = (SearchResponse) result;

			// The first non-empty page becomes searchResponse and switches the ref to startRef.
			// Each later page is appended to the same list.
			if (iterResponse.getViewList() != null && iterResponse.getViewList().size() != 0) {
				
				// Add new items to list
				
				if (searchResponse == null) {
					searchResponse = iterResponse;
					getOrCreateSearchRequest().setRef(startRef);
				} else {
					searchResponse.getViewList().addAll(iterResponse.getViewList());
				}
				
				// The store and offer totals always come from the latest page.
				searchResponse.setNumStores(iterResponse.getNumStores());
				searchResponse.setNumOffers(iterResponse.getNumOffers());
				
				// Only views in this page are checked against the saved-offers cache. Earlier
				// pages were marked when they arrived.
				for (StoreOfferView offerView: iterResponse.getViewList()) {
					if (offerView.getOfferSnippets() != null) {
						for (OfferSnippet offerSnippet: offerView.getOfferSnippets()) {
							if (Instorzapp.savedOffersCache.hasSnippet(offerSnippet.id)) {
								offerSnippet.favorited = true;
							}
						}
					}
				}
			} else {
				
				// An empty page gets the same setLoadingMore(true) call that a short page gets
				// below.
				listController.setLoadingMore(true);
			}
			
			// A page shorter than the page size hides the spinner. For example, with a page size
			// of 6, a reply with 4 views gives 4 < 6, so the controller is told and the progress
			// view is hidden.
			if (iterResponse.getViewList().size() < getOrCreateSearchRequest().getPageSize()) {
				
				listController.setLoadingMore(true);
				
				loadingProgressView.setVisibility(View.GONE);
			}
			
			// The page number still equals the page just requested, because incPageNumber runs
			// later. So only the page-1 reply sets the only-offers flag and its icon, and it shows
			// the server message only when results exist.
			if (getOrCreateSearchRequest().getPageNumber() == 1) {
				if (iterResponse.getOfferFlag()) {
					getOrCreateSearchRequest().setOnlyOffers(true);
					offerFilterIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
					offerFilterIcon.setTextColor(getResources().getColor(R.color.white));
				} else {
					getOrCreateSearchRequest().setOnlyOffers(false);
					offerFilterIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_icon_bkg));
					offerFilterIcon.setTextColor(getResources().getColor(R.color.icon_black1));
				}
				
				if (iterResponse.getMessage() != null && iterResponse.getMessage().length() > 0) {
					if (searchResponse != null && searchResponse.getViewList() != null) {
						if (searchResponse.getViewList().size() > 0) {
							Toast.makeText(this, iterResponse.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			
			// Advances after every non-null reply, including empty ones, so loadNextPage asks for
			// the following page.
			getOrCreateSearchRequest().incPageNumber();
			
			if (searchResponse == null) {
				actionBarTitleText.setText("No results");
				
				errorMessageText.setVisibility(View.VISIBLE);
			} else {
				actionBarTitleText.setText(searchResponse.getDisplaySearchTitle(searchText));
				
				errorMessageText.setVisibility(View.GONE);
			}
		}  else {
			
			listController.setLoadingMore(true);
			
			loadingProgressView.setVisibility(View.GONE);
		}
		
		// Final check on the accumulated list. With no items, it always shows "No Results" and the
		// error text, whatever was set above.
		if (searchResponse == null || searchResponse.getViewList() == null || searchResponse.getViewList().size() == 0) {
			actionBarTitleText.setText("No Results");
			
			errorMessageText.setVisibility(View.VISIBLE);
		} else {
			errorMessageText.setVisibility(View.GONE);
		}

		((BaseAdapter) resultListView.getAdapter()).notifyDataSetChanged();

		// Cleared last, after the adapter refresh.
		searchLoading = false;
	}

	@Override
	public void onLocation(Location location) {
		// Only the first usable fix starts a search. Later fixes are ignored once results exist or
		// a load is running.
		if (searchResponse == null && !searchLoading) {
			instorzApp.getRequestWrapper().cancelRequest("searchReq");
			
			getOrCreateSearchRequest().setLatitude(location.getLatitude());
			getOrCreateSearchRequest().setLongitude(location.getLongitude());
			onResult(AppConfig.defaultOnlyOffers);
		}
	}

	@Override
	public void onConnected() {
		locationTracker.getLastLocation();
	}

	@Override
	public void onLocationUnavailable() {
		if (searchResponse == null && !searchLoading) {
			// Age in milliseconds of the fix cached on the app.
			long ts = System.currentTimeMillis() - Instorzapp.lastLocationTime;
			// A cached fix is used only if it is between 0 and 120000 ms old, exclusive. For
			// example, a fix 30 s old gives ts = 30000 and is used. A missing fix, a zero or
			// negative age, or an age of two minutes or more sends 0.0, 0.0 instead.
			if (Instorzapp.lastKnownLocation == null || ts <= 0 || ts >= 120000) {
				getOrCreateSearchRequest().setLatitude(0.0);
				getOrCreateSearchRequest().setLongitude(0.0);
				onResult(AppConfig.defaultOnlyOffers);
			} else {
				getOrCreateSearchRequest().setLatitude(Instorzapp.lastKnownLocation.getLatitude());
				getOrCreateSearchRequest().setLongitude(Instorzapp.lastKnownLocation.getLongitude());
				onResult(AppConfig.defaultOnlyOffers);
			}
		}
	}
	
	@Override
	public void onLocationError() {
		// Location errors and connection loss both go to the app's location-update request for the
		// same tracker.
		instorzApp.requestLocationUpdate(locationTracker);
	}
	
	@Override
	public void onConnectionUnavailable() {
		instorzApp.requestLocationUpdate(locationTracker);
	}
	
	private FilterPanel filterPanel;

	/**
	 * Created once and reused, so the applied filters persist across searches and back presses.
	 */
	public FilterPanel getFilterPanel() {
		if (filterPanel == null) {
			filterPanel = new FilterPanel(this, instorzApp.screenHeight, instorzApp.filterMap, instorzApp.filterSelections);
		}
		return filterPanel;
	};

	@Override
	public void onKeyboardBack() {
		// showing the target view as requested by the user
		if (filterIcon.getVisibility() != View.VISIBLE) {
			searchEditText.setCursorVisible(false);

			filterIcon.setVisibility(View.VISIBLE);
			offerFilterIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCharAdded() {
		if (searchCloseButton.getVisibility() != View.VISIBLE) {
			searchCloseButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCharRemoved() {
		// Hides the close button on any removed character, whatever text remains.
		if (searchCloseButton.getVisibility() != View.GONE) {
			searchCloseButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTextEdited() {
	}

	@Override
	public boolean isLoading() {
		return searchLoading;
	}

	public boolean isErrorShown() {
		return errorShown;
	}

	@Override
	public void setLoading(boolean loading) {
		searchLoading = loading;
	}

	@Override
	public void setEndReached(boolean reached) {
		// Only a change of value refreshes the adapter and shows the retry view.
		if (errorShown != reached) {
			errorShown = reached;
			
			if (resultListView != null 
					&& resultListView.getAdapter() != null) {
				((BaseAdapter) resultListView.getAdapter()).notifyDataSetChanged();
			}
			
			networkRetryView.setVisibility(View.VISIBLE);
		}
		
		errorShown = reached;
	}

	@Override
	public int getCount() {
		return 2;
	}

	// view types: 0 header spacer, 1 loading footer, 2 retry footer, 3 result row
	@Override
	public View getView(int viewType, ViewGroup parent) {
		View view = null;
		
		switch (viewType) {
		case 0:
			if (emptyView == null) {
				emptyView = (RelativeLayout) layoutInflater.inflate(R.layout.empty_view, parent, false);
			}
			
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) emptyView.getLayoutParams();
			params.height = searchRootView.getLayoutParams().height;
			
			view = emptyView;
			break;
		case 1:
			view = loadingProgressView;
			break;
		case 2:
			view = networkRetryView;
			break;
		case 3:
			view = layoutInflater.inflate(R.layout.offersnippet_verticalrow, parent, false);
			break;
		}
		
		return view;
	}

	@Override
	public List<StoreOfferView> getOffers() {
		// Null until the first non-empty page arrives. getItemViewType treats null like an empty
		// list.
		return searchResponse == null ? null : searchResponse.getViewList();
	}

	@Override
	public void loadNextPage() {
		instorzApp.getRequestWrapper().cancelRequest("searchReq");
		
		// Ref is startRef plus the index of the last loaded page. For example, after one reply the
		// page number is 2, giving "home|search_1_0_0_0" when startRef is "home|search".
		getOrCreateSearchRequest().setRef(startRef + "_" + (getOrCreateSearchRequest().getPageNumber() - 1) + "_0_0_0");
		
		instorzApp.getRequestWrapper().getSearchResults(getOrCreateSearchRequest(), 
				"searchReq", new CancelableCallback<SearchResponse>(this, "searchReq"));
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the four view types 0 to 3 that getView builds.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the header. With no offers, the rest is the loading footer, or the
		// retry footer once loading has stopped with errorShown set. With offers, positions 1..n
		// are rows; for example, with 6 offers, position 6 is a row and position 7 is the footer.
		int viewType = 1;
		if (position == 0) {
			viewType = 0;
		} else if (getOffers() == null || getOffers().size() == 0) {
			if (!isLoading() && isErrorShown()) {
				viewType = 2;
			}
		} else if (position <= getOffers().size()) {
			viewType = 3;
		} else if (!isLoading() && isErrorShown()) {
			viewType = 2;
		}
		return viewType;
	}

	@Override
	public boolean isItemEnabled(int viewType) {
		// Only result rows respond to clicks.
		return viewType == 3;
	}

	@Override
	public int getItemOffset(int position) {
		// Removes the header slot, so position 1 maps to offer index 0.
		return position - 1;
	}
	
	/**
	 * Rebuilds every tag from the panel's applied filters. The header spacer is 50 high without
	 * tags and 80 with them, so the first row stays below the tag strip.
	 */
	private void updateFilterTags() {
		if (getFilterPanel().getAppliedFilters().size() == 0) {
			filterTagList.removeAllViews();
			filterTagList.invalidate();
			
			filterTagScroll.setVisibility(View.GONE);
			
			((AbsListView.LayoutParams) emptyView.getLayoutParams()).height = (int) getResources().getDimension(R.dimen.height50);
			emptyView.invalidate();
			
		} else {
			filterTagList.removeAllViews();
			
			for (String key: getFilterPanel().getAppliedFilters().keySet()) {
				for (String filter: getFilterPanel().getAppliedFilters().get(key)) {
					
					RelativeLayout tagView = (RelativeLayout) layoutInflater.inflate(R.layout.filtertag_item, filterTagList, false);
					((TextView) tagView.findViewById(R.id.tagtitle)).setText(filter);
					
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagView.getLayoutParams();
					layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.pad3), 0);
					
					filterTagList.addView(tagView);
					
					// Stores "key#filter" as the view's tag, for example "LOCALITY#Downtown". All
					// tags share one TagRemoveListener.
					tagView.setTag(key + "#" + filter);
					tagView.setOnClickListener(getFilterTagListener());
				}
			}
			
			filterTagScroll.setVisibility(View.VISIBLE);
			
			((AbsListView.LayoutParams) emptyView.getLayoutParams()).height = (int) getResources().getDimension(R.dimen.height80);
			emptyView.invalidate();
		}
	}

	@Override
	public void onResult(boolean onlyOffers) {
		
		// Clears the loaded list in place. searchResponse stays non-null, so the next reply is
		// appended to this emptied list.
		if (searchResponse != null && searchResponse.getViewList() != null) {
			searchResponse.getViewList().clear();
		}
		
		((BaseAdapter) resultListView.getAdapter()).notifyDataSetChanged();
		
		updateFilterTags();
		
		instorzApp.getRequestWrapper().cancelRequest("searchReq");
		
		// Set before the request goes out so that location callbacks arriving meanwhile do not
		// start a second search.
		searchLoading = true;
		listController.resetRequests();

		actionBarTitleText.setText("");
		errorMessageText.setVisibility(View.GONE);

		// Restyles the filter icon only when the applied-filter state differs from filterActive.
		if (filterActive) {
			if (!getFilterPanel().hasAppliedFilters()) {
				filterIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_icon_bkg));
				filterIcon.setTextColor(getResources().getColor(R.color.icon_black1));
				filterActive = false;
			}
		} else {
			if (getFilterPanel().hasAppliedFilters()) {
				filterIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
				filterIcon.setTextColor(getResources().getColor(R.color.white));
				filterActive = true;
			}
		}

		// Every new search starts again at page 1 with the panel's current filters.
		getOrCreateSearchRequest().setPageNumber(1);
		getOrCreateSearchRequest().setOfferPageNumber(1);

		getOrCreateSearchRequest().setFilters(instorzApp.copyFilterMap(getFilterPanel().getAppliedFilters()));
		getOrCreateSearchRequest().setOnlyOffers(onlyOffers);

		// Once any results have loaded, later searches carry startRef. Before that, the request
		// keeps initialRef.
		if (searchResponse != null) {
			getOrCreateSearchRequest().setRef(startRef);
		}
		
		loadingProgressView.setVisibility(View.VISIBLE);

		instorzApp.getRequestWrapper().getSearchResults(getOrCreateSearchRequest(), 
				"searchReq", new CancelableCallback<SearchResponse>(this, "searchReq"));
	}

	@Override
	public SearchRequest getSearchRequest() {
		return getOrCreateSearchRequest();
	}

	/**
	 * Created once and shared by all filter tags.
	 */
	private TagRemoveListener getFilterTagListener() {
		if (filterTagListener == null) {
			filterTagListener = new TagRemoveListener(this);
		}
		return filterTagListener;
	}
	
	private int lastScrollPosition = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// hide the search bar while scrolling down, show it again when scrolling up
		if (firstVisibleItem > lastScrollPosition) {
			searchRootView.setVisibility(View.GONE);
		} else if (firstVisibleItem < lastScrollPosition) {
			searchRootView.setVisibility(View.VISIBLE);
		}
		
		// The stored index is compared on the next call. An unchanged index leaves the search bar
		// as it is.
		lastScrollPosition = firstVisibleItem;
		
		return false;
	}

	@Override
	public void onStopped() {
		// A stopped tracker is handled like an unavailable location, so the search falls back to
		// the cached or zero coordinates.
		onLocationUnavailable();
	}
}
