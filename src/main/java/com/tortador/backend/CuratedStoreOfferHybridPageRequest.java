package com.tortador.backend;

/**
 * Same body as FeedViewRequest; it types CuratedService.getCuratedStoreOfferHybridView.
 */
public class CuratedStoreOfferHybridPageRequest extends FeedViewRequest {
}
