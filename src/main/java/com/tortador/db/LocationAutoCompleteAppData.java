/*
 * ORMLite row for a location suggestion: the suggestion text, its type and display label, an order
 * value and a deleted flag, keyed by id.
 */
package com.tortador.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Location suggestion row, filled by the app data sync; same schema as SearchAutoCompleteAppData.
 */
@DatabaseTable(tableName = "locationsuggestions")
public class LocationAutoCompleteAppData extends BaseDaoEnabled<LocationAutoCompleteAppData, String> {

	/**
	 * No accessors are declared; ORMLite reads and writes these private fields by reflection.
	 */
	@DatabaseField(columnName = "is_deleted")
    private boolean deleted;

	@DatabaseField(id = true)
	private String id;

	/**
	 * Indexed so that lookups by suggestion text do not scan the whole table.
	 */
	@DatabaseField(columnName = "suggestion", index = true)
	private String text;

	@DatabaseField(columnName = "suggestion_type")
	private String type;

	@DatabaseField(columnName = "display")
    private String typeDisplay;

	@DatabaseField(columnName = "display_order")
    private int displayOrder;
}
