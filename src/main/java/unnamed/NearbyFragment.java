/*
 * Runs the nearby-offers tab: it builds a location and search bar, a loading footer, a network
 * retry row and a two-step tutorial overlay, then fetches pages of nearby stores through the app's
 * request wrapper under the tag "nearbyReq". Pages arrive in onSuccess, are appended to response,
 * get their favorited flags from the saved-offers cache, and the list adapter is notified. The
 * listener classes in this package mutate searchRequest and the views directly, then call
 * loadOffers or onResult to refetch. The loading flag keeps overlapping fetches out, and every new
 * fetch cancels the pending "nearbyReq" first.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.OfferSnippet;
import com.tortador.data.SearchResponse;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;
import com.tortador.viewutils.CustomEditText;
import com.tortador.viewutils.IconTextView;

import java.util.List;

/**
 * Pages nearby store offers into a list and supplies its rows to StoreOfferListController through
 * OfferListController. Row 0 is always the location bar.
 */
public class NearbyFragment extends Fragment implements ServerResponseListener, BooleanCallback, OfferListController, StatusListener , EditTextListener{

	
	/**
	 * Overlay with two panels: offerTutorialRoot is step 1 and scrollTutorialRoot is step 2,
	 * advanced by TutorialTouchListener through tutorialStep.
	 */
	View offerTutorial;
	View offerTutorialRoot;
	View scrollTutorialRoot;
	
	private Button retryButton;
	private TextView internetErrorMsg;
	
	/**
	 * Shared by two messages: location switched off, with locationRetry shown, and no matching
	 * offers, with locationRetry hidden.
	 */
	RelativeLayout locErrorRoot;

	private TextView locErrorMsg;

	private Button locationRetry;
	
	/**
	 * Footer row handed to the list as view type 1; it is hidden once a page comes back shorter
	 * than the page size.
	 */
	private RelativeLayout loadingBar;
	
	Instorzapp app;
	
	ListView snippetListView;
	
	StoreOfferListController controller;
	
	/**
	 * Row handed to the list as view type 2 after a failed fetch; onSuccess hides it again.
	 */
	private RelativeLayout networkRetry;
	
	/**
	 * Set when a fetch is issued and cleared by onSuccess, onError and onStop. Refresh and filter
	 * clicks are ignored while it is true.
	 */
	boolean loading = false;
	/**
	 * Makes getItemViewType show the retry row instead of the loading footer when no fetch is
	 * running.
	 */
	private boolean error = false;
	
	private LayoutInflater inflater;
	
	/**
	 * SearchEditorActionListener compares submitted text against this to skip re-running an
	 * unchanged search.
	 */
	String lastQuery = "";
	
	/**
	 * Tracks whether the filter icon is drawn as active; onResult restyles the icon only when the
	 * panel's applied-filter state differs from this.
	 */
	private boolean filtered = false;
	
	private LinearLayout locationBar;
	
	private RelativeLayout refreshContainer;
	private RelativeLayout searchClose;
	RelativeLayout onlyOfferContainer;
	RelativeLayout filterIconRoot;
	
	LinearLayout searchContainer;
	
	TextView refreshIcon;
	private TextView locationText;
	TextView filterOfferIcon;
	
	private IconTextView filterIcon;
	EditText searchText;
	
	/**
	 * Created lazily by getRequest. The listeners read this field directly, so it can still be
	 * null before the first getRequest call, which FilterClickListener checks for.
	 */
	SearchRequest searchRequest;
	
	/**
	 * Accumulates every fetched page. Resets empty its list in place rather than nulling it, so
	 * the emptiness checks in loadOffers and getItemViewType cover both states.
	 */
	SearchResponse response = null;
	
