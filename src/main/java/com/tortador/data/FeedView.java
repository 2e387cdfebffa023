/*
 * Feed item as parsed from the server and as rebuilt from the feeds table by
 * FeedData.getSavedFeeds; getDisplayTime turns the stored timestamp into relative text.
 */
package com.tortador.data;

import android.text.format.DateUtils;

/**
 * One feed item. type is a FeedType value, timestamp is in epoch milliseconds and feedStatus is
 * true once the item was read.
 */
public class FeedView {

	public String feedId;

	private int type;

	private String message;

	private String imagePath;

	public String url;

	private long timestamp;

	public boolean feedStatus;

	/**
	 * transient keeps this flag out of serialization, and FeedData does not store it, so items
	 * read back from the table always have it false.
	 */
	public transient boolean fromNotification = false;

	public String getFeedId() {
		return feedId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Time relative to now, e.g. "5 minutes ago".
	 */
	public String getDisplayTime() {
		// MINUTE_IN_MILLIS is the minimum resolution, so an item less than a minute old is shown
		// in minutes, not seconds, and a future timestamp reads as "in N minutes".
		return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
