/*
 * Holds process-wide state and shared helpers for the app's screens. onCreate builds the REST
 * wrapper and connectivity manager, records whether Play Services can be used, and restores the
 * last location and address from preferences. It also loads the filter map from the database,
 * opens the saved-offer and recent-view preference files, sets up the user info manager, schedules
 * a battery-aware location alarm and installs analytics crash reporting. Many fields are static so
 * static helpers can use them without an instance, but these helpers read statics that onCreate
 * fills (lastKnownLocation, savedOffersPrefs, recentViewPrefs, userInfoManager), so they depend on
 * onCreate having run. The navigation helpers turn a type and id, or a route URI path, into an
 * Intent for a detail or search activity.
 */
package com.tortador.instorz;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortador.backend.BIEventRequest;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.RequestWrapper;
import com.tortador.backend.SearchRequest;
import com.tortador.background.PeriodicLocTaskReceiver;
import com.tortador.data.FeedType;
import com.tortador.data.FeedView;
import com.tortador.data.MerchandizedPage;
import com.tortador.data.OfferSnippet;
import com.tortador.data.SearchQueryData;
import com.tortador.data.StoreOfferView;
import com.tortador.data.UserPreferences;
import com.tortador.db.DBManager;
import com.tortador.db.FilterAppData;
import com.tortador.db.SearchAutoCompleteAppData;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;

import unnamed.AppConfig;
import unnamed.BatteryThresholds;
import unnamed.GoogleLocationTracker;
import unnamed.LocationWaitTask;
import unnamed.OfferSnippetCache;
import unnamed.OfferStore;
import unnamed.RecentStoreCache;
import unnamed.SaveOfferTask;
import unnamed.SaveRecentStoreTask;
import unnamed.TrackerType;
import unnamed.ValidationUtils;

/**
 * As an Application subclass, its instance fields last as long as the process; the static fields
 * are shared by everything in the process and are mostly set during onCreate.
 */
public class Instorzapp extends Application {
	/**
	 * Both flags are reset to false at the start of every requestLocationUpdate call.
	 */
	public  boolean locationRequested = false;
	public  boolean locationFound = false;
	/**
	 * Also true when Play Services is installed but needs an update, not only when it is ready.
	 */
	public  static boolean playServicesAvailable = false;
	/**
	 * Rebuilt in onCreate from saved strings, so it is 0,0 when nothing was saved;
	 * saveLastKnownLocation moves it only for jumps over 500 m.
	 */
	public static Location lastKnownLocation = null;
	 /**
	  * Holds the wait task of the newest location request; each new request flags the previous
	  * task as cancelled before replacing it.
	  */
	 private LocationWaitTask locationTask = null; 
	 public List<StoreOfferView> savedOffers = null;
	 /**
	  * Filled by loadSavedOffers, and its joinStoreIds result is written back to preferences by
	  * removeSavedOffer.
	  */
	 public static OfferSnippetCache savedOffersCache = new OfferSnippetCache();
	 /**
	  * Stays null until onCreate runs; saveOfferAsync and removeSavedOffer both write through it.
	  */
	 public static SharedPreferences savedOffersPrefs = null;
	 public static RecentStoreCache recentViewsCache = new RecentStoreCache();
	 public static SharedPreferences recentViewPrefs = null;
	 public static OfferStore favoriteStoresCache = new OfferStore(); 
	 /**
	  * Built from the database in onCreate; copyFilterMap makes copies with separate lists for
	  * editing.
	  */
	 public Map<String,List<String>> filterMap = null; 
	 /**
	  * Passed into FilterAppData.getFilterMap while onCreate builds filterMap.
	  */
	 public Map<String, String> filterSelections = new HashMap<String, String>();
	 public List<SearchAutoCompleteAppData> searchAutoCompleteList = null;
	 public Map<String, String> searchParams = null;
	 public MerchandizedPage merchandizedPage = null;
	 public OfferSnippet offerSnippet = null;
	 public static GoogleAnalytics analytics = null;
	 /**
	  * One Tracker per TrackerType, created on first request by getTracker and reused after that.
	  */
	 public static HashMap<TrackerType,Tracker> trackers = new HashMap<TrackerType, Tracker>();
	 public ConnectivityManager connectivityManager;
	 public static UserInfoManager userInfoManager = null;
	 public RequestWrapper requestWrapper=null;
	 /**
	  * Cached by getUserId once the manager returns a non-blank id, or set directly by setUserId.
	  */
	 private static String userId;
	 /**
	  * Milliseconds since the epoch of the last saved location; 0 means none was ever saved.
	  */
	 public static long lastLocationTime = 0;
	 public static String lastSavedAddress = null;
	 /**
	  * The coordinates stay 0 until an address has been saved.
	  */
	 public static double lastAddressLat = 0;
	 public static double lastAddressLong = 0;
	 public static int retryCount = 0;
	 public RequestWrapper secondaryRequestWrapper = null;
	 public static String pendingRef = null;
	 public List<String> pendingOfferIds = new ArrayList<String>();
	 public List<String> unsavedOfferIds = new ArrayList<String>();
	 
