/*
 * Request type identical to ShoppingAreaStoresReq, adding no fields or behaviour.
 */
package com.tortador.backend;

public class ShoppingAreaPageRequest extends ShoppingAreaStoresReq {
}
