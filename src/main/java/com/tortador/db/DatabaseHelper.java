package com.tortador.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite helper whose own connectionSource field, set by DBManager, backs getDao and
 * checkAndCreateTable.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Always passed to super, so the stored version stays 1 and onUpgrade is not reached for these
     * files. Schema changes go through a new file name from DBManager instead.
     */
    private static final int DATABASE_VERSION = 1;
    // any time you make changes to your database objects, you may have to increase the database
    // version

    private static List<Class> dbClasses = null;

    private ConnectionSource connectionSource = null;

    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        // the parameters are ignored; the current database name and a fixed version are used
        super(context, DBManager.getDatabaseNameByVersion(DBManager.NEW_DATABASE_VERSION), null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable
     * statements here to create the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Runs once per new file. Schema errors are printed, not rethrown, so opening still
        // succeeds with tables missing.
        Log.i(DatabaseHelper.class.getName(), "onCreate");
        try {
            createSchema(connectionSource);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Creates the tables of all registered classes that don't exist yet.
     */
    public void createSchema(ConnectionSource connectionSource) throws SQLException {
        // createTableIfNotExists makes this safe to repeat on an existing schema.
        List<Class> dbClasses = getDbClasses();
        for (Class c : dbClasses) {
            TableUtils.createTableIfNotExists(connectionSource, c);
        }
    }

    /**
     * Uses the field source, which is null until DBManager sets it. Failures are ignored.
     */
    public void checkAndCreateTable(Class c) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, c);
        }
        catch (Exception e) {
        }
    }

    /**
     * Passing null while a source is set first removes every registered class's DAO from
     * DaoManager's cache. A later helper then builds fresh DAOs rather than reusing ones bound to
     * the closed source.
     */
    public void setConnectionSource(ConnectionSource connectionSource) {
        if (this.connectionSource != null && connectionSource == null) { // closing the DB
            for (Class c : getDbClasses()) {
                Dao thisDao = DaoManager.lookupDao(this.connectionSource, c);
                if (thisDao != null) { // unregister the dao
                    DaoManager.unregisterDao(this.connectionSource, thisDao);
                }
            }
        }
        this.connectionSource = connectionSource;
    }

    /**
     * Built lazily without locking. A class missing from this list gets no table and is not
     * unregistered on close.
     */
    public static List<Class> getDbClasses() {
        if (dbClasses == null) {
            dbClasses = new ArrayList<Class>();
            // add new classes here
            dbClasses.add(MarketVersion.class);
            dbClasses.add(SearchAutoCompleteAppData.class);
            dbClasses.add(LocationAutoCompleteAppData.class);
            dbClasses.add(FilterAppData.class);
            dbClasses.add(DefaultSearchSuggestionAppData.class);
            dbClasses.add(FeedData.class);

        }
        return dbClasses;
    }

    @Override
    public synchronized Dao getDao(Class c) {
        Dao dao;
        if (connectionSource != null) {
            try {
                dao = DaoManager.lookupDao(connectionSource, c);
                if (dao == null) {
                    dao = DaoManager.createDao(connectionSource, c);
                    // Other classes get an object cache, so the same id returns the same instance.
                    // Market version and filters are always read fresh from the table.
                    if(c != MarketVersion.class && c != FilterAppData.class)
                    {
                    dao.setObjectCache(true);
                    }
                }
                return dao;
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
