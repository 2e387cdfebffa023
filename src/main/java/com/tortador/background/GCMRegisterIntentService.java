/*
 * An IntentService that, on its worker thread, brings the device's push registration and profile
 * up to date with the server. It makes sure the shared Instorzapp.userInfoManager exists, and it
 * gets and stores a GCM token when the stored app version is below 2.5 or no token is kept. It
 * records the Android version, device model and Play Services version when these are not yet
 * stored. It then pushes the profile fields pending sync and marks them synced only when the
 * server confirms. InstorzLocationService starts it for signed-in users on a throttled schedule.
 */
package com.tortador.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tortador.data.User;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.UserDataInput;
import com.tortador.instorz.UserInfoManager;

import java.util.List;

import unnamed.ProfileField;
import unnamed.ValidationUtils;

public class GCMRegisterIntentService extends IntentService{
	
	// Project id of the Google Developer Console
    private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";

	public GCMRegisterIntentService(){
		super(GCMRegisterIntentService.class.getName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The static manager can be null when this service runs before anything else has created
		// it; it is built over the same instorz_preferences file that InstorzLocationService
		// reads.
		if(Instorzapp.userInfoManager == null)
        {
           Instorzapp.userInfoManager = UserInfoManager.getInstance(
                   getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE));
        }
		
		if(needsGcmRegistration())
        {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            
            try 
            {
                // register is a blocking network call, which is acceptable here because
                // onHandleIntent runs off the main thread. On failure no token is saved, so
                // needsGcmRegistration asks again on the next run.
                String deviceToken = gcm.register(PROJECT_ID);
                saveGcmToken(deviceToken);
            } 
            catch (Exception e) 
            {
            	
            }
        }
		
		if (Instorzapp.userInfoManager.getAndroidVersion() == null
                || Instorzapp.userInfoManager.getDeviceModel() == null) {

            saveDeviceInfo();
        }
		
		final String userId = Instorzapp.userInfoManager.getUserId();

		if (!ValidationUtils.isBlank(userId))
		{
			List<ProfileField> toSync = Instorzapp.userInfoManager.getPropertiesToSync();
			// Only the fields pending sync are gathered; a null result skips the server call
			// entirely.
			UserDataInput udi = Instorzapp.userInfoManager.getUserData(toSync);

			if (udi != null)
			{
				udi.setUserId(userId);
				udi.setAppVersion("2.5");

				// Blocking UserService.update call; an exception counts as failure.
				boolean success = updateUserOnServer(udi);

				if (success) 
				{
					// After a failed update the fields remain pending and are sent again on a
					// later run.
					Instorzapp.userInfoManager.updateLocalStatusToSynced(toSync);
				}
			}
		}
	}
	
    private void saveGcmToken(String deviceToken) 
    {
        if(ValidationUtils.isNotBlank(deviceToken))
        {
        	// The version is saved only together with a non-blank token, so a stored "2.5" means a
        	// token was obtained at that point.
        	Instorzapp.userInfoManager.saveAppVersion("2.5");
        	Instorzapp.userInfoManager.saveGCMToken(deviceToken);
        }
    }
    
    private boolean needsGcmRegistration() 
    {
        UserInfoManager uim = Instorzapp.userInfoManager;

        boolean gcmRegistrationNeeded = false;
        String userAppVersion = uim.getAppVersion();

        // on a current app version, register again only when no token is stored
        if (!ValidationUtils.isBlank(userAppVersion) && userAppVersion.compareTo("2.5") >= 0) {

            // compareTo is a plain string comparison: a stored "2.6" passes and only the token is
            // checked, while "2.4" or a blank version forces registration.
            gcmRegistrationNeeded = ValidationUtils.isBlank(uim.getGCMToken());
        } else {
            gcmRegistrationNeeded = true;
        }

        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Even when a token is needed, registration is skipped unless Play Services is available or
        // only needs an update.
        return gcmRegistrationNeeded && (playServicesStatus == ConnectionResult.SUCCESS
                || playServicesStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
    }
    
    /**
     * Builds the model as manufacturer_model: for example, "maker" and "m1" give "maker_m1", and a
     * null manufacturer leaves a leading underscore. The Play Services version stays empty when
     * that package cannot be read.
     */
    private void saveDeviceInfo() 
    {
        String androidVer = Build.VERSION.RELEASE;
        String deviceModel = "";

        String manufacturer = Build.MANUFACTURER;
        String modelName = Build.MODEL;

        if(manufacturer != null) 
        {
            deviceModel += manufacturer;
        }

        if(modelName != null) 
        {
            deviceModel += ("_" + modelName);
        }

        String gPlayVer = "";

        try 
        {
            gPlayVer = getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        }
        catch(Exception e)
        {

        }

        Instorzapp.userInfoManager.saveAndroidVersion(androidVer);
        Instorzapp.userInfoManager.saveDeviceModel(deviceModel);
        Instorzapp.userInfoManager.saveGPlayVersion(gPlayVer);
    }
    
    /**
     * Returns the server's boolean, or false when the call throws, so the caller cannot tell a
     * rejected update from a network error.
     */
    private boolean updateUserOnServer(UserDataInput udi)
    {
    	boolean response = false;
    	
    	try
		{
			response = User.getUserService().update(udi);
		}
		catch(Exception e)
		{
			
		}
    	return response;
    }
}
