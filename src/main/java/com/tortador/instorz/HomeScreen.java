/*
 * Hosts the home tabs in a pager and ties them to location, search suggestions, backend requests
 * and Facebook sharing. The fragment at index 0 (SearchFragment) and the one at index 1
 * (NearbyFragment) are looked up in the fragments array; that array is cleared in onStop and
 * onDestroy. onStart connects the location tracker and sends feed-count and preference requests.
 * Location callbacks drive resolveLocation, which uses a cached address or starts the geocoder
 * service, and requestMerchandized. Backend replies return through onSuccess and onError, which
 * dispatch by request tag, and the pending flags stop a second merchandized or preference request
 * while one is outstanding.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.FeedReq;
import com.tortador.backend.GateWayRequest;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.UserPreferenceFetchRequest;
import com.tortador.data.MerchandizedPage;
import com.tortador.data.UserPreferences;
import com.tortador.db.DefaultSearchSuggestionAppData;
import com.tortador.db.FilterAppData;
import com.tortador.db.SearchAutoCompleteAppData;
import com.tortador.utils.InstorzGeocoderIntentService;
import com.tortador.viewutils.CustomEditText;
import com.tortador.viewutils.IconTextView;
import com.tortador.viewutils.InstorzViewPager;
import com.tortador.viewutils.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.AppConfig;
import unnamed.HomeScreenSessionCallback;
import unnamed.FacebookHandler;
import unnamed.FacebookLoginListener;
import unnamed.FilterPanel;
import unnamed.FontStyle;
import unnamed.GoogleLocationTracker;
import unnamed.HomeClearClickListener;
import unnamed.HomeFadeInListener;
import unnamed.HomeFadeOutListener;
import unnamed.HomePageChangeListener;
import unnamed.HomePagerAdapter;
import unnamed.HomeTouchListener;
import unnamed.EditTextListener;
import unnamed.LocationServicesDialog;
import unnamed.LocationTrackerListener;
import unnamed.NearbyFragment;
import unnamed.PageTransformer;
import unnamed.ProfileField;
import unnamed.RateDialogFactory;
import unnamed.HomeRecentViewedClickListener;
import unnamed.HomeSavedOfferClickListener;
import unnamed.LocationSearchEditorActionListener;
import unnamed.SearchFragment;
import unnamed.LocationSearchTouchListener;
import unnamed.ShareHelper;
import unnamed.ShareUris;
import unnamed.SuggestionAdapter;
import unnamed.TypefaceLoader;

/**
 * Acts as the listener for backend callbacks, Facebook login events, the location tracker and the
 * search edit text, so each callback below is reached through one of those registrations.
 */
public class HomeScreen extends FragmentActivity implements ServerResponseListener, FacebookLoginListener, LocationTrackerListener, EditTextListener {
    
    private View searchTutorial;
    private ActionBar actionBar;
    private InstorzViewPager homePager;
    private HomePagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    public PagerSlidingTabStrip pageSlider;
    /**
     * Keyed by pager position: 0 holds a SearchFragment and 1 a NearbyFragment, as the casts below
     * assume. Entries may be absent after onStop or onDestroy clears the array.
     */
    public SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private TextView actionBarText;
    
    private View suggestionViewStub;
    private ListView suggestionList;
    private SuggestionAdapter suggestionAdapter;
    
    private LayoutInflater inflater;
    private LinearLayout searchContainer;
    private CustomEditText searchText;
    private boolean searchShowing = false;
    
    private Instorzapp app;
    private boolean merchandizedPending = false;
    private GoogleLocationTracker locationResolver;
    
    private final int maxSessions = 4;
    private final String screenName = "HomeScreen";
    
    private RelativeLayout searchCloseContainer;
    
    //---Search suggestions-----
    private List<SearchAutoCompleteAppData> autoCompleteSuggestions = new ArrayList<SearchAutoCompleteAppData>();
    private List<SearchAutoCompleteAppData> defaultSuggestions = new ArrayList<SearchAutoCompleteAppData>();
    public List<SearchAutoCompleteAppData> displayedSuggestions = new ArrayList<SearchAutoCompleteAppData>(0);
    // 0: locality suggestions, 1: search suggestions
    private int suggestionType = -1;
    /**
     * Reaches 1 only through setTutorialStep; onTutorialDismissed moves it from 1 to 2.
     */
    private int tutorialStep = 0;
    
    /**
     * Static accessors expose private fields to code outside this class, such as the listener
     * objects built with this activity.
     */
    public static InstorzViewPager getHomePager(HomeScreen homeScreen) {
        return homeScreen.homePager;
    }

    public static LinearLayout getSearchContainer(HomeScreen homeScreen) {
        return homeScreen.searchContainer;
    }
    
    public static CustomEditText getSearchText(HomeScreen homeScreen) {
        return homeScreen.searchText;
    }
    
    public static LayoutInflater getInflater(HomeScreen homeScreen) {
        return homeScreen.inflater;
    }

