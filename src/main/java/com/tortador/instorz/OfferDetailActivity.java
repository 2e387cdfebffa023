/*
 * Shows the details of one offer. The activity takes the offer id, store details and referrer from
 * the launching intent. It waits for the location tracker, which is connected in onStart, and then
 * loadOffer asks the server for the offer page. onSuccess renders it, and onError swaps in a retry
 * view. Server callbacks are routed by the request tags "offerpagereq" and "couponreq", and all
 * tags are cancelled in onStop. Click handling lives in separate listener classes, which reach
 * this activity's state through the static accessors below. The Facebook lifecycle helper is
 * forwarded create, save, pause, resume, stop, destroy and activity-result events.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.OfferPageRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.UserFavoriteDataInput;
import com.tortador.data.OfferCouponCodeResponse;
import com.tortador.data.OfferPage;
import com.tortador.viewutils.IconTextView;
import com.squareup.picasso.Picasso;

import unnamed.AppConfig;
import unnamed.TrackerType;
import unnamed.CallButtonClickListener;
import unnamed.OfferCouponClickListener;
import unnamed.OfferPhoneNumberSource;
import unnamed.FacebookShareCallback;
import unnamed.OfferRetryClickListener;
import unnamed.OfferBackClickListener;
import unnamed.OfferTouchConsumer;
import unnamed.OfferStoresClickListener;
import unnamed.OfferDirectionsClickListener;
import unnamed.OfferFavoriteClickListener;
import unnamed.OfferShareClickListener;
import unnamed.OfferStoreDetailClickListener;
import unnamed.OfferTermsClickListener;
import unnamed.FacebookLoginListener;
import unnamed.FacebookHandler;
import unnamed.GoogleLocationTracker;
import unnamed.LocationTrackerListener;

/**
 * Acts as the callback target for server responses, Facebook login events and location tracker
 * events, so each of those sources calls straight back into this activity.
 */
public class OfferDetailActivity extends Activity implements ServerResponseListener, FacebookLoginListener, LocationTrackerListener
{
	// Constants
	public final String termsRequestTag = "tandcreq";
	
	// Controlling variables
	private boolean loadingOffer = false;
	/**
	 * Set and read only by collaborating classes, through setTermsAndConditions and getTermsAndConditions.
	 */
	private String termsAndConditions = "";
	/**
	 * Read and written only through setTermsRequested and isTermsRequested.
	 */
	private boolean termsRequested = false;
		
	private Instorzapp app;
	
	/**
	 * Stays null until an offer response arrives. loadOffer fetches only while it is null, so
	 * locations that arrive after rendering do not refetch. showError resets it so a later
	 * loadOffer can fetch again.
	 */
	private OfferPage offerPage = null;
	
	/**
	 * Starts as the intent's id and is replaced by the server's id in onSuccess.
	 */
	private String offerId = "";
	private String storeId = "";
	private String storeName = "";
	/**
	 * Intent values, defaulting to 0, that renderOffer overwrites with the offer's own
	 * coordinates. They are exposed through getLatitude and getLongitude.
	 */
	private double latitude = 0;
	private double longitude = 0;
	
	private GoogleLocationTracker locationTracker;
	
	private UiLifecycleHelper facebookHelper;
	
	private UserFavoriteDataInput favoriteInput = null;
	private FacebookHandler facebookHandler;
	
	/**
	 * Built lazily by getOfferRequest and reused for every offer-page call, so coordinates and ref
	 * set on it persist between calls.
	 */
	private OfferPageRequest offerRequest = null;
	
	//Action bar
	private ActionBar actionBar;
	
	//Views
	private TextView titleText, subtitleText, descText, validityText, 
		storeNameText, storeAddressText, allStoresText, 
		distanceText, termsText, saversText, couponCodeText;
	private View storeHeader, couponRoot, expiredRoot, distanceRoot;
	private ScrollView scrollView;
	private RelativeLayout saveContainer, saveRoot, shareRoot, callRoot,
		couponButton;
	private IconTextView saveIcon, termsIcon;
	private View detailRoot, networkErrorRoot;
	private ProgressBar loaderBar;
	private Button retryButton;
	private TextView errorMessageText;
	private ImageView bkgImage, storeMapView, exclusiveImage;
	private TextView mapDistanceText;
	
