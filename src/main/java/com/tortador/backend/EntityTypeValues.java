/*
 * Lists the three entity type names and hands out copies of that list, so callers cannot change
 * the shared array.
 */
package com.tortador.backend;

import java.util.Arrays;

public class EntityTypeValues {
	public final static String OFFER = "Offer";
	public final static String STORE = "Store";
	public final static String SHOPPING_AREA = "ShoppingArea";
	private final static String[] values = {OFFER,STORE,SHOPPING_AREA};
	public static String[] values(){
		return Arrays.copyOf(values, values.length);
	}	
}