    public static View getSearchTutorial(HomeScreen homeScreen) {
        return homeScreen.searchTutorial;
    }

    public static View getSuggestionViewStub(HomeScreen homeScreen) {
        return homeScreen.suggestionViewStub;
    }

    public static SuggestionAdapter getSuggestionAdapter(HomeScreen homeScreen) {
        return homeScreen.suggestionAdapter;
    }

    public static List getDefaultSuggestions(HomeScreen activity) {
        return activity.defaultSuggestions;
    }

    public static int getSuggestionType(HomeScreen activity) {
        return activity.suggestionType;
    }

    public static void setTutorialStep(HomeScreen homeScreen, int step) {
        homeScreen.tutorialStep = step;
    }

    /**
     * setupPager must run before setupTabs, because the tab strip is bound to homePager and uses
     * pageChangeListener, both created in setupPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once for each created activity, so the rate-us countdown counts HomeScreen
        // creations.
        countSessionForRateUs();
        setContentView( R.layout.homescreen );
        inflater = getLayoutInflater();
        app = (Instorzapp) getApplication();
        // The same file holds the rate-us counter and the tutorial flag; syncUserPreferences and
        // onSuccess rely on this field being set here.
        preferences = this.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
        //----facebook 
        facebookHelperLifecycle = new UiLifecycleHelper(this, sessionCallback);
        // UiLifecycleHelper must see each lifecycle step, so the lifecycle callbacks below forward
        // to it.
        facebookHelperLifecycle.onCreate(savedInstanceState);
        facebookHelper = new FacebookHandler(this);
        this.searchTutorial = findViewById(R.id.search_tutorial);
        searchTutorial.setVisibility(View.GONE);
        setupActionBar();
        setupPager();
        setupTabs();
        setupTutorialTouch();
        
        suggestionViewStub = findViewById(R.id.suggestion_viewstub);
        suggestionList = (ListView) findViewById(R.id.suggestion_list);
        suggestionViewStub.setVisibility(View.INVISIBLE);
        setupSearchBar();
        
        // screenHeight is later used to size the FilterPanel in getFilterPanel.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        app.screenWidth = screenWidth;
        app.screenHeight = screenHeight;
        
        locationResolver = new GoogleLocationTracker(this);
        
        // Clearing the cached page makes each new HomeScreen fetch merchandized content again on
        // its next location callback.
        app.merchandizedPage = null;
        
        if (!Instorzapp.savedOffersCache.loaded) {
            app.loadSavedOffers();
        }
        
        if (!Instorzapp.recentViewsCache.loaded) {
            app.loadRecentViews();
        }
        // Runs once per install: it zeroes lastfeedtime, then sets lastfeedclear so later
        // creations skip this block.
        if (preferences != null && !preferences.getBoolean("lastfeedclear", false)) {
        	preferences.edit().putLong("lastfeedtime", 0).commit();
        	preferences.edit().putBoolean("lastfeedclear", true).commit();
        }
    }
    
	/**
	 * Counts sess2nxt_rateus down by one per call, starting from 10 when the key is absent and
	 * stopping at 0. Example: a fresh install stores 9; the tenth call stores 0, after which
	 * shouldShowRateUs can return true.
	 */
	private void countSessionForRateUs() {
		SharedPreferences prefs = getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
		int session2NxtRateUs = prefs.getInt("sess2nxt_rateus", 10);
		int toBeSaved=0;
		if(session2NxtRateUs > 0){
			toBeSaved=session2NxtRateUs-1;
		}else{
			toBeSaved=0;
		}
		
		prefs.edit().putInt("sess2nxt_rateus", toBeSaved).commit();
		Log.i(screenName, "Session To Next RateUs = "+(session2NxtRateUs-1));
	}

    private void setupTutorialTouch() {
        searchTutorial.setVisibility(View.GONE);
        searchTutorial.setOnTouchListener(new HomeTouchListener(this));
    }

    public void onTutorialDismissed() {
        // Step 1 swaps the location tutorial for the search-text one and records
        // searchtexttutorial, so shouldShowSearchTutorial returns false from then on.
        if (this.tutorialStep == 1) {
            // search text tutorial
            View locRoot = this.searchTutorial.findViewById(R.id.loc_tutorial_root);
            locRoot.setVisibility(View.GONE);
            View searchTextRoot = this.searchTutorial.findViewById(R.id.search_tutorial_root);
            searchTextRoot.setVisibility(View.VISIBLE);
            tutorialStep += 1;
            SharedPreferences prefs = getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("searchtexttutorial", true).commit();
        } else {
            // Any other step closes the overlay and focuses the search field, so the step after
            // the search-text tutorial ends the tutorial.
            searchTutorial.setVisibility(View.GONE);
            if (fragments.get(0) != null) {
                SearchFragment searchFrag = (SearchFragment) fragments.get(0);
                searchFrag.focusSearch();
            }
        }
    }

