/*
 * Shows one shopping area: a header with name, locality, offer count, follow and filter controls,
 * then a paged list of store offers, a detail row with address, contacts and a static map, and
 * footer rows for loading, retry or data error. onStart requests the page only while it is null
 * and not already loading. onSuccess appends the page's first batch of stores to storeOffers and
 * advances the stores request's page number, and later batches come from loadNextPage under the
 * category-select tag. The activity is both the server response listener and the
 * OfferListController that StoreOfferListController asks for view types, views and item offsets.
 * Package-level listener classes read and change its private state through the static accessor
 * pairs.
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
import android.widget.LinearLayout;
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
import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.ShoppingAreaPageRequest;
import com.tortador.backend.ShoppingAreaStoresReq;
import com.tortador.backend.StoreOffersRequest;
import com.tortador.backend.UserFavoriteDataInput;
import com.tortador.data.ShoppingAreaPage;
import com.tortador.data.ShoppingAreaStores;
import com.tortador.data.StoreOfferView;
import com.tortador.viewutils.IconTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.OfferListController;
import unnamed.TrackerType;
import unnamed.CallButtonClickListener;
import unnamed.ShoppingAreaTouchListener;
import unnamed.ShoppingAreaReloadListener;
import unnamed.ShoppingAreaStoresListener;
import unnamed.ShoppingAreaBackListener;
import unnamed.ShoppingAreaPhoneSource;
import unnamed.ShoppingAreaDropdownListener;
import unnamed.ShoppingAreaCategoryAdapter;
import unnamed.ShoppingAreaCategorySelectListener;
import unnamed.ShoppingAreaDirectionsClickListener;
import unnamed.ShoppingAreaFavoriteListener;
import unnamed.ShoppingAreaInfoClickListener;
import unnamed.ShoppingAreaOnlyOffersListener;
import unnamed.ShoppingAreaItemHolder;
import unnamed.ShoppingAreaHeaderHolder;
import unnamed.StoreOfferListController;

public class ShoppingAreaActivity extends Activity implements ServerResponseListener,OfferListController {

  /**
   * Tags identify which request a callback answers and which request to cancel.
   */
  private static final String SHOPPING_AREA_PAGE_REQUEST = "shopareareq";
  /**
   * Next-page store loads from loadNextPage are also sent under this tag, so their success and
   * error take the category branches.
   */
  private static final String SHOPPING_AREA_CATEGORY_SELECT_REQUEST = "shopareacategoryreq";
  private ActionBar actionBar;
  private ShoppingAreaPage shoppingAreaPage;
  private String shoppingAreaId, shoppingAreaName;
  private LayoutInflater inflater;
  private Instorzapp app;
  private TextView actionBarText;
  private ListView detailList,categoryList;
  private ProgressBar loaderProgressBar;
  private View pinnedView, selectCategoryView, onlyOfferContainer,categoryChooser;
  private RelativeLayout scrollLoadingView;
  private StoreOfferListController listController;
  private ShoppingAreaPageRequest shoppingAreaPageRequest;
  private View headerView;
  private View storeDetailView;
  private View networkErrorView;
  private View networkRetryView;
  private View dataErrorView;
  private TextView internetErrorMsg;
  private Button retryButton;
  /**
   * Grows as store batches arrive; list rows 1 to size map onto it through getItemOffset.
   */
  private List<StoreOfferView> storeOffers = new ArrayList<StoreOfferView>();
  /**
   * Keeps onStart from issuing a second page request while one is out; onStop and a page error
   * reset it.
   */
  private boolean pageLoading = false;
  /**
   * True while a store batch request is out; isLoading returns it, so getItemViewType shows the
   * loading footer.
   */
  private boolean categoryLoading = false;
  /**
   * When set, getItemViewType can place the retry footer after the offers.
   */
  private boolean retryVisible = false;

  private ShoppingAreaFavoriteListener followClickListener;
  /**
   * While flinging or touching is set, onScroll skips its header and pinned-bar work.
   */
  private boolean flinging = false;
  private TextView categoryText;
  private IconTextView filterOfferIcon;
  private boolean touching = false;
  /**
   * Starts true and is copied into each request when that request is first built, so later toggles
   * affect only requests not yet created.
   */
  private boolean onlyOffers = true;
  private ShoppingAreaDropdownListener categoryClickListener = null;
  /**
   * Referral trail sent with requests; onCreate replaces it with the intent's start ref plus a
   * suffix.
   */
  private String ref = "unknwon";
  private String startRef = "";
  private ShoppingAreaStoresReq storesRequest = null;
  private UserFavoriteDataInput favoriteInput = null;
  private ShoppingAreaHeaderHolder holder;
  /**
   * Measured heights cached by onScroll; zero means not yet measured.
   */
  int headerHeight = 0;
  int firstItemHeight = 0;

  /**
   * Static accessor pairs from here on give listener and adapter classes outside this class read
   * and write access to the activity's private fields.
   */
  public static String getShoppingAreaId(ShoppingAreaActivity activity) {
    return activity.shoppingAreaId;
  }

  public static String getShoppingAreaName(ShoppingAreaActivity activity) {
    return activity.shoppingAreaName;
  }

  public static ShoppingAreaPage getShoppingAreaPage(ShoppingAreaActivity activity) {
    return activity.shoppingAreaPage;
  }

  public static Instorzapp getApp(ShoppingAreaActivity activity) {
    return activity.app;
  }

  public static LayoutInflater getInflater(ShoppingAreaActivity activity) {
    return activity.inflater;
  }

  public static ShoppingAreaHeaderHolder getHeaderHolder(ShoppingAreaActivity activity) {
    return activity.holder;
  }

  public static TextView getActionBarText(ShoppingAreaActivity activity) {
    return activity.actionBarText;
  }

  public static ProgressBar getLoaderProgressBar(ShoppingAreaActivity activity) {
    return activity.loaderProgressBar;
  }

  public static RelativeLayout getScrollLoadingView(ShoppingAreaActivity activity) {
    return activity.scrollLoadingView;
  }

  public static View getHeaderView(ShoppingAreaActivity activity) {
    return activity.headerView;
  }

  public static ListView getDetailList(ShoppingAreaActivity activity) {
    return activity.detailList;
  }

  public static StoreOfferListController getListController(ShoppingAreaActivity activity) {
    return activity.listController;
  }

  public static View getNetworkErrorView(ShoppingAreaActivity activity) {
    return activity.networkErrorView;
  }

  public static View getNetworkRetryView(ShoppingAreaActivity activity) {
    return activity.networkRetryView;
  }

  public static List<StoreOfferView> getStoreOffers(ShoppingAreaActivity activity) {
    return activity.storeOffers;
  }

  public static boolean isPageLoading(ShoppingAreaActivity activity) {
    return activity.pageLoading;
  }

  public static void setPageLoading(ShoppingAreaActivity activity, boolean pageLoading) {
    activity.pageLoading = pageLoading;
  }

  public static void setCategoryLoading(ShoppingAreaActivity activity, boolean categoryLoading) {
    activity.categoryLoading = categoryLoading;
  }

  public static boolean isCategoryLoading(ShoppingAreaActivity activity) {
    return activity.categoryLoading;
  }

  public static void setRetryVisible(ShoppingAreaActivity activity, boolean retryVisible) {
    activity.retryVisible = retryVisible;
  }

  public static boolean isFlinging(ShoppingAreaActivity activity) {
    return activity.flinging;
  }

  public static void setFlinging(ShoppingAreaActivity activity, boolean flinging) {
    activity.flinging = flinging;
  }

  public static void setTouching(ShoppingAreaActivity activity, boolean touching) {
    activity.touching = touching;
  }

  public static TextView getCategoryText(ShoppingAreaActivity activity) {
    return activity.categoryText;
  }

  public static IconTextView getFilterOfferIcon(ShoppingAreaActivity activity) {
    return activity.filterOfferIcon;
  }

  public static boolean isOnlyOffers(ShoppingAreaActivity activity) {
    return activity.onlyOffers;
  }

  public static void setOnlyOffers(ShoppingAreaActivity activity, boolean onlyOffers) {
    activity.onlyOffers = onlyOffers;
  }

  public static View getCategoryChooser(ShoppingAreaActivity activity) {
    return activity.categoryChooser;
  }

  public static ListView getCategoryList(ShoppingAreaActivity activity) {
    return activity.categoryList;
  }

  public static String getRef(ShoppingAreaActivity activity) {
    return activity.ref;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.shopping_area_page);

    this.inflater = this.getLayoutInflater();
    app = (Instorzapp) this.getApplication();
    loaderProgressBar = (ProgressBar) this.findViewById(R.id.loaderprogressbar);
    pinnedView = this.findViewById(R.id.pinnedview);

    selectCategoryView = pinnedView.findViewById(R.id.selectcategory);

    // The same dropdown listener instance is attached to the header's select-category view in
    // getView.
    selectCategoryView.setOnClickListener(getCategoryClickListener());
    categoryText = (TextView) pinnedView.findViewById(R.id.category);
    onlyOfferContainer = pinnedView.findViewById(R.id.onlyoffercontainer);
    filterOfferIcon = (IconTextView) pinnedView.findViewById(R.id.filter_offer_icon);

    this.networkErrorView = this.findViewById(R.id.network_error_root);
    this.setupNetworkError(networkErrorView);

    // Footer views are inflated without a parent because getView hands them back directly as list
    // rows.
    this.scrollLoadingView = (RelativeLayout) inflater.inflate(R.layout.scroll_loading_progressbar, null);

    this.networkRetryView = inflater.inflate(R.layout.network_retry, null);
    this.setupNetworkRetry(networkRetryView);

    this.detailList = (ListView) this.findViewById(R.id.shopping_area_detail_list);  
    this.detailList.setOnTouchListener(new ShoppingAreaTouchListener(this));
    // The activity is passed in three roles; onStart calls init again with the same arguments.
    this.listController = new StoreOfferListController(this, detailList, this, this);
    this.setupActionBar();
    // List and spinner stay hidden here; onStart shows the spinner and onSuccess shows the list.
    detailList.setVisibility(View.GONE);
    loaderProgressBar.setVisibility(View.GONE);
    shoppingAreaId = this.getIntent().getStringExtra("shopareaId");
    shoppingAreaName = this.getIntent().getStringExtra("shopareaname");

    // Example: start ref "home" gives startRef "home" and ref "home|shoparea"; a missing extra
    // uses the fallback value before the suffix is added.
    ref = this.getIntent().getStringExtra("startref");
    if(ref == null)
      ref = "unknwon";
    startRef = ref;
    ref += "|shoparea";
    listController.setLastQuery(ref);

    onlyOfferContainer.setOnClickListener(getOnlyOfferClickListener());
    // onlyOffers starts true, so the pinned filter icon is drawn highlighted from the start.
    if(onlyOffers){
      filterOfferIcon.setTextColor(getResources().getColor(R.color.white));
      filterOfferIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
    }

    // google analytics
    try{
      // Any failure while sending the screen view is swallowed so analytics cannot stop the screen
      // from opening.
      Tracker tracker = app.getTracker(TrackerType.APP_TRACKER);
      tracker.setScreenName("SHOPA-" + shoppingAreaId);
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }catch(Exception e){
      // ignore
    }




    categoryChooser = findViewById(R.id.categorychooser);
    categoryList = (ListView)findViewById(R.id.categorylist);
    categoryList.setAdapter(new ShoppingAreaCategoryAdapter(this));
  }


  @Override
  protected void onStart() {
    super.onStart();

    // Re-initialised on every start because onStop cancelled all of the controller's requests.
    this.listController.init(this, this.detailList, this, this);
    this.listController.isRefreshing = true;
    // Location state is read again on each start, since it can change while the activity is
    // stopped.
    this.listController.locationEnabled = app.isLocationEnabled();

    // Runs only on first start or after the page was lost to a stop or an error.
    if(!this.pageLoading && shoppingAreaPage == null){
      this.pageLoading = true;
      loaderProgressBar.setVisibility(View.VISIBLE);
      // Any earlier request under the same tag is dropped first, so only the new callback can
      // arrive.
      app.getRequestWrapper().cancelRequest(SHOPPING_AREA_PAGE_REQUEST);
      app.getRequestWrapper().getShopAreaPage(this.getShoppingAreaPageRequest(), shoppingAreaName, SHOPPING_AREA_PAGE_REQUEST, new CancelableCallback<>(this, SHOPPING_AREA_PAGE_REQUEST));
    }
  }

  @Override
  protected void onStop(){
    // Every outstanding request is cancelled when the activity stops, so no callback touches views
    // after that point. A cancelled page request never calls back, so pageLoading is reset and
    // onStart requests the page again if it had not arrived.
    categoryPending = false;
    listController.cancelAllRequests();
    // The page request is cancelled so no callback reaches views after the stop.
    app.getRequestWrapper().cancelRequest(SHOPPING_AREA_PAGE_REQUEST);
    this.pageLoading = false;
    // This tag also covers loadNextPage requests, so a batch in flight is dropped as well.
    app.getRequestWrapper().cancelRequest(SHOPPING_AREA_CATEGORY_SELECT_REQUEST);
    super.onStop();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Facebook app-event activation is paired with onResume, which reactivates it.
    AppEventsLogger.deactivateApp(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppEventsLogger.activateApp(this);
  }


  /**
   * Full-screen error used only when the page request fails; its retry button triggers a reload
   * through ShoppingAreaReloadListener.
   */
  private void setupNetworkError(View networkErrorView) {
    Button retryButton = (Button) networkErrorView.findViewById(R.id.retry_button);
    networkErrorView.setVisibility(View.GONE);
    retryButton.setOnClickListener(new ShoppingAreaReloadListener(this));
  }

  /**
   * Footer retry row shown after a failed store batch; its button is handled by
   * ShoppingAreaStoresListener.
   */
  private void setupNetworkRetry(View networkRetryView) {
    this.retryButton = (Button) networkRetryView.findViewById(R.id.retry_button);
    this.internetErrorMsg = (TextView) networkRetryView.findViewById(R.id.internet_error_msg);
    networkRetryView.setVisibility(View.GONE);

    this.retryButton.setOnClickListener(new ShoppingAreaStoresListener(this));
  }

  private void setupActionBar() {
    actionBar = this.getActionBar();
    app.configureActionBar(actionBar);

    View actionBarView = LayoutInflater.from(this).inflate(R.layout.homescreen_actionbar, null);
    IconTextView icon = (IconTextView) actionBarView.findViewById(R.id.activity_action_icon);
    actionBarText = (TextView) actionBarView.findViewById(R.id.action_bar_text);
    // The title starts transparent; onScroll fades it in as the header row scrolls away.
    actionBarText.setAlpha(0.0f);
    actionBarView.findViewById(R.id.recentview_icon).setVisibility(View.GONE);
    actionBarView.findViewById(R.id.savedoffer_icon).setVisibility(View.GONE);
    actionBarView.findViewById(R.id.activity_action_container).setOnClickListener(new ShoppingAreaBackListener(this));

    icon.setText(R.string.back_thin);

    actionBar.setCustomView(actionBarView);			
  }

  /**
   * Lets outside listeners reach the default back handling without the category-chooser check
   * below.
   */
  public void superOnBackPressed(){
    super.onBackPressed();
  }
  @Override
  public void onBackPressed(){
    // An open category chooser is closed first, so back leaves the screen only when the chooser is
    // hidden.
    if(this.categoryChooser.getVisibility() == View.VISIBLE)
      this.categoryChooser.setVisibility(View.GONE);
    else
      super.onBackPressed();
  }


  /**
   * Errors whose tag matches neither request are ignored.
   */
  @Override
  public void onError(InstorzServerError error) {
    if(error.requestTag.equals(SHOPPING_AREA_PAGE_REQUEST)){
      app.getRequestWrapper().cancelRequest(SHOPPING_AREA_PAGE_REQUEST);
      // Clearing the page lets the next onStart or a reload request it again.
      this.shoppingAreaPage = null;
      this.pageLoading = false;
      detailList.setVisibility(View.GONE);
      loaderProgressBar.setVisibility(View.GONE);
      networkErrorView.setVisibility(View.VISIBLE);
      ((TextView) networkErrorView.findViewById(R.id.internet_error_msg)).setText(error.getErrorMessage());
    }
    else if(error.requestTag.equals(SHOPPING_AREA_CATEGORY_SELECT_REQUEST)){
      app.getRequestWrapper().cancelRequest(SHOPPING_AREA_CATEGORY_SELECT_REQUEST);
      // Showing the retry footer and refreshing the adapter makes getItemViewType return
      // RETRY_FOOTER_VIEW after the last offer.
      categoryLoading = false; // just stop showing new loading ui.
      retryVisible = true;
      networkRetryView.setVisibility(View.VISIBLE);
      scrollLoadingView.setVisibility(View.GONE);
      // the list has already been created, so it has an adapter.
      ((BaseAdapter)detailList.getAdapter()).notifyDataSetChanged();
    }
  }

  /**
   * Handles both the initial page and later store batches; after either, or any other tag, the
   * list is shown and refreshed.
   */
  @Override
  public void onSuccess(Object result, InstorzServerResponse response) {
    if(response.requestTag.equals(SHOPPING_AREA_PAGE_REQUEST)){
      app.getRequestWrapper().cancelRequest(SHOPPING_AREA_PAGE_REQUEST);		
      categoryLoading = false;
      networkRetryView.setVisibility(View.GONE);
      if(result != null){
        this.shoppingAreaPage = (ShoppingAreaPage)result;
        // Prepares the page's category list before categoryIndex indexes into it.
        this.shoppingAreaPage.updateCatgoryList();
        // The id from the server replaces the one taken from the intent.
        shoppingAreaId = shoppingAreaPage.getId();
        categoryText.setText(shoppingAreaPage.categoryList[categoryIndex]);
        ShoppingAreaStores shopareaStores = shoppingAreaPage.shoppingAreaStores;
        List<StoreOfferView> storeOfferList = new ArrayList<StoreOfferView>();
        if (shopareaStores.storeOfferList != null) 
          storeOfferList = shopareaStores.storeOfferList;

        storeOffers.addAll(storeOfferList);
        // Example: with page size 6, a batch of 4 stores is short, so the controller is marked
        // loading-more and the spinner footer is hidden; when no offers arrived at all,
        // getItemViewType then shows the data-error row.
        if (storeOfferList.size() < this.getStoresRequest().getPageSize()){
          listController.setLoadingMore(true);
          scrollLoadingView.setVisibility(View.GONE);
        }
        // The page response already carried the first batch of stores, so the stores request moves
        // on and the first loadNextPage asks for the following batch.
        this.getStoresRequest().incPageNumber();
      }
      // The first page request was sent with startRef; requests sent after this carry the suffixed
      // ref.
      this.getShoppingAreaPageRequest().setRef(ref);
    }
    else if(response.requestTag.equals(SHOPPING_AREA_CATEGORY_SELECT_REQUEST)){
      categoryPending = false;
      app.getRequestWrapper().cancelRequest(SHOPPING_AREA_CATEGORY_SELECT_REQUEST);
      categoryLoading = false;
      this.retryVisible = false;
      // A null result appends nothing, but the list is still shown and refreshed below.
      if(result != null){
        ShoppingAreaStores shopareaStores = (ShoppingAreaStores) result;
        List<StoreOfferView> storeOfferList = new ArrayList<StoreOfferView>();
        if (shopareaStores.storeOfferList != null) 
          storeOfferList = shopareaStores.storeOfferList;

        storeOffers.addAll(storeOfferList); 
        if (storeOfferList.size() < this.getStoresRequest().getPageSize()){
          listController.setLoadingMore(true);
          scrollLoadingView.setVisibility(View.GONE);
        }
        this.getStoresRequest().incPageNumber();
      }
    }

    detailList.setVisibility(View.VISIBLE);
    loaderProgressBar.setVisibility(View.GONE);
    ((BaseAdapter)detailList.getAdapter()).notifyDataSetChanged();
  }

  public static ShoppingAreaPageRequest getShoppingAreaPageRequest(ShoppingAreaActivity activity){
    return activity.getShoppingAreaPageRequest();
  }

  /**
   * Built once: location, user, onlyOffers and sort order are captured at first use, with 6 stores
   * per page and 3 offers per store.
   */
  private ShoppingAreaPageRequest getShoppingAreaPageRequest(){
    if(shoppingAreaPageRequest == null){
      shoppingAreaPageRequest = new ShoppingAreaPageRequest();
      shoppingAreaPageRequest.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
      shoppingAreaPageRequest.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
      shoppingAreaPageRequest.setShoppingAreaId(shoppingAreaId);
      shoppingAreaPageRequest.setUserId(Instorzapp.getUserId());
      shoppingAreaPageRequest.setPageNumber(1);
      shoppingAreaPageRequest.setPageSize(6);
      shoppingAreaPageRequest.setOfferPageSize(3);
      shoppingAreaPageRequest.onlyOffers = onlyOffers;
      shoppingAreaPageRequest.ref = startRef;
      if(onlyOffers){
        // Sort is chosen from onlyOffers at build time: creation time when filtering to offers,
        // dictionary order otherwise.
        shoppingAreaPageRequest.sortBy = "CREATION_TIME";
      } else{
        shoppingAreaPageRequest.sortBy = "DICTIONARY";
      }
    }
    return shoppingAreaPageRequest;
  }

  public static ShoppingAreaStoresReq getStoresRequest(ShoppingAreaActivity activity){
    return activity.getStoresRequest();
  }

  /**
   * Built once with an empty category; its ref is ref plus "_all", for example
   * "home|shoparea_all", until loadNextPage overwrites it.
   */
  private ShoppingAreaStoresReq getStoresRequest(){
    if(storesRequest == null){
      storesRequest = new ShoppingAreaStoresReq();
      storesRequest.setCategory("");
      storesRequest.setShoppingAreaId(shoppingAreaId);
      storesRequest.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
      storesRequest.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
      storesRequest.setPageNumber(1);
      storesRequest.setPageSize(6);
      storesRequest.setOfferPageSize(3);
      storesRequest.setUserId(Instorzapp.getUserId());
      storesRequest.onlyOffers = onlyOffers;
      storesRequest.ref = ref + "_" + "all";
      storesRequest.sortBy = "CREATION_TIME";
    }
    return storesRequest;
  }

  /**
   * Created once and shared by the pinned bar and the header row.
   */
  private ShoppingAreaDropdownListener getCategoryClickListener(){
    if(categoryClickListener == null)
      categoryClickListener = new ShoppingAreaDropdownListener(this);
    return categoryClickListener;
  }

  public static UserFavoriteDataInput getFavoriteInput(ShoppingAreaActivity activity){
    return activity.getFavoriteInput();
  }

  /**
   * Reads the loaded page's id, so it must first be called after the page has arrived; the result
   * is reused afterwards.
   */
  private UserFavoriteDataInput getFavoriteInput(){
    if(favoriteInput == null){
      favoriteInput = new UserFavoriteDataInput();
      favoriteInput.setUserId(Instorzapp.getUserId());
      favoriteInput.setEntityType("ShoppingArea");
      favoriteInput.setEntityId(shoppingAreaPage.getId());
      favoriteInput.ref = ref;
    }
    return favoriteInput;
  }

  private ShoppingAreaFavoriteListener getFollowClickListener(){
    if(followClickListener == null)
      followClickListener = new ShoppingAreaFavoriteListener(this);
    return followClickListener;
  } 

  /**
   * Builds a static map image URL centred on the area's coordinates with a red marker at the same
   * point, zoom 14, size 340x150 at scale 2.
   */
  public String buildMapUrl() {
    return "http://maps.googleapis.com/maps/api/staticmap?center="+shoppingAreaPage.getLatitude()+","+shoppingAreaPage.getLongitude()+"&zoom=14&size=340x150&maptype=roadmap" +
        "&scale=2&markers=size:mid%7Ccolor:red%7C"+shoppingAreaPage.getLatitude()+","+shoppingAreaPage.getLongitude();
  }

  @Override
  public int getCount(){
    return 3;
  }

  /**
   * Views are chosen by view type, not position; header, detail and footer views are built once
   * and reused.
   */
  @Override
  public View getView(int viewType, ViewGroup parent) {
    switch(viewType){
    case STORE_HDR_ROW_POSITION:
      // The header and its holder are built once; the holder is stored as the view's tag so
      // onScroll can read the header layout height.
      if(headerView == null){
        headerView = inflater.inflate(R.layout.shoparea_main_page_hdr,parent, false);
        holder = new ShoppingAreaHeaderHolder(this);
        holder.headerLayout = (LinearLayout) headerView.findViewById(R.id.offerroot);
        holder.selectCategory = holder.headerLayout.findViewById(R.id.selectcategory);
        holder.categoryText = (TextView) holder.headerLayout.findViewById(R.id.category);
        holder.onlyOfferContainer = holder.headerLayout.findViewById(R.id.onlyoffercontainer);
        holder.filterOfferIcon = (IconTextView) holder.headerLayout.findViewById(R.id.filter_offer_icon);
        holder.storeTitle = (TextView) headerView.findViewById(R.id.store_title);
        holder.storeAddress = (TextView) headerView.findViewById(R.id.store_address);
        holder.storeDesc = (TextView) headerView.findViewById(R.id.store_desc);
        holder.numOffers = (TextView) headerView.findViewById(R.id.num_offers);
        holder.storeDistance = (TextView) headerView.findViewById(R.id.store_distance);
        holder.offersText = (TextView) headerView.findViewById(R.id.store_offers_text);
        holder.followRoot = (RelativeLayout) headerView.findViewById(R.id.follow_root);
        ShoppingAreaHeaderHolder.setFollowContainer(holder, (RelativeLayout) headerView.findViewById(R.id.store_follow_container));
        holder.followIcon = (IconTextView) headerView.findViewById(R.id.store_follow_icon);
        headerView.setTag(holder);
      }
      ((RelativeLayout)headerView.findViewById(R.id.store_direction_root)).setOnClickListener(new ShoppingAreaDirectionsClickListener(this));
      ((RelativeLayout)headerView.findViewById(R.id.info_button)).setOnClickListener(new ShoppingAreaInfoClickListener(this));
      ((RelativeLayout)headerView.findViewById(R.id.store_call_button)).setOnClickListener(new CallButtonClickListener(this, new ShoppingAreaPhoneSource(this)));
      // Click listeners are attached again on each call; the category and follow listeners are
      // shared instances.
      holder.selectCategory.setOnClickListener(this.getCategoryClickListener());
      holder.backgroundImage = (ImageView) headerView.findViewById(R.id.store_bkg_image);
      holder.followRoot.setOnClickListener(this.getFollowClickListener());
      holder.followRoot.setTag(holder);

      // Bind to data
      if(shoppingAreaPage != null){
        holder.storeTitle.setText(shoppingAreaPage.getShoppingAreaName());
        this.actionBarText.setText(shoppingAreaPage.getShoppingAreaName());
        holder.storeAddress.setText(shoppingAreaPage.getDisplayLocality());
        holder.storeDesc.setText(shoppingAreaPage.getShoppingAreaType() == null ? "" : shoppingAreaPage.getShoppingAreaType());
        holder.numOffers.setText(""+shoppingAreaPage.getNumOffers());
        // hide distance
        holder.storeDistance.setVisibility(View.GONE);
        // The plural label is set for zero or several offers; for exactly one the layout's own
        // text stays.
        if(shoppingAreaPage.getNumOffers() == 0 || shoppingAreaPage.getNumOffers() > 1){
          holder.offersText.setText("Offers");
        }
        if(shoppingAreaPage.isFavorited()){
          // A favourited area gets the red follow background and white icon.
          ShoppingAreaHeaderHolder.getFollowContainer(holder).setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_red_icon_bkg));
          holder.followIcon.setTextColor(getResources().getColor(R.color.white));
        }

        // only-offers filter toggle
        holder.onlyOfferContainer.setTag(holder);
        holder.onlyOfferContainer.setOnClickListener(getOnlyOfferClickListener());
        
        if(onlyOffers){
          holder.filterOfferIcon.setTextColor(getResources().getColor(R.color.white));
          holder.filterOfferIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_icon_thin_bkg));
        }

        // load shopping area image
        Picasso.with(this)
        .load(AppConfig.cdnUrl + shoppingAreaPage.getImagePath())
        .error(R.drawable.default_instorz)
        .into(holder.backgroundImage);
        // The category label is set only once the page has built its category list.
        if(shoppingAreaPage.categoryList != null){
          holder.categoryText.setText(shoppingAreaPage.categoryList[categoryIndex]);
        }
      }
      return headerView; 
      case ITEM_ROW_POSITION:
        // Offer rows are inflated fresh on each call and are not bound to offer data in this
        // method.
        return inflater.inflate(R.layout.offersnippet_verticalrow,parent,false);
        
      case STORE_DETAIL_ROW_POSITION:
        // Built once; the holder kept in its tag is read back below on every bind.
        if(storeDetailView == null){
          storeDetailView = inflater.inflate(R.layout.store_detail,parent, false);
          ShoppingAreaItemHolder holder = new ShoppingAreaItemHolder(this);
          ((RelativeLayout)storeDetailView.findViewById(R.id.market_all_offer)).setVisibility(View.GONE); // get rid of offer view at the bottom
          holder.contactsText = (TextView) storeDetailView.findViewById(R.id.contacts_text);
          holder.addressText = (TextView) storeDetailView.findViewById(R.id.address_text);
          holder.contactRoot = (RelativeLayout) storeDetailView.findViewById(R.id.all_contact_root);
          holder.addressRoot = (RelativeLayout) storeDetailView.findViewById(R.id.store_address_root);
          holder.mapImage = (ImageView) storeDetailView.findViewById(R.id.map);
          
          holder.mapImage.setOnClickListener(new ShoppingAreaDirectionsClickListener(this));
          holder.mapDistance = (TextView) storeDetailView.findViewById(R.id.mapdistance);
          storeDetailView.setTag(holder);
        }
        if(shoppingAreaPage != null){
          ShoppingAreaItemHolder holder = ((ShoppingAreaItemHolder)storeDetailView.getTag());
          holder.addressText.setText(shoppingAreaPage.getFullAddress());
          // The contact row is hidden when the display contacts string is empty.
          if(shoppingAreaPage.getDisplayContacts().length() > 0){
            holder.contactsText.setText(shoppingAreaPage.getDisplayContacts());
            holder.contactRoot.setVisibility(View.VISIBLE);
          }else{
            holder.contactRoot.setVisibility(View.GONE);
          }
          storeDetailView.findViewById(R.id.store_opening_hr_root).setVisibility(View.GONE); // get rid of opening hours
          Picasso.with(this)
          .load(buildMapUrl())
          .into(holder.mapImage);
          // Distance is shown only when the string is non-empty and location is enabled in the
          // app.
          if(shoppingAreaPage.getDisplayDistance().length() > 0 && app.isLocationEnabled()){
            holder.mapDistance.setText(shoppingAreaPage.getDisplayDistance());
            holder.mapDistance.setVisibility(View.VISIBLE);
          }else{
            holder.mapDistance.setVisibility(View.GONE);
          }
        }
        return storeDetailView; 
      // Footer rows return the single instances made in onCreate.
      case LOADING_FOOTER_VIEW:
        return scrollLoadingView;

      case RETRY_FOOTER_VIEW:
        return networkRetryView;

      case DATAERROR_FOOTER_VIEW:
        if(dataErrorView == null){
          dataErrorView = inflater.inflate(R.layout.data_error_view,parent,false);
        }
        return dataErrorView;

      case SHOPAREA_TAB_VIEW:{
        if(shopAreaTabView == null){
          shopAreaTabView = (RelativeLayout)inflater.inflate(R.layout.shoparea_tabview,parent,false);
        }
        return shopAreaTabView;
      }
      
      // Unknown view types yield no view.
      default:
        return null;
    }
  }

  
  @Override
  public boolean isLoading() {
    return categoryLoading;
  }

  public boolean isRetryVisible() {
    return retryVisible;
  }

  /**
   * The adapter is refreshed only when the loading flag actually changes.
   */
  @Override
  public void setLoading(boolean loading) {
    if(loading != categoryLoading){
      ((BaseAdapter)detailList.getAdapter()).notifyDataSetChanged();
    }
    categoryLoading = loading;
  }

  /**
   * Acts only on a change: stores the flag, refreshes the adapter if the list already has one, and
   * shows the retry row.
   */
  @Override
  public void setEndReached(boolean endReached) {
    if(this.retryVisible != endReached){
      this.retryVisible = endReached;
      if(detailList != null){
        if(detailList.getAdapter() != null){
          ((BaseAdapter)detailList.getAdapter()).notifyDataSetChanged();
        }
      }
      networkRetryView.setVisibility(View.VISIBLE);
    }
    this.retryVisible = endReached;
  }

  @Override
  public void loadNextPage() {
    // requests the next page of stores
    categoryLoading = true;
    // Example: after the page response the page number is 2, so the ref becomes
    // "home|shoparea_1_0_0_0", counting the batches already received.
    this.getStoresRequest().setRef(ref + "_" + (this.getStoresRequest().getPageNumber() - 1) + "_0_0_0");
    app.getRequestWrapper().getShopAreaStores(this.getStoresRequest(), SHOPPING_AREA_CATEGORY_SELECT_REQUEST, new CancelableCallback<>(this, SHOPPING_AREA_CATEGORY_SELECT_REQUEST));
  }

  @Override
  public int getViewTypeCount() {
    // Matches the seven view-type constants, 0 through 6.
    return 7;
  }

 
  /**
   * Example with 3 offers while loading: 0 header, 1 to 3 offers, 4 loading footer, 5 detail, 6
   * and beyond the tab view. With no offers and loading-more set, row 1 is the data-error row and
   * the other rows after the header are the detail row.
   */
  @Override
  public int getItemViewType(int position) {
    if(position == 0)
      return STORE_HDR_ROW_POSITION;
    else{
      int size = this.storeOffers.size();
      // With no offers, row 1 is the loading or retry footer when one is active; rows not matched
      // here fall through to the tab view.
      if(size == 0){
        if(listController.isLoadingMore()){
          return position == 1 ? DATAERROR_FOOTER_VIEW : STORE_DETAIL_ROW_POSITION;
        }else if(position == 1){
          if(isLoading())
            return LOADING_FOOTER_VIEW;
          if(isRetryVisible())
            return RETRY_FOOTER_VIEW;
        }
      }else{
        if(position <= size){  //position 1 2 3, size is 3
          return ITEM_ROW_POSITION;
        } else if(position == size + 1){
          if(isLoading())
            return LOADING_FOOTER_VIEW;
          if(isRetryVisible())
            return RETRY_FOOTER_VIEW;
          return STORE_DETAIL_ROW_POSITION;
        }else if(position == size + 2){
          if(isLoading() || retryVisible)
            return STORE_DETAIL_ROW_POSITION;
        }
      }

    }
    return SHOPAREA_TAB_VIEW;
  }

  
  @Override
  public List<StoreOfferView> getOffers() {
    // Returns the live list, so the controller sees each appended batch.
    return storeOffers;
  }

  /**
   * Only offer rows respond to clicks.
   */
  @Override
  public boolean isItemEnabled(int viewType) {
    return viewType == ITEM_ROW_POSITION; //clickable
  }

  @Override
  public int getItemOffset(int position) {
    // The header takes row 0, so row 1 maps to offer index 0.
    return position - 1;
  }

  
  @Override
  public SearchRequest getSearchRequest() {
    // This screen issues no search, so there is no search request to report.
    return null;
  }

  /**
   * Returns true while a fling or touch is in progress and leaves the pinned bar and title alone
   * until then.
   */
  @Override
  public boolean onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
    boolean isScrolling = false;
    if(flinging || touching){ // flinging is handled by state listener
      isScrolling = true;
    } else if(firstVisibleItem == 0 || firstVisibleItem >= 1){
      if (detailList.getChildCount() > 0) {
        ShoppingAreaHeaderHolder headerHolder = (ShoppingAreaHeaderHolder) this.headerView.getTag();
        int headerHeight, firstItemHeight,firstItemTop;
        // firstItemTop is how far the first visible row has scrolled above the list top.
        firstItemTop = Math.abs(detailList.getChildAt(0).getTop());

        if (this.firstItemHeight == 0)
          this.firstItemHeight = detailList.getChildAt(0).getHeight();

        if (this.headerHeight == 0)
          this.headerHeight = headerHolder.headerLayout.getHeight();

        firstItemHeight = this.firstItemHeight;
        headerHeight = this.headerHeight;

        // Example: first row 500 high, header layout 120 high; scrolled 300 leaves 200 > 120, so
        // the pinned bar hides; scrolled 400 leaves 100, so it shows over the list.
        if (firstVisibleItem < 1 && firstItemHeight - firstItemTop > headerHeight) {
          // hidden
          pinnedView.setVisibility(View.GONE);
        }
        else {
          // top of the content overlap with header
          pinnedView.setVisibility(View.VISIBLE);
          pinnedView.bringToFront();
          pinnedView.invalidate();
        }
        if(firstVisibleItem == 0){
          // Example: header row scrolled 250 of its 500 height gives title alpha 0.5.
          float alpha = Math.abs(firstItemTop / (float) firstItemHeight);
          this.actionBarText.setAlpha(alpha);
        }
      }
    }
    return isScrolling;

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Any state other than fling clears the flag; it is set elsewhere through setFlinging.
    if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
      this.flinging = false;
    }

  }


  /**
   * Built once with page 1 and page size 3, then reused on each call.
   */
  public StoreOffersRequest buildStoreOffersRequest() {
    if (storeOffersRequest == null) {
      storeOffersRequest = new StoreOffersRequest();
      storeOffersRequest.setUserId(Instorzapp.getUserId());
      storeOffersRequest.setPageNumber(1);
      storeOffersRequest.setPageSize(3);
    }
    return storeOffersRequest;
  }

  private StoreOffersRequest storeOffersRequest = null;

  /**
   * View types returned by getItemViewType; their count must stay equal to getViewTypeCount.
   */
  private static final int STORE_HDR_ROW_POSITION = 0;
  private static final int ITEM_ROW_POSITION = 1;
  private static final int STORE_DETAIL_ROW_POSITION = 2;
  private static final int LOADING_FOOTER_VIEW = 3;
  private static final int RETRY_FOOTER_VIEW = 4;
  private static final int DATAERROR_FOOTER_VIEW = 5;
  private static final int SHOPAREA_TAB_VIEW = 6;
  
  /**
   * Index into the page's categoryList, read when setting the header and pinned category labels.
   */
  private int categoryIndex = 0;
  
  public static void setCategoryIndex(ShoppingAreaActivity activity, int value){
    activity.categoryIndex = value;
  }
  
  public static int getCategoryIndex(ShoppingAreaActivity activity){
    return activity.categoryIndex;
  }
  
  /**
   * Cleared when a category batch succeeds and when the activity stops.
   */
  private boolean categoryPending = false;
  
  public static void setCategoryPending(ShoppingAreaActivity activity, boolean isPending){
    activity.categoryPending = isPending;
  }
  
  public static boolean  isCategoryPending(ShoppingAreaActivity activity){
    return activity.categoryPending;
  }
  
  
  private ShoppingAreaOnlyOffersListener onlyOfferClickListener = null;

  /**
   * Created once and shared by the pinned bar's and the header's only-offers containers.
   */
  private ShoppingAreaOnlyOffersListener getOnlyOfferClickListener(){
    if(onlyOfferClickListener == null)
      onlyOfferClickListener = new ShoppingAreaOnlyOffersListener(this);
    return onlyOfferClickListener;
  }

  private View shopAreaTabView;
  private ShoppingAreaCategorySelectListener categorySelectListener = null;
    
  public static ShoppingAreaCategorySelectListener getCategorySelectListener(ShoppingAreaActivity activity) {
    return activity.getCategorySelectListener();
  }
  
  /**
   * Created once and reused on every call.
   */
  private ShoppingAreaCategorySelectListener getCategorySelectListener(){
    if(categorySelectListener == null)
      categorySelectListener = new ShoppingAreaCategorySelectListener(this);
    return categorySelectListener;
  } 
}