	 public UserPreferences userPreferences = null;
	 public int screenHeight;
	 public int screenWidth;
	 public DBManager dbManager;
	 public boolean friendsFetched=false;
	 
	@Override
	public void onCreate() {
		super.onCreate();
		// Creates the REST wrapper before anything else, so later code in this method can send
		// requests.
		getRequestWrapper();
		connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	    playServicesAvailable = false;
	    int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // A version-update result still sets the flag, so the app treats an outdated Play Services
        // install as usable.
        if (resultCode == ConnectionResult.SUCCESS || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
        	playServicesAvailable = true;
        }
	
		lastKnownLocation = new Location("Default");
		
		SharedPreferences preferences = getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE);
		// Coordinates are stored as strings, so they are parsed here; a missing key falls back to
		// "0", which gives 0,0.
		lastKnownLocation.setLatitude(Double.valueOf(preferences.getString("lastknownlat","0")));
		lastKnownLocation.setLongitude(Double.valueOf(preferences.getString("lastknownlong","0")));
		lastLocationTime = preferences.getLong("lastloctime", 0);
		lastSavedAddress = preferences.getString("lastsavedaddress",null);
		lastAddressLat = Double.valueOf(preferences.getString("lastaddresslat","0"));
		lastAddressLong = Double.valueOf(preferences.getString("lastaddresslong","0"));
		
		//setup db
		dbManager = new DBManager();
		// The database helper is opened only long enough to build filterMap and is released right
		// after.
		dbManager.initDb(getApplicationContext());
		dbManager.getDatabaseHelper(getApplicationContext());
		
		filterMap = FilterAppData.getFilterMap(filterSelections);
		
		dbManager.releaseHelper();

		savedOffersPrefs = getSharedPreferences("savedoffers_preffile", Context.MODE_PRIVATE);
		recentViewPrefs = getSharedPreferences("recentview_preffile", Context.MODE_PRIVATE);
		
