/*
 * Enum of feed kinds, each paired with the integer the server uses; getValue returns it for
 * comparison with FeedView.getType.
 */
package com.tortador.data;

/**
 * Feed kinds; the values are those the server sends in FeedView.type.
 */
public enum FeedType {
	SOCIAL(1), SOCIAL_FRIEND(2), CATEGORY_FEED(3), NOTIFICATION(4);

	private final int value;

	private FeedType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
