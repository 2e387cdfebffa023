/*
 * Wraps the store list of one shopping area page in a public field.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the stores of a shopping area.
 */
public class ShoppingAreaStores {

	public List<StoreOfferView> storeOfferList = new ArrayList<StoreOfferView>();
}