    /**
     * Registers this activity as the edit text's listener. The EditTextListener callbacks below
     * show and hide the clear button and refresh locality suggestions.
     */
    public void setupSearchBar() {
        searchContainer = (LinearLayout) findViewById(R.id.location_search_container);
        searchText = (CustomEditText) searchContainer.findViewById(R.id.location_search_text);
        searchCloseContainer = (RelativeLayout) searchContainer.findViewById(R.id.search_close_container);
        searchCloseContainer.setOnClickListener(new HomeClearClickListener(this));
        searchText.setOnEditorActionListener(new LocationSearchEditorActionListener(this));
        searchText.setOnTouchListener(new LocationSearchTouchListener(this));
        searchText.listener = this;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // facebook start
        facebookHelperLifecycle.onSaveInstanceState(outState);
        if (locationResolver != null) {
            outState.putBoolean("resolving_error", locationResolver.resolving);
        }
    }

    /**
     * Refreshes the search tab hint each time the screen returns to the foreground, and reports
     * app activation to the Facebook events logger, paired with deactivateApp in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // facebook start
        facebookHelperLifecycle.onResume();
        if (fragments.get(0) != null) {
            SearchFragment searchFragment = (SearchFragment) fragments.get(0);
            searchFragment.showHomeHint();
        }
        AppEventsLogger.activateApp(this);
    }
    
    @Override
    protected void onPause() {
        if (this.locationResolver != null) {
            locationResolver.removeUpdates();
        }
        super.onPause();
        facebookHelperLifecycle.onPause();
        AppEventsLogger.deactivateApp(this);
    }
    
    /**
     * Undoes onStart. Pending requests are cancelled by tag so their callbacks no longer reach a
     * stopped screen, and merchandizedPending and preferencesSyncPending are reset so the next
     * start can request again.
     */
    @Override
    protected void onStop() {
        // Undoes onStart's registration: this activity leaves the tracker's listeners and the
        // client disconnects, pairing with the add and connect there.
        if (locationResolver != null) {
            locationResolver.cancelTimeout();
            locationResolver.removeUpdates();
            locationResolver.listeners.remove(this);
            locationResolver.disconnect();
        }
        // Fragment lookups after this return null until the array is filled again.
        fragments.clear();
        app.getRequestWrapper().cancelRequest("merchandizedreq");
        app.getRequestWrapper().cancelRequest("feedcount");
        app.getRequestWrapper().cancelRequest("fetchpreferencesreq");
        app.getRequestWrapper().cancelRequest("nearbyReq");
        app.getRequestWrapper().cancelRequest("feedreq");
        merchandizedPending = false;
        preferencesSyncPending = false;
        // Releases the database helper that onStart obtains through getDatabaseHelper.
        app.dbManager.releaseHelper();
        super.onStop();
        // facebook start
        facebookHelperLifecycle.onStop();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (locationResolver != null) {
            this.locationResolver.listeners.add(this);
            this.locationResolver.connect();
        }
        app.dbManager.getDatabaseHelper(getApplicationContext());
        loadFilterMap();
        loadDefaultSuggestions();
        fetchFeedCount();
        
        // facebook start
        if (!app.friendsFetched && facebookHelper != null) {
            if (facebookHelper.ensureSessionOpen(false)) {
                facebookHelper.fetchFriends(this);
            }
        }
        
        syncUserPreferences();
    }
    
    SharedPreferences preferences = null;
    private boolean preferencesSyncPending = false;
    

    /**
     * Fetches the home widgets only while app.merchandizedPage is null and no request is pending.
     * The pending flag is cleared in onSuccess, onError, onStop and onDestroy, so a failed or
     * cancelled fetch can be retried on the next location callback.
     */
    public void requestMerchandized(Location location) {
        if (this.app.merchandizedPage == null && !merchandizedPending) {
            // request fetch
            if (fragments.get(0) != null) {
                SearchFragment searchFragment = (SearchFragment) fragments.get(0);
                searchFragment.showLoading();
            }
            merchandizedPending = true;
            GateWayRequest request = new GateWayRequest();
            request.setUserId(Instorzapp.getUserId());
            request.version = "2.5";
            if (location != null) {
                request.setLatitude(location.getLatitude());
                request.setLongitude(location.getLongitude());
            } else {
                // Without a location argument, a last fix less than two minutes (120000 ms) old is
                // reused; diff > 0 rejects timestamps that are not in the past. Example: a fix 90
                // s old gives 90000 and is sent; one 3 min old gives 180000, and coordinates 0,0
                // are sent instead.
                long diff = System.currentTimeMillis() - Instorzapp.lastLocationTime;
                if (diff > 0 && diff < 120000) {
                    Location lastLocation = Instorzapp.lastKnownLocation;
                    request.setLatitude(lastLocation.getLatitude());
                    request.setLongitude(lastLocation.getLongitude());
                } else {
                    request.setLatitude(0);
                    request.setLongitude(0);
                }
            }
            // Any earlier request under the same tag is cancelled first; the same tag string is
            // what onSuccess and onError compare against.
            this.app.getRequestWrapper().cancelRequest("merchandizedreq");
            this.app.getRequestWrapper().getMerchandizedPage(request, "merchandizedreq", new CancelableCallback(this, "merchandizedreq"));
        }
    }
    
