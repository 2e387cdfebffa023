/*
 * Shows one offer's stores in a list with the offer header on top. onStart sends the first
 * OfferStoresReq under the "offerstores" tag. onSuccess either stores that first page or appends
 * later pages, then advances the request's page number. StoreOfferListController calls back into
 * getItemViewType, getView and loadNextPage to draw rows and ask for more. The loading and
 * loadedOnce flags, shared by the lifecycle methods and the callbacks, decide whether onStart
 * fetches. onStop cancels the tag, so an interrupted first load is retried on the next start.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.OfferStoresReq;
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.OfferStoreView;
import com.tortador.data.StoreOfferView;
import com.tortador.viewutils.IconTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.AppConfig;
import unnamed.OfferListController;
import unnamed.OfferStoresRefreshClickListener;
import unnamed.OfferStoresBackClickListener;
import unnamed.StoreOfferListController;

/**
 * Shows the stores carrying one offer: a header row with the offer title and image, then store
 * rows loaded six per page under the request tag "offerstores". The activity is also the
 * OfferListController that StoreOfferListController asks for counts, view types and data.
 */
public class OfferStoresActivity extends Activity implements ServerResponseListener, OfferListController {

	private ListView listView;
	private StoreOfferListController listController;
	private RelativeLayout loadingView;
	private View retryView;
	/**
	 * True while a request is in flight. onStart and getItemViewType read it, and the callbacks,
	 * onStop and setLoading change it.
	 */
	private boolean loading = false;
	/**
	 * Set after the first page arrives. onSuccess then treats every later response as a page to
	 * append, and onStart stops refetching.
	 */
	private boolean loadedOnce = false;
	/**
	 * Together with loading, this picks the retry row over the loading row as the list footer.
	 */
	private boolean errorState = false;
	private Button retryButton;
	private TextView errorText;
	private ActionBar actionBar;
	private TextView actionBarText;
	private OfferStoreView offerStoreView;
	private String offerId;
	private String offerTitle = "";
	private String offerDesc = "";
	private String offerImagePath = "";
	private OfferStoresReq request;
	private Instorzapp app;
	private LayoutInflater inflater;
	private View headerView = null;
	private boolean offerRequired = false;
	/**
	 * Holds the caller's ref from the intent. onCreate copies it into ref and then adds
	 * "|offerstorepage"; loadNextPage builds paged refs from that form.
	 */
	private String startRef = "unknwon";
	private String ref = "";

	/**
	 * These static accessors give code outside the class read or write access to private fields
	 * and to the lazily built request.
	 */
	public static Instorzapp getApp(OfferStoresActivity activity) {
		return activity.app;
	}

	public static void setLoading(OfferStoresActivity activity, boolean loading) {
		activity.loading = loading;
	}

	public static boolean isLoading(OfferStoresActivity activity) {
		return activity.loading;
	}

	public static boolean isLoadedOnce(OfferStoresActivity activity) {
		return activity.loadedOnce;
	}

	public static ListView getListView(OfferStoresActivity activity) {
		return activity.listView;
	}

	public static String getStartRef(OfferStoresActivity activity) {
		return activity.startRef;
	}

	public static OfferStoresReq getRequestFor(OfferStoresActivity activity) {
		return activity.getRequest();
	}

	/**
	 * Built on the first call and reused after that, so the location, user and offer id are read
	 * only once. Instorzapp.lastKnownLocation must be non-null by then. Later calls only change
	 * the page number, the ref and the offer-required flag.
	 */
	private OfferStoresReq getRequest() {
		if (request == null) {
			request = new OfferStoresReq();
			request.setOfferId(offerId);
			request.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
			request.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
			request.setUserId(Instorzapp.getUserId());
			request.setOfferRequired(offerRequired);
			request.setPageNumber(1);
			request.setPageSize(6);
		}
		return request;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offerstores);
		app = (Instorzapp) this.getApplication();
		setupActionBar();
		inflater = getLayoutInflater();
		loadingView = (RelativeLayout) inflater.inflate(
				R.layout.scroll_loading_progressbar, null);
		retryView = inflater.inflate(R.layout.network_retry, null);
		setupRetryView(retryView);
		listView = (ListView) findViewById(R.id.offer_stores_list);
		// The activity passes itself in the controller's activity, listener and data-source slots.
		listController = new StoreOfferListController(this, listView, this, this);
		listController.showHeader = false;
		listController.isRefreshing = false;

		offerId = getIntent().getStringExtra("offerid");
		offerTitle = getIntent().getStringExtra("offertitle");
		offerDesc = getIntent().getStringExtra("offerdesc");
		offerImagePath = getIntent().getStringExtra("offerimagepath");
		// A missing startref extra becomes "unknwon". ref then keeps "unknwon" and startRef
		// becomes "unknwon|offerstorepage".
		this.startRef = getIntent().getStringExtra("startref");
		if (startRef == null) {
			startRef = "unknwon";
		}
		this.ref = startRef;
		this.startRef = this.startRef+"|offerstorepage";
		listController.setLastQuery(startRef);
		// When this extra is true, the first request asks the server for the offer details as
		// well, because the intent's title, description and image are not used.
		offerRequired = getIntent().getBooleanExtra("offerstorenotf", false);
		
