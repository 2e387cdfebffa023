/*
 * Request body for the user register and update calls: app and device details, OS and Play
 * versions, a platform registration id, a city, and optional Google and Facebook profile fields,
 * on top of BaseRequest's user and position fields. Every field has a setter and none has a
 * getter, so nothing in this class reads the values back.
 */
package com.tortador.instorz;

import com.tortador.backend.BaseRequest;

/**
 * Profile and device fields sent to the user register and update calls; unset fields stay null.
 */
public class UserDataInput extends BaseRequest {
	private String appVersion;
	private String gmailId;
	/**
	 * Each fb field is set on its own, so any subset can be sent and the rest stay null.
	 */
	private String fbId;
	private String fbUsername;
	private String fbLastname;
	private String fbFirstname;
	private String fbGender;
	private String platformRegId;
	/**
	 * Kept apart from the inherited locality field, and each has its own setter.
	 */
	private String city;
	private String deviceId;
	private String deviceModel;
	private String osVersion;
	private String gplayVersion;

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setGmailId(String gmailId) {
		this.gmailId = gmailId;
	}
	public void setFbId(String fbId) {
		this.fbId = fbId;
	}
	public void setFbUsername(String fbUsername) {
		this.fbUsername = fbUsername;
	}
	public void setFbLastname(String fbLastname) {
		this.fbLastname = fbLastname;
	}
	public void setFbFirstname(String fbFirstname) {
		this.fbFirstname = fbFirstname;
	}
	public void setFbGender(String fbGender) {
		this.fbGender = fbGender;
	}
	public void setPlatformRegId(String platformRegId) {
		this.platformRegId = platformRegId;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public void setGplayVersion(String gplayVersion) {
		this.gplayVersion = gplayVersion;
	}
}