	private OfferFavoriteClickListener saveListener;
	
	/**
	 * couponPending is set from outside through setCouponPending and cleared on a coupon success,
	 * a coupon error or onStop. couponFetched is set on any coupon success and is never cleared
	 * here.
	 */
	private boolean couponFetched = false, couponPending = false;
	
	/**
	 * For an intent "startref" of "home", baseRef and requestRef stay "home" and startRef becomes
	 * "home|offerpage". A missing extra gives the literal "unknwon".
	 */
	private String startRef = "unknwon", baseRef = "unknwon", requestRef = "";
	
	/**
	 * A one-shot flag: the first successful offer response adds the offer to the recent views
	 * cache, then the flag is cleared.
	 */
	private boolean updateRecent = false;
	
	/**
	 * Selects the nearest-outlet request and a one-hour window, instead of two minutes, for
	 * accepting a cached location.
	 */
	private boolean fromNotification = false;
	
	public boolean termsLoading = false;
	
	private RelativeLayout allStoresContainer;

	/**
	 * Only wires views and reads intent extras. The offer request is not sent here; it waits for a
	 * location callback after onStart connects the tracker.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		this.facebookHelper = new UiLifecycleHelper(this, null);
	    this.facebookHelper.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.offer_detailed);
	    
		app = (Instorzapp) this.getApplication();
		
		// setupRetryView also hides the error view, so it only appears once showError runs.
		networkErrorRoot = findViewById(R.id.network_error_root);
		setupRetryView(networkErrorRoot);
		expiredRoot = findViewById(R.id.expireroot);
		expiredRoot.setVisibility(View.GONE);
		
		exclusiveImage =  (ImageView) findViewById(R.id.exclusive);
		
		this.scrollView = (ScrollView) findViewById(R.id.offerscrollhdr);
		this.bkgImage = (ImageView) findViewById(R.id.offer_bkg_image);
		this.loaderBar = (ProgressBar) findViewById(R.id.loaderbar);
		this.titleText = (TextView) findViewById(R.id.offer_title);
		this.subtitleText = (TextView) findViewById(R.id.offer_subtitle);
		this.detailRoot = findViewById(R.id.offerdetailroot);
		this.descText = (TextView) findViewById(R.id.offerdesc);
		this.validityText = (TextView) findViewById(R.id.offervalidity);
		this.couponRoot = findViewById(R.id.couponroot);
		
		couponButton = (RelativeLayout) findViewById(R.id.couponbutton);
		couponButton.setOnClickListener(new OfferCouponClickListener(this));
		
		this.couponCodeText = (TextView) this.couponButton.findViewById(R.id.couponcode);
		
		this.storeNameText = (TextView) findViewById(R.id.store_name);
		this.storeAddressText = (TextView) findViewById(R.id.offer_store_addr);
		allStoresContainer = (RelativeLayout) findViewById(R.id.allstorescontainer);
		this.allStoresText = (TextView) findViewById(R.id.username);
		this.distanceRoot = findViewById(R.id.offer_distance_root);
		this.distanceText = (TextView) distanceRoot.findViewById(R.id.offer_distance);
		this.termsText = (TextView) findViewById(R.id.terms_and_conditions);
		this.termsIcon = (IconTextView) findViewById(R.id.terms_icon);
		this.storeHeader = findViewById(R.id.offer_store_hdr);
		
		this.shareRoot = (RelativeLayout) findViewById(R.id.offer_share_root);
		callRoot = (RelativeLayout) findViewById(R.id.offer_call_root);
		
		this.saveRoot = (RelativeLayout) findViewById(R.id.offer_save_root);
		this.saveContainer = (RelativeLayout) findViewById(R.id.offer_save_container);
		this.saveIcon = (IconTextView) findViewById(R.id.offer_save_icon);
		this.saversText = (TextView) findViewById(R.id.offer_savers);
		
		this.storeMapView = (ImageView) findViewById(R.id.storemap);
		this.mapDistanceText = (TextView) findViewById(R.id.mapdistance);
		
		findViewById(R.id.termscontainer).setOnClickListener(new OfferTermsClickListener(this));
		
		setupActionBar();
		
		// The scroll view starts hidden at alpha 0 so renderOffer can fade it in to 1 over 400 ms
		// while the loader is shown.
		this.scrollView.setVisibility(View.GONE);
		this.scrollView.setAlpha(0);
		this.loaderBar.setVisibility(View.VISIBLE);
		
		// These string extras are null when absent. latitude and longitude default to 0.
		offerId = getIntent().getStringExtra("offerid");
		storeId = getIntent().getStringExtra("storeid");
		storeName = getIntent().getStringExtra("storename");
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		
		this.startRef = getIntent().getStringExtra("startref");
		
		this.startRef = this.startRef == null ? "unknwon" : this.startRef;
		
		// baseRef and requestRef take the start ref before the suffix is appended, so only
		// startRef carries "|offerpage".
		this.baseRef = this.requestRef = this.startRef;
		
		this.startRef += "|offerpage";
		
		this.fromNotification = getIntent().getBooleanExtra("offerfromnotf", false);
		
		this.updateRecent = getIntent().getBooleanExtra("updaterecent", false);
		
		distanceRoot.setOnClickListener(new OfferDirectionsClickListener(this));
		
		// The save button gets the lazily created listener from getSaveListener, so it shares one
		// instance.
		saveRoot.setOnClickListener(getSaveListener());
		
		shareRoot.setOnClickListener(new OfferShareClickListener(this)); 
		// The call button gets its number from an OfferPhoneNumberSource bound to this activity.
		callRoot.setOnClickListener(new CallButtonClickListener(this, new OfferPhoneNumberSource(this)));
		
		this.locationTracker = new GoogleLocationTracker(this);
		
		this.facebookHandler = new FacebookHandler(this);
		
		// Any analytics failure is swallowed so screen tracking cannot stop creation. A missing
		// offer id gives the screen name "OFFER-null".
		try {
			Tracker tracker = app.getTracker(TrackerType.APP_TRACKER);
		    tracker.setScreenName("OFFER-" + this.offerId);
		    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		catch(Exception e) {}
		
	}
	
	@Override
    protected void onSaveInstanceState(Bundle bundle) 
	{
	    super.onSaveInstanceState(bundle);
	    this.facebookHelper.onSaveInstanceState(bundle);
	}
	
	/**
	 * The activity registers as a tracker listener before connect so that callbacks from the
	 * connection reach it.
	 */
	@Override
	protected void onStart() {		
		super.onStart();
		
		if(this.locationTracker != null) {
			this.locationTracker.listeners.add(this);
			this.locationTracker.connect();
		}
		
	}
	
