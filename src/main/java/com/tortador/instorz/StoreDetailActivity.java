/*
 * Shows one store's page and its offers, loading the page only after a location attempt so the
 * request can carry coordinates. The GoogleLocationTracker callbacks onLocation,
 * onLocationUnavailable and onStopped lead to loadStore. loadStore sends the store page request
 * under the tag "storeReq" unless one is already running or the page is already held. onSuccess
 * tells the first StorePage response apart from later offer pages, appending those offers to the
 * held page and recomputing hasMoreOffers. showError drops all page state so a retry starts over,
 * and static accessors and lazily created listeners let code outside the class reach this state.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.StoreOffersRequest;
import com.tortador.backend.StorePageRequest;
import com.tortador.backend.UserFavoriteDataInput;
import com.tortador.data.OfferSnippet;
import com.tortador.data.SearchedOffersResponse;
import com.tortador.data.StorePage;
import com.tortador.viewutils.IconTextView;

import java.util.List;

import unnamed.GoogleLocationTracker;
import unnamed.LocationTrackerListener;
import unnamed.StorePageFavoriteClickListener;
import unnamed.OfferOpenClickListener;
import unnamed.ShoppingAreaOpenClickListener;
import unnamed.StoreDetailAdapter;
import unnamed.StoreDetailBackListener;
import unnamed.StoreDetailRetryListener;
import unnamed.StoreDetailTouchListener;
import unnamed.StoreDirectionsClickListener;
import unnamed.StoreFollowClickListener;
import unnamed.StoreOffersScrollListener;
import unnamed.TrackerType;

public class StoreDetailActivity extends Activity implements ServerResponseListener, LocationTrackerListener {
	private View errorView;
	private TextView errorMsgView;

	private ListView listView;
	private ProgressBar progressBar;

	private String storeId = "";
	private StorePage storePage = null;

	/**
	 * This class sets both flags in onBackPressed and clears them in showError; the static
	 * accessors below expose them.
	 */
	private boolean scrollResetPending = false;
	private boolean scrollToTopPending = false;

	/**
	 * loadingStore blocks a second store page request while one is out. storeLoaded and
	 * hasMoreOffers are set from each response and cleared by showError. updateRecent comes from
	 * the savestore extra and decides whether the loaded store is added to the recent views cache.
	 */
	public boolean loadingStore = false;
	public boolean refreshing = false;
	public boolean storeLoaded = false;
	public boolean hasMoreOffers = false;
	public boolean updateRecent = false;

	private GoogleLocationTracker locationTracker;

	private StorePageRequest storePageRequest;
	private StoreOffersRequest offersRequest;

	/**
	 * Static accessors give private fields to code outside the class that holds an instance.
	 */
	public static ListView getListView(StoreDetailActivity parent) {
		return parent.listView;
	}

	public static TextView getActionBarText(StoreDetailActivity parent) {
		return parent.actionBarText;
	}

	public static ProgressBar getProgressBar(StoreDetailActivity parent) {
		return parent.progressBar;
	}

	private RelativeLayout infoButton;

	public static void setInfoButton(StoreDetailActivity parent, RelativeLayout infoButton) {
		parent.infoButton = infoButton;
	}

	public static RelativeLayout getInfoButton(StoreDetailActivity parent) {
		return parent.infoButton;
	}


	private RelativeLayout callButton;

	public static void setCallButton(StoreDetailActivity parent, RelativeLayout callButton) {
		parent.callButton = callButton;
	}

	public static RelativeLayout getCallButton(StoreDetailActivity parent) {
		return parent.callButton;
	}

	public static View getErrorView(StoreDetailActivity parent) {
		return parent.errorView;
	}

	public static String getStoreId(StoreDetailActivity parent) {
		return parent.storeId;
	}

	public static StorePage getStorePage(StoreDetailActivity parent) {
		return parent.storePage;
	}

	public static void setScrollResetPending(StoreDetailActivity parent, boolean value) {
		parent.scrollResetPending = value;
	}

	public static boolean isScrollResetPending(StoreDetailActivity parent) {
		return parent.scrollResetPending;
	}

	public static void setScrollToTopPending(StoreDetailActivity parent, boolean value) {
		parent.scrollToTopPending = value;
	}

	public static boolean isScrollToTopPending(StoreDetailActivity parent) {
		return parent.scrollToTopPending;
	}

	private String referrer = "unknwon";

	public static String getReferrer(StoreDetailActivity parent) {
		return parent.referrer;
	}

	private String startRef = "";

	public static Instorzapp getApp(StoreDetailActivity parent) {
		return parent.app;
	}

	private Instorzapp app;
	private TextView actionBarText;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail_page);
		app = (Instorzapp) getApplication();
		this.setupActionBar();

		progressBar = (ProgressBar) this.findViewById(R.id.savedoffer_progressbar);
		listView = (ListView) this.findViewById(R.id.store_detail_list);
		errorView = findViewById(R.id.network_error_root);
		bindRetryView(errorView);
		// The adapter and scroll listener are set up front, but the list stays hidden until the
		// store page arrives in onSuccess.
		listView.setAdapter(new StoreDetailAdapter(this));
		listView.setOnScrollListener(new StoreOffersScrollListener(this));
		listView.setVisibility(View.GONE);
		storeId = this.getIntent().getStringExtra("storeid");
		// startRef keeps the caller's value for the store page request, while referrer gains the
		// suffix "|storepage" for the offers and favorite requests. For example, startref "home"
		// gives startRef "home" and referrer "home|storepage".
		this.referrer = this.getIntent().getStringExtra("startref");
		if (this.referrer == null) {
			this.referrer = "unknwon";
		}
		startRef = this.referrer;
		this.referrer += "|storepage";
		this.updateRecent = this.getIntent().getBooleanExtra("savestore", false);
		listView.setOnTouchListener(new StoreDetailTouchListener(this));

		locationTracker = new GoogleLocationTracker(this);

		// Sends a screen view named after the store id. Any exception from the tracker is
		// swallowed, so analytics cannot stop the screen from opening.
		try {
			Tracker screenTracker = app.getTracker(TrackerType.APP_TRACKER);
			screenTracker.setScreenName("STORE-" + storeId);
			screenTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStart() {
		// The activity registers as a listener before connecting, so the location callbacks that
		// follow the connection reach it.
		if (locationTracker != null) {
			locationTracker.listeners.add(this);
			locationTracker.connect();
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		app.getRequestWrapper().cancelRequest("storeReq");
		// The cancelled store page never calls back, so loadStore may send it again on the next
		// start. An offers page in flight (store page held) is not cancelled and still calls back.
		if (storePage == null) {
			loadingStore = false;
		}
		// Teardown runs in reverse of onStart: pending timeout and updates are stopped before the
		// activity leaves the listener list and the client disconnects.
		if (locationTracker != null) {
			locationTracker.cancelTimeout();
			locationTracker.removeUpdates();
			locationTracker.listeners.remove(this);
			locationTracker.disconnect();
		}
		super.onStop();
	}


	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	private Button retryButton;

	/**
	 * The error panel starts hidden. Its retry button is wired to StoreDetailRetryListener, and
	 * its message view is filled by showError.
	 */
	private void bindRetryView(View retryView) {
		retryButton = (Button) retryView.findViewById(R.id.retry_button);
		errorMsgView = (TextView) retryView.findViewById(R.id.internet_error_msg);
		retryView.setVisibility(View.GONE);
		retryButton.setOnClickListener(new StoreDetailRetryListener(this));

	}

	private void setupActionBar() {
		actionBar = getActionBar();
		app.configureActionBar(actionBar);
		View actionBarView = LayoutInflater.from(this).inflate(R.layout.homescreen_actionbar, null);
		actionBarText = ((TextView) actionBarView.findViewById(R.id.action_bar_text));
		actionBarText.setAlpha(0);

		actionBarView.findViewById(R.id.recentview_icon).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.savedoffer_icon).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.activity_action_container)
				.setOnClickListener(new StoreDetailBackListener(this));
		((IconTextView) actionBarView.findViewById(R.id.activity_action_icon)).setText(R.string.back_thin);
		actionBar.setCustomView(actionBarView);
	}

	private StorePageFavoriteClickListener offerSaveListener = null;

	/**
	 * Created on first use and reused on every later call; the directions, offer-open,
	 * shopping-area and follow listener getters below follow the same lazy pattern.
	 */
	public StorePageFavoriteClickListener getOfferSaveListener() {
		if (offerSaveListener == null) {
			offerSaveListener = new StorePageFavoriteClickListener(this);
		}
		return offerSaveListener;
	}

	/**
	 * Calls the platform back behaviour directly, skipping the scroll-to-top step in onBackPressed
	 * and without its extra finish call.
	 */
	public void goBack() {
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Away from the top (first visible position at least 1, or the first row moved more than
		// 200 px), back only scrolls up and fades the title. It also raises both pending scroll
		// flags.
		if (listView != null && listView.getChildCount() > 0) {
			if ((listView.getFirstVisiblePosition() >= 1) ||
					(Math.abs(listView.getChildAt(0).getTop()) > 200)) {
				scrollResetPending = true;
				scrollToTopPending = true;
				listView.smoothScrollToPosition(0);
				actionBarText.animate().alpha(0).setDuration(100);
				return;
			}
		}
		super.onBackPressed();
		finish();
		return;
	}

	@Override
	public void onError(InstorzServerError serverError) {
		// Cancels both tags so a late response from either request is dropped, then shows the
		// error.
		loadingStore = false;
		app.getRequestWrapper().cancelRequest("storeReq");
		app.getRequestWrapper().cancelRequest("moreOfferReq");
		showError(serverError);
	}

	private void showError(InstorzServerError serverError) {
		// Resets everything to the not-loaded state, and with storePage back to null the next
		// loadStore sends the store page request again. An error while fetching more offers
		// therefore also discards the page already shown.
		loadingStore = false;
		storePage = null;
		scrollResetPending = false;
		scrollToTopPending = false;
		storeLoaded = false;
		hasMoreOffers = false;
		// The message comes from the server error, and the adapter is notified so the list redraws
		// from the cleared state.
		errorMsgView.setText(serverError.getErrorMessage());
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);

	}

	public StorePageRequest getStorePageRequest() {
		// Built once and reused, with coordinates filled in by loadStore. The request asks for 5
		// offers up front and carries startRef without the page suffix.
		if (storePageRequest == null) {
			storePageRequest = new StorePageRequest();
			storePageRequest.setStoreId(storeId);
			storePageRequest.setUserId(Instorzapp.getUserId());
			storePageRequest.setInitialNumOffers(5);
			storePageRequest.setRef(startRef);
		}
		return storePageRequest;
	}

	/**
	 * The page size of 5 matches the 5 offers that come with the store page. The page number
	 * starts at 1 and is set to 2 whenever the store page arrives (again after a retry), so the
	 * first follow-up fetch asks for page 2.
	 */
	public StoreOffersRequest getStoreOffersRequest() {
		if (offersRequest == null) {
			offersRequest = new StoreOffersRequest();
			offersRequest.setStoreId(storeId);
			offersRequest.userId = Instorzapp.getUserId();
			offersRequest.setPageSize(5);
			offersRequest.setPageNumber(1);
			offersRequest.ref = referrer;
		}
		return offersRequest;
	}

	@Override
	public void onSuccess(Object content, InstorzServerResponse resp) {
		// A null content cancels both tags; after that, only loadingStore is reset and the error
		// view hidden.
		if (content == null) {
			app.getRequestWrapper().cancelRequest("storeReq");
			app.getRequestWrapper().cancelRequest("moreOfferReq");
		}
		errorView.setVisibility(View.GONE);
		// The response type decides the branch. A StorePage is the first load; anything else
		// non-null is cast to SearchedOffersResponse as a page of extra offers.
		if ((content != null) && (content instanceof StorePage)) {
			app.getRequestWrapper().cancelRequest("storeReq");
			storePage = (StorePage) content;
			if (updateRecent) {
				Instorzapp.recentViewsCache.addStore(storePage.getStoreOfferView());
			}
			// Each offer is marked favorited when the saved offers cache holds its id, and is
			// stamped with the page's store id.
			if (storePage.getOfferSnippets() != null) {
				for (OfferSnippet snippet : storePage.getOfferSnippets()) {
					if (Instorzapp.savedOffersCache.hasSnippet(snippet.id)) {
						snippet.favorited = true;
					}
					snippet.storeId = storePage.getStoreId();
				}
			}

			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			storeLoaded = true;
			// hasMoreOffers compares the store's total with the offers held: a total of 12 with 5
			// received gives true, and a total of 5 gives false. A null snippet list counts as 0.
			int numOffersCurrently = storePage.getOfferSnippets() == null ? 0 : storePage.getOfferSnippets().size();
			if (storePage.getNumOffers() > numOffersCurrently) {
				hasMoreOffers = true;
			} else {
				hasMoreOffers = false;
			}
			// This call also creates the offers request, so offersRequest is non-null by the time
			// an offers page arrives and reaches incPageNumber.
			this.getStoreOffersRequest().setPageNumber(2);
		} else if (content != null) {
			app.getRequestWrapper().cancelRequest("moreOfferReq");
			// This branch reads storePage and its offer list, so it relies on the store page
			// having arrived first. For example, with a total of 12 and 5 held, a page of 5 brings
			// the count to 10 and hasMoreOffers stays true; the next page reaches 12 and sets it
			// false.
			List<OfferSnippet> offers = ((SearchedOffersResponse) content).getOffers();
			for (OfferSnippet snippet : offers) {
				if (Instorzapp.savedOffersCache.hasSnippet(snippet.id)) {
					snippet.favorited = true;
				}
				snippet.storeId = storePage.getStoreId();
			}
			storePage.getOfferSnippets().addAll(offers);

			if (storePage.getNumOffers() > storePage.getOfferSnippets().size()) {
				hasMoreOffers = true;
			} else {
				hasMoreOffers = false;
			}
			progressBar.setVisibility(View.GONE);
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			// Moves from page 2 to 3 after the first extra page, and on by one after each later
			// page.
			offersRequest.incPageNumber();
		}
		// Cleared on every path, including a null content.
		loadingStore = false;
	}

	public void loadStore(Location locationFetched) {
		if (locationFetched == null) {
			// Without a given fix, falls back to the app-wide last location only if its age is
			// positive and under two minutes. A fix 90 s old is used; one 3 minutes old, or with a
			// zero or negative age, is not.
			long lastLocationFetchedAge = System.currentTimeMillis() - Instorzapp.lastLocationTime;
			if (Instorzapp.lastKnownLocation != null && (lastLocationFetchedAge > 0) && (lastLocationFetchedAge < 120000L)) {
				locationFetched = Instorzapp.lastKnownLocation;
			}
		}
		this.getStorePageRequest();
		// With no location at all, the coordinates already on the cached request stay as they are.
		if (locationFetched != null) {
			storePageRequest.setLatitude(locationFetched.getLatitude());
			storePageRequest.setLongitude(locationFetched.getLongitude());
		}
		// Only one store page request runs at a time, and none once the page is held. Later
		// location callbacks then only update the request's coordinates.
		if (!loadingStore && storePage == null) {
			app.getRequestWrapper().cancelRequest("storeReq");
			app.getRequestWrapper().getStoreDetail(getStorePageRequest(), "storeReq", new CancelableCallback<StorePage>(this, "storeReq"));
			loadingStore = true;
		}
	}

	@Override
	public void onLocation(Location location) {
		getStorePageRequest();
		loadStore(location);

	}

	@Override
	public void onConnected() {
		locationTracker.getLastLocation();

	}

	@Override
	public void onLocationUnavailable() {
		this.loadStore(null);
	}

	@Override
	public void onLocationError() {
		// On a location or connection failure, the app is asked to request a location update
		// through the same tracker instead of loading the store at once.
		app.requestLocationUpdate(locationTracker);
	}

	@Override
	public void onConnectionUnavailable() {
		app.requestLocationUpdate(locationTracker);
	}

	private StoreDirectionsClickListener directionsListener = null;

	public StoreDirectionsClickListener getDirectionsListener() {
		if (directionsListener == null) {
			directionsListener = new StoreDirectionsClickListener(this);
		}
		return directionsListener;
	}

	private OfferOpenClickListener offerOpenListener = null;

	public OfferOpenClickListener getOfferOpenListener() {
		if (offerOpenListener == null) {
			offerOpenListener = new OfferOpenClickListener(this);
		}
		return offerOpenListener;
	}

	private ShoppingAreaOpenClickListener shoppingAreaOpenListener = null;

	public static ShoppingAreaOpenClickListener getShoppingAreaOpenListener(StoreDetailActivity parent) {
		return parent.getOrCreateShoppingAreaOpenListener();
	}
	private ShoppingAreaOpenClickListener getOrCreateShoppingAreaOpenListener() {
		if(shoppingAreaOpenListener == null){
			shoppingAreaOpenListener = new ShoppingAreaOpenClickListener(this);
		}
		return shoppingAreaOpenListener;
	}

	private UserFavoriteDataInput favoriteRequest = null;

	public static UserFavoriteDataInput getFavoriteRequest(StoreDetailActivity parent) {
		return parent.buildFavoriteRequest();
	}

	/**
	 * Built once for this store with entity type Store and the suffixed referrer; later calls
	 * return the same object.
	 */
	private UserFavoriteDataInput buildFavoriteRequest(){
		if (favoriteRequest == null) {
			favoriteRequest = new UserFavoriteDataInput();
			favoriteRequest.setUserId(Instorzapp.getUserId());
			favoriteRequest.setEntityType("Store");
			favoriteRequest.setEntityId(storeId);
			favoriteRequest.ref = referrer;
		}
		return favoriteRequest;
	}

	private StoreFollowClickListener followListener;

	public static StoreFollowClickListener getFollowListener(StoreDetailActivity parent) {
		return parent.getOrCreateFollowListener();
	}
	private StoreFollowClickListener getOrCreateFollowListener() {
		if(followListener == null){
			followListener = new StoreFollowClickListener(this);
		}
		return followListener;
	}

	private UserFavoriteDataInput favoriteInput = null;

	/**
	 * Returns a lazily created input; nothing in this class fills its fields.
	 */
	public UserFavoriteDataInput getFavoriteInput() {
		if (favoriteInput == null) {
			favoriteInput = new UserFavoriteDataInput();
		}
		return favoriteInput;
	}

	@Override
	public void onStopped() {
		// When the tracker stops, the store is loaded with whatever location loadStore can find.
		loadStore(null);

	}

	public String buildMapUrl() {
		// Builds a Google Static Maps image URL centred on the store at zoom 14, 340x150 at scale
		// 2, with a mid-sized red marker at the same point. %7C is the URL-encoded "|" separator.
		// storePage must be loaded, because its coordinates are read directly.
		return "http://maps.googleapis.com/maps/api/staticmap?" +
				"center=" + storePage.getLatitude() + "," + storePage.getLongitude() +
				"&zoom=14&size=340x150&maptype=roadmap&scale=2" +
				"&markers=size:mid%7Ccolor:red%7C" + storePage.getLatitude() + "," + storePage.getLongitude();
	}
}