    /**
     * Three cases: if the preferences were never synced and nothing is pending, a fetch is sent;
     * if they are synced but not in memory, app.userPreferences is rebuilt from SharedPreferences;
     * otherwise nothing happens. onError clears preferencesSyncPending so the fetch is retried on
     * a later onStart.
     */
    private void syncUserPreferences() {
        if (!preferencesSyncPending && !preferences.getBoolean("userprefsync", false)) {
            UserPreferenceFetchRequest request = new UserPreferenceFetchRequest();
            request.setUserId(Instorzapp.getUserId());
            app.getRequestWrapper().cancelRequest("fetchpreferencesreq");
            preferencesSyncPending = true;
            app.getRequestWrapper().fetchUserPreferences(request, "fetchpreferencesreq", new CancelableCallback(this, "fetchpreferencesreq"));
        } else if (preferences.getBoolean("userprefsync", false) && app.userPreferences == null) {
            app.userPreferences = new UserPreferences();
            UserPreferences.initialize(preferences, app.userPreferences);
        }
    }
    
    /**
     * Called on each onStart; onSuccess adds the reply to the stored notification count.
     */
    public void fetchFeedCount() {
        FeedReq request = new FeedReq();
        request.setUserId(Instorzapp.getUserId());
        this.app.getRequestWrapper().cancelRequest("feedcount");
        this.app.getRequestWrapper().getFeedCount(request, "feedcount", new CancelableCallback(this, "feedcount"));
    }
    
