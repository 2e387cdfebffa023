package unnamed;

/**
 *The various fields of user profile,
 *each with its key and the key of its sync flag.
 */
public enum ProfileField {
     /**
      * Sync keys don't always follow the key plus "Synced": OS_VERSION pairs "androidos" with
      * "osSynced".
      */
     DEVICE_ID("did","didSynced"), 
     EMAIL_ID("eid","eidSynced"),
     FB_ID("fbid","fbidSynced"),
     FB_FIRSTNAME("fbfname", "fbfnameSynced"),
     FB_LASTNAME("fblname", "fblnameSynced"),
     FB_USERNAME("fbuser", "fbuserSynced"),
     FB_GENDER("fbgender", "fbgenderSynced"),
     APP_VERSION("appver", "appverSynced"),
     GCM_ID("gcmid", "gcmidSynced"),
     DEFAULT_CITY("city", "citySynced"),
     ANDROID_MODEL("model","modelSynced"),
     OS_VERSION("androidos","osSynced"),
     GPLAY_VERSION("gplay", "gplaySynced");
	
	/**
	 *Gets the key of the given field.
	 */
	static public String getKey(ProfileField profileField) {
		// A null argument throws NullPointerException.
		return profileField.key;
	}

	/**
	 * Returns the key of this field's sync flag; null also throws.
	 */
	static public String getSyncKey(ProfileField profileField) {
		return profileField.syncKey;
	}

	private String key;
	private String syncKey;

	private ProfileField(String key, String syncKey) {
		this.key = key;
		this.syncKey = syncKey;
	}
}
