/*
 * Maps rows of the filters table and groups them for display. getFilterMap loads every row, sorts
 * the rows by filter text, skips deleted rows and builds a map from filter type to its texts. When
 * the caller passes a map, it also records each type's display string there. The DAO comes from
 * DatabaseHelper.getDao, which leaves the object cache off for this class.
 */
package com.tortador.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "filters")
public class FilterAppData extends BaseDaoEnabled<FilterAppData, String> implements Comparable<FilterAppData> {
	
	@DatabaseField(columnName = "is_deleted")
    private boolean deleted;
	
	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField(columnName = "filter_text")
	private String text;
	
	@DatabaseField(columnName = "filter_type")
	private String type;
	
	@DatabaseField(columnName = "filter_display")
    private String typeDisplay;

	/**
     * @return the type
     */
    public String getFilterType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setFilterType(String type) {
        this.type = type;
    }

    /**
     * @return the text
     */
    public String getFilterText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setFilterText(String text) {
        this.text = text;
    }

	
    
    /**
     * @return the id
     */
    private String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    private void setId(String id) {
        this.id = id;
    }

    
    private boolean isDeleted()
    {
        return deleted;
    }

    private void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }
    
    /**
     * @return the typeDisplay
     */
    public String getTypeDisplay() {
        return typeDisplay;
    }

    /**
     * @param typeDisplay the typeDisplay to set
     */
    public void setTypeDisplay(String typeDisplay) {
        this.typeDisplay = typeDisplay;
    }
    
    /**
     * Example: non-deleted rows (A,"b"), (A,"a") and (B,"c") become {A=[a, b], B=[c]}, each list
     * in ascending text order because of the sort; key order follows HashMap and is not defined.
     * Any error, including a null helper or DAO, yields an empty map.
     */
    public static Map<String, List<String>> getFilterMap(Map<String, String> displayMap2ReturnValue) {
        List<FilterAppData> allFilters = null;
		try {
		    Dao<FilterAppData, String> dao = DBManager.dbHelper.getDao(FilterAppData.class);
            allFilters = dao.queryForAll();
        }
        catch(Exception e)
        {
        }
        Map<String, List<String>> filterMap = new HashMap<String, List<String>>();
		if(allFilters != null)
		{
		    Collections.sort(allFilters);
		    for(FilterAppData f : allFilters)
		    {
		        if(!f.deleted)
		        {
		          // Only the first row of a type in sorted order sets its display string. A key
		          // the caller already mapped to a non-null value is kept, while a key mapped to
		          // null is overwritten.
		          if(displayMap2ReturnValue != null && displayMap2ReturnValue.get(f.type) == null)
		          {
		              displayMap2ReturnValue.put(f.type, f.typeDisplay);
		          }
		          List<String> filter = filterMap.get(f.type);
		          
		          if(filter != null) {
		              filter.add(f.text);
		          }
		          else {
		              filter = new ArrayList<String>();
		              filterMap.put(f.type, filter);
		              filter.add(f.text);
		          }
		        }
		    }
		    return filterMap;
		}
		else
		    return filterMap;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(FilterAppData another) {
        // Orders by text alone, case-sensitive; a null text on either side compares as 0.
        if(another != null && this.text != null && another.text != null)
            return this.text.compareTo(another.text);
        return 0;
    }
}
