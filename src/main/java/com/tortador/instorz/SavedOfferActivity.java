/*
 * Shows the user's saved offers, fetched page by page from the server through the app's request
 * wrapper, or read from the saved-offers cache by LoadSavedOffersTask when there is no network.
 * onStart sends the first page only when nothing is loading and nothing has loaded yet. onSuccess
 * appends each page, advances the reused request's page number and stops paging on a short or
 * empty page, and loadNextPage sends the same request for the following page. Every server request
 * carries one tag, so starting, stopping or a response can cancel whatever is outstanding.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import unnamed.LoadSavedOffersTask;
import unnamed.OfferListController;
import unnamed.SavedOfferBackListener;
import unnamed.StoreOfferListController;

public class SavedOfferActivity extends Activity implements ServerResponseListener, OfferListController{

   private Instorzapp app;
   
   private ListView offerList;
   private TextView emptyText;
   private TextView titleText;
   private ActionBar actionBar;
   private boolean endReached = false;
   
   /**
    * Tag shared by the first-page and later-page requests, so one cancelRequest call covers both.
    */
   private final String requestTag = "savedofferreq";
   /**
    * Server pages ask for pageSize-1, that is 6 offers, while createPreviewRequest uses the full
    * 7.
    */
   private final int pageSize = 7;
   
   private RelativeLayout loadingView;
   
   private List<StoreOfferView> offers = new ArrayList<StoreOfferView>(5);
   
   private StoreOfferListController scrollHelper = null;
   
   private boolean loading = false;
   /**
    * Set by onSuccess and cleared nowhere in this class, so later starts of the same instance skip
    * the fetch; onError leaves it false so the next start tries again.
    */
   private boolean loaded = false;
   
   /**
    * Built lazily by buildRequest on the first online start and reused for every page, so the page
    * number carries over between calls.
    */
   private FavoritedEntitiesReq request = null;
   
   public static ListView getOfferList(SavedOfferActivity parent) {
      return parent.offerList;
   }
   
   public static List getOffers(SavedOfferActivity parent) {
      return parent.offers;
   }
   
   public static void setLoading(SavedOfferActivity parent,boolean val) {
      parent.loading = val;
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.saved_offer_activity);
      
      app = (Instorzapp)getApplication();
      setupActionBar();
      
      offerList = (ListView)findViewById(R.id.saved_offer_listview);
      emptyText = (TextView)findViewById(R.id.no_saved_offer);

      loadingView = (RelativeLayout) getLayoutInflater().inflate(R.layout.scroll_loading_progressbar,null);
      scrollHelper = new StoreOfferListController(this,offerList,this,this);
      scrollHelper.showHeader = false;
      scrollHelper.setLastQuery("savedoffer");
      
      request = null;
   }
   
   @Override
   protected void onStart() {
      scrollHelper.init(this, offerList, this, this);
      scrollHelper.showHeader = false;
      scrollHelper.isRefreshing = true;
      scrollHelper.isDirty = true;
      
      // With a network connection the list is reset and page 1 requested; without one the cache
      // decides between the empty message and a local load.
      if(!loading && !loaded) {
         if(app.isNetworkConnected() && !loaded) {
            loading = true;
            emptyText.setVisibility(View.GONE);
            offerList.setVisibility(View.VISIBLE);
            // Dropping the previous tagged request first keeps a late response from appending to
            // the list cleared just below.
            app.getRequestWrapper().cancelRequest(requestTag);
            buildRequest();
            
            offers.clear(); 
            ((BaseAdapter)offerList.getAdapter()).notifyDataSetChanged();
            request.setPageNumber(1);
            request.setOfferPageNumber(1);
            // The callback carries this activity and the same tag, and the result comes back
            // through onSuccess or onError.
            app.getRequestWrapper().getSavedOffers(request, requestTag, new CancelableCallback(this, requestTag));
            scrollHelper.locationEnabled = app.isLocationEnabled();
            
         } else if(!loaded) {
            loading = true;
            scrollHelper.locationEnabled = false;
            if(Instorzapp.savedOffersCache.storesById.isEmpty()) {
               emptyText.setText("Please enable network to see saved offers.");
               emptyText.setVisibility(View.VISIBLE);
               offerList.setVisibility(View.GONE);
               // Nothing is loading, so the next start fetches once the network is back.
               loading = false;
            }
            else {
               // A cache hit turns paging off and hands the load to LoadSavedOffersTask; loading
               // stays true until something calls setLoading(false), which the static setLoading
               // allows from outside.
               scrollHelper.isRefreshing = false;
               scrollHelper.detachScrollListener();
               scrollHelper.setLoadingMore(true);
               new LoadSavedOffersTask(this).execute();
            }
         }
      }

      super.onStart();
   }

   @Override
   protected void onStop() {
      scrollHelper.cancelAllRequests();
      // Cancels the tagged saved-offers request along with the helper's own requests. The
      // cancelled request never calls back, so loading is reset and the next start fetches again
      // if nothing had loaded.
      app.getRequestWrapper().cancelRequest(requestTag); 
      loading = false;
      super.onStop();
   }
   
   public void setupActionBar() {
      actionBar = getActionBar();
      app.configureActionBar(actionBar);
      final View actionBarView = getLayoutInflater().inflate(R.layout.homescreen_actionbar, null);
      
      final View recentViewIcon =actionBarView.findViewById(R.id.recentview_icon);
      
      recentViewIcon.setVisibility(View.GONE);
      
      final View savedOfferIcon = actionBarView.findViewById(R.id.savedoffer_icon);
      
      savedOfferIcon.setVisibility(View.GONE);
      
      final View actionButton = actionBarView.findViewById(R.id.activity_action_container);
      actionButton.setOnClickListener(new SavedOfferBackListener(this));
      
      final IconTextView backIcon = (IconTextView)actionBarView.findViewById(R.id.activity_action_icon);
      backIcon.setText(R.string.back_thin);
      
      titleText = (TextView)actionBarView.findViewById(R.id.action_bar_text);
      titleText.setText("Saved Offers");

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
   public void setLoading(boolean state) {
      loading = state;
   }

   @Override
   public void setEndReached(boolean state) {
      endReached = state;
   }

   @Override
   public List<StoreOfferView> getOffers() {
      return offers ;
   }
   
   @Override
   public int getViewTypeCount() {
      return 2;
   }
   
   @Override
   public int getItemOffset(int position) {
      return position;
   }
   
   @Override
   public int getItemViewType(int position) {
      int viewType = 0;
      if(getOffers().size() == 0 ) {
      }
      else if(position < getOffers().size() ) {
         viewType = 1;
      }
      else {
         if(isLoading()) {
         }
      }
      return viewType;
   }

   @Override
   public View getView(int type, ViewGroup parent) {
      View view = null;
      switch (type) {
         case 0:
            view = loadingView;
            break;
         case 1:
            view = getLayoutInflater().inflate(R.layout.offersnippet_verticalrow, parent,false);
            break;
         case 2:
            break;

         default:
            break;
      }
      return view;
   }
   @Override
   public boolean isItemEnabled(int viewType) {
      return viewType == 1;
   }

   /**
    * Clears the tag and sets loaded before the null check, so even a null response counts as
    * loaded and frees the loading flag. A non-empty page is appended and the page number advanced;
    * an empty first page shows the message; an empty later page just stops paging. For example,
    * pages of 6 then 4 give 10 offers, and after the 4 paging stops and the progress row is
    * hidden.
    */
   @Override
   public void onSuccess(Object response, InstorzServerResponse serverResponse) {
      app.getRequestWrapper().cancelRequest(requestTag); 
      loaded = true;
      loading = false;
      if(response == null){
         return;
      }
      List<StoreOfferView> offs = (List<StoreOfferView>)response;
      
      if(offers.size() == 0 && offs.isEmpty()) {
         offerList.setVisibility(View.GONE);
         emptyText.setVisibility(View.VISIBLE);
         scrollHelper.setLoadingMore(true);
      }
      else if(!offs.isEmpty() ){
         // A page shorter than the pageSize-1 (6) asked for stops paging and hides the loading row.
         if(offs.size() < pageSize-1) {
            scrollHelper.setLoadingMore(true);
            loadingView.setVisibility(View.GONE);
         }
         offers.addAll(offs);
         offerList.setVisibility(View.VISIBLE);
         ((BaseAdapter)offerList.getAdapter()).notifyDataSetChanged();
         emptyText.setVisibility(View.GONE);
         // Advancing after every non-empty page lets loadNextPage ask for the next one and name
         // the page just received in its ref.
         request.incPageNumber();
      }
      else if(offs.isEmpty()) {
         scrollHelper.setLoadingMore(true);
         loadingView.setVisibility(View.GONE);
         ((BaseAdapter)offerList.getAdapter()).notifyDataSetChanged();
      }
   }

   @Override
   public void onError(InstorzServerError error) {
      // Frees the loading flag but leaves loaded false, so the next start requests page 1 again.
      app.getRequestWrapper().cancelRequest(requestTag); 
      loading = false;
   }

   @Override
   public SearchRequest getSearchRequest() {
      return null;
   }

   /**
    * Reuses one request object and refreshes the user id and last known location on each call,
    * with page size 6, offer page size 3 and entity type Offer. Page numbers go back to 1, so
    * calling it restarts paging.
    */
   private FavoritedEntitiesReq buildRequest() {
      if(request == null) {
         request = new FavoritedEntitiesReq();
      }
      request.setUserId(Instorzapp.getUserId());
      request.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
      request.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
      request.setPageSize(pageSize-1);
      request.setPageNumber(1);
      request.setOfferPageNumber(1);
      request.setOfferPageSize(3);
      request.setEntityType("Offer");
      request.setRef("savedoffer");
      return request;
   }
   
   /**
    * Copies user and location from the current request into a new one with 7 per page, offer page
    * size 1 and no ref; returns null until buildRequest has run.
    */
   public FavoritedEntitiesReq createPreviewRequest() {
      FavoritedEntitiesReq req = null;
      if(request == null) {
         return req;
      }
      req = new FavoritedEntitiesReq();
      
      req.setUserId(request.getUserId());
      req.setLatitude(request.getLatitude());
      req.setLongitude(request.getLongitude());
      req.setPageSize(pageSize);
      req.setPageNumber(1);
      req.setOfferPageNumber(1);
      req.setOfferPageSize(1);
      req.setEntityType("Offer");
      
      return req;
   }
   
   @Override
   public boolean onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      return false;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      
   }

   /**
    * Sends the shared request for its current page, with a ref naming the page before it, which
    * after onSuccess's increment is the page last received. For example, once page 2 arrives the
    * number is 3 and the ref becomes savedoffer_2_0_0_0.
    */
   @Override
   public void loadNextPage() {
      loading = true;
      request.setRef("savedoffer_"+String.valueOf(request.getPageNumber()-1)+"_0_0_0");
      app.getRequestWrapper().getSavedOffers(request, requestTag, new CancelableCallback(this, requestTag));
   }

   
}