		// Keeps a manager that already exists in this process instead of making a second one.
		if(userInfoManager == null) {
		  userInfoManager = UserInfoManager.getInstance(getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE));
		}
		setupDefaults();
		// Checks the battery before scheduling, so the first alarm sees a current battery status.
		scheduleLocationReceiver();
		Mint.initAndStartSession(this,"YOUR_MINT_API_KEY");
		
	   // Any exception during analytics setup is ignored, so startup continues without the crash
	   // reporter.
	   try {
        Tracker appTracker = getTracker(TrackerType.APP_TRACKER);
        appTracker.enableExceptionReporting(true);
        appTracker.enableAutoActivityTracking(true);
	   // The previous default handler is passed into the ExceptionReporter, so it is chained
	   // rather than dropped.
	   Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionReporter(
                		appTracker,
                        Thread.getDefaultUncaughtExceptionHandler(),
                        getApplicationContext()));
	   }catch(Exception ex) { }
		
	}
	

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.v("PERIODICLOC", "app terminated!!");
	}
	/**
	 * Returns the cached id or reads it from userInfoManager, which must already exist. A blank
	 * result returns "anonymous" without caching it, so the next call asks the manager again.
	 */
	public static String getUserId() {
		
		if(ValidationUtils.isBlank(userId)) {
			userId = userInfoManager.getUserId();
			if(ValidationUtils.isBlank(userId)) {
				Log.w("Instorzapp","Could not get userId, returning anonymous user");
				return "anonymous";
			}
			else {
				return userId;
			}
		}
		return userId;
	}
	public static void setUserId(String userIdFromServer) {
		userId = userIdFromServer;
	}
	
	public static void setupDefaults() {
	}
	 /**
	  * Returns the distance in meters. A null location gives Float.MAX_VALUE, so it compares as
	  * farther than any real distance.
	  */
	 public static float distanceToLocation(Location location,double lat,double longitude) {
		 if(location == null) return Float.MAX_VALUE;
	         Location loc1 = new Location("temp");
	    	  loc1.setLatitude(lat);
	    	  loc1.setLongitude(longitude);
	    	  return location.distanceTo(loc1);
		
	 }
	 /**
	  * A null preferences object does nothing, not even an update of the static fields. Otherwise
	  * the statics change in memory before the commit writes them.
	  */
	 public static void saveLastAddress(SharedPreferences preferences,String address,double lat,double longi) {
		 if(preferences != null) {
				Editor editor = preferences.edit();
				editor.putString("lastsavedaddress", address);
				editor.putString("lastaddresslat", Double.toString(lat));
				editor.putString("lastaddresslong", Double.toString(longi));
				lastSavedAddress = address;
				lastAddressLat = lat;
				lastAddressLong = longi;
				editor.commit();
					 
		 }
		 
	 }
	 
	 /**
	  * The preferences always get the exact new point. The in-memory lastKnownLocation moves only
	  * when it is more than 500 m from the new point: a 300 m shift updates the stored values and
	  * time but keeps the old coordinates in memory.
	  */
	 public static void saveLastKnownLocation(SharedPreferences preferences,double lat,double longi) {
		 if(preferences != null) {
			Editor editor = preferences.edit();
			editor.putString("lastknownlat", Double.toString(lat));
			editor.putString("lastknownlong", Double.toString(longi));
			editor.putLong("lastloctime", System.currentTimeMillis());
			editor.commit();
			lastLocationTime = System.currentTimeMillis();
			
			//keep the last known location updated  
			if(lastKnownLocation == null) {
				lastKnownLocation = new Location("Default");
				lastKnownLocation.setLatitude(lat);
				lastKnownLocation.setLongitude(longi);
				lastLocationTime = System.currentTimeMillis();
			} else {
				//keep the lastKnownLocation updated only if the new location has changed on by 500 meters
			    Location loc = new Location("temp");
			    loc.setLatitude(lat);
			    loc.setLongitude(longi);
				// For example, 600 m from the old point replaces it, while exactly 500 m does not.
				if(Math.abs(lastKnownLocation.distanceTo(loc)) > 500f) {
					lastKnownLocation.setLatitude(lat);
					lastKnownLocation.setLongitude(longi);
				}
			}
		 }
	 }
	 
	 public boolean isNetworkConnected() {
		 // Needs connectivityManager, which onCreate sets.
		 NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		 return (info != null && info.isConnected());
	 }
	 public boolean isWifiConnected() {
		 NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		 // Checks only the type of the active network, not whether it is connected.
		 return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
	 }
	 
	 public boolean isLocationEnabled() {
		 LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		 // True when either the GPS or the network provider is enabled.
		 return locationManager == null ? false : ((locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) || (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
	}
	 /**
	  * Tells the tracker right away when no provider is enabled or no coarse provider can be
	  * chosen. Otherwise it asks the best enabled coarse provider for updates every 1000 ms with
	  * no minimum distance, sent to the tracker, and starts a new LocationWaitTask alongside.
	  */
	 public void requestLocationUpdate(GoogleLocationTracker tracker)
	 {
	 LocationManager 	locationManager	= (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
	 locationRequested = false;
	 locationFound = false;
	 final List<String> list = locationManager.getProviders(true);
	 if (list == null || list.size() == 0)
	 {
		 tracker.notifyUnavailable();
		 
		 return;
	 }
	 else
	 {
		 Criteria		criteria = new Criteria();
		 criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		 final String	provider = locationManager.getBestProvider(criteria, true);
		 if (provider != null)
		 {
			 locationManager.requestLocationUpdates(provider, 1000, 0, tracker);
	         if(locationTask != null) {
	        	 locationTask.cancelled = true;
	         }
			  locationTask = new LocationWaitTask(this,tracker);
			  // Runs on the thread pool so it does not queue behind other AsyncTasks on the serial
			  // executor.
			  locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 }
		 else
		 {
			 tracker.notifyUnavailable();
		 }
	}
}
	
	 public void configureActionBar(ActionBar actionBar)
	 {
		 // Shows only the custom view and turns off the title and the home/up affordances.
		 actionBar.setDisplayShowCustomEnabled(true);
		 actionBar.setDisplayShowTitleEnabled(false);
		 actionBar.setHomeButtonEnabled(false);
		 actionBar.setDisplayHomeAsUpEnabled(false);
		 actionBar.setDisplayShowHomeEnabled(false);		
	 }
	 
	 /**
	  * Opens a geo URI in Google Maps only when that package can handle it; otherwise nothing
	  * happens. The web fallback runs only when startActivity throws ActivityNotFoundException.
	  * The store name is added to the URI without encoding.
	  */
	 public void openMap(Activity activity,double fromLat ,double fromLong,double lat,double longitude,String storeName) {
			// Both origin coordinates must be nonzero. An origin of 0 and 5 takes the no-origin
			// branch. An origin of 12.9 and 77.6 with a destination of 13.0 and 77.7 gives
			// "geo:12.9,77.6?q=13.0,77.7(name)".
			if(fromLat != 0 && fromLong != 0) {
			   try {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("geo:" + fromLat + "," + fromLong + "?q=" + lat + "," + longitude + "("+storeName+")"));
		           intent.setPackage("com.google.android.apps.maps");
		           if(intent.resolveActivity(this.getPackageManager()) != null){
		        	   activity.startActivity(intent);
		           }
		          }
			   catch(ActivityNotFoundException e) {
				   activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("http://maps.google.com/maps?daddr="+lat+","+longitude+"&saddr="+fromLat+","+fromLong)));
			   }
			}
			else {
			   try {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+lat+","+longitude+"("+storeName+")"));
		           intent.setPackage("com.google.android.apps.maps");
		           if(intent.resolveActivity(this.getPackageManager()) != null){
		        	   activity.startActivity(intent);
		           }
		          }
			   catch(ActivityNotFoundException e) {
				   activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("http://maps.google.com/maps?daddr="+lat+","+longitude)));
			   }
			}
}
	
	/**
	 * The id list is '#'-separated, and each offer is stored as JSON under the prefix plus its id.
	 * A list of 2 characters or fewer is skipped. A parse error stops the rest of the loop
	 * silently. The cache is marked loaded either way.
	 */
	public void loadSavedOffers() {
		Gson gson = new Gson();
		SharedPreferences pref = getSharedPreferences(
				"savedoffers_preffile", Context.MODE_PRIVATE);
		String storeIdList = pref.getString(
				"savedoffer_storeid_key", null);
		if (storeIdList != null) {
			try {
				if (storeIdList.length() > 2) {
					String[] storeIds = storeIdList.split("#");
					for (int i = 0; i < storeIds.length; i++) {
						String savedOfferString = pref.getString(
								"savedoffermappref"+storeIds[i], null);
						if (savedOfferString != null) {
							StoreOfferView offer = gson.fromJson(
									savedOfferString,
									StoreOfferView.class);
							savedOffersCache.addStore(offer);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		savedOffersCache.loaded = true;
	}
	/**
	 * Uses the same '#'-separated id scheme as loadSavedOffers with the recent-view keys. A parse
	 * error silently stops the remaining entries, and the cache is marked loaded even when nothing
	 * was read.
	 */
	public void loadRecentViews() {
		Gson gson = new Gson();
		SharedPreferences pref = getSharedPreferences(
				"recentview_preffile", Context.MODE_PRIVATE);
		String storeIdList = pref.getString(
				"recenetstoreid_key", null);
		if (storeIdList != null) {
			try {
				if (storeIdList.length() > 2) {
					String[] storeIds = storeIdList.split("#");
					for (int i = 0; i < storeIds.length; i++) {
						String savedOfferString = pref.getString(
								"recentstoreoffermap"+storeIds[i], null);
						if (savedOfferString != null) {
							StoreOfferView offer = gson.fromJson(
									savedOfferString,
									StoreOfferView.class);
							recentViewsCache.putStore(offer);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		recentViewsCache.loaded = true;
	}
	public static void saveOfferAsync(StoreOfferView offer) {
		// The write happens inside SaveOfferTask using savedOffersPrefs, so onCreate must have
		// run.
		new SaveOfferTask(savedOffersPrefs).execute(offer);
	}
	/**
	 * Removes the offer's JSON and replaces the stored id list with
	 * savedOffersCache.joinStoreIds() instead of editing it, so the list written depends on what
	 * the cache holds when this runs.
	 */
	public static void removeSavedOffer(StoreOfferView offer) {
		if (offer != null) {
			Editor editor = savedOffersPrefs.edit();
			editor.remove("savedoffermappref"+offer.getStoreId());
			editor.putString(
					"savedoffer_storeid_key",
					savedOffersCache.joinStoreIds());
			editor.commit();
		}

	}


	public static void saveRecentViewAsync(StoreOfferView offer) {
		new SaveRecentStoreTask(recentViewPrefs).execute(offer);
	}

	/**
	 * Copies the map and each list, but the strings themselves are shared. For example,
	 * {"brand":["a","b"]} yields a new map whose new list can be changed without touching the
	 * source; a null or empty source yields an empty map.
	 */
	public Map<String,List<String>> copyFilterMap(Map<String,List<String>> source) {
		Map<String,List<String>> copy = new HashMap<String, List<String>>();
		if(source != null && !source.isEmpty()) {
			for(Map.Entry<String,List<String>> entry : source.entrySet()) {
				List<String> values = new ArrayList<String>();
				copy.put(entry.getKey(), values);
				values.addAll(entry.getValue());
			}
			return copy;
		}
		return copy;
	}

	public void scheduleLocationReceiver() {
		PeriodicLocTaskReceiver receiver = new PeriodicLocTaskReceiver();
		SharedPreferences pref = getSharedPreferences("bkglocpref", Context.MODE_PRIVATE);
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver returns the sticky battery intent without actually
		// registering anything.
		Intent batteryIntent = getApplicationContext().registerReceiver(null, filter);
		if(batteryIntent != null) {
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The level is a fraction of the scale: a level of 45 on a scale of 100 gives 0.45.
			float batteryLevel = (float) level / scale;
			float lowLevel = BatteryThresholds.defaultLowBatteryLevel;
			// If the system warning level is 15 and the scale is 100, lowLevel becomes 0.15, so
			// 0.45 stores true. When the resource cannot be found, the BatteryThresholds default
			// stays in place.
			try {
				// use the system's low battery warning level when available
				lowLevel = (float) Resources.getSystem()
						.getInteger(Resources.getSystem()
						.getIdentifier("config_lowBatteryWarningLevel", "integer", "android")) / scale;
			} catch(Resources.NotFoundException e) {
				
			}
			pref.edit().putBoolean("batterystatus", batteryLevel >= lowLevel).apply();
		} else {
			// With no battery intent, the status defaults to true.
			pref.edit().putBoolean("batterystatus", true).apply();
		}
		// The alarm is scheduled whatever the stored battery status is.
		receiver.scheduleAlarm(getApplicationContext(), this);
	}

	public RequestWrapper getRequestWrapper() {
		// Created lazily against AppConfig.serverUrl and reused by every later call.
		if(requestWrapper == null) requestWrapper = new RequestWrapper(new RestAdapter.Builder().setEndpoint(AppConfig.serverUrl).build());
		return requestWrapper;
	}

	/**
	 * Chooses the target activity by the type string; unknown types start nothing. For "offer" it
	 * reads lastKnownLocation, so onCreate must have run. "search" does nothing when queryData is
	 * null, and "curated" needs a non-empty id.
	 */
	public static void navigateTo(Activity activity,String type,String id,SearchQueryData queryData,boolean fromNotification,String ref) {
		if(type.equals("offer")) {
			Intent intent = new Intent(activity,OfferDetailActivity.class);
			intent.putExtra("offerid", id);
			intent.putExtra("latitude", lastKnownLocation.getLatitude());
			intent.putExtra("longitude", lastKnownLocation.getLongitude());
			intent.putExtra("startref", ref);
			intent.putExtra("updaterecent", true);
			intent.putExtra("offerfromnotf", fromNotification);
			activity.startActivity(intent);
		} else if(type.equals("store")) {
			Intent intent = new Intent(activity,StoreDetailActivity.class);
			intent.putExtra("storeid", id);
			intent.putExtra("startref", ref);
			activity.startActivity(intent);
		} else if(type.equals("shopping-area")) {
			Intent intent = new Intent(activity,ShoppingAreaActivity.class);
			intent.putExtra("shopareaId", id);
			intent.putExtra("startref", ref);
			activity.startActivity(intent);
		} else if(type.equals("search")) {
			if(queryData != null) {
				Intent intent = new Intent(activity,HomeSearchResult.class);
				SearchRequest searchRequest = new SearchRequest();
				searchRequest.setText(queryData.getText());
				searchRequest.setFilters(queryData.getFilters());
				intent.putExtra("curatedsearchdata", new GsonBuilder().create().toJson(searchRequest));
				intent.putExtra("iscuratedsearch", true);
				// Filters such as {"OFFER_CAMPAIGN":[...]} turn on showfilter; any other filter
				// keys do not.
				if(queryData.getFilters() != null && !queryData.getFilters().isEmpty()
						&& queryData.getFilters().keySet().contains("OFFER_CAMPAIGN")) {
					intent.putExtra("showfilter", true);
				}
				intent.putExtra("startref", ref);
				activity.startActivity(intent);
			}
		} else if(type.equals("curated") && id != null && id.length() > 0) {
			// When the caller is already the curated page, it reloads in place instead of starting
			// a new activity.
			if(activity instanceof CuratedPageActivity) {
				((CuratedPageActivity) activity).reloadPage(id);
			} else {
				Intent intent = new Intent(activity,CuratedPageActivity.class);
				intent.putExtra("curatedpageid", id);
				intent.putExtra("startref", ref);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Category feeds open the curated store-offer screen with the url's "id" query value, so a url
	 * whose query holds id=42 passes "42". All other feed types go through buildIntentForUri, and
	 * notification feeds get the offerfromnotf flag.
	 */
	public static void openFeed(Activity activity,FeedView feedView,String ref) {
		if(activity == null || feedView == null) return;
		if(feedView.getType() == FeedType.CATEGORY_FEED.getValue()) {
			Uri uri =  null;
			try {uri = Uri.parse(feedView.url);} catch(Exception ex) {}
			if(uri!=null) {
				Intent intent = new Intent(activity,CuratedStoreOfferActivity.class);
				intent.putExtra("curatedhybridid", uri.getQueryParameter("id"));
				intent.putExtra("startref", ref);
				activity.startActivity(intent);
			}
		}else {
			Intent intent = buildIntentForUri(feedView.url, null, activity,ref);
			if(feedView.fromNotification && intent != null) {
				 intent.putExtra("offerfromnotf", true);
			}
			if(intent!=null) {
				activity.startActivity(intent);
			}
		}
	
	}
	/**
	 * Decodes and parses the url, removes every slash from its path and lowercases the result, so
	 * "/Offer/" maps to OfferDetailActivity. "offer-campaign" and "search" both map to
	 * HomeSearchResult, and unknown paths give null.
	 */
	public static Class getActivityClassForPath(String url) {
		if(url == null ) return null;
		
		Uri routeUri = null;
		try {
			routeUri = Uri.parse(Uri.decode(url));
		}catch(Exception e){
			
		}
		if(routeUri == null) return null;
		
		String path = routeUri.getPath().replaceAll("/", "");
		if(path ==null) return null;
		path = path.toLowerCase();
		if(path.equals("offer"))
			return OfferDetailActivity.class;
		else if(path.equals("store"))
			return StoreDetailActivity.class;
		else if(path.equals("shopping-area"))
			return ShoppingAreaActivity.class;
		else if(path.equals("offer-campaign"))
			return HomeSearchResult.class;
		else if(path.equals("offerstores"))
			return OfferStoresActivity.class;
		else if (path.equals("search"))
			return HomeSearchResult.class;
     return null;		
	}
	
	/**
	 * Uses routeUri when it is given; otherwise it decodes and parses url. The path has its
	 * slashes removed and is compared without regard to case, so "/store?id=7" opens
	 * StoreDetailActivity with storeid "7". Unknown paths get a plain ACTION_VIEW intent for the
	 * URI.
	 */
	public static Intent buildIntentForUri(String url,Uri routeUri,Context caller,String ref) {
		Intent intent = null;
		if(url == null && routeUri == null) return intent;
		if(routeUri == null) {
			try {
				routeUri = Uri.parse(Uri.decode(url));
			}catch(Exception e){
				
			}
			if(routeUri == null) return intent;
		}
	
		// An opaque URI has no path; it matches none of the names below.
		String path = routeUri.getPath() == null ? "" : routeUri.getPath().replaceAll("/", "");
		
		if(path.equalsIgnoreCase("offer")) {
			intent = new Intent(caller,OfferDetailActivity.class);
			intent.putExtra("offerid", routeUri.getQueryParameter("id"));
			intent.putExtra("startref", ref);
			intent.putExtra("updaterecent", true);
			
		} else if(path.equalsIgnoreCase("store")) {
			intent = new Intent(caller,StoreDetailActivity.class);
			intent.putExtra("storeid", routeUri.getQueryParameter("id"));
			intent.putExtra("startref", ref);
		
		} else if(path.equalsIgnoreCase("shopping-area")) {
			intent = new Intent(caller,ShoppingAreaActivity.class);
			intent.putExtra("shopareaId", routeUri.getQueryParameter("id"));
			intent.putExtra("startref", ref);
			
		} else if(path.equalsIgnoreCase("offer-campaign")) {
		  // Wraps the q value as the only OFFER_CAMPAIGN filter and serializes the request to JSON
		  // for the search screen.
		  intent = new Intent(caller,HomeSearchResult.class);
		  SearchRequest searchRequest = new SearchRequest();
		  HashMap<String,List<String>> filters = new HashMap<String, List<String>>();	
		  filters.put("OFFER_CAMPAIGN", new ArrayList<String>());
		  filters.get("OFFER_CAMPAIGN").add(routeUri.getQueryParameter("q"));
		  searchRequest.setFilters(filters);
		  intent.putExtra("curatedsearchdata", new GsonBuilder().create().toJson(searchRequest));
		  intent.putExtra("iscuratedsearch", true);
		  intent.putExtra("showfilter", true);
		  intent.putExtra("startref", ref);
		  
		} else if(path.equalsIgnoreCase("search")) {
			  intent = new Intent(caller,HomeSearchResult.class);
			  // Unlike offer-campaign, this passes the raw q value as curatedsearchdata without
			  // building a request.
			  intent.putExtra("curatedsearchdata", routeUri.getQueryParameter("q"));
			  intent.putExtra("iscuratedsearch", true);
			  intent.putExtra("showfilter", true);
			  intent.putExtra("startref", ref);
		}
				
		else if(path.equalsIgnoreCase("offerstores")) {
			String offerId = routeUri.getQueryParameter("id");
			// With no id, no intent is built and the method returns null.
			if(offerId != null)  {
				intent = new Intent(caller,OfferStoresActivity.class);
				intent.putExtra("offerid", offerId);
				intent.putExtra("offerimagepath", routeUri.getQueryParameter("imagePath"));
				intent.putExtra("offerstorenotf", true);
				intent.putExtra("startref", ref);
			}
		}
		else {
			intent = new Intent(Intent.ACTION_VIEW,routeUri);
		}
		return intent;
	}
	/**
	 * Reads the "ref" query value of the url, or of routeUri when url is null, and appends it to
	 * feature. For example, "share" with ref=home becomes "share_home"; with no ref, Java string
	 * concatenation gives "share_null".
	 */
	public static void shareUrl(Activity activity,String url,Uri routeUri,String feature) {
		
		if(activity == null ) return ;
		if(url == null && routeUri == null) return ;
		Uri refUri = url != null ? Uri.parse(url) : routeUri;
	    String featureCode = refUri.getQueryParameter("ref");
		feature = feature+"_" + featureCode;

		Intent intent = buildIntentForUri(url,routeUri,activity,feature);
	    Log.e("SHAREURL", feature);
	    if(intent!=null) {
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one tracker per type. The analytics
	 * instance is made lazily, and the 1800-second dispatch period is set again each time a
	 * tracker is created. Any type other than app or global gets the ecommerce config.
	 */
	public synchronized Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {
			if(analytics == null ) analytics = GoogleAnalytics.getInstance(this);
			analytics.setLocalDispatchPeriod(1800);
			
			Tracker t = (trackerId == TrackerType.APP_TRACKER) ? analytics.newTracker(R.xml.app_tracker) 
				: (trackerId == TrackerType.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker) 
				:analytics.newTracker(R.xml.ecommerce_tracker);
			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}


	/**
	 * Sends the share as a BI event. Any failure is swallowed so sharing is never interrupted.
	 */
	public void logShareEvent(String verb,String entityType,String entityId) {
		 try {
		    	BIEventRequest req = new BIEventRequest();
		    	// This can be "anonymous" when no user id is known yet.
		    	req.setUserId(Instorzapp.getUserId());
		    	req.eventName = verb;
		    	req.entityType = entityType;
		    	req.entityId = entityId;
		    	// Sends the event without waiting, using a callback tagged "sharebi"; the caller
		    	// gets no result back.
		    	getRequestWrapper().logBiEvent(req,"sharebi", new CancelableCallback<>(null,"sharebi"));
		
		    } catch(Exception e) {
		    	
		    }
		
	}
	
}
