/*
 * Feed request body carrying the timestamp from which feed items are wanted.
 */
package com.tortador.backend;

public class FeedReq extends BaseRequest{
	private long fromTimeStamp;

	public long getFromTimeStamp() {
		return fromTimeStamp;
	}

	public void setFromTimeStamp(long fromTimeStamp) {
		this.fromTimeStamp = fromTimeStamp;
	}
}
