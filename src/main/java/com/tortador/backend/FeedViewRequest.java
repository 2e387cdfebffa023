/*
 * Body asking the server for the view of one feed by id.
 */
package com.tortador.backend;

public class FeedViewRequest extends BaseRequest {
	public String feedId;

}
