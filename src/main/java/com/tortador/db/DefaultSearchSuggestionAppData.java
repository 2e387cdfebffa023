/*
 * Maps rows of the dfaultsuggestions table and turns them into search suggestions.
 * getDefaultSuggestions reads every row through the helper's DAO and sorts the rows by text with
 * compareTo. It then drops rows flagged deleted and copies text, type and display into new
 * SearchAutoCompleteAppData objects. These objects are marked isDefaultFilter, so callers can tell
 * them apart from rows returned by SearchAutoCompleteAppData.getSuggestions.
 */
package com.tortador.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "dfaultsuggestions")
public class DefaultSearchSuggestionAppData extends BaseDaoEnabled<DefaultSearchSuggestionAppData, String> implements
        Comparable<DefaultSearchSuggestionAppData> {
	
	@DatabaseField(columnName = "is_deleted")
    private boolean deleted;
	
	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField(columnName = "default_text", index = true)
	private String text;
	
	@DatabaseField(columnName = "default_type")
	private String type;
	
	@DatabaseField(columnName = "default_display")
	private String typeDisplay;
	
	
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
     * Any failure, including DBManager.dbHelper being null or getDao returning null, is swallowed
     * and leaves storedRows empty, so the result is an empty list rather than an exception. The
     * returned objects are new and unsaved: their id stays null and their deleted flag false.
     */
    public static List<SearchAutoCompleteAppData> getDefaultSuggestions() {
        List<DefaultSearchSuggestionAppData> storedRows = new ArrayList<DefaultSearchSuggestionAppData>();
        try {
        Dao<DefaultSearchSuggestionAppData, String> dao = DBManager.dbHelper.getDao(DefaultSearchSuggestionAppData.class);
        storedRows = dao.queryForAll();
        }
        catch(Exception e)
        {
        }
        List<SearchAutoCompleteAppData> suggestions = new ArrayList<SearchAutoCompleteAppData>(0);
        if(storedRows != null)
        {
            Collections.sort(storedRows);
            for(DefaultSearchSuggestionAppData d : storedRows)
            {
                SearchAutoCompleteAppData s = null;
                if(!d.deleted)
                {
                    s = new  SearchAutoCompleteAppData();
                    s.setSuggestion(d.text);
                    s.setSuggestionType(d.type);
                    s.setTypeDisplay(d.typeDisplay);
                    s.isDefaultFilter = true;
                    suggestions.add(s);
                }
            }
            return suggestions;
        }
        else
            return suggestions;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(DefaultSearchSuggestionAppData another) {
        // String.compareTo is case-sensitive by code point, so "Zoo" sorts before "apple". If
        // either text is null, the pair compares as equal (0).
        if(another != null && this.text != null && another.text != null)
            return this.text.compareTo(another.text);
        return 0;
    }
}
