/*
 * Maps rows of the searchsuggestions table and answers prefix lookups on them. getSuggestions
 * builds an ORMLite query through the DAO from DatabaseHelper.getDao, which turns on the object
 * cache for this class, so repeated reads of the same id can return the same instance. Its two
 * query branches differ only in the type condition. Objects built in memory carry isDefaultFilter
 * to mark where they came from.
 */
package com.tortador.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "searchsuggestions")
public class SearchAutoCompleteAppData extends BaseDaoEnabled<SearchAutoCompleteAppData, String> {
	
	@DatabaseField(columnName = "is_deleted")
    private boolean deleted;
	
	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField(columnName = "suggestion", index = true)
	private String text;
	
	@DatabaseField(columnName = "suggestion_type")
	private String type;
	
	@DatabaseField(columnName = "display")
    private String typeDisplay;
	
	/**
	 * A persisted column with no accessor in this class; it is filled when rows are read and
	 * drives the query order.
	 */
	@DatabaseField(columnName = "display_order")
    private int displayOrder;
	
	public transient boolean isDefaultFilter = false;
	
	public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }
    
    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * @return the text
     */
    public String getSuggestion() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setSuggestion(String text) {
        this.text = text;
    }

    /**
     * @return the type
     */
    public String getSuggestionType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setSuggestionType(String type) {
        this.type = type;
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
     * Prefix match on suggestion text, at most 9 non-deleted rows, ordered by display_order
     * ascending. A null typeFilter excludes "LOCALITY" rows; otherwise only rows of that type are
     * returned. Always returns a list, empty on any error.
     */
    public static List<SearchAutoCompleteAppData> getSuggestions(String text, String typeFilter) {
        
        List<SearchAutoCompleteAppData> suggestions = new ArrayList<SearchAutoCompleteAppData>();
        
        // Example: text "pi" gives the pattern "pi%", which matches "Pizza" and "pickles" (SQLite
        // LIKE ignores ASCII case by default) but not "spice". A % or _ inside text acts as a
        // wildcard, and a null text becomes the literal prefix "null".
        if(typeFilter == null) {
            try {
                Dao<SearchAutoCompleteAppData, String> dao = DBManager.dbHelper
                        .getDao(SearchAutoCompleteAppData.class);
                QueryBuilder<SearchAutoCompleteAppData, String> queryBuilder = dao.queryBuilder();
                queryBuilder.orderBy("display_order", true);
                queryBuilder.limit(9L);
                Where<SearchAutoCompleteAppData, String> where = queryBuilder.where();
                where.like("suggestion", text + "%");
                where.and();
                where.ne("suggestion_type", "LOCALITY");
                where.and();
                where.ne("is_deleted", true);
                PreparedQuery<SearchAutoCompleteAppData> preparedQuery = queryBuilder.prepare();
                suggestions = dao.query(preparedQuery);
                return suggestions != null ? suggestions : new ArrayList<SearchAutoCompleteAppData>();
            }
            catch (Exception e) {
            }
        }
        else {
            // Here the type must equal typeFilter exactly, so "LOCALITY" rows come back only when
            // that is the filter asked for.
            try {
                Dao<SearchAutoCompleteAppData, String> dao = DBManager.dbHelper
                        .getDao(SearchAutoCompleteAppData.class);
                QueryBuilder<SearchAutoCompleteAppData, String> queryBuilder = dao.queryBuilder();
                queryBuilder.orderBy("display_order", true);
                queryBuilder.limit(9L);
                Where<SearchAutoCompleteAppData, String> where = queryBuilder.where();
                where.like("suggestion", text + "%");
                where.and();
                where.eq("suggestion_type", typeFilter);
                where.and();
                where.ne("is_deleted", true);
                PreparedQuery<SearchAutoCompleteAppData> preparedQuery = queryBuilder.prepare();
                suggestions = dao.query(preparedQuery);
                return suggestions != null ? suggestions : new ArrayList<SearchAutoCompleteAppData>();
            }
            catch (Exception e) {
            }
        }
        // Reached only when the chosen branch threw, for instance on a null helper or DAO; the
        // exception is dropped and callers get an empty list.
        return new ArrayList<SearchAutoCompleteAppData>();
    }
}