		if (offerRequired) {
			// means this activity was opened from notification thats why,
			// one can't possibly know sufficeint info, hence clearing all of
			// these
			offerTitle = "";
			offerDesc = "";
			offerImagePath = "";
		}
	}

	@Override
	protected void onStart() {
		// Runs on every start, because onStop cancelled the controller's requests and the list
		// state must be set again.
		listController.init(this, listView, this, this);
		listController.showHeader = false;
		listController.isRefreshing = false;
		listController.locationEnabled = app.isLocationEnabled();
		// This guard keeps a visible list from being refetched, and it skips the fetch while one
		// is already in flight.
		if (!loading && !loadedOnce) {
			// Clears any earlier request with the same tag, so only one page callback can be
			// pending.
			app.getRequestWrapper().cancelRequest("offerstores");
			loading = true;
			// The first page carries the unsuffixed ref; loadNextPage sets the paged form.
			getRequest().setRef(ref);
			app.getRequestWrapper().getOfferStores(getRequest(), "offerstores",
				new CancelableCallback<OfferStoreView>(this,
						"offerstores"));
		}

		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Cancelling here stops server callbacks from touching the views after the activity is no
		// longer visible. The cancelled request never calls back, so loading is reset here and the
		// next onStart fetches again if the first page had not arrived.
		app.getRequestWrapper().cancelRequest("offerstores");
		// This reset is what lets the next onStart pass its guard.
		loading = false;
		listController.cancelAllRequests();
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

	private void setupRetryView(View retry) {
		retryButton = (Button) retry.findViewById(R.id.retry_button);
		errorText = (TextView) retry.findViewById(R.id.internet_error_msg);
		retry.setVisibility(View.GONE);
		// The retry button's handler is attached once here, and the same retryView instance is
		// reused as the list footer.
		retryButton.setOnClickListener(new OfferStoresRefreshClickListener(this));

	}
	
	private void setupActionBar() {
		// setup action bar
		actionBar = getActionBar();
		app.configureActionBar(actionBar);
		
		// inflate custom actionbar
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionBarView = inflater.inflate(R.layout.homescreen_actionbar, null);
		actionBarView.findViewById(R.id.recentview_icon).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.savedoffer_icon).setVisibility(View.GONE);
		actionBarText = (TextView) actionBarView.findViewById(R.id.action_bar_text);
		// The title starts fully transparent, and onScroll fades it in as the header scrolls away.
		actionBarText.setAlpha(0.0f);
		
		actionBarView.findViewById(R.id.activity_action_container).setOnClickListener
				(new OfferStoresBackClickListener(this));
		((IconTextView)actionBarView.findViewById(R.id.activity_action_icon)).setText
					(R.string.back_thin);
		actionBar.setCustomView(actionBarView);
	}

	@Override
	public int getCount() {
		return 2;
	}

	/**
	 * Type 0 is the header. It is inflated once, cached in headerView, and fills the action bar
	 * title. Type 1 is a fresh store row on each call. Types 2 and 3 return the single shared
	 * loading and retry views.
	 */
	@Override
	public View getView(int viewType, ViewGroup parent) {
		switch (viewType) {
		case 0: {
			if (headerView == null) {
				headerView = inflater.inflate(R.layout.offer_main_header,
						parent, false);
				((TextView) headerView.findViewById(R.id.offer_title))
						.setText(offerTitle);
				((TextView) headerView.findViewById(R.id.offer_subtitle))
						.setText(offerDesc);
				ImageView offerSnippetImage = (ImageView) headerView.findViewById(R.id.offer_bkg_image);
				// Picasso shows default_instorz if loading the CDN image fails.
				if(offerSnippetImage != null && offerImagePath != null) {
					Picasso.with(this).load(AppConfig.cdnUrl+offerImagePath).error(R.drawable.default_instorz).into(offerSnippetImage);
				}
				actionBarText.setText(offerTitle);
			}
			return headerView;
		}
		case 1:
			return inflater.inflate(R.layout.offersnippet_verticalrow,
					parent, false);
		case 2:
			return loadingView;
		case 3:
			return retryView;
		default:
			return null;
		}
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	public boolean isErrorState() {
		return errorState;
	}

	@Override
	public void setLoading(boolean f) {
		this.loading = f;
	}

	@Override
	public void setEndReached(boolean error) {
		if (this.errorState != error) {
			this.errorState = error;
			if (listView != null && listView.getAdapter() != null) {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
			retryView.setVisibility(View.VISIBLE);
		}
		this.errorState = error;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int pos) {
		if (pos == 0) {
			return 0;
		} else if (getOffers() == null || getOffers().size() == 0) {
			if (!isLoading() && isErrorState()) {
				return 3; // retry
			} else {
				return 2; // loading view
			}
		} else if (pos <= getOffers().size()) {
			return 1; // item
		} else {
			if (!isLoading() && isErrorState()) {
				return 3; // retry view
			} else {
				return 2; // loading view
			}
		}
	}

	@Override
	public List<StoreOfferView> getOffers() {
		if (offerStoreView == null) {
			return null;
		} else {
			return offerStoreView.getStores();
		}
	}

	@Override
	public boolean isItemEnabled(int viewType) {
		// Only store rows (type 1) can be selected; the header and footer rows cannot.
		return viewType == 1;
	}

	@Override
	public int getItemOffset(int pos) {
		// Subtracts one to skip the header row: list row 1 maps to store index 0.
		return pos - 1;
	}

	@Override
	public void onError(InstorzServerError e) {
		app.getRequestWrapper().cancelRequest("offerstores");
		loading = false;
		errorState = true;
		if (listView != null && listView.getAdapter() != null) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		showRetry();
	}

	private void showRetry() {
		retryView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(Object o, InstorzServerResponse resp) {
		app.getRequestWrapper().cancelRequest("offerstores");
		loading = false;
		errorState = false;
		retryView.setVisibility(View.GONE);		
		if (o == null) {
			return;
		}
		// Later pages are appended to the first page's store list. A null list or a page with
		// fewer stores than the page size of 6 ends paging: with 4 stores, setLoadingMore(true) is
		// called and the loading footer is hidden.
		if (loadedOnce && offerStoreView != null) {
			OfferStoreView nextPage = (OfferStoreView) o;
			if (nextPage.getStores() != null) {
				offerStoreView.getStores().addAll(nextPage.getStores());
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
			if (nextPage.getStores() == null) {
				listController.setLoadingMore(true);
				loadingView.setVisibility(View.GONE);
			} else if (nextPage.getStores().size() < getRequest()
					.getPageSize()) {
				listController.setLoadingMore(true);
				loadingView.setVisibility(View.GONE);
			}
		} else {
			offerStoreView = (OfferStoreView) o;
			// Only for a request that asked for the offer: the header and action-bar title are
			// filled from the returned offer snippet. A null description becomes an empty string.
			if (offerRequired && offerStoreView.getOfferSnippet() != null) {
				offerTitle = offerStoreView.getOfferSnippet().getOfferTitle();
				offerDesc = offerStoreView.getOfferSnippet().getOfferDesc();
				if(offerDesc == null) {
					offerDesc = "";
				}
				((TextView) headerView.findViewById(R.id.offer_title))
				.setText(offerTitle);
				((TextView) headerView.findViewById(R.id.offer_subtitle))
						.setText(offerDesc);
				actionBarText.setText(offerTitle);
				ImageView offerSnippetImage = (ImageView) headerView.findViewById(R.id.offer_bkg_image);
				if(offerSnippetImage != null && offerImagePath != null) {
					Picasso.with(this).load(AppConfig.cdnUrl+offerImagePath).error(R.drawable.default_instorz).into(offerSnippetImage);
				}
			}
			listView.setVisibility(View.VISIBLE);
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			loadedOnce = true;
			if (offerStoreView.getStores() == null
					|| offerStoreView.getStores().size() < getRequest().getPageSize()) {
				listController.setLoadingMore(true);
				loadingView.setVisibility(View.GONE);
			}
			// Later pages do not ask for the offer again.
			offerRequired = false; 
			getRequest().setOfferRequired(false);
		}
		// Runs after both first and later pages, so loadNextPage sees the number of the page it is
		// about to fetch.
		getRequest().incPageNumber();
	}

	@Override
	public SearchRequest getSearchRequest() {
		return null;
	}
	
	@Override
	public void loadNextPage() {
		app.getRequestWrapper().cancelRequest("offerstores");
		// The page number is already one past the last page loaded, so pageNumber-1 names the page
		// just shown. Fetching page 2 from the default start sends
		// "unknwon|offerstorepage_1_0_0_0".
		getRequest().setRef(startRef+"_"+(getRequest().getPageNumber()-1)+"_0_0_0");
		app.getRequestWrapper().getOfferStores(getRequest(), "offerstores",
				new CancelableCallback<OfferStoreView>(this,
						"offerstores"));
	}

	/**
	 * Fades the action-bar title in from how far the header row has scrolled up. For example, a
	 * 200-pixel header with top -50 gives alpha |−50/200| = 0.25, and a header at top 0 gives
	 * alpha 0. Nothing changes once the header is no longer the first visible row.
	 */
	@Override
	public boolean onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem == 0 && listView.getChildCount() > 0) {
			float alpha = Math.abs((float) listView.getChildAt(0).getTop()
					/ listView.getChildAt(0).getHeight());
			actionBarText.setAlpha(alpha);
		}

		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