    @Override
    protected void onDestroy() {
        // Also drops the pending merchandized request and the fragment references; requests under
        // the other tags are cancelled only in onStop.
        this.app.getRequestWrapper().cancelRequest("merchandizedreq");
        this.merchandizedPending = false;
        this.fragments.clear();
        super.onDestroy();
        // facebook start
        this.facebookHelperLifecycle.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to both the location tracker and the Facebook lifecycle helper,
        // with no request-code filtering here.
        if (locationResolver != null) {
            locationResolver.onActivityResult(requestCode, resultCode, data);
        }
        facebookHelperLifecycle.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Replaces the standard bar with a custom view: the title and home areas are turned off, the
     * back icon is hidden, and the saved-offer and recent-view icons get their click listeners.
     */
    private void setupActionBar() {
        actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        View barView = LayoutInflater.from(this).inflate(R.layout.homescreen_actionbar, null);
        
        IconTextView backText = (IconTextView) barView.findViewById(R.id.activity_action_icon);
        backText.setVisibility(View.GONE);
        actionBarText = (TextView) barView.findViewById(R.id.action_bar_text);
        backText.setText(R.string.back_thin);
        actionBar.setCustomView(barView);
        
        TextView savedClick = (TextView) barView.findViewById(R.id.savedoffer_icon);
        savedClick.setOnClickListener(new HomeSavedOfferClickListener(this));
        TextView recentClick = (TextView) barView.findViewById(R.id.recentview_icon);
        recentClick.setOnClickListener(new HomeRecentViewedClickListener(this));
    }

    private void setupPager() {
        homePager = (InstorzViewPager) findViewById(R.id.homescreen_pager);
        pagerAdapter = new HomePagerAdapter(this, getSupportFragmentManager());
        homePager.setAdapter(pagerAdapter);
        homePager.setCurrentItem(0);
        // Retains up to three pages on each side of the current one instead of destroying their
        // views when swiping.
        homePager.setOffscreenPageLimit(3);
        homePager.setPageTransformer(true, new PageTransformer(this));
        // The page-change listener is created here but attached through the tab strip in
        // setupTabs, not set on the pager directly.
        pageChangeListener = new HomePageChangeListener(this);
    }
    
    private void setupTabs() {
        pageSlider = (PagerSlidingTabStrip) findViewById( R.id.homescreen_pageslider_tabs );
        pageSlider.setShouldExpand(false);
        pageSlider.setInflater(inflater);
        pageSlider.setViewPager(homePager);
        pageSlider.setOnPageChangeListener(pageChangeListener);
        pageSlider.setForegroundGravity(Gravity.LEFT);
        pageSlider.setUnderlineHeight(1);
        pageSlider.setIndicatorHeight(5);
        pageSlider.setAllCaps(false);
        pageSlider.setTypeface( TypefaceLoader.getTypeface(getApplicationContext(), FontStyle.BOLD));
        pageSlider.highlightCurrentTab();
    }

    private void loadFilterMap() {
        // Built only when the app holds no map yet, so the map is shared by later HomeScreen
        // instances in the same process.
        if (this.app.filterMap == null) {
            this.app.filterMap = FilterAppData.getFilterMap(this.app.filterSelections);
        }
    }
    
    private void loadDefaultSuggestions() {
        // Filled only when the app holds no list yet; showDefaultSuggestions reads this app-wide
        // list.
        if (this.app.searchAutoCompleteList == null) {
            this.app.searchAutoCompleteList = DefaultSearchSuggestionAppData.getDefaultSuggestions();
        }
    }
    
    public GoogleLocationTracker getLocationResolver() {
        return locationResolver;
    }

    public void hideSearch() {
        // searchShowing is cleared before the 400 ms collapse starts, so isSearchShowing already
        // reports false during the animation and repeated calls do nothing.
        if (searchShowing) {
            this.searchShowing = false;
            this.searchContainer.animate().scaleY(0).setDuration(400).setListener(new HomeFadeOutListener(this));
        }
    }
    
    public void showSearch() {
    	
        // The guard makes repeated calls do nothing; swiping and tab selection stay disabled while
        // search is open.
        if (!searchShowing) {
            this.searchShowing = true;
            this.homePager.disableSwipe();
            this.pageSlider.disableTabSelection();
            // The adapter and its backing list are created on the first show only, so until then
            // searchSuggestions and showDefaultSuggestions skip notifyDataSetChanged.
            if (suggestionList.getAdapter() == null) {
                suggestionAdapter = new SuggestionAdapter(this);
                displayedSuggestions = new ArrayList<SearchAutoCompleteAppData>();
                suggestionList.setAdapter(suggestionAdapter);
            }
            // The suggestion area starts transparent while the tab strip collapses over 400 ms;
            // HomeFadeInListener receives the end of that animation.
            suggestionViewStub.setAlpha(0);
            pageSlider.animate().scaleY(0).setDuration(400).setListener(new HomeFadeInListener(this));
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back is handled in order: an open tutorial advances or closes; an open search closes
        // and, on the first page, is cleared; then the Nearby tab and the filter panel get a
        // chance; then the pager returns to page 0; otherwise the default behaviour runs.
        if (searchTutorial.getVisibility() == View.VISIBLE) {
            onTutorialDismissed();
        } else if (searchShowing) {
            hideSearch();
            if (homePager.getCurrentItem() == 0) {
                ((SearchFragment)fragments.get(0)).clearSearch();
            }
        } else {
            boolean nearbyHandledBack = false;
            if (homePager.getCurrentItem() == 1) {
                NearbyFragment nearbyFragment = (NearbyFragment) fragments.get(1);
                nearbyHandledBack = nearbyFragment.showFilterBarIfHidden();
            }
            // While the panel animates, back is swallowed entirely, so hide is never called
            // mid-animation.
            if (filterPanel != null) {
                if (filterPanel.shown && !filterPanel.animating) {
                    filterPanel.hide();
                    return;
                } else if (filterPanel.animating) {
                    return;
                }
            }
            // From a later tab, back goes to page 0 first; super.onBackPressed runs on page 0, or
            // when showFilterBarIfHidden returned true.
            if (!nearbyHandledBack && homePager.getCurrentItem() > 0) {
                homePager.setCurrentItem(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    public boolean isSearchShowing() {
        return this.searchShowing;
    }

    
    /**
     * Turns a location into status text. A forced call sets locationRequested and asks the tracker
     * for its last location; onLocation then calls back here with forcedUpdate false while no
     * geocode is running. A non-forced call uses Instorzapp.lastKnownLocation, and a null there
     * sends the same request to the tracker.
     */
    public void resolveLocation(boolean forcedUpdate) {
        Location loc;
        if (forcedUpdate) {
            locationRequested = true;
            loc = null;
        } else {
            loc = Instorzapp.lastKnownLocation;
        }
        if (loc == null) {
            locationResolver.getLastLocation();
        }
        if ( loc != null ) {
            // A location less than 500 away, as measured by Instorzapp.distanceToLocation, from
            // the last saved address reuses that text without geocoding. Example: a fix 120 from
            // the saved point shows lastSavedAddress directly, while one 800 away starts the
            // service.
            if (Instorzapp.lastSavedAddress != null && Instorzapp.distanceToLocation(loc, Instorzapp.lastAddressLat, Instorzapp.lastAddressLong) < 500) {
                this.currentLocationText = Instorzapp.lastSavedAddress;
                if (fragments.get(1) != null) {
                    NearbyFragment frag = (NearbyFragment) fragments.get(1);
                    frag.setStatusText(this.currentLocationText);
                }
            } else {
                // geocodeRunning keeps onLocation from starting a second lookup until
                // HomeAddressResultReceiver clears it.
                geocodeRunning = true;
                Intent intent = new Intent(this, InstorzGeocoderIntentService.class);
                intent.putExtra("location", loc);
                // The receiver is bound to a Handler on the calling thread's looper, so its result
                // is applied on that thread.
                intent.putExtra("Addressreceiver", new HomeAddressResultReceiver(this, new Handler()));
                startService(intent);
            }
        }
    }
    
    /**
     * Status text for the Nearby tab; it is replaced by a geocoded or cached address, by "Current
     * location" when the geocoder fails, or by this default when no recent fix exists.
     */
    public String currentLocationText = "Current location not detected";
    /**
     * Set by a forced resolveLocation and cleared by HomeAddressResultReceiver; together with
     * geocodeRunning it decides whether onLocation geocodes.
     */
    boolean locationRequested = false;
    boolean geocodeRunning = false;

    /**
     * Each fix does up to three things: it geocodes if a forced request is waiting, requests the
     * merchandized page (a no-op once it is cached or pending), and reloads Nearby offers when
     * that tab is showing.
     */
    @Override
    public void onLocation(Location location) {
        Log.d("INSTORZLOC: HomeScreen", " onLocationUpdate called.");
        if (locationRequested && !geocodeRunning) {
            resolveLocation(false);
        }
        requestMerchandized(location);
        if (homePager.getCurrentItem() == 1 && fragments.get(1) != null) {
            ((NearbyFragment) fragments.get(1)).loadOffers(AppConfig.defaultOnlyOffers);
        }
    }

    /**
     * When app.isLocationEnabled returns false, the tracker is told that location is unavailable
     * instead of being asked for a fix.
     */
    @Override
    public void onConnected() {
        if (app.isLocationEnabled()) {
            resolveLocation(true);
        } else {
            Log.d("INSTORZLOC: HomeScreen", " GoogleApi connected but locationService Disabled. Calling locationDisabled");
            if (locationResolver != null) {
                locationResolver.notifyUnavailable();
            }
        }
    }

    /**
     * Both Google API failures fall back to app.requestLocationUpdate with the same tracker.
     */
    @Override
    public void onLocationError() {
        Log.d("INSTORZLOC: HomeScreen", " GoogleApi fail. Calling AndroidLocation");
        app.requestLocationUpdate(this.locationResolver);
    }

    @Override
    public void onConnectionUnavailable() {
        Log.d("INSTORZLOC: HomeScreen", " Invalid Google Api. Calling AndroidLocation");
        app.requestLocationUpdate(locationResolver);
    }

    /**
     * Also reached from onStopped when the tracker times out. requestMerchandized(null) still
     * fetches, using a recent fix or 0,0; the status shows the saved address only if the last fix
     * is less than two minutes old.
     */
    @Override
    public void onLocationUnavailable() {
        Log.d("INSTORZLOC: HomeScreen", " location not enabled.");
        requestMerchandized(null);
        long diff = System.currentTimeMillis() - Instorzapp.lastLocationTime;
        if (diff > 0 && diff < 120000) {
            currentLocationText = Instorzapp.lastSavedAddress;
            if (fragments.get(1) != null) {
                NearbyFragment nearbyFragment = (NearbyFragment)fragments.get(1);
                nearbyFragment.setStatusText(currentLocationText);
            }
        } else {
            currentLocationText = "Current location not detected";
            if (fragments.get(1) != null) {
                NearbyFragment nearbyFragment = (NearbyFragment)fragments.get(1);
                nearbyFragment.setStatusText(currentLocationText);
            }
        }
    }

    public void showLocationUnavailable() {
        LocationServicesDialog locationServicesDialog = LocationServicesDialog.newInstance("Location services unavailable", 0);
        locationServicesDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Built lazily on first use with screenHeight from onCreate and app.filterMap, which
     * loadFilterMap fills in onStart when absent; the same panel is reused afterwards, and
     * onBackPressed checks its shown and animating flags.
     */
    public FilterPanel getFilterPanel() {
        if (filterPanel == null) {
            filterPanel = new FilterPanel(this, screenHeight, app.filterMap, app.filterSelections);
        }
        return filterPanel;
    }

    @Override
    public void onKeyboardBack() {
    }
    
    /**
     * Shows the clear button when a character is typed, and onCharRemoved hides it again when one
     * is removed; the visibility checks skip setVisibility when nothing changes.
     */
    @Override
    public void onCharAdded() {
        if (searchCloseContainer.getVisibility() != View.VISIBLE) {
            searchCloseContainer.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onCharRemoved() {
        if (searchCloseContainer.getVisibility() != View.GONE) {
            searchCloseContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reads the live text of the location field, so callers get whatever is typed, including an
     * empty string.
     */
    public String getSearchLocality() {
        return searchText.getText().toString();
    }
    
    private FilterPanel filterPanel;
    public int screenWidth;
    public int screenHeight;

    /**
     * Dispatches on the request tag. A merchandized failure resets merchandizedPending, so the
     * next location callback may retry, and passes the error to the search tab; a preference
     * failure resets preferencesSyncPending for the next onStart.
     */
    @Override
    public void onError(InstorzServerError error) {
        if (error.requestTag.equals("merchandizedreq")) {
            this.app.getRequestWrapper().cancelRequest("merchandizedreq");
            this.merchandizedPending = false;
            if (fragments.get(0) != null) {
                SearchFragment searchFragment = (SearchFragment) fragments.get(0);
                searchFragment.onError(error);
            }
        } else if (error.requestTag.equals("feedcount")) {
            this.app.getRequestWrapper().cancelRequest("feedcount");
        } else if (error.requestTag.equals("fetchpreferencesreq")) {
            preferencesSyncPending = false;
            this.app.getRequestWrapper().cancelRequest("fetchpreferencesreq");
        }
    }

    /**
     * Dispatches on the request tag like onError, and each branch cancels its own tag first.
     */
    @Override
    public void onSuccess(Object data, InstorzServerResponse response) {
        if (response.requestTag.equals("merchandizedreq")) {
            this.app.getRequestWrapper().cancelRequest("merchandizedreq");
            this.merchandizedPending = false;
            // A null body leaves the cached page null, so the next requestMerchandized call
            // fetches again.
            if (data != null) {
                this.app.merchandizedPage = (MerchandizedPage) data;
                app.merchandizedPage.setWidgetClickRefs("homescreen");
                if (fragments.get(0) != null) {
                    SearchFragment searchFragment = (SearchFragment) fragments.get(0);
                    searchFragment.onWidgetsLoaded();
                }
            }
            // The rate dialog is considered after every merchandized reply, even one that carries
            // no data.
            SharedPreferences prefs = getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
            if (shouldShowRateUs(prefs)) {
            	Log.i(screenName, "Should Display RateUS");
            	RateDialogFactory rateDialogFactory = new RateDialogFactory();
            	rateDialogFactory.createRateDialog(this).show();
            } else {
            	Log.i(screenName, "Should Not Display RateUS");
            }
        } else if (response.requestTag.equals("feedcount")) {
            this.app.getRequestWrapper().cancelRequest("feedcount");
            
            SharedPreferences prefs = getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
            // The server count is added to ntffeedcount, read with 0 as its default, and the sum
            // is shown on the tab strip and stored under feedcount. Example: ntffeedcount 3 and a
            // reply of 5 show 8.
            int prevCount = prefs.getInt("ntffeedcount", 0);
            if (data != null) {
                int newCount = (Integer) data;
                prevCount += newCount;
            }
            pageSlider.setFeedCount(prevCount);
            prefs.edit().putInt("feedcount", prevCount).commit();
        } else if (response.requestTag.equals("fetchpreferencesreq")) {
            this.app.getRequestWrapper().cancelRequest("fetchpreferencesreq");
            // Inside this branch the local preferences shadows the field, so this.preferences
            // names the SharedPreferences the data is saved to.
            if (data != null) {
                UserPreferences preferences = (UserPreferences) data;
                app.userPreferences = preferences;
                app.userPreferences.save(this.preferences);
            }
        }
    }
	/**
	 * True only while gplay_rated is unset and the countdown kept by countSessionForRateUs has
	 * reached 0 or below.
	 */
	private boolean shouldShowRateUs(SharedPreferences prefs) {
		return !prefs.getBoolean("gplay_rated", false) &&
				prefs.getInt("sess2nxt_rateus", 10) <= 0;
	}

    @Override
    public void onTextEdited() {
        // Each time the edit text reports onTextEdited, the locality suggestions are refreshed from its
        // current text.
        String searchQuery = searchText.getText().toString();
        searchSuggestions(searchQuery, "LOCALITY");
    }
    
    /**
     * Shows the app-wide default list and sets type 1; if that list is not loaded, the displayed
     * list stays empty and suggestionType is unchanged.
     */
    public void showDefaultSuggestions() {
        this.displayedSuggestions.clear();
        if (this.app.searchAutoCompleteList != null) {
            this.displayedSuggestions.addAll(this.app.searchAutoCompleteList);
            if (suggestionAdapter != null) {
                suggestionAdapter.notifyDataSetChanged();
            }
            suggestionType = 1;
        }
    }
    
    /**
     * A non-null searchType means locality suggestions (type 0), and null means search suggestions
     * (type 1). Example: onTextEdited with an empty field gives type 0 and the stored default
     * suggestions; an empty term with a null type clears the autocomplete results and then calls
     * showDefaultSuggestions.
     */
    public void searchSuggestions(String term, String searchType) {
        if (term == null || term.length() == 0) {
            if (searchType != null) {
                // return saved default suggestions for locality
                suggestionType = 0;
                
            } else {
                suggestionType = 1;
            }
            if (suggestionType == 1) {
                autoCompleteSuggestions.clear();
            }
            if (suggestionType == 0) {
            	displayedSuggestions.clear();
            	displayedSuggestions.addAll(defaultSuggestions);
            }
        }
        // For a non-empty term the fetched list itself becomes displayedSuggestions, so the two
        // fields name one object, and appending defaults for type 0 extends both.
        if (term != null && term.length() > 0) {
            if (searchType != null) {
                // return locality suggestions + remember default suggestions 
                suggestionType = 0;
            } else {
                suggestionType = 1;
            }
            autoCompleteSuggestions = SearchAutoCompleteAppData.getSuggestions(term, searchType);
            displayedSuggestions = autoCompleteSuggestions;
            if (suggestionType == 0) {
                displayedSuggestions.addAll(defaultSuggestions);
            }
        } else if (suggestionType == 1) {
            showDefaultSuggestions();
        }
        
        // Null until showSearch first creates it, so calls made before then only change the lists.
        if (suggestionAdapter != null) {
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A tracker timeout is treated like unavailable location, which still triggers the
     * merchandized fetch.
     */
    @Override
    public void onStopped() {
        Log.d("Location HomeScreen"," location timed out.");
        this.onLocationUnavailable();
    }
    
    // facebook start
    private Session.StatusCallback sessionCallback = new HomeScreenSessionCallback(this);
    
    private UiLifecycleHelper facebookHelperLifecycle;
    private FacebookHandler facebookHelper;

    /**
     * Static bridge so HomeScreenSessionCallback can reach the private handler.
     */
    public static void onSessionStateChanged(HomeScreen homeScreen,
			Session session, SessionState state, Exception exception) {
    	homeScreen.handleSessionState(session, state, exception);
	}

	/**
	 * Only logs an opened session; other states and any exception are ignored.
	 */
	private void handleSessionState(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.i(screenName, "Logged in...");
        }
    }
	
    /**
     * Logs out, removes the five Facebook profile fields and the skipExpiry entry, then restarts
     * at LoadingScreen and finishes this activity; resetAndLoad does the same without the Facebook
     * steps.
     */
    public void logoutFacebook() {
        UserInfoManager infoManager = Instorzapp.userInfoManager;
        this.facebookHelper.logout(this);
        Collection<ProfileField> collection = new ArrayList<ProfileField>();
        collection.add(ProfileField.FB_ID);
        collection.add(ProfileField.FB_FIRSTNAME);
        collection.add(ProfileField.FB_LASTNAME);
        collection.add(ProfileField.FB_USERNAME);
        collection.add(ProfileField.FB_GENDER);
        infoManager.delete(collection);
        clearSkipExpiry();
        openLoadingScreen();
    }

	public void resetAndLoad() {
		clearSkipExpiry();
        openLoadingScreen();
	}
	
	/**
	 * The bundle keys link, picture, title and desc are the ones onSessionOpened reads. The short
	 * link is added to the description text passed to ShareHelper, while the bundle's desc leaves
	 * it out.
	 */
	public void shareViaFacebook() {
		Uri shortLink = ShareUris.getShortLink();
		String shareDescription = String.format("Check out OfferFinder android app to discover offers & discounts from your favourite offline stores.\n%s", shortLink.toString());
		Bundle bundle = new Bundle();
        bundle.putString("link", "http://android.offerfinder.example");
        bundle.putString("picture", AppConfig.cdnUrl + "logos/256x256.png");
        bundle.putString("title", "OfferFinder: Offers & Discounts");
        bundle.putString("desc", "Check out OfferFinder android app to discover offers & discounts from your favourite offline stores.");
        ShareHelper shareHelper = new ShareHelper(this, this.facebookHelper, this);
        String referrer = "appshare";
		shareHelper.share("OfferFinder: Offers and Discounts", shareDescription, shareDescription, bundle, referrer, "instorz");
	}

	/**
	 * finish removes HomeScreen from the back stack, so pressing back on LoadingScreen does not
	 * return here.
	 */
	private void openLoadingScreen() {
		startActivity(new Intent(this, LoadingScreen.class));
        finish();
	}
	
	private void clearSkipExpiry() {
		UserInfoManager infoManager = Instorzapp.userInfoManager;
        List<String> list = new ArrayList<String>(1);
        list.add("skipExpiry");
        infoManager.delete(list );
	}

    @Override
    public void onUserLoaded(GraphUser user) {
        // nothing
    }
    
    @Override
    public void onLoginFailed() {
        // nothing  
    }
    
    @Override
    public void onLogout() {
        // nothing 
    }

    /**
     * True until onTutorialDismissed records searchtexttutorial at tutorial step 1.
     */
    public boolean shouldShowSearchTutorial() {
        SharedPreferences prefs = getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
        return !prefs.getBoolean("searchtexttutorial", false);
    }
    
    /**
     * Builds the native share dialog from the session bundle, with fixed fallbacks for missing
     * keys; trackPendingDialogCall lets the lifecycle helper match the dialog's result in
     * onActivityResult.
     */
    @Override
    public void onSessionOpened(Bundle data) {
        FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this);
	     FacebookDialog shareDialog = 
                builder.setLink(data.getString("link", "http://android.offerfinder.example"))
                .setPicture(data.getString("picture", AppConfig.cdnUrl + "logos/256x256.png"))
                .setCaption(data.getString("title", "OfferFinder: Offers & Discounts"))
                .setDescription(data.getString("desc", ""))
                .build();
        facebookHelperLifecycle.trackPendingDialogCall(shareDialog.present());
    }

    public FacebookHandler getFacebookHelper() {
        return this.facebookHelper;
    }

}
