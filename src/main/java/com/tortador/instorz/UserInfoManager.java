/*
 * Keeps a user's profile values and per-field sync state in one SharedPreferences store, behind a
 * process-wide singleton bound to the store given on the first getInstance call. Profile setters
 * go through saveIfUpdated, which writes only a non-blank value that differs from the stored one
 * and, for ProfileField entries, sets that field's sync flag to false. getPropertiesToSync then
 * lists the fields whose flag is false, getUserData copies their current values into a
 * UserDataInput, and updateLocalStatusToSynced sets the flags back to true, so a sync pass runs
 * list, read, then mark synced. The getters and setters check the store first and throw
 * IllegalStateException when it is null.
 */
package com.tortador.instorz;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ProfileField;
import unnamed.ValidationUtils;

/**
 * Manager class to read and write user data
 */
public class UserInfoManager {

    /**
     * Set once, in getInstance when the instance is first created; the argument of every later
     * getInstance call is ignored.
     */
    private SharedPreferences preference;
    /**
     * Plain key for the user id, not built from a ProfileField, so the id stays outside the
     * per-field sync bookkeeping that getPropertiesToSync walks.
     */
    private static final String PROPERTY_USER_ID = "userId";
    /**
     * Public key for the login-skip expiry, which is stored as a long rather than a string.
     */
    public static final String PROPERTY_LOGIN_SKIP_EXPIRY = "skipExpiry";
    private static final String TAG = "UserInfoManager";

    /**
     * Public, so code elsewhere can read it directly; it is null until the first getInstance call.
     */
    public static UserInfoManager INSTANCE = null;

    private UserInfoManager() {

    }

    /**
     * Synchronized so two threads making the first call at once cannot create two instances. Later
     * calls return the same instance without rebinding it: a second call with another
     * SharedPreferences still reads and writes the first one.
     */
    public static synchronized UserInfoManager getInstance(
            SharedPreferences preference) {
        if (INSTANCE == null) {
            INSTANCE = new UserInfoManager();
            INSTANCE.preference = preference;
        }

        return INSTANCE;
    }

    public boolean isRegistered() {
        // True once a non-blank user id has been saved; saveUserId never stores a blank value, so
        // a blank id cannot count as registered.
        return ValidationUtils.isNotBlank(getUserId());
    }

