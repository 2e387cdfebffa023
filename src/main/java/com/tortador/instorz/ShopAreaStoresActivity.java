/*
 * Shows the stores of one shopping area as a paged list made of three parts: a header built from
 * intent extras, offer rows, and a footer that is either a spinner or a retry panel. The activity
 * is its own OfferListController, so the StoreOfferListController asks it for view types, views
 * and the shared storeOffers list. Pages come from one lazily built ShoppingAreaStoresReq sent
 * under the tag "shopareastores". onSuccess appends each page and advances the page number, while
 * onError and onStop cancel that tag. The loading, loaded and error flags decide both whether a
 * fetch is sent and which footer getItemViewType reports.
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
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.ShoppingAreaStoresReq;
import com.tortador.backend.StoreOffersRequest;
import com.tortador.data.ShoppingAreaStores;
import com.tortador.data.StoreOfferView;
import com.tortador.viewutils.IconTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.OfferListController;
import unnamed.ShopAreaStoresBackListener;
import unnamed.ShopAreaStoresRefreshListener;
import unnamed.StoreOfferListController;

public class ShopAreaStoresActivity extends Activity implements ServerResponseListener, OfferListController {
  private ListView listView;
  private Instorzapp thisApp;
  private TextView actionBarText;
  private LayoutInflater inflater;
  private ActionBar actionBar;

  private String category;

  private RelativeLayout loadingView;

  private View retryView;

  private Button retryButton;
  private TextView errorMsgView;

  /**
   * Static accessors give private state to code outside the class that holds an instance.
   */
  public static ListView getListView(ShopAreaStoresActivity parent) {
    return parent.listView;
  }

  /**
   * Every page received is appended here, and the controller reads it through getOffers. List
   * position p shows element p - 1, because position 0 is the header.
   */
  private List<StoreOfferView> storeOffers = new ArrayList<StoreOfferView>();
  private StoreOfferListController listController;
  /**
   * loading is true while a page request is out. loaded turns true on the first success and stops
   * onStart from fetching again. error picks the retry footer over the spinner.
   */
  private boolean loading = false;
  private boolean loaded = false;
  private boolean error = false;

  /**
   * Inflated on the first request for view type 0 and reused afterwards, so the header text and
   * image are set only once.
   */
  private View headerView = null;

  public static void setLoading(ShopAreaStoresActivity parent, boolean value) {
    parent.loading = value;
  }

  public static boolean isLoading(ShopAreaStoresActivity parent) {
    return parent.loading;
  }

  public static boolean isLoaded(ShopAreaStoresActivity parent) {
    return parent.loaded;
  }

  public static Instorzapp getApp(ShopAreaStoresActivity parent) {
    return parent.thisApp;
  }

  private String shopAreaId;
  private String shopAreaName;
  private String shopAreaLocality;
  private String shopAreaImage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.shoparea_allstores);

    thisApp = (Instorzapp) getApplication();
    inflater = this.getLayoutInflater();
    this.setupActionBar();

    listView = (ListView) this.findViewById(R.id.shoparea_stores);
    loadingView = (RelativeLayout) inflater.inflate(R.layout.scroll_loading_progressbar, null);
    retryView = inflater.inflate(R.layout.network_retry, null);
    this.bindRetryView(retryView);
    listController = new StoreOfferListController(this, listView, this, this);
    // Name and locality fall back to an empty string so the header text views never get null.
    // Category and image may stay null, and a null image skips the background load.
    category = this.getIntent().getStringExtra("category");
    shopAreaId = this.getIntent().getStringExtra("shopareaId");
    shopAreaName = this.getIntent().getStringExtra("shopareaname");
    if (shopAreaName == null) {
      shopAreaName = "";
    }
    shopAreaLocality = this.getIntent().getStringExtra("shoparealocality");
    if (shopAreaLocality == null) {
      shopAreaLocality = "";
    }
    shopAreaImage = this.getIntent().getStringExtra("shopareaimage");
  }

  @Override
  protected void onStart() {
    // The controller is set up again on every start. The first page is only requested when nothing
    // is in flight and nothing has loaded yet, so coming back to a loaded screen does not fetch
    // again.
    listController.init(this, listView, this, this);
    listController.isRefreshing = true;
    if (!this.loading && !this.loaded) {
      this.loading = true;
      thisApp.getRequestWrapper().getShopAreaStores(buildRequest(), "shopareastores", new CancelableCallback<ShoppingAreaStores>(this, "shopareastores"));
    }

    super.onStart();
  }

  @Override
  protected void onStop() {
    // Cancelling the tag drops the pending callback, so loading is cleared here. Otherwise a
    // cancelled fetch would leave loading stuck at true and stop onStart from sending it again.
    thisApp.getRequestWrapper().cancelRequest("shopareastores");
    this.loading = false;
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

  @Override
  public void onBackPressed() {
    // Back only scrolls to the top and fades the title while the list is away from the top, that
    // is, past the first row or with the first row moved more than 200 px. Only at the top does it
    // close the activity.
    if (listView != null && listView.getChildCount() > 0) {
      if ((listView.getFirstVisiblePosition() >= 1) ||
          (Math.abs(listView.getChildAt(0).getTop()) > 200)) {
        listView.smoothScrollToPosition(0);
        actionBarText.animate().alpha(0).setDuration(100);
        return;
      }
    }
    super.onBackPressed();
    finish();
    return;
  }

  private void bindRetryView(View view) {
    retryButton = (Button) view.findViewById(R.id.retry_button);
    errorMsgView = (TextView) view.findViewById(R.id.internet_error_msg);
    view.setVisibility(View.GONE);
    retryButton.setOnClickListener(new ShopAreaStoresRefreshListener(this));

  }

  private void setupActionBar() {
    actionBar = getActionBar();
    thisApp.configureActionBar(actionBar);
    View actionBarView = LayoutInflater.from(this).inflate(R.layout.homescreen_actionbar, null);
    actionBarView.findViewById(R.id.recentview_icon).setVisibility(View.GONE);
    actionBarView.findViewById(R.id.savedoffer_icon).setVisibility(View.GONE);

    actionBarText = (TextView) actionBarView.findViewById(R.id.action_bar_text);
    actionBarText.setAlpha(0);

    actionBarView.findViewById(R.id.activity_action_container)
        .setOnClickListener(new ShopAreaStoresBackListener(this));
    ((IconTextView) actionBarView.findViewById(R.id.activity_action_icon)).setText(R.string.back_thin);
    actionBar.setCustomView(actionBarView);
  }

  @Override
  public int getCount() {
    return 2;
  }

  // view types: 0 header, 1 offer row, 2 loading, 3 retry
  @Override
  public View getView(int itemViewType, ViewGroup parent) {
    // Types 2 and 3 return the same shared views every time, while type 1 inflates a fresh row on
    // each call. Any other type yields null.
    switch (itemViewType) {
      case 0:
        if (headerView == null) {
          headerView = inflater.inflate(R.layout.shopstores_main_hdr, parent, false);
          ((TextView) headerView.findViewById(R.id.shoparea_title))
              .setText(shopAreaName);
          ((TextView) headerView.findViewById(R.id.shoparea_subtitle))
              .setText(shopAreaLocality);
          ((TextView) headerView.findViewById(R.id.shoparea_category))
              .setText(category);
          actionBarText.setText(shopAreaName);
          ImageView bkgImage = (ImageView) headerView.findViewById(R.id.shoparea_bkg_image);
          if (bkgImage != null && this.shopAreaImage != null) {
            // The stored image value is a path appended to AppConfig.cdnUrl; a failed load shows
            // the default drawable.
            Picasso.with(this).load(AppConfig.cdnUrl + shopAreaImage)
                .error(R.drawable.default_instorz)
                .into(bkgImage);
          }

        }
        return headerView;
      case 1:
        return inflater.inflate(R.layout.offersnippet_verticalrow, parent, false);
      case 2:
        return loadingView;
      case 3:
        return retryView;
    }
    return null;
  }

  @Override
  public boolean isLoading() {
    return loading;
  }

  public boolean isError() {
    return error;
  }

  @Override
  public void setLoading(boolean b) {
    loading = b;
  }

  @Override
  public void setEndReached(boolean b) {
    // The adapter is refreshed and the retry view shown only when the flag actually changes. A
    // repeated call with the same value does nothing beyond the assignment.
    boolean makeAdapterDirty = error != b;
    if (makeAdapterDirty) {
      error = b;
      if (listView != null && listView.getAdapter() != null) {
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
      }
      retryView.setVisibility(View.VISIBLE);
    }
    error = b;
  }

  @Override
  public void loadNextPage() {
    // Reuses the cached request, whose page number onSuccess has already advanced, so this asks
    // for the page after the last one received.
    loading = true;
    thisApp.getRequestWrapper().getShopAreaStores(buildRequest(), "shopareastores", new CancelableCallback<ShoppingAreaStores>(this, "shopareastores"));
  }

  @Override
  public int getViewTypeCount() {
    return 4;
  }

  @Override
  public int getItemViewType(int pos) {
    // Position 0 is always the header, and with no offers position 1 is the footer. Otherwise
    // positions 1..size are offer rows and the next one is the footer: with 6 offers, positions
    // 1-6 are rows and 7 is the footer. The footer is the retry panel (3) only when nothing is
    // loading and error is set; otherwise it is the spinner (2).
    if (pos == 0) {
      return 0;
    } else {
      if (storeOffers.size() == 0) {
        // no offers yet
        if (!isLoading() && isError()) {
          return 3;
        }
      } else if (pos <= storeOffers.size()) {
        return 1;
      } else {
        if (!isLoading() && isError()) {
          return 3;
        }
      }
    }
    return 2;
  }

  @Override
  public List<StoreOfferView> getOffers() {
    return storeOffers;
  }

  @Override
  public boolean isItemEnabled(int viewType) {
    // Only offer rows respond to taps; the header and footer are disabled.
    return viewType == 1;
  }

  @Override
  public int getItemOffset(int listviewPosition) {
    // Subtracts the header row, so list position 1 maps to offer index 0.
    return listviewPosition - 1;
  }

  @Override
  public void onError(InstorzServerError serverError) {
    thisApp.getRequestWrapper().cancelRequest("shopareastores");
    this.loading = false;
    // Setting error before notifying makes getItemViewType report the retry footer in place of the
    // spinner.
    error = true;
    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    showRetryView();

  }

  private void showRetryView() {
    retryView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onSuccess(Object content, InstorzServerResponse resp) {
    thisApp.getRequestWrapper().cancelRequest("shopareastores");
    this.loading = false;
    retryView.setVisibility(View.GONE);
    // Results are appended only when resp is non-null, and a null storeOfferList counts as an
    // empty page.
    if (resp != null) {
      ShoppingAreaStores storeOfferResponse = (ShoppingAreaStores) content;

      List<StoreOfferView> incoming = new ArrayList<StoreOfferView>();
      if (storeOfferResponse.storeOfferList != null) {
        incoming = storeOfferResponse.storeOfferList;
      }
      storeOffers.addAll(incoming);
      // A page shorter than the page size is treated as the last one. With size 6, receiving 4
      // stores calls setLoadingMore(true) on the controller and hides the loading footer.
      if (incoming.size() < buildRequest().getPageSize()) {
        listController.setLoadingMore(true);
        loadingView.setVisibility(View.GONE);
      }
      // The list becomes visible, and loaded is set, only on the first successful page.
      if (!loaded) {
        this.listView.setVisibility(View.VISIBLE);
        loaded = true;
      }
      ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
      // Advances the shared request so the next loadNextPage asks for the following page; after
      // page 1 arrives, the request holds page 2.
      buildRequest().incPageNumber();

    }
  }

  public static ShoppingAreaStoresReq getShopAreaRequest(ShopAreaStoresActivity parent) {
    return parent.buildRequest();
  }

  private ShoppingAreaStoresReq request = null;
  private StoreOffersRequest offersRequest = null;

  /**
   * Built once and reused for every page, so page number changes persist between calls. It reads
   * Instorzapp.lastKnownLocation directly, so that must be non-null when this first runs. Pages
   * start at 1, with 6 stores per page and 3 offers per store.
   */
  private ShoppingAreaStoresReq buildRequest() {
    if (request == null) {
      request = new ShoppingAreaStoresReq();
      request.setCategory(category);
      request.setShoppingAreaId(shopAreaId);
      request.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
      request.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
      request.setPageNumber(1);
      request.setPageSize(6);
      request.setOfferPageSize(3);
      request.setUserId(Instorzapp.getUserId());
    }
    return request;
  }

  @Override
  public SearchRequest getSearchRequest() {
    return null;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public boolean onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // While the first row is at the top, the title's alpha follows how far that row has scrolled
    // out: a 400 px header with top -100 gives 0.25. Once the first row leaves, the alpha stays at
    // its last value.
    if (firstVisibleItem == 0 && listView.getChildCount() > 0) {
      float scroll = Math.abs((float) listView.getChildAt(0).getTop() / listView.getChildAt(0).getHeight());
      actionBarText.setAlpha(scroll);
    }
    return false;
  }
}
