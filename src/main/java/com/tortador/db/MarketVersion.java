/*
 * Keeps one row, keyed "version", in the market_version table to hold the last stored data
 * version. updateMarketVersion upserts that row and ignores errors. getMarketVersion reads it back
 * and returns 0 when the row is missing or the read fails, for example when DBManager.dbHelper is
 * not set.
 */
package com.tortador.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "market_version")
public class MarketVersion extends BaseDaoEnabled<MarketVersion, String> {
	
	@DatabaseField(columnName = "market_version_id", id = true)
    public String id ;

    @DatabaseField(columnName = "version")
    public long version;

    public static void updateMarketVersion(long version) {
        try {
            Dao<MarketVersion, String> dao = DBManager.dbHelper.getDao(MarketVersion.class);
            MarketVersion marketVersion = new MarketVersion();
            marketVersion.id = "version";
            marketVersion.version = version;
            dao.createOrUpdate(marketVersion);
        }
        catch (Exception e) {
        }
    }

    public static long getMarketVersion() {
        MarketVersion v = null;
        try {
            Dao<MarketVersion, String> dao = DBManager.dbHelper.getDao(MarketVersion.class);
            v = dao.queryForId("version");
        }
        catch (Exception e) {

        }
        return v == null ? 0L : v.version;
    }
}