    public String getGCMToken() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.GCM_ID), null);

    }

    public void saveGCMToken(String gcmToken) {
        validateState();
        saveIfUpdated(ProfileField.GCM_ID, gcmToken);
    }

    public String getUserId() {
        validateState();
        return this.preference.getString(PROPERTY_USER_ID, null);
    }

    public void saveUserId(String userId) {
        validateState();
        // Passes a null sync key, so the id is written without marking anything as unsynced.
        saveIfUpdated(PROPERTY_USER_ID, null, userId);
    }

    public String getFbUsername() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.FB_USERNAME), null);
    }

    public void saveFbUsername(String fbUsername) {
        validateState();
        saveIfUpdated(ProfileField.FB_USERNAME, fbUsername);
    }
    
    public String getFbLastname() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.FB_LASTNAME), null);
    }

    public void saveFbLastname(String fbLastname) {
        validateState();
        saveIfUpdated(ProfileField.FB_LASTNAME, fbLastname);
    }
    public String getFbFirstname() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.FB_FIRSTNAME), null);
    }
    public void saveFbFirstname(String fbFirstname) {
        validateState();
        saveIfUpdated(ProfileField.FB_FIRSTNAME, fbFirstname);
    }

    public String getFbId() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.FB_ID), null);
    }

    public void saveFbId(String fbId) {
        validateState();
        saveIfUpdated(ProfileField.FB_ID, fbId);
    }

    public String getFbGender() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.FB_GENDER), null);
    }
    public String getAndroidVersion() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.OS_VERSION), null);
    }
    
    public String getDeviceModel() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.ANDROID_MODEL), null);
    }
    
    public String getGplayVersion() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.GPLAY_VERSION), null);
    }


    public void saveFbGender(String gender) {
        validateState();
        saveIfUpdated(ProfileField.FB_GENDER, gender);
    }

    public String getPrimaryEmailId() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.EMAIL_ID), null);

    }

    public void savePrimaryEmailId(String emailId) {
        validateState();
        saveIfUpdated(ProfileField.EMAIL_ID, emailId);
    }

    public String getDeviceId() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.DEVICE_ID), null);

    }

    public void saveDeviceId(String androidId) {
        validateState();
        saveIfUpdated(ProfileField.DEVICE_ID, androidId);
    }

    public String getAppVersion() {
        validateState();
        return preference.getString(
                ProfileField.getKey(ProfileField.APP_VERSION), null);
    }

    public void saveAppVersion(String appVersion) {
        validateState();
        saveIfUpdated(ProfileField.APP_VERSION, appVersion);
    }
    
    public void saveAndroidVersion(String androidVersion) {
        validateState();
        saveIfUpdated(ProfileField.OS_VERSION, androidVersion);
    }
    
    public void saveDeviceModel(String deviceModel) {
        validateState();
        saveIfUpdated(ProfileField.ANDROID_MODEL, deviceModel);
    }
    
    public void saveGPlayVersion(String gplayVersion) {
        validateState();
        saveIfUpdated(ProfileField.GPLAY_VERSION, gplayVersion);
    }

    public String getCity(){
        validateState();
       
        return preference.getString(
        		ProfileField.getKey(ProfileField.DEFAULT_CITY), null);       
    }

    /**
     * Unlike the profile setters, this always overwrites the stored value and touches no sync
     * flag; commit writes synchronously.
     */
    public void saveLoginSkipExpiry(long expiryTime) {
        validateState();

        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(PROPERTY_LOGIN_SKIP_EXPIRY, expiryTime);
        editor.commit();
    }

    public long getLoginSkipExpiry() {
        validateState();
        // Returns 0 when no expiry was ever saved, which is a time long in the past.
        return preference.getLong(PROPERTY_LOGIN_SKIP_EXPIRY, 0);
    }

    public void delete(Collection<ProfileField> fields) {
        // Each field has two keys, its value and its sync flag, hence twice the field count.
        List<String> keys = new ArrayList<String>(fields.size() * 2);
        for (ProfileField field : fields) {
            keys.add(ProfileField.getKey(field));
            keys.add(ProfileField.getSyncKey(field));
        }

        // Removing the sync flag as well means getPropertiesToSync, whose default is true, no
        // longer lists a deleted field.
        delete(keys);
    }

    public void delete(List<String> keys) {

        // All removals go into one editor and are written by a single commit.
        SharedPreferences.Editor editor = preference.edit();
        for (String key : keys) {
            editor.remove(key);
        }

        editor.commit();
    }

    private void saveIfUpdated(ProfileField field, String value) {
        saveIfUpdated(ProfileField.getKey(field), ProfileField.getSyncKey(field), value);
    }

    private void saveIfUpdated(String key, String syncKey, String value) {
        // Only the new value is trimmed before comparing, and stored values were trimmed when
        // written, so a stored "abc" and a new " abc " compare equal and nothing is written.
        if (isUpdated(value, preference.getString(key, null))) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(key, value.trim());
            // Mark the property as not yet synced
            if (ValidationUtils.isNotBlank(syncKey)) {
                editor.putBoolean(syncKey, false);

            }

            editor.commit();
        }
    }

    /**
     * True only for a non-blank new value that fills an empty slot or differs from the stored one
     * after trimming; a blank new value never replaces stored data.
     */
    private boolean isUpdated(String newValue, String currentValue) {
        return (!ValidationUtils.isBlank(newValue) && (ValidationUtils.isBlank(currentValue) || !newValue
                .trim().equals(currentValue)));
    }

    /**
     * The store is null only when the first getInstance call received null; every getter and
     * setter then fails here with IllegalStateException.
     */
    private void validateState() {
        if (preference == null) {
            throw new IllegalStateException(
                    "This method must be accessed only if the SharedPreferecnes property of this class is set");
        }
    }

    /**
     * Sets the sync flag of each listed field to true in one commit; an empty list writes nothing.
     */
    public void updateLocalStatusToSynced(List<ProfileField> fields) {
        if (ValidationUtils.isNotEmpty(fields)) {

            SharedPreferences.Editor editor = preference.edit();
            for (ProfileField f : fields) {
                editor.putBoolean(ProfileField.getSyncKey(f), true);
            }

            editor.commit();
        }
    }

    /**
     * A missing flag reads as true, so only fields saved through saveIfUpdated and not yet marked
     * synced are returned; for example, after saveFbId("42"), FB_ID appears here until
     * updateLocalStatusToSynced is called with it.
     */
    public List<ProfileField> getPropertiesToSync() {

        List<ProfileField> updatedProperties = new ArrayList<ProfileField>();

        for (ProfileField field : ProfileField.values()) {
            if (!preference.getBoolean(ProfileField.getSyncKey(field), true)) {
                updatedProperties.add(field);
            }
        }

        return updatedProperties;
    }

    /**
     * Builds a UserDataInput only when some listed field maps to a case below; an empty list, or
     * one holding only unhandled fields, returns null. Each value is the currently stored one and
     * may itself be null.
     */
    public UserDataInput getUserData(List<ProfileField> fields) {

        UserDataInput userData = null;
        for (ProfileField field : fields) {
            switch (field) {
            case EMAIL_ID:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setGmailId(getPrimaryEmailId());
                break;
            case FB_ID:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setFbId(getFbId());
                break;
            case FB_USERNAME:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setFbUsername(getFbUsername());
                break;
            case FB_LASTNAME:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setFbLastname(getFbLastname());
                break;
            case FB_FIRSTNAME:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setFbFirstname(getFbFirstname());
                break;
            case FB_GENDER:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setFbGender(getFbGender());
                break;
            case GCM_ID:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setPlatformRegId(getGCMToken());
                break;
        	case DEFAULT_CITY:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setCity(getCity());
                break;
            case DEVICE_ID:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setDeviceId(getDeviceId());
                break;
            case APP_VERSION:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setAppVersion(getAppVersion());
                break;
            case ANDROID_MODEL:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setDeviceModel(getDeviceModel());
                break;
            case OS_VERSION:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setOsVersion(getAndroidVersion());
                break;
            case GPLAY_VERSION:
                if (userData == null) {
                    userData = new UserDataInput();
                }
                userData.setGplayVersion(getGplayVersion());
                break;	
            // Fields without a case are ignored and leave userData unchanged.
            default:
                break;
            }

        }

        return userData;
    }

}
