/*
 * Carries one sync payload: a data version, arrays of filter, autocomplete and default-suggestion
 * rows, and app settings with built-in defaults. update() hands each non-empty array to updateAll.
 * updateAll upserts the rows through the DAO that DatabaseHelper.getDao returns for the first
 * element's class. DBManager.dbHelper must already hold an open helper with a connection source,
 * because updateAll calls getDao on it directly. InstorzDBTransaction runs update() before it
 * stores the version in MarketVersion.
 */
package com.tortador.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.BaseDaoEnabled;

import java.sql.SQLException;

public class DataSyncOutput
{
    private long version;

    private FilterAppData[] filterList;

    private SearchAutoCompleteAppData[] searchAutoCompleteList;

    private LocationAutoCompleteAppData[] locationAutoCompleteList;

    private DefaultSearchSuggestionAppData[] defaultSearchSuggestionList;

    private int maxNotifications = 10;
    private boolean defaultFilter = true;
    private int periodicLocInterval = 10 * 60;
    
    private String currentAppVersion = "1.1";
    private String minAppVersion = "1.1";
    
    /**
     * Minute values are written as hours times 60: 10*60 = 600 and 22*60 = 1320.
     */
    private int notificationStartMinute = 10*60;
    private int notificationEndMinute = 22*60;
    
    /**
     * These public fields have no accessors here, so callers read and write them directly; they
     * use the same hours-times-60 form, giving 540 and 1320.
     */
    public int locStartTimeMin = 9*60;
    public int locEndTimeMin = 22*60;
    public int notRecycleWindow = 24;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public FilterAppData[] getFilterList() {
        return filterList;
    }

    public void setFilterList(FilterAppData[] filterList) {
        this.filterList = filterList;
    }

    public SearchAutoCompleteAppData[] getSearchAutoCompleteList() {
        return searchAutoCompleteList;
    }

    public void setSearchAutoCompleteList(SearchAutoCompleteAppData[] searchAutoCompleteList) {
        this.searchAutoCompleteList = searchAutoCompleteList;
    }

    public LocationAutoCompleteAppData[] getLocationAutoCompleteList() {
        return locationAutoCompleteList;
    }

    public void setLocationAutoCompleteList(LocationAutoCompleteAppData[] locationAutoCompleteList) {
        this.locationAutoCompleteList = locationAutoCompleteList;
    }
    
    /**
     * Arrays are written in a fixed order: filters, search autocomplete, location autocomplete,
     * then default suggestions; a null or empty array is skipped. An unchecked exception from one
     * write stops the arrays after it.
     */
    public void update() {
        if(filterList != null && filterList.length > 0)
            updateAll(filterList);
        
        if(searchAutoCompleteList != null && searchAutoCompleteList.length > 0)
            updateAll(searchAutoCompleteList);
        
        if(locationAutoCompleteList != null && locationAutoCompleteList.length > 0)
            updateAll(locationAutoCompleteList);
        
        if(defaultSearchSuggestionList != null && defaultSearchSuggestionList.length > 0)
            updateAll(defaultSearchSuggestionList);
    }

    /**
     * The DAO is picked from data[0]'s runtime class, so every element is expected to be of that
     * one class. createOrUpdate inserts a row whose id is new and updates the row whose id exists.
     * A SQLException on one row is dropped and the loop moves on, so a partial write can happen
     * without being reported.
     */
    public void updateAll(BaseDaoEnabled[] data) {
        if(data == null || data.length == 0) {
            return;
        }
        Dao<BaseDaoEnabled<?,?>, ?> dao = DBManager.dbHelper.getDao(data[0].getClass());
        for(BaseDaoEnabled datum : data) {
            try {
                dao.createOrUpdate(datum);
            } catch (SQLException e) {
            }
        }
    }
    
    public int getMaxNotifications() {
        return maxNotifications;
    }

    public void setMaxNotifications(int maxNotifications) {
        this.maxNotifications = maxNotifications;
    }

    public boolean isDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(boolean defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public int getPeriodicLocInterval() {
        return periodicLocInterval;
    }

    public void setPeriodicLocInterval(int periodicLocInterval) {
        this.periodicLocInterval = periodicLocInterval;
    }

    public String getCurrentAppVersion() {
        return currentAppVersion;
    }

    public void setCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public int getNotificationStartMinute() {
        return notificationStartMinute;
    }

    public void setNotificationStartMinute(int notificationStartMinute) {
        this.notificationStartMinute = notificationStartMinute;
    }

    public int getNotificationEndMinute() {
        return notificationEndMinute;
    }

    public void setNotificationEndMinute(int notificationEndMinute) {
        this.notificationEndMinute = notificationEndMinute;
    }

}
