/*
 * Shows the recently viewed offers in a list driven by a StoreOfferListController, which calls
 * back into this activity for view types, row views and loading state. Each start re-initialises
 * the helper with paging switched off. If the recent-views cache holds stores, the start launches
 * at most one LoadRecentViewedTask; with an empty cache it swaps the list for an empty-state
 * message. The static accessors expose the list view, the offers list and the loading and
 * requested flags to code outside the class.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.StoreOfferView;
import com.tortador.viewutils.IconTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoadRecentViewedTask;
import unnamed.OfferListController;
import unnamed.RecentViewedBackListener;
import unnamed.StoreOfferListController;

public class RecentViewedActivity extends Activity implements ServerResponseListener, OfferListController{

   private Instorzapp app;
   
   private ListView offerList;
   private TextView emptyText;
   private TextView titleText;
   private ActionBar actionBar;
   
   private RelativeLayout loadingView;
   
   /**
    * Backing list for the offer rows; both getOffers methods return this same instance, so items
    * added through either are what getItemViewType counts.
    */
   private List<StoreOfferView> offers = new ArrayList<StoreOfferView>(5);
   
   private StoreOfferListController scrollHelper = null;
   
   private boolean loading = false;
   /**
    * Checked with loading in onStart so a later start does not launch another load; in this class
    * only the static setRequested changes it.
    */
   private boolean requested = false;
   private boolean endReached;
   
   public static ListView getOfferList(RecentViewedActivity parent) {
      return parent.offerList;
   }
   
   public static List getOffers(RecentViewedActivity parent) {
      return parent.offers;
   }
   
   public static void setLoading(RecentViewedActivity parent,boolean val) {
      parent.loading = val;
   }
   
   public static void setRequested(RecentViewedActivity parent,boolean val) {
      parent.requested = val;
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      app = (Instorzapp)getApplication();
      setContentView(R.layout.saved_offer_activity);
      offerList = (ListView)findViewById(R.id.saved_offer_listview);
      emptyText = (TextView)findViewById(R.id.no_recently_viewed);

      // One shared progress row, inflated without a parent and hidden; getView returns this same
      // instance for every type 0 row.
      loadingView = (RelativeLayout) getLayoutInflater().inflate(R.layout.scroll_loading_progressbar,null);
      loadingView.setVisibility(View.GONE);
      scrollHelper = new StoreOfferListController(this,offerList,this,this);
      scrollHelper.showHeader = false;
      // Detached here and again in onStart; this screen has no further pages, as loadNextPage is
      // empty.
      scrollHelper.detachScrollListener();
      scrollHelper.isRefreshing = false;
      scrollHelper.setLastQuery("recentview");
      
      setupActionBar();
   }
   
  
   
   @Override
   protected void onStart() {
      // init runs on every start, so the onCreate settings are applied again after it, ending with
      // no more pages allowed and loading-more set.
      scrollHelper.init(this, offerList, this, this);
      scrollHelper.detachScrollListener();
      scrollHelper.isRefreshing = false;
      scrollHelper.showHeader = false;
      scrollHelper.setCanLoadMore(false);
      scrollHelper.setLoadingMore(true);
      
      if(!Instorzapp.recentViewsCache.stores.isEmpty()) {
         // The task starts only when neither flag is set; onStop does not clear loading, so a stop
         // and restart while the task runs does not start a second one until setLoading clears it.
         if (!loading && !requested) {
            loading = true;
            new LoadRecentViewedTask(this).execute();
         }
      } else {
         // An empty cache shows the message instead of the list, and nothing is loaded.
         emptyText.setVisibility(View.VISIBLE);
         offerList.setVisibility(View.GONE);
      }
      
      super.onStart();
   }

   @Override
   protected void onStop() {
      scrollHelper.cancelAllRequests();
      super.onStop();
   }
   
   public void setupActionBar() {
      actionBar = getActionBar();
      app.configureActionBar(actionBar);
      final View actionBarView = getLayoutInflater().inflate(R.layout.homescreen_actionbar, null);
      
      final View recentViewIcon = actionBarView.findViewById(R.id.recentview_icon);
      
      recentViewIcon.setVisibility(View.GONE);
      
      final View savedOfferIcon = actionBarView.findViewById(R.id.savedoffer_icon);
      
      savedOfferIcon.setVisibility(View.GONE);
      
      final View actionButton = actionBarView.findViewById(R.id.activity_action_container);
      actionButton.setOnClickListener(new RecentViewedBackListener(this));
      
      final IconTextView backIcon = (IconTextView)actionBarView.findViewById(R.id.activity_action_icon);
      backIcon.setText(R.string.back_thin);
      
      titleText = (TextView)actionBarView.findViewById(R.id.action_bar_text);
      titleText.setText("Recently Viewed");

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
   
   /**
    * Offer rows are type 1 and everything else is type 0, the loading row; with an empty list
    * every position is type 0. For example, with three offers positions 0 to 2 give 1 and position
    * 3 gives 0.
    */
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
   public void loadNextPage() {
      
   }
   
   @Override
   public View getView(int type, ViewGroup parent) {
      // Type 0 returns the shared loadingView, type 1 inflates a fresh offer row using parent for
      // layout without attaching it, and any other type yields null.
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
      // Only offer rows are clickable; the loading row stays disabled.
      return viewType == 1;
   }

   @Override
   public void onSuccess(Object response, InstorzServerResponse serverResponse) {
      
   }

   @Override
   public void onError(InstorzServerError error) {
    
   }

   @Override
   public SearchRequest getSearchRequest() {
      return null;
   }

   @Override
   public boolean onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
         int totalItemCount) {
      return false;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      
   }
}
