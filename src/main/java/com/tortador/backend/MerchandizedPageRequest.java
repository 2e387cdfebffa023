/*
 * Body naming the merchandized page to fetch through getCuratedMerchandized.
 */
package com.tortador.backend;

public class MerchandizedPageRequest extends BaseRequest{
	public String pageId;
}
