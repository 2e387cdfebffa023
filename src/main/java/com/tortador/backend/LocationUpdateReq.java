/*
 * Location report body: BaseRequest's user and position fields plus one timestamp field.
 */
package com.tortador.backend;

/**
 * Periodic location report; timestamp is in epoch milliseconds.
 */
public class LocationUpdateReq extends BaseRequest {
	private long timestamp;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