	@Override
	protected void onStop() {
		
		app.getRequestWrapper().cancelRequest(this.termsRequestTag);
		app.getRequestWrapper().cancelRequest("offerpagereq");
		app.getRequestWrapper().cancelRequest("couponreq");
		// A cancelled request never calls back, so the offer's loading mark and the coupon's
		// pending mark are cleared here or they would stay set and the next start would not fetch.
		loadingOffer = false;
		couponPending = false;
		
		super.onStop();	
		
		// Tears the tracker down in the reverse order of onStart: cancel the timeout, stop
		// updates, unregister, then disconnect.
		if(this.locationTracker != null) {
			this.locationTracker.cancelTimeout();
			this.locationTracker.removeUpdates();
			this.locationTracker.listeners.remove(this);
			this.locationTracker.disconnect();
		}
		
		this.facebookHelper.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop location updates while paused, else they waste energy
		if(this.locationTracker != null) {
			this.locationTracker.removeUpdates();
		}
		
		// Paired with activateApp in onResume.
		AppEventsLogger.deactivateApp(this);
	    this.facebookHelper.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	    this.facebookHelper.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the app-wide offerSnippet before the activity is destroyed.
		app.offerSnippet = null;		
		super.onDestroy();
		this.facebookHelper.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // FacebookShareCallback receives the outcome of the share dialog that onSessionOpened
	    // tracks as a pending call.
	    this.facebookHelper.onActivityResult(requestCode, resultCode, data,
	            new FacebookShareCallback(this));	    
	}
	