	/**
	 * Base ref sent with each request; loadNextPage extends it with the page just loaded.
	 */
	private String ref = "nearby";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// onStop nulls app and onResume assigns it again.
		app = (Instorzapp)getActivity().getApplication();
	}

		@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
	
		this.inflater = inflater;
		View homeNearbyFragmentView = this.inflater.inflate(R.layout.homenearbyfragment, null);
		
		// The retry view and the loading footer are inflated outside the layout because getView
		// hands them to the list as rows.
		networkRetry = (RelativeLayout)inflater.inflate(R.layout.network_retry, null);
		setupRetryView(networkRetry);	
		
		
		locErrorRoot = (RelativeLayout) homeNearbyFragmentView.findViewById(R.id.locerrorroot);
		locErrorMsg = (TextView) locErrorRoot.findViewById(R.id.locerrormsg);
		locationRetry = (Button)locErrorRoot.findViewById(R.id.locationretry);
		locationRetry.setOnClickListener(new LocationRetryClickListener(this));
		
		offerTutorial = homeNearbyFragmentView.findViewById(R.id.offer_tutorial);
		scrollTutorialRoot = offerTutorial.findViewById(R.id.scroll_tutorial_root);
		offerTutorialRoot = offerTutorial.findViewById(R.id.offer_tutorial_root);
		setupTutorial();
		
		loadingBar = (RelativeLayout) inflater.inflate(R.layout.scroll_loading_progressbar, null);
		
		// initLocationBar needs inflater, assigned above, and app from onCreate for the search
		// field's typeface.
		initLocationBar();
		
		snippetListView = (ListView) homeNearbyFragmentView.findViewById(R.id.snippet_listview);
	
		controller = new StoreOfferListController(getActivity(), snippetListView, this ,this);		
		
		controller.setLastQuery(ref);
		
		return homeNearbyFragmentView;
	}
	
	@Override
	public void onStart() {
		Log.i("LIFECYCLE", "Homenearbyfragment onStart");
		// The controller is re-bound on every start, and the fragment registers itself in
		// HomeScreen's fragment map under key 1, here and again in onResume.
		controller.init(getActivity(), snippetListView, this ,this);
		controller.isRefreshing = true;
		controller.isFetching = true;
		((HomeScreen)getActivity()).fragments.put(1, this);
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i("LIFECYCLE", "Homenearbyfragment onResume");
		app = (Instorzapp)getActivity().getApplication();
		((HomeScreen)getActivity()).fragments.put(1, this);
		// Restores the filter and offers buttons if search editing hid them (SearchTouchListener
		// sets them GONE).
		if(this.filterIconRoot.getVisibility() != View.VISIBLE) {
			this.searchText.setCursorVisible(false);
			filterIconRoot.setVisibility(View.VISIBLE);
			onlyOfferContainer.setVisibility(View.VISIBLE);
		}
		// The edit-text listener is re-attached because onStop detaches it.
		if(this.searchText != null)
			((CustomEditText)this.searchText).listener =  this;
		snippetListView.invalidateViews();
		super.onResume();
	}

	@Override
	public void onPause() {
		
		Log.i("LIFECYCLE", "Homenearbyfragment onPause");
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Log.i("LIFECYCLE", "Homenearbyfragment onStop");
		((HomeScreen)getActivity()).getLocationResolver().listeners.remove(this);
		if(app != null)
			app.getRequestWrapper().cancelRequest("nearbyReq");
			
		loading = false;	
		((CustomEditText)this.searchText).listener = null;
		this.app = null;	
		super.onStop();
		controller.cancelAllRequests();
	}
	
	@Override
	public void onDestroy() {
		Log.i("LIFECYCLE", "Homenearbyfragment onDestroy");
		app = null;
		super.onDestroy();		
	}
	@Override
	public void onAttach(Activity activity) {		
		Log.i("LIFECYCLE", "Homenearbyfragment onAttach");
		super.onAttach(activity);
	}

	
	private void setupTutorial() {
		// The tutorial stays hidden until onSuccess shows step 1 after a successful load.
		offerTutorial.setVisibility(View.GONE);
		scrollTutorialRoot.setVisibility(View.GONE);
		offerTutorial.setOnTouchListener(new TutorialTouchListener(this));
	}
	
	private void setupRetryView(View v) {
		
		retryButton = (Button) v.findViewById(R.id.retry_button);
		internetErrorMsg = (TextView) v.findViewById(R.id.internet_error_msg);
		v.setVisibility(View.GONE);
		retryButton.setOnClickListener(new NearbyRetryClickListener(this));
	}
	
	@Override
	public void onStatus(String status) {
		// Shows status text reported by the location resolver in the location bar.
		locationText.setText(status);
		
	}


	@Override
	public void onFinished() {
		locationText.setText("Current location not detected");
	}
 
	@Override
	public void onKeyboardBack() {
		if(this.filterIconRoot.getVisibility() != View.VISIBLE) {
			this.searchText.setCursorVisible(false);
			filterIconRoot.setVisibility(View.VISIBLE);
			onlyOfferContainer.setVisibility(View.VISIBLE);
		}
	}
		
	@Override
	public void onTextEdited() {
		
	}
	
	@Override
	public void onCharAdded() {
		if(searchClose.getVisibility() != View.VISIBLE){
			searchClose.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onCharRemoved() {
		if(this.searchClose.getVisibility() != View.GONE) {
			searchClose.setVisibility(View.GONE);
		}
	}
	/**
	 * Same restore as onKeyboardBack, but it also shows the search close button and reports
	 * whether anything changed, returning false when the bar was already visible.
	 */
	public boolean showFilterBarIfHidden() {
		boolean hit = false;
		if(this.filterIconRoot.getVisibility() != View.VISIBLE) {
			this.searchText.setCursorVisible(false);
			filterIconRoot.setVisibility(View.VISIBLE);
			onlyOfferContainer.setVisibility(View.VISIBLE);
			searchClose.setVisibility(View.VISIBLE);
			hit =  true;
		}
		
		return hit;
	}
	
	@Override
	public void onError(InstorzServerError error) {
		// Clears loading and sets error so the rows after the offers render as the retry view,
		// stops the refresh spinner, and shows networkRetry.
		app.getRequestWrapper().cancelRequest("nearbyReq");
		loading = false;
		this.error = true;
		((BaseAdapter)snippetListView.getAdapter()).notifyDataSetChanged();
		refreshIcon.clearAnimation();
		networkRetry.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(Object data,
			InstorzServerResponse serverResponse) {
		app.getRequestWrapper().cancelRequest("nearbyReq");
		networkRetry.setVisibility(View.GONE);
		// The tutorial starts at most once per fragment instance (tutorialStep 0 to 1), and only
		// while the "offertutorial" preference is unset.
		if(this.shouldShowTutorial() && tutorialStep == 0){
			tutorialStep = 1;
			this.offerTutorialRoot.setVisibility(View.VISIBLE);
			scrollTutorialRoot.setVisibility(View.GONE);
			offerTutorial.setVisibility(View.VISIBLE);
		}
		
		if(data != null) {
			locErrorRoot.setVisibility(View.GONE);
			SearchResponse searchResponse = (SearchResponse)data;
			// An empty page calls setLoadingMore(true), the same call made below when a page comes
			// back short.
			if(searchResponse.getViewList() == null || searchResponse.getViewList().size() == 0){
				controller.setLoadingMore(true);
			}else{
				
				// The first page becomes response, and later pages are appended to its list.
				if(response == null)
					response = searchResponse;
				else
					response.getViewList().addAll(searchResponse.getViewList());

				// Marks snippets whose id is in the saved-offers cache as favorited, so rows
				// reflect the saved state.
				for(StoreOfferView storeOfferView : searchResponse.getViewList()) {
					if(storeOfferView.getOfferSnippets() != null) {
						for(OfferSnippet offerSnippet : storeOfferView.getOfferSnippets()) {
							if(Instorzapp.savedOffersCache.hasSnippet(offerSnippet.id)) {
								offerSnippet.favorited = true;
							}
						}
					}
				}
			}
			// On page 1 only, the server's offer flag overrides the request's onlyOffers and the
			// toggle's look. An empty result then shows the no-offers message in the location
			// error panel, and otherwise any server message is toasted.
			if(this.getRequest().getPageNumber() == 1) {
				if(searchResponse.getOfferFlag()) {
					this.getRequest().setOnlyOffers(true);
					filterOfferIcon.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.rounded_green_icon_thin_bkg));
					filterOfferIcon.setTextColor(getResources().getColor(R.color.white));
				} else {
					this.getRequest().setOnlyOffers(false);			
					filterOfferIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_icon_bkg));	
					filterOfferIcon.setTextColor(getResources().getColor(R.color.icon_black1));
				}
				if(response == null || response.getViewList() == null || response.getViewList().size() == 0) {
					locErrorRoot.setVisibility(View.VISIBLE);
					locationRetry.setVisibility(View.GONE);
					locErrorMsg.setText("Oops! We could not find any offers matching your criteria.");
					
				} else {
					if(searchResponse.getMessage() != null && searchResponse.getMessage().length() > 0) {
						Toast.makeText(getActivity(), searchResponse.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			} 
			
			// The page number advances after processing, so the next fetch asks for the following
			// page, and loadNextPage's ref carries pageNumber - 1, the page just received.
			this.getRequest().incPageNumber();
			
			// A short page marks the end of results: with pageSize 6, a page of 4 stores hides the
			// footer and calls setLoadingMore(true).
			if(searchResponse.getViewList().size() < this.getRequest().getPageSize()) {
				controller.setLoadingMore(true);
				loadingBar.setVisibility(View.GONE);
			} 
			
			
		} else{
			// A null payload is handled like the end of results.
			controller.setLoadingMore(true);
			loadingBar.setVisibility(View.GONE);
		}
		
		refreshIcon.clearAnimation();
		((BaseAdapter)snippetListView.getAdapter()).notifyDataSetChanged();
		loading = false;		
	}

	/**
	 * Fetches page one only when no results are held and no fetch is running. With location off it
	 * shows the location error with a retry button; with location on but no last known location it
	 * issues no request.
	 */
	public void loadOffers(boolean onlyOffers) {
		if(response == null || response.getViewList().size() == 0) {
			if(!this.loading) {
				if(!((Instorzapp)getActivity().getApplication()).isLocationEnabled()) {
					locErrorRoot.setVisibility(View.VISIBLE);
					locErrorMsg.setText("Please turn on location to see all offers running at stores around you.");
					locationRetry.setVisibility(View.VISIBLE);
					((HomeScreen)this.getActivity()).showLocationUnavailable();
				} else {
					locErrorRoot.setVisibility(View.GONE);
					Location location = Instorzapp.lastKnownLocation;
					if(location != null) {						
						this.getRequest().setOnlyOffers(onlyOffers);
						this.getRequest().setLatitude(location.getLatitude());
						this.getRequest().setLongitude(location.getLongitude());
						this.loading = true;
						// Any earlier "nearbyReq" request is cancelled before the new one is sent
						// under the same tag.
						app.getRequestWrapper().cancelRequest("nearbyReq");
						this.getRequest().setRef(ref);
						app.getRequestWrapper().getNearByOffers(this.getRequest(), "nearbyReq", new CancelableCallback(this, "nearbyReq"));
					}
				}
			}
		}
	}
	
	/**
	 * Builds the location bar, which is served as list row 0. The initial offer-button look
	 * follows AppConfig.defaultOnlyOffers, matching getRequest's default onlyOffers.
	 */
	public void initLocationBar() {
		
		// Inflated without a parent because getView returns this bar as list row 0.
		locationBar = (LinearLayout)inflater.inflate(R.layout.location_update_bar, null);
		refreshContainer = (RelativeLayout) locationBar.findViewById(R.id.refresh_icon_container);
		refreshIcon = (TextView) refreshContainer.findViewById(R.id.refresh_icon); 
		
		locationText = (TextView) locationBar.findViewById(R.id.nearby_locationtext);
		searchContainer = (LinearLayout) locationBar.findViewById(R.id.nearby_search_container);
		filterIcon = (IconTextView) searchContainer.findViewById(R.id.filter_icon);
		
		filterIconRoot = (RelativeLayout) searchContainer.findViewById(R.id.filtericonroot);
		
		filterOfferIcon = (TextView) searchContainer.findViewById(R.id.filter_offer_icon);
		onlyOfferContainer = (RelativeLayout) searchContainer.findViewById(R.id.onlyoffercontainer);
		searchText = (EditText) searchContainer.findViewById(R.id.nearby_searchtext);
		searchText.setTypeface(TypefaceLoader.getTypeface(app.getApplicationContext(), FontStyle.REGULAR));
		searchText.setCursorVisible(true);
		searchClose = (RelativeLayout) searchContainer.findViewById(R.id.search_close);
		searchClose.setOnClickListener(new SearchCloseClickListener(this));
		
		((CustomEditText)searchText).listener = this;
		searchText.setOnTouchListener(new SearchTouchListener(this));
		
		
		searchText.setOnEditorActionListener(new SearchEditorActionListener(this));
		
		refreshContainer.setOnClickListener(new RefreshClickListener(this));
		onlyOfferContainer.setOnClickListener(new FilterClickListener(this));
		filterIconRoot.setOnClickListener(new FilterOptionsClickListener(this));
		
		// The toggle's green look means offers-only is on and its white look means off, the same
		// mapping FilterClickListener and onSuccess use.
		if(AppConfig.defaultOnlyOffers) {
			filterOfferIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
			filterOfferIcon.setTextColor(getResources().getColor(R.color.white));
		} else {
			filterOfferIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_icon_bkg));
			filterOfferIcon.setTextColor(getResources().getColor(R.color.icon_black1));
		}
		
	}
	
	public void setStatusText(String status) {
		this.locationText.setText(status);
	}
		
	@Override
	public int getCount() {
		
		return 2;
	}

	// 0: location bar, 1: loading footer, 2: network retry view, 3: offer row
	@Override
	public View getView(int viewType, ViewGroup container) {
		View v = null;
		
		switch(viewType) {
				case 0:
					v = locationBar;
					break;
				case 1:
					v = loadingBar;
					break;
				case 2:
					v = networkRetry;
					break;
				case 3:
					// Offer rows are inflated fresh on each call, while types 0 to 2 return their
					// single shared view; any other type yields null.
					v = inflater.inflate(R.layout.offersnippet_verticalrow, container, false);
					break;
		}
		return v;
	}
	
	/**
	 * Lazy default request: page 1 of 6 stores, offer page 1 of 3 offers per store, a 50 km
	 * radius, an empty locality, and the app's default onlyOffers.
	 */
	public SearchRequest getRequest() {
		if(searchRequest == null) {
			searchRequest = new SearchRequest();
			searchRequest.setUserId(Instorzapp.getUserId());
			searchRequest.setPageNumber(1);
			searchRequest.setPageSize(6);
			searchRequest.setOfferPageNumber(1);
			searchRequest.setOfferPageSize(3);
			searchRequest.setOnlyOffers(AppConfig.defaultOnlyOffers);
			searchRequest.setRadiusInKm(50.0);
			searchRequest.setLocality("");
		}
		return searchRequest;
	}
	
	@Override
	public boolean isLoading() {
		return loading;
	}

	public boolean isError() {
		return error;
	}
	
	@Override
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void setEndReached(boolean endReached) {
		// Acts only on a change of value: it refreshes the adapter when one is attached and makes
		// networkRetry visible. error then mirrors endReached.
		if(error != endReached) {
			error = endReached;
			if(snippetListView != null && snippetListView.getAdapter() != null)
				((BaseAdapter)snippetListView.getAdapter()).notifyDataSetChanged();
			
			networkRetry.setVisibility(View.VISIBLE);
		}
		error = endReached;
	}

	@Override
	public List<StoreOfferView> getOffers() {
		return response == null ? null : response.getViewList();
	}

	@Override
	public void loadNextPage() {
		// After page 2 arrives pageNumber is 3, so the ref becomes "nearby_2_0_0_0".
		this.getRequest().setRef(ref + "_" + (this.getRequest().getPageNumber() - 1 ) + "_0_0_0" );
		this.app.getRequestWrapper().getNearByOffers(this.getRequest(), "nearbyReq", new CancelableCallback(this, "nearbyReq"));
	}
	
	@Override
	public int getViewTypeCount() {
		
		return 4;
	}

	@Override
	public int getItemViewType(int pos) {
		// Row 0 is the bar. With 6 offers, rows 1 to 6 are offer rows (type 3) and row 7 is the
		// footer. The footer is the retry view (2) only when error is set and no fetch is running,
		// and the loading footer (1) otherwise; the same rule covers every row after 0 while there
		// are no offers.
		if(pos == 0) {
			return 0;
		} else if(this.getOffers() == null || this.getOffers().size() == 0) {
			return isLoading() ? 1 : ( isError() ? 2 : 1) ;
		} else if(pos <= this.getOffers().size()) {
			
				return 3;
			
		}else
			return isLoading() ? 1 : ( isError() ? 2 : 1);
	}
	
	@Override
	public boolean isItemEnabled(int viewType) {
		// Only offer rows respond to selection.
		return viewType == 3;
	}

	@Override
	public int getItemOffset(int position) {
		
		// Shifts past the location bar: list position 1 maps to offer index 0.
		return position - 1;
	}

	@Override
	public void onResult(boolean onlyOffers) {
		if(response != null && response.getViewList() != null)
			response.getViewList().clear();
		((BaseAdapter)snippetListView.getAdapter()).notifyDataSetChanged();
		loading = true;
		
		controller.resetRequests();
		locErrorRoot.setVisibility(View.GONE);
		// The filter icon is restyled only when the panel's applied-filter state differs from
		// filtered.
		if(filtered) {
			if(!((HomeScreen)getActivity()).getFilterPanel().hasAppliedFilters()) {
				this.filterIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_icon_bkg));
				this.filterIcon.setTextColor(getResources().getColor(R.color.icon_black1));
				filtered = false;
				
			}
			
		} else {
			if(((HomeScreen)getActivity()).getFilterPanel().hasAppliedFilters()) {
				filterIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
				this.filterIcon.setTextColor(getResources().getColor(R.color.white));
				filtered = true;
			}
		}
		this.getRequest().setFilters(((HomeScreen)getActivity()).getFilterPanel().getAppliedFilters());
		this.getRequest().setPageNumber(1);
		this.getRequest().setOfferPageNumber(1);
		this.getRequest().setOnlyOffers(onlyOffers);
		this.getRequest().setRef(ref);
		this.app.getRequestWrapper().cancelRequest("nearbyReq");
		this.app.getRequestWrapper().getNearByOffers(this.getRequest(), "nearbyReq", new CancelableCallback(this, "nearbyReq"));
		
	}
	
	
	int tutorialStep = 0;
	/**
	 * Returns true until TutorialTouchListener stores "offertutorial" as true.
	 */
	private boolean shouldShowTutorial() {
		return !(getActivity().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE)).getBoolean("offertutorial", false);
	}

	@Override
	public SearchRequest getSearchRequest() {
		return this.getRequest();
	}
	
	@Override
	public boolean onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		return false;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	
}
