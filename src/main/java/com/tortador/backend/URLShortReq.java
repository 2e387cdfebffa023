/*
 * Request body carrying the single long URL to be shortened.
 */
package com.tortador.backend;

public class URLShortReq {
	
	public String longUrl;

	public URLShortReq(String longUrl) {
		super();
		this.longUrl = longUrl;
	}
	
	

}