	/**
	 * Configure the retry screen. Attach retry button listener.
	 */
	private void setupRetryView(View view) {
			
		retryButton = (Button) view.findViewById(R.id.retry_button);
		errorMessageText = (TextView) view.findViewById(R.id.internet_error_msg);
		view.setVisibility(View.GONE);
		
		retryButton.setOnClickListener(new OfferRetryClickListener(this));
		
	}

	/**
	 * Reuses the home screen action bar layout. It shows a back glyph, hides the recent-view and
	 * saved-offer icons, and routes taps on the action container to OfferBackClickListener.
	 */
	private void setupActionBar() {
		
		this.actionBar = getActionBar();
		
		app.configureActionBar(actionBar);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.homescreen_actionbar, null);
		
		IconTextView backIcon = (IconTextView)view.findViewById(R.id.activity_action_icon);
		backIcon.setText(R.string.back_thin);
		
		View icon = view.findViewById(R.id.recentview_icon);
		icon.setVisibility(View.GONE);
		
		icon = view.findViewById(R.id.savedoffer_icon);
		icon.setVisibility(View.GONE);
		
		view.findViewById(R.id.activity_action_container).setOnClickListener(new OfferBackClickListener(this));
		
		actionBar.setCustomView(view);
	}

	/**
	 * Routes errors by tag. An offer error switches to the retry view, while a coupon error only
	 * clears couponPending and leaves the coupon button as it was. Errors under any other tag are
	 * ignored here.
	 */
	@Override
	public void onError(InstorzServerError error) {
		
		if(error.requestTag.equals("offerpagereq")) {
			app.getRequestWrapper().cancelRequest("offerpagereq");
			loadingOffer = false;
			showError(error);
		}
		else if(error.requestTag.equals("couponreq")) {
			app.getRequestWrapper().cancelRequest("couponreq");
			couponPending = false;
		}		
		
	}

	/**
	 * Resets offerPage as well as the loading flag, so the next loadOffer call is allowed to
	 * request the page again.
	 */
	private void showError(InstorzServerError error) {
		loadingOffer = false;
		offerPage = null;
		this.errorMessageText.setText(error.getErrorMessage());
		this.scrollView.setVisibility(View.GONE);
		this.networkErrorRoot.setVisibility(View.VISIBLE);
		this.loaderBar.setVisibility(View.GONE);				
	}

	/**
	 * Routes responses by tag: the offer-page tag renders the offer, and the coupon tag shows the
	 * code.
	 */
	@Override
	public void onSuccess(Object object, InstorzServerResponse response) {
		
		if(response.requestTag.equals("offerpagereq")) {
			
			app.getRequestWrapper().cancelRequest("offerpagereq");
			
			loadingOffer = false;
			
			networkErrorRoot.setVisibility(View.GONE);
			loaderBar.setVisibility(View.GONE);
			
			// From here on the shared request carries startRef with the "|offerpage" suffix
			// instead of the raw requestRef it was built with.
			getOfferRequest().setRef(startRef);
			
			if(object != null) {
				offerPage = (OfferPage) object;
				offerId = offerPage.getId();
				// The server's id replaces the intent's, and the shared request is updated to
				// match.
				this.getOfferRequest().setOfferId(offerId);
				renderOffer();
				
				if(this.updateRecent) {
					try {												
						// Any failure while caching the recent view is ignored, and the flag is
						// still cleared so this runs at most once.
						Instorzapp.recentViewsCache.addSnippet(offerPage.getOfferSnippet(), offerPage.getStoreOfferView());
					}
					catch(Exception e) {
						
					}
					
					this.updateRecent = false;
				}
				
				// For an expired offer, the overlay is shown with a touch consumer set on it.
				if(!offerPage.valid) {
					expiredRoot.setVisibility(View.VISIBLE);
					expiredRoot.setOnTouchListener(new OfferTouchConsumer(this));
				}
			}
			
		}
		else if(response.requestTag.equals("couponreq")) {
			app.getRequestWrapper().cancelRequest("couponreq");
			
			// Marked fetched even when the response object is null. Only a non-null response turns
			// the button green and shows "Code: " followed by the code.
			couponFetched = true;
			
			couponPending = false;
			
			if(object != null) {
				OfferCouponCodeResponse couponResponse = (OfferCouponCodeResponse) object;
				
				couponButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_clickable_bkg));
				
				couponCodeText.setText("Code: " + couponResponse.offerCouponCOde);
			}
		}
		
	}
	
	/**
	 * Requires offerPage to be set, since every field read dereferences it. It fills the views,
	 * fades the content in and loads the static map.
	 */
	public void renderOffer() {
		
		// The background image is loaded from the CDN base plus the offer's image path, falling
		// back to the default drawable on error.
		Picasso.with(this).load(AppConfig.cdnUrl + offerPage.getImagePath())
			.error(R.drawable.default_instorz)
			.into(bkgImage);	
		
		titleText.setText(offerPage.getOfferTitle());
		subtitleText.setText(offerPage.getOfferDesc());
		
		// The detail section stays visible when either the detailed description or the validity
		// text is non-blank. For a null description with validity text, the description view gets
		// null and the validity is shown.
		if((offerPage.getDetailedDesc() != null && offerPage.getDetailedDesc().trim().length() != 0)
				|| offerPage.getValidTillDisplay().trim().length() != 0) {
			descText.setText(offerPage.getDetailedDesc());
			validityText.setText(offerPage.getValidTillDisplay());
		}
		else {
			detailRoot.setVisibility(View.GONE);
		}
		
		storeNameText.setText(offerPage.getStoreName());
		storeAddressText.setText(offerPage.getStoreLocality());
		
		// From here on the store id is the one the offer reports, not the intent's.
		storeId = offerPage.getStoreId();
		
		storeHeader.setOnClickListener(new OfferStoreDetailClickListener(this));
		
		// With 3 outlets this reads "See all 3 outlets where this offer is available". A count of
		// 1 or less hides the container.
		if(offerPage.getNumOfStores() > 1) {
			allStoresText.setText("See all " + offerPage.getNumOfStores() + " outlets where this offer is available");
			allStoresContainer.setOnClickListener(new OfferStoresClickListener(this));
		}
		else {
			allStoresContainer.setVisibility(View.GONE);
		}
		
		scrollView.setVisibility(View.VISIBLE);
		scrollView.animate().alpha(1).setDuration(400);
		
		// The offer's coordinates replace the intent's, and getLatitude and getLongitude now
		// return them.
		this.latitude = offerPage.getLatitude();
		this.longitude = offerPage.getLongitude();
		
		// distanceText is always hidden here; the distance is shown in mapDistanceText instead.
		distanceText.setVisibility(View.GONE);
		
		// A favorited offer shows a filled white heart on a red background, otherwise a thin dark
		// heart on the plain background.
		if(offerPage.isFavorited()) {
			saveContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_red_icon_bkg));
			saveIcon.setTextColor(getResources().getColor(R.color.white));
			saveIcon.setText(getResources().getString(R.string.heart_fill));
		}
		else {
			saveContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_icon_bkg));
			saveIcon.setTextColor(getResources().getColor(R.color.icon_black1));
			saveIcon.setText(getResources().getString(R.string.heart_thin));
		}
		
		saversText.setVisibility(View.GONE);
		
		if(this.offerPage.isCouponCodeExist()) {
			couponRoot.setVisibility(View.VISIBLE);
		}
		else {
			couponRoot.setVisibility(View.GONE);
		}
		
		if(this.offerPage.isExclusive()) {
			exclusiveImage.setVisibility(View.VISIBLE);
		}
		else {
			exclusiveImage.setVisibility(View.GONE);
		}
		
 		Picasso.with(this).load(this.buildMapUrl()).into(storeMapView);
		
 		// The map distance appears only when location is enabled and buildDistanceText returns a
 		// non-null string.
 		if(!app.isLocationEnabled()) {
 			this.mapDistanceText.setVisibility(View.GONE);
 		}
 		else {
 			String mapDistanceStr = this.buildDistanceText();
 			
 			if(mapDistanceStr != null) {
 				mapDistanceText.setText(mapDistanceStr);
 				mapDistanceText.setVisibility(View.VISIBLE);
 			}
 			else {
 				this.mapDistanceText.setVisibility(View.GONE);
 			}			
 		}
 		
 		storeMapView.setOnClickListener(new OfferDirectionsClickListener(this));
	}
	
	/**
	 * Built once, on first use, with the current offerId, user id and the raw requestRef. Later
	 * callers change its coordinates, id and ref in place.
	 */
	private OfferPageRequest getOfferRequest() {
		
		if(offerRequest == null) {
			offerRequest = new OfferPageRequest();
			offerRequest.setOfferId(offerId);
			offerRequest.userId = Instorzapp.getUserId();
			
			offerRequest.ref = this.requestRef;
		}
		
		return offerRequest;
	}
	
	// Static accessors for collaborating classes
	public static ProgressBar getLoaderBar(OfferDetailActivity activity) {
		return activity.loaderBar;
	}
	
	public static IconTextView getTermsIcon(OfferDetailActivity activity) {
		return activity.termsIcon;
	}
	
	public static TextView getTermsText(OfferDetailActivity activity) {
		return activity.termsText;
	}
	
	public static void setTermsAndConditions(OfferDetailActivity activity, String key) {
		activity.termsAndConditions = key;
	}
	
	public static String getTermsAndConditions(OfferDetailActivity activity) {
		return activity.termsAndConditions;
	}
	
	public static void setTermsRequested(OfferDetailActivity activity, boolean flag) {
		activity.termsRequested = flag;
	}
	
	public static boolean isTermsRequested(OfferDetailActivity activity) {
		return activity.termsRequested;
	}
	
	public static IconTextView getSaveIcon(OfferDetailActivity activity) {
		return activity.saveIcon;
	}
	
	public static RelativeLayout getSaveContainer(OfferDetailActivity activity) {
		return activity.saveContainer;
	}
	
	public static View getNetworkErrorRoot(OfferDetailActivity activity) {
		return activity.networkErrorRoot;
	}
	
	public static OfferPage getOfferPage(OfferDetailActivity activity) {
		return activity.offerPage;
	}
	
	public static String getOfferId(OfferDetailActivity activity) {
		return activity.offerId;
	}
	
	public static String getStoreId(OfferDetailActivity activity) {
		return activity.storeId;
	}
	
	public static String getStoreName(OfferDetailActivity activity) {
		return activity.storeName;
	}
	
	public static double getLatitude(OfferDetailActivity activity) {
		return activity.latitude;
	}
	
	public static double getLongitude(OfferDetailActivity activity) {
		return activity.longitude;
	}
	
	public static Instorzapp getApp(OfferDetailActivity activity) {
		return activity.app;
	}
	
	public static FacebookHandler getFacebookHandler(OfferDetailActivity activity) {
		return activity.facebookHandler;
	}
	
	public static boolean isCouponFetched(OfferDetailActivity activity) {
		return activity.couponFetched;
	}
	
	public static void setCouponPending(OfferDetailActivity activity, boolean pending) {
		activity.couponPending = pending;
	}
	
	public static boolean isCouponPending(OfferDetailActivity activity) {
		return activity.couponPending;
	}
	
	public static String getStartRef(OfferDetailActivity activity) {
		return activity.startRef;
	}
	
	/**
	 * Delegates to the lazy builder so every caller shares one input object.
	 */
	public static UserFavoriteDataInput favoriteInputOf(OfferDetailActivity activity) {
		return activity.getFavoriteInput();
	}
	
	/**
	 * The entity id is taken from offerId on the first call and is not refreshed if onSuccess
	 * later changes offerId. The ref uses startRef with the suffix, unlike the offer request.
	 */
	private UserFavoriteDataInput getFavoriteInput() {
		
		if(favoriteInput == null) {
			favoriteInput = new UserFavoriteDataInput();
			favoriteInput.userId = Instorzapp.getUserId();
			favoriteInput.setEntityType("Offer");
			favoriteInput.setEntityId(offerId);
			
			favoriteInput.ref = this.startRef;
		}
		
		return favoriteInput;
	}
	
	/**
	 * Built once so every caller gets the same listener instance.
	 */
	private OfferFavoriteClickListener getSaveListener() {
		if(saveListener == null) {
			saveListener = new OfferFavoriteClickListener(this);
		}
		return saveListener;
	}
	
	/**
	 * Lets collaborating classes start a load with a location of their choosing.
	 */
	public static void loadOfferFor(OfferDetailActivity activity, Location location) {
		activity.loadOffer(location);
	}
	
	/**
	 * A null location falls back to the app's cached location if it is fresh. The window is one
	 * hour for notifications and two minutes otherwise. A fix cached 90 s ago passes (90000 <
	 * 120000), one cached 3 min ago does not, and timeDiff > 0 rejects timestamps in the future.
	 */
	private void loadOffer(Location location) {
		
		if(location == null) {
			
			long timeDiff = System.currentTimeMillis() - Instorzapp.lastLocationTime;
			long maxDiff;
			
			maxDiff = this.fromNotification ? (1000*60*60) : (1000*60*2);
			
			if((Instorzapp.lastKnownLocation != null) && (timeDiff > 0) && (timeDiff < maxDiff)) {
				location = Instorzapp.lastKnownLocation;
			}
		}
		
		// The nearest-outlet request needs coordinates. Without them, a notification launch hands
		// over to OfferStoresActivity, passing the un-suffixed baseRef, and this activity
		// finishes.
		if(this.fromNotification) {
			
			if(location == null) {
				
				Intent offerStoresIntent = new Intent(this, OfferStoresActivity.class);
				offerStoresIntent.putExtra("offerid", this.offerId);
				offerStoresIntent.putExtra("offerstorenotf", true);
				offerStoresIntent.putExtra("startref", this.baseRef);
				
				startActivity(offerStoresIntent);
				finish();
				
			}
			else if((loadingOffer == false) && (offerPage == null)) {
				
				// The same tag is cancelled first so at most one offer-page request is active.
				app.getRequestWrapper().cancelRequest("offerpagereq");
				loadingOffer = true;
				
				this.getOfferRequest().latitude = location.getLatitude();
				this.getOfferRequest().longitude = location.getLongitude();
				
				app.getRequestWrapper().getNearestOfferDetail(getOfferRequest(), 
						"offerpagereq", new CancelableCallback<OfferPage>(this, 
								"offerpagereq"));
			}
		}
		else {		
			
			// Called for its side effect of creating offerRequest, since the next lines use the
			// field directly.
			this.getOfferRequest();
			
			if(location != null) {
				offerRequest.latitude = location.getLatitude();
				offerRequest.longitude = location.getLongitude();
			}
			
			// Without a location the plain request is still sent, keeping whatever coordinates the
			// shared request already holds.
			if((loadingOffer == false) && (offerPage == null)) {
				app.getRequestWrapper().cancelRequest("offerpagereq");
				loadingOffer = true;
				app.getRequestWrapper().getOfferDetail(getOfferRequest(), 
					"offerpagereq", new CancelableCallback<OfferPage>(this, 
							"offerpagereq"));
			}
		}
	}
	
	@Override
	public void onLocation(Location location) {
		loadOffer(location);		
	}

	@Override
	public void onConnected() {
		// On connection the tracker is asked for its last known location.
		locationTracker.getLastLocation();		
	}

	@Override
	public void onLocationError() {
		
		// A location error and an unavailable connection both hand the tracker to the app to
		// request a location update.
		this.app.requestLocationUpdate(locationTracker);
	}

	@Override
	public void onConnectionUnavailable() {
		
		this.app.requestLocationUpdate(locationTracker);
	}	
	
	@Override
	public void onLocationUnavailable() {
		
		// When no location can be had, loadOffer(null) tries the cached location or takes its
		// no-location branch.
		loadOffer(null);
	}

	@Override
	public void onStopped() {
		loadOffer(null);
	}

	@Override
	public void onUserLoaded(GraphUser user) {
		
	}

	@Override
	public void onLoginFailed() {
		
	}

	@Override
	public void onLogout() {
		
	}

	/**
	 * Needs offerPage to be loaded, because the picture and caption come from it. The dialog's
	 * pending call is tracked so onActivityResult can deliver its result.
	 */
	@Override
	public void onSessionOpened(Bundle arguements) {
		// Build the share dialog
		FacebookDialog shareDialog = 
			new FacebookDialog.ShareDialogBuilder(this)
	    	.setLink("http://android.offers.example")
	    	.setPicture(AppConfig.cdnUrl + offerPage.getImagePath())
	    	.setCaption(offerPage.getOfferTitle())
	    	.build();
		
		// Show the dialog and track its pending call
		this.facebookHelper.trackPendingDialogCall(shareDialog.present());
	}
	
	public String buildMapUrl() {
		
		// Builds a 340x150 static map at scale 2, centered on the offer, with a mid-sized red
		// marker at the same point. %7C is the URL-encoded pipe that separates marker options.
		return "http://maps.googleapis.com/maps/api/staticmap?center="
			+ offerPage.getLatitude() + "," + offerPage.getLongitude()
			+ "&zoom=14&size=340x150&maptype=roadmap&scale=2"
			+ "&markers=size:mid%7Ccolor:red%7C"
			+ offerPage.getLatitude() + "," + offerPage.getLongitude();
	}
	
	/**
	 * Returns null unless there is a cached location with non-zero coordinates and the offer's
	 * latitude is non-zero. Under 1000 m gives whole metres: 742.9 m becomes "742 mts".
	 */
	public String buildDistanceText() {
 		
 		String distanceStr = null;
 		
 		if((Instorzapp.lastKnownLocation != null) &&
 				(Instorzapp.lastKnownLocation.getLatitude() != 0) && 
 		 		(Instorzapp.lastKnownLocation.getLongitude() != 0) && 
 		 		(offerPage.getLatitude() != 0)) {
 			
 			Location offerLocation = new Location("temp");
			offerLocation.setLatitude(offerPage.getLatitude());
			offerLocation.setLongitude(offerPage.getLongitude());
			
			float distMtrs = Instorzapp.lastKnownLocation.distanceTo(offerLocation);
 			
			if(distMtrs < 1000) {			
				distanceStr = (int) distMtrs + " mts";
 			}
 			else {
 				double distanceKMs = distMtrs / 1000.0;
 				
 				// Truncates rather than rounds to one decimal: 2345 m gives 2.345 km, then 23,
 				// then 2.3, shown as "2.3 Kms". Exactly 1000 m gives 1.0, which is not above 1, so
 				// it reads "1.0 Km".
 				double rounded = ((int)(distanceKMs*10));
 				double roundedFinal = rounded / 10;
 				
 				distanceStr = roundedFinal + "";
 				
 				if(distanceKMs > 1) {
 					distanceStr += " Kms";
 				}
 				else {
 					distanceStr += " Km";
 				}				
 			}
 		}
 		
 		return distanceStr;
 	}
}
