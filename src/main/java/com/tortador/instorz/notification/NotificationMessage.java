/*
 * A plain data holder for one notification: display content (title, description, images, summary)
 * and targeting rules. InstorzNotificationManager reads the id, app version, target location,
 * distance threshold, location-time flag and tap action to decide whether to show the message and
 * how to report it.
 */
package com.tortador.instorz.notification;

public class NotificationMessage {
	private String title, description,imagePath;
	private int id;
	/**
	 * A target with zero latitude or longitude is ignored by the distance check.
	 */
	private GeoLocation targetLocation;
	/**
	 * Zero or a negative value turns the distance check off.
	 */
	private int distanceThresholdInMeters;
	/**
	 * When true, a stored user location that is missing or a day old makes the distance check
	 * fail.
	 */
	private boolean checkLocTime;

	/**
	 * The only field with a set default. Other fields start as null, 0 or false.
	 */
	private boolean addFeed = true;
	private String bigPictureUrl;
	private String summaryText;
	/**
	 * onTapActionUrl is URL-decoded and parsed for the reported entity type and id. A blank
	 * appVersion places no version limit.
	 */
	private String onTapActionUrl,appVersion;

	public String getOnTapActionUrl() {
		return onTapActionUrl;
	}

	public void setOnTapActionUrl(String onTapActionUrl) {
		this.onTapActionUrl = onTapActionUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public GeoLocation getTargetLocation() {
		return targetLocation;
	}

	public void setTargetLocation(GeoLocation targetLocation) {
		this.targetLocation = targetLocation;
	}

	public int getDistanceThresholdInMeters() {
		return distanceThresholdInMeters;
	}

	public void setDistanceThresholdInMeters(int distanceThresholdInMeters) {
		this.distanceThresholdInMeters = distanceThresholdInMeters;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isCheckLocTime() {
		return checkLocTime;
	}

	public void setCheckLocTime(boolean checkLocTime) {
		this.checkLocTime = checkLocTime;
	}

	public boolean isAddFeed() {
		return addFeed;
	}

	public void setAddFeed(boolean addFeed) {
		this.addFeed = addFeed;
	}

	public String getSummaryText() {
		return summaryText;
	}

	public void setSummaryText(String summaryText) {
		this.summaryText = summaryText;
	}

	public String getBigPictureUrl() {
		return bigPictureUrl;
	}

	public void setBigPictureUrl(String bigPictureUrl) {
		this.bigPictureUrl = bigPictureUrl;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
