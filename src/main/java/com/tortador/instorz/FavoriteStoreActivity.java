/*
 * Shows the user's followed stores as a paged list. This activity serves both as the server
 * listener and as the OfferListController that StoreOfferListController queries for counts, view
 * types, rows and further pages. On the first start with a network connection it clears the list
 * and requests page 1 of six stores under the tag "favstorereq". onSuccess appends each page to
 * the shared offers list and advances the request's page number, and loadNextPage fetches the next
 * page with the same request. Without a network it starts FavoriteStoresLoadTask when the favorite
 * stores cache has entries, or shows a message otherwise. The loading and loadedOnce flags keep
 * later starts from issuing another fetch.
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
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.FavoritedEntitiesReq;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.StoreOfferView;
import com.tortador.viewutils.IconTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FavoriteStoreBackListener;
import unnamed.FavoriteStoresLoadTask;
import unnamed.OfferListController;
import unnamed.StoreOfferListController;

public class FavoriteStoreActivity extends Activity implements ServerResponseListener, OfferListController{

	private TextView titleText;
	private Instorzapp app;
	private ListView listView;
	private ActionBar actionBar;
	/**
	 * Shared with the list controller through getOffers(). Server pages are appended here.
	 */
	private List<StoreOfferView> offers = new ArrayList<StoreOfferView>(5);
	private RelativeLayout loadingView;
	private TextView emptyText;
	private boolean reachedEnd;
	private StoreOfferListController listController=null;
	/**
	 * True while a fetch or the cache load task runs; onStart skips loading while it is set, and
	 * outside classes can change it through the static setLoading.
	 */
	private boolean loading=false;
	/**
	 * Set by the first onSuccess, including one with a null response, after which onStart no
	 * longer fetches; onError leaves it false so the next start retries.
	 */
	private boolean loadedOnce=false;
	/**
	 * Created once by buildFavoritesRequest and then reused, so its page number carries over
	 * between loadNextPage calls.
	 */
	private FavoritedEntitiesReq favoritesRequest=null;

	public static ListView getListView(FavoriteStoreActivity thisObj) {
		return thisObj.listView;
	}

	public static List getOffers(FavoriteStoreActivity thisObj) {
		return thisObj.offers;
	}

	public static void setLoading(FavoriteStoreActivity thisObj, boolean loading) {
		thisObj.loading=loading;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(Instorzapp)getApplication();
		setContentView(R.layout.saved_offer_activity);
		listView=(ListView)findViewById(R.id.saved_offer_listview);
		emptyText = (TextView) findViewById(R.id.no_saved_store);
		// One shared instance, used as the view for every type 0 row; it starts hidden.
		loadingView=(RelativeLayout)getLayoutInflater().inflate(R.layout.scroll_loading_progressbar, null);
		loadingView.setVisibility(View.GONE);
		listController=new StoreOfferListController(this,listView,this, this);
		listController.showHeader = false;
		listController.isRefreshing = false;
		listController.setLastQuery("favstore");
		setupActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list controller is reinitialised on every start. Only the first start, before any successful
		// load, issues a fetch.
		listController.init(this, listView, this, this);
		listController.isRefreshing = false;
		listController.showHeader = false;
		listController.locationEnabled = app.isLocationEnabled();
		listController.setCanLoadMore(false);
		if(loading==false&&loadedOnce==false){
			loading=true;
			if(app.isNetworkConnected()!=false&&loadedOnce==false){
				listController.setCanLoadMore(true);
				emptyText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Any earlier request under the tag is cancelled. The list is then cleared and the
				// adapter notified before the request goes out, so no stale rows show while it
				// waits.
				app.getRequestWrapper().cancelRequest("favstorereq");
				buildFavoritesRequest();
				offers.clear();
				((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				app.getRequestWrapper().getSavedOffers(favoritesRequest, "favstorereq", new CancelableCallback(this,"favstorereq"));
			}else{
				if(loadedOnce==false){
					listController.setCanLoadMore(false);
					loading=true;
					// Offline: fall back to the locally cached entries, if any
					if(Instorzapp.favoriteStoresCache.offersById.isEmpty()==false){
						listController.setLoadingMore(true);
						listController.detachScrollListener();
						listController.setLoadingMore(true);
						FavoriteStoresLoadTask task = new FavoriteStoresLoadTask(this);
						task.execute();
					}else{
						emptyText.setText("Please enable network to see followed stores.");
						emptyText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						// Nothing is loading, so the next start fetches once the network is back.
						loading=false;
					}
				}
			}
		}
	}
	@Override
	protected void onStop() {
		// Pending list controller requests are cancelled before the activity stops.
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
	public void setupActionBar(){
		actionBar = getActionBar();
		app.configureActionBar(actionBar);
		final LayoutInflater layoutInflater=getLayoutInflater();
		View actionBarView   = layoutInflater.inflate(R.layout.homescreen_actionbar,null);
		View recentView = actionBarView.findViewById(R.id.recentview_icon);
		View savedOfferView =actionBarView.findViewById(R.id.savedoffer_icon);
		recentView.setVisibility(View.GONE);
		savedOfferView.setVisibility(View.GONE);
		View backView=actionBarView.findViewById(R.id.activity_action_container);
		backView.setOnClickListener(new FavoriteStoreBackListener(this));
		((IconTextView)actionBarView.findViewById(R.id.activity_action_icon)).setText(R.string.back_thin);
		titleText=(TextView) actionBarView.findViewById(R.id.action_bar_text);
		titleText.setText("Followed");
		actionBar.setCustomView(actionBarView);
	}
	@Override
	public int getCount() {
		return 1;
	}
	@Override
	public boolean isLoading() {
		return loading;
	}
	@Override
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	@Override
	public void setEndReached(boolean reachedEnd) {
		this.reachedEnd = reachedEnd;
	}
	@Override
	public List<StoreOfferView> getOffers() {
		return offers;
	}
	@Override
	public void onError(InstorzServerError error) {
		app.getRequestWrapper().cancelRequest("favstorereq");
		loading=false;
	}
	@Override
	public void onSuccess(Object response, InstorzServerResponse serverResult) {
		app.getRequestWrapper().cancelRequest("favstorereq");
		loading=false;
		loadedOnce=true;
		if(response!=null){
			List<StoreOfferView> fetchedOffers=(List<StoreOfferView>)response;
			final int fetchedSize=fetchedOffers.size();
			if(offers.size()==0&&fetchedOffers.isEmpty()){
				listView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				listController.setLoadingMore(true);
			}else{
				if(fetchedOffers.isEmpty()==false){
					// 6 matches the page size set in buildFavoritesRequest; the two must change
					// together.
					if(fetchedSize<6){
						listController.setLoadingMore(true);
						loadingView.setVisibility(View.GONE);
					}
					offers.addAll(fetchedOffers);
					listView.setVisibility(View.VISIBLE);
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
					emptyText.setVisibility(View.GONE);
					favoritesRequest.incPageNumber();
				}else if(fetchedOffers.isEmpty()){
					listController.setLoadingMore(true);
					loadingView.setVisibility(View.GONE);
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Reuses the same request object, so it asks for whatever page number the last non-empty
	 * onSuccess left.
	 */
	@Override
	public void loadNextPage() {
		loading=true;
		app.getRequestWrapper().getSavedOffers(buildFavoritesRequest(), "favstorereq", new CancelableCallback(this,"favstorereq"));
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * With no offers, every position is the loading view. Otherwise positions below the list size
	 * are offer rows, and any later position is the loading view whether or not a load is running.
	 * For 6 offers, positions 0 to 5 give 1 and position 6 gives 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if(getOffers().size()==0)return 0;
		if(position<getOffers().size()){
			return 1;
		}else{
			if(isLoading()){
				
			}else{
				
			}
		}
		return 0;
	}
	/**
	 * Type 0 always returns the same loadingView object, while type 1 inflates a new row on each
	 * call; any other type yields null.
	 */
	@Override
	public View getView(int viewType, ViewGroup parent) {
		switch(viewType){
		case 0:return loadingView;
		case 1:return getLayoutInflater().inflate(R.layout.offersnippet_verticalrow, parent, false);
		default:return null;
		}
	}
	/**
	 * Only offer rows are enabled, so the loading view cannot be selected.
	 */
	@Override
	public boolean isItemEnabled(int viewType) {
		switch(viewType){
		case 0:
			break;
		case 1:
			return true;
		}
		return false;
	}
	@Override
	public int getItemOffset(int offset) {
		return offset;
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
	public SearchRequest getSearchRequest() {
		return null;
	}
	/**
	 * Builds the request only on the first call. The location is read from
	 * Instorzapp.lastKnownLocation at that moment, so every later page keeps the first location.
	 * Offer page size 3 and entity type Store apply to every page.
	 */
	private FavoritedEntitiesReq buildFavoritesRequest() {
		if(favoritesRequest==null){
			favoritesRequest= new FavoritedEntitiesReq();
			favoritesRequest.setUserId(Instorzapp.getUserId());
			favoritesRequest.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
			favoritesRequest.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
			favoritesRequest.setPageSize(6);
			favoritesRequest.setPageNumber(1);
			favoritesRequest.setOfferPageNumber(1);
			favoritesRequest.setOfferPageSize(3);
			favoritesRequest.setEntityType("Store");
			favoritesRequest.setRef("favstore");
		}
		return favoritesRequest;
	}
}
