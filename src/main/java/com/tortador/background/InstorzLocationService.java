/*
 * Runs one background location pass and schedules the next one. onCreate checks Play Services and
 * builds a GoogleApiClient, stopping at once when they are unavailable. onStartCommand connects
 * the client and, on a throttled schedule, starts GCMRegisterIntentService for a signed-in user.
 * On connection, onConnected reads the last known location, posts it to the server if a network is
 * up, caches it, disconnects, and calls scheduleLocationAlarm, which sets a single alarm for
 * PeriodicLocTaskReceiver. The interval depends on the battery flag in "bkglocpref" and on how far
 * the device has moved since the stored position.
 */
package com.tortador.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.LocationUpdateReq;
import com.tortador.backend.RequestWrapper;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.UserInfoManager;

import java.util.Calendar;

import retrofit.RestAdapter;

import unnamed.AppConfig;
import unnamed.ValidationUtils;

public class InstorzLocationService extends Service implements
	GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener
{
    /**
     * Null when Play Services were unavailable in onCreate; onStartCommand and onConnected check
     * for that before using it.
     */
    private GoogleApiClient apiClient = null;
    private Context appContext;
    SharedPreferences appPrefs = null;
    /**
     * Holds lastknownlat, lastknownlong and lastloctime from onConnected, plus the "lat#lng"
     * anchor "periodiclochistory" that scheduleLocationAlarm measures movement against.
     */
    SharedPreferences lastLocationPrefs = null;
    /**
     * Shared with DeviceBootUpdateReceiver, which writes the "batterystatus" flag read here; a
     * missing flag counts as battery okay.
     */
    SharedPreferences backgroundLocPrefs = null;
    /**
     * Refreshed on each onConnected; it gates only the server upload, not the local caching or
     * rescheduling.
     */
    boolean hasNetwork = false;
	boolean playServicesAvailable = false;

	
    @Override
    public void onCreate() {
    	
    	super.onCreate();

    	appContext = getApplicationContext();
    	lastLocationPrefs = 
    			appContext.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE);    	
    	
    	appPrefs = 
    			appContext.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE);
    	
    	backgroundLocPrefs = 
    			appContext.getSharedPreferences("bkglocpref", Context.MODE_PRIVATE);
		
    	playServicesAvailable = false;
		
		// Only SUCCESS counts here, whereas GCMRegisterIntentService also accepts
		// SERVICE_VERSION_UPDATE_REQUIRED.
		if (ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                appContext.getApplicationContext())) 

			playServicesAvailable = true;
		else
			playServicesAvailable = false;

		if(!playServicesAvailable) //this will occur if there is no google play services
		{
			this.stopSelf();
		}
		else
		{
			// The client is built but not connected here; onStartCommand connects it, and the
			// connection callbacks continue the work.
			apiClient = new GoogleApiClient.Builder(appContext).
					addApi(LocationServices.API)
	                .addConnectionCallbacks(this)
	                .addOnConnectionFailedListener(this)
	                .build();
		}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	//this will always be invoked in main thread
    	
    	if(apiClient != null)
    	{
    		// connect returns immediately; the outcome arrives later in onConnected or
    		// onConnectionFailed, and both of these schedule the next alarm and stop the service.
    		apiClient.connect();
    	}
    	
    	// Stored as whole seconds in an int, so milliseconds are divided by 1000 to match; 0 means
    	// it has never run. For example, lastTime 1,000,000 and now 1,259,300 differ by 259,300,
    	// which exceeds 259,200, so registration is attempted again.
    	int lastTime = appPrefs.getInt("lastgcmtime", 0);
    	int now = (int) (System.currentTimeMillis()/1000);

    	// rerun the GCM registration at most once every three days (in seconds)
    	if(lastTime == 0 || now - lastTime > 259200)
    	{
    		// The timestamp is written before the user check, so a pass with no user id still
    		// waits the full period before checking again.
    		appPrefs.edit().putInt("lastgcmtime", now).commit();
    		
    		if(Instorzapp.userInfoManager == null)
    	    {
    	       Instorzapp.userInfoManager = UserInfoManager.getInstance(appPrefs);
    	    }
    		
    		if(!ValidationUtils.isBlank(Instorzapp.userInfoManager.getUserId()))
    		{
    			Intent gcmIntent = new Intent(this, GCMRegisterIntentService.class);
             	startService(gcmIntent);  
    		}
    	}
    	
    	// Not sticky: a killed process does not bring the service back by itself, and the next
    	// pass comes from the alarm set in the callbacks.
    	return Service.START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding returns no interface.
		return null;
	}

	@Override
	public void onLocationChanged(Location location) 
	{

	}


	@Override
	public void onConnectionFailed(ConnectionResult con) 
	{
       //if failed, schedule the next run and stop the service
		
		scheduleLocationAlarm(null);
		
		this.stopSelf();
	}

    /**
     * Cancels both possible alarms for the intent: request code 1623 (normal interval, waking) and
     * 1785 (low-battery interval, non-waking). FLAG_NO_CREATE makes getBroadcast return null
     * instead of creating a PendingIntent when none matches, so an absent alarm is simply skipped.
     * scheduleLocationAlarm calls this first, so only the alarm it then sets is left pending.
     */
    static void cancelAlarms(Context context, Intent intent, AlarmManager alarmManager)
    {
    	PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 1623, 
                		intent, PendingIntent.FLAG_NO_CREATE);
        
    	if(pendingIntent != null)
    	{
    		alarmManager.cancel(pendingIntent);
    	}
    	
    	pendingIntent =
    	PendingIntent.getBroadcast(context, 1785, 
        		intent, PendingIntent.FLAG_NO_CREATE);
    
	    if(pendingIntent != null)
		{
			alarmManager.cancel(pendingIntent);
		}
    	
    }
    
    /**
     * Chooses the interval, alarm type and request code for the next PeriodicLocTaskReceiver
     * broadcast. With no location it follows the battery flag. With a location it ignores the
     * battery flag and compares against the stored "periodiclochistory" position: more than 100 m
     * of movement gives the normal waking alarm and records the new position, and staying within
     * 100 m gives the low-battery interval on a non-waking alarm while keeping the old anchor.
     */
    private void scheduleLocationAlarm(Location loc)
    {
    	AlarmManager alarmMgr = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(appContext, PeriodicLocTaskReceiver.class);
        // cancelAlarms can find earlier PendingIntents only when the action and target component
        // match, because intent matching compares both.
        alarmIntent.setAction("com.tortador.background.PERIODIC_LOCATION_TASK");
        
        // Cancelling first matters because the branches use different request codes; without it,
        // an alarm from an earlier pass could stay pending beside the new one.
        cancelAlarms(appContext, alarmIntent, alarmMgr);
        
        // Starts from the current time; each branch adds its interval in seconds.
        Calendar calendar = Calendar.getInstance();
        boolean batteryStatus = backgroundLocPrefs.getBoolean("batterystatus", true);

        if(loc == null)
    	{
    		if(batteryStatus)
    		{
 
    			calendar.add(Calendar.SECOND, AppConfig.periodicLocIntervalSeconds);
    			
                // Flags 0 reuses a matching PendingIntent for code 1623 or creates a new one.
                PendingIntent pendingIntent = 
    	        		PendingIntent.getBroadcast(appContext, 1623, 
    	        				alarmIntent, 0);
                
    	        // An RTC_WAKEUP alarm wakes the device at the due time.
    	        alarmMgr.set(
    	    	        AlarmManager.RTC_WAKEUP,
    	    	        calendar.getTimeInMillis(), 
    	    	        pendingIntent);
    		}
    		else
    		{
    			
    			// When the battery is low, lowBatteryLocIntervalSeconds is used with request code
    			// 1785, on a plain RTC alarm: it does not wake the device and fires at the next
    			// wake after the due time.
    			calendar.add(Calendar.SECOND, AppConfig.lowBatteryLocIntervalSeconds);
    			
    			PendingIntent pendingIntent = 
    	        		PendingIntent.getBroadcast(appContext, 1785, 
    	        				alarmIntent, 0);
    			
    			alarmMgr.set(
	    	        AlarmManager.RTC,
	    	        calendar.getTimeInMillis(), 
	    	        pendingIntent);
    		}
    	}
    	else
    	{
    		String lastLocData = lastLocationPrefs.getString("periodiclochistory", null);
    		
    		if(lastLocData != null)
    		{
    			// The history is written below as latitude#longitude; for example, "12.5#77.25"
    			// splits into "12.5" and "77.25".
    			String[] segs = lastLocData.split("#");
    			double lat = 0f;
    			double lng = 0f;
    			Location priorLoc = new Location("periodicloc");
    			
    			lat = Double.parseDouble(segs[0]);
    			lng = Double.parseDouble(segs[1]);
    			priorLoc.setLatitude(lat);
    			priorLoc.setLongitude(lng);
    			
                if(segs.length == 2)
                {
                	// distanceTo is in metres. A 60 m move takes this slower, non-waking path and
                	// leaves the anchor unchanged, so small moves add up against the same stored
                	// point until the total passes 100 m.
                	if(loc.distanceTo(priorLoc) <= 100)
                	{
            			calendar.add(Calendar.SECOND, AppConfig.lowBatteryLocIntervalSeconds);
                		
            			PendingIntent pendingIntent = 
    	    	        		PendingIntent.getBroadcast(appContext, 1785, 
    	    	        				alarmIntent, 0);
            			
            	        alarmMgr.set(
            	    	        AlarmManager.RTC,
            	    	        calendar.getTimeInMillis(), 
            	    	        pendingIntent);
                	}
                	else
                	{
            			calendar.add(Calendar.SECOND, AppConfig.periodicLocIntervalSeconds);
                		// Only a move beyond 100 m replaces the anchor.
                		String seri = loc.getLatitude() + "#" + loc.getLongitude();
                		lastLocationPrefs.edit().putString("periodiclochistory", seri).commit();
                		
                		PendingIntent pendingIntent = 
        	        		PendingIntent.getBroadcast(appContext, 1623, 
        	        				alarmIntent, 0);
                		
        				alarmMgr.set(
        						AlarmManager.RTC_WAKEUP,
        						calendar.getTimeInMillis(), 
            	    	        pendingIntent);
                	}
                }
    		}
    		else
    		{
    			// First location seen: store it as the anchor and use the normal waking interval.
    			String seri = loc.getLatitude() + "#" + loc.getLongitude();
        		lastLocationPrefs.edit().putString("periodiclochistory", seri).commit();
        		
    			calendar.add(Calendar.SECOND, AppConfig.periodicLocIntervalSeconds);
        		
        		PendingIntent pendingIntent =
	        		PendingIntent.getBroadcast(appContext, 1623, 
	        				alarmIntent, 0);
				
				alarmMgr.set(
					        AlarmManager.RTC_WAKEUP,
					        calendar.getTimeInMillis(), 
					        pendingIntent);
    		}
    	}
    }
    
	@Override
	public void onConnected(Bundle bundle) 
	{
		// Can be null when no fix is cached; scheduleLocationAlarm below then falls back to the
		// battery-flag path.
		Location lastLoc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		
		if(lastLoc != null)
		{
			Log.v("PERIODICLOC","got location");
			
			hasNetwork = isNetworkAvailable(appContext);
			
			if(hasNetwork)
			{
				RestAdapter restAdapter = 
						new RestAdapter.Builder()
			   		 	.setEndpoint(AppConfig.serverUrl)
			   		 	.build();
			 
				RequestWrapper requestWrapper = new RequestWrapper(restAdapter);
				LocationUpdateReq locUpdate = new LocationUpdateReq();
				locUpdate.setLatitude(lastLoc.getLatitude());
				locUpdate.setLongitude(lastLoc.getLongitude());				
				// Falls back to "anonymoususer" when instorz_preferences holds no user id.
				locUpdate.setUserId(appPrefs.getString("userId", "anonymoususer"));
				locUpdate.setTimestamp(System.currentTimeMillis());

				// The reply is not awaited or inspected here; caching and rescheduling continue
				// right after the call.
				requestWrapper.updateUserLoaction(locUpdate, 
						new CancelableCallback<Void>(null, "locupdatereq"));
	        }
			
        	if(lastLocationPrefs != null)
        	{
        		SharedPreferences.Editor prefsE = lastLocationPrefs.edit();

        		// Coordinates are stored as strings through Double.toString, so readers must parse
        		// them back; lastloctime is in milliseconds, unlike lastgcmtime, which is in
        		// seconds.
        		prefsE.putString("lastknownlat", Double.toString(lastLoc.getLatitude()));
        		prefsE.putString("lastknownlong", Double.toString(lastLoc.getLongitude()));
        		prefsE.putLong("lastloctime", System.currentTimeMillis());
        		prefsE.commit();
        	}
		}
		
		//the api client belongs to this service alone, so it can be
		//disconnected directly
		if(apiClient != null && apiClient.isConnected())
		{
			apiClient.disconnect();
		}

		//cancel pending alarms and schedule the next run
		scheduleLocationAlarm(lastLoc);
		
		// Each pass is one-shot: the service stops after scheduling, and the alarm starts the next
		// pass.
		this.stopSelf();
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Stops without calling scheduleLocationAlarm, unlike onConnectionFailed.
		this.stopSelf();
	}

	private boolean isNetworkAvailable(Context context) 
    {
        ConnectivityManager connectivityManager = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
