/*
 * Lists stores for a search that another screen passes in as JSON, six stores per page with up to
 * three offers each. onCreate parses the SearchRequest and onStart sends it under the
 * "otherstores" tag. onSuccess appends each page to the kept SearchResponse, marks offers found in
 * the saved-offers cache as favorited, and advances the page number. StoreOfferListController
 * reads rows through getItemViewType and getView and calls loadNextPage for more. The loading and
 * loadedOnce flags control refetching across starts, and onStop cancels the tag.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.google.gson.GsonBuilder;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.OfferSnippet;
import com.tortador.data.SearchResponse;
import com.tortador.data.StoreOfferView;
import com.tortador.viewutils.IconTextView;

import java.util.List;

import unnamed.OfferListController;
import unnamed.OtherStoreBackListener;
import unnamed.StoreOfferListController;

public class OtherStoreActivity extends Activity implements
		ServerResponseListener, OfferListController {

	private Instorzapp app;
	private LayoutInflater inflater;
	private ActionBar actionBar;
	private ListView listView;
	private RelativeLayout loadingView;
	private View retryView;

	/**
	 * True while a search page is in flight. It stops onStart from sending a second request, and
	 * with errorState it picks the footer row.
	 */
	private boolean loading = false;
	private boolean errorState = false;
	private boolean loadedOnce = false;

	private String startRef = "";

	private StoreOfferListController listController;
	/**
	 * This instance is replaced by the one parsed in onCreate.
	 */
	private SearchRequest request = new SearchRequest();
	private SearchResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.other_store_activity);
		app = (Instorzapp) getApplication();
		inflater = getLayoutInflater();

		setupActionBar();
		listView = (ListView) findViewById(R.id.otherstores_listview);
		loadingView = (RelativeLayout) inflater.inflate(
				R.layout.scroll_loading_progressbar, null);
		retryView = inflater.inflate(R.layout.network_retry, null);
		listController = new StoreOfferListController(this, listView, this, this);

		// The search arrives as a JSON SearchRequest in the "otherstoresearch" extra, and Gson
		// rebuilds it. Paging fields are then reset to page 1, and the ref is set.
		String request_str = getIntent().getStringExtra("otherstoresearch");
		this.startRef = getIntent().getStringExtra("startref");
		if (startRef == null) {
			startRef = "unknwon";
		}
		// A missing start ref gives "unknwon|allstorepage".
		this.startRef = this.startRef + "|allstorepage";
		listController.setLastQuery(startRef);
		request = new GsonBuilder().create().fromJson(request_str,
				SearchRequest.class);
		request.setPageNumber(1);
		request.setPageSize(6);

		request.setOfferPageNumber(1);
		// Each store row asks for three offers from the first offer page.
		request.setOfferPageSize(3);
		// The first page uses the suffixed startRef; loadNextPage switches to the paged form.
		request.setRef(startRef);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, because onStop cancelled the controller's requests.
		listController.init(this, listView, this, this);

		listController.isRefreshing = true;
		listController.locationEnabled = app.isLocationEnabled();

		// Fetches only when nothing is loading and no page has arrived yet, so a list that is
		// already shown is kept.
		if (!loading && !loadedOnce) {
			loading = true;
			app.getRequestWrapper().cancelRequest("otherstores");
			app.getRequestWrapper().getSearchResults(request, "otherstores",
					new CancelableCallback<SearchResponse>(this,
							"otherstores"));
		}

	}

	@Override
	protected void onStop() {
		app.getRequestWrapper().cancelRequest("otherstores");
		// A cancelled request never calls back, so loading is cleared here and an interrupted
		// first load is retried on the next start.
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

	private void setupActionBar() {
		// setup action bar
		actionBar = getActionBar();
		app.configureActionBar(actionBar);

		// inflate custom actionbar
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionBarView = inflater.inflate(R.layout.homescreen_actionbar,
				null);
		actionBarView.findViewById(R.id.recentview_icon).setVisibility(
				View.GONE);
		actionBarView.findViewById(R.id.savedoffer_icon).setVisibility(
				View.GONE);
		actionBarView.findViewById(R.id.activity_action_container)
				.setOnClickListener(new OtherStoreBackListener(this));
		((IconTextView) actionBarView.findViewById(R.id.activity_action_icon))
				.setText(R.string.back_thin);
		actionBar.setCustomView(actionBarView);
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public View getView(int viewType, ViewGroup parent) {
		switch (viewType) {
		case 0: {

			return inflater.inflate(R.layout.offersnippet_verticalrow, parent,
					false);

		}
		case 1:
			return loadingView;
		case 2:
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
		return 3;
	}

	@Override
	public int getItemViewType(int pos) {
		if (getOffers() == null || getOffers().size() == 0) {
			if (!isLoading() && isErrorState()) {
				return 2; // retry
			} else {
				return 1; // loading view
			}
		} else if (pos < getOffers().size()) {
			return 0; // item
		} else {
			if (!isLoading() && isErrorState()) {
				return 2; // retry view
			} else {
				return 1; // loading view
			}
		}
	}

	@Override
	public List<StoreOfferView> getOffers() {
		if (response == null) {
			return null;
		} else {
			return response.getViewList();
		}
	}

	@Override
	public boolean isItemEnabled(int viewType) {
		return viewType == 0;
	}

	@Override
	public int getItemOffset(int pos) {
		// There is no header row, so list positions map straight to store indexes.
		return pos;
	}

	@Override
	public SearchRequest getSearchRequest() {
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.setLatitude(request.getLatitude());
		searchRequest.setLongitude(request.getLongitude());
		searchRequest.setLocality(request.getLocality());
		searchRequest.setText(request.getText());

		searchRequest.setOfferPageSize(request.getOfferPageSize());
		searchRequest.setOfferPageNumber(request.getOfferPageNumber());
		searchRequest.setPageNumber(request.getPageNumber());
		searchRequest.setPageSize(request.getPageSize());

		searchRequest.setOnlyOffers(request.isOnlyOffers());
		searchRequest.setFilters(request.getFilters());

		searchRequest.setRadiusInKm(request.getRadiusInKm());

		searchRequest.setUserId(request.getUserId());
		
		return searchRequest;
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
	public void loadNextPage() {
		loading = true;
		// pageNumber already points at the next page, so pageNumber-1 names the last page loaded.
		// Asking for page 2 after the first page sends the ref startRef+"_1_0_0_0".
		request.setRef(startRef + "_" + (request.getPageNumber() - 1)
				+ "_0_0_0");
		app.getRequestWrapper().getSearchResults(request, "otherstores",
				new CancelableCallback<SearchResponse>(this,
						"otherstores"));
	}

	@Override
	public void onError(InstorzServerError e) {
		app.getRequestWrapper().cancelRequest("otherstores");
		loading = false;
		errorState = true;
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		retryView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(Object o, InstorzServerResponse resp) {
		loading = false;
		app.getRequestWrapper().cancelRequest("otherstores");
		retryView.setVisibility(View.GONE);

		// A null server response ends paging, hides the loading footer and refreshes, without
		// advancing the page number.
		if (resp == null) {
			listController.setLoadingMore(true);
			loadingView.setVisibility(View.GONE);
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			return;
		}

		SearchResponse page = (SearchResponse) o;
		// An empty or null store list ends paging. Otherwise the first page becomes response, and
		// later pages are appended to its view list.
		if (page.getViewList() == null
				|| page.getViewList().size() == 0) {
			listController.setLoadingMore(true);
		} else {
			if (response == null) {
				response = page;
			} else {
				response.getViewList().addAll(page.getViewList());
			}

			// Marks any offer snippet whose id is in the saved-offers cache as favorited, so those
			// rows show as saved. Only the newly received page is scanned.
			for (StoreOfferView view : page.getViewList()) {
				if (view.getOfferSnippets() != null) {
					for (OfferSnippet snippet : view.getOfferSnippets()) {
						if (Instorzapp.savedOffersCache.hasSnippet(snippet.id)) {
							snippet.favorited = true;
						}
					}
				}
			}
		}
		// Advances the page number even when the page was empty.
		request.incPageNumber();

		// A page with fewer stores than the page size of 6 is the last one. For example, 4 stores
		// stops paging and hides the loading footer.
		if (page.getViewList() == null
				|| page.getViewList().size() < request.getPageSize()) {
			listController.setLoadingMore(true);
			loadingView.setVisibility(View.GONE);
		}

		if (!loadedOnce) {
			listView.setVisibility(View.VISIBLE);
			loadedOnce = true;
		}

		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

}
