/*
 * Holds the kind, id and longUrl fields of a URL-shortening reply.
 */
package com.tortador.data;

public class URlShortenedResponse {

	public String kind;
	public String id;
	public String longUrl;

}
