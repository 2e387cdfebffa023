/*
 * ORMLite table of feed items keyed by feed id, kept as a local cache of the server feed.
 * addNewFeeds writes FeedView items in, getSavedFeeds reads them back newest first, setFeedAsRead
 * flags one item and deleteOldFeeds prunes by feed time. Every helper works through the shared
 * DBManager.dbHelper DAO and swallows any exception, so a database problem shows only as missing
 * or stale data. The read flag is the only field changed locally; every other column is
 * overwritten from the incoming copy on each add.
 */
package com.tortador.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.tortador.data.FeedView;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved feed items. The helpers do nothing, or return an empty list, while no DatabaseHelper is
 * held or when the table fails.
 */
@DatabaseTable(tableName = "feeds")
public class FeedData extends BaseDaoEnabled<FeedData, String> {

	/**
	 * Feeds older than this are removed by deleteOldFeeds.
	 */
	private static final long MAX_FEED_AGE_MS = 30L * 24 * 60 * 60 * 1000;

	/**
	 * feed_id is the primary key, so queryForId and createOrUpdate match rows by it.
	 */
	@DatabaseField(columnName = "feed_id", id = true)
	private String feedId;

	@DatabaseField(columnName = "feed_type")
	private int type;

	@DatabaseField(columnName = "message")
	private String message;

	@DatabaseField(columnName = "image_path")
	private String imagePath;

	@DatabaseField(columnName = "feed_url")
	private String url;

	/**
	 * Indexed because both the newest-first ordering and the age cutoff query this column.
	 */
	@DatabaseField(columnName = "feed_time", index = true)
	private long timestamp;

	@DatabaseField(columnName = "is_read")
	private boolean read;

	/**
	 * Inserts or updates each feed by id. A feed already marked read stays read.
	 */
	public static void addNewFeeds(List<FeedView> feeds) {
		if (DBManager.dbHelper == null || feeds == null) {
			return;
		}
		try {
			Dao<FeedData, String> dao = DBManager.dbHelper.getDao(FeedData.class);
			for (FeedView feed : feeds) {
				if (feed == null || feed.feedId == null) {
					continue;
				}
				// The existing row is looked up only to keep its read flag; the rest of the row is
				// rebuilt from the incoming item.
				FeedData saved = dao.queryForId(feed.feedId);
				FeedData data = new FeedData();
				data.feedId = feed.feedId;
				data.type = feed.getType();
				data.message = feed.getMessage();
				data.imagePath = feed.getImagePath();
				data.url = feed.url;
				data.timestamp = feed.getTimestamp();
				// Read stays read: true here or from the server keeps it true, so a row saved as
				// read stays read when the server resends it as unread.
				data.read = feed.feedStatus || (saved != null && saved.read);
				// Each item is a separate write, so a failure ends the loop and leaves the earlier
				// items saved.
				dao.createOrUpdate(data);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * All saved feeds, newest first.
	 */
	public static List<FeedView> getSavedFeeds() {
		List<FeedView> feeds = new ArrayList<FeedView>();
		if (DBManager.dbHelper == null) {
			return feeds;
		}
		try {
			Dao<FeedData, String> dao = DBManager.dbHelper.getDao(FeedData.class);
			QueryBuilder<FeedData, String> queryBuilder = dao.queryBuilder();
			// false means descending, so the largest feed_time comes first.
			queryBuilder.orderBy("feed_time", false);
			for (FeedData data : dao.query(queryBuilder.prepare())) {
				FeedView feed = new FeedView();
				feed.feedId = data.feedId;
				feed.setType(data.type);
				feed.setMessage(data.message);
				feed.setImagePath(data.imagePath);
				feed.url = data.url;
				feed.setTimestamp(data.timestamp);
				feed.feedStatus = data.read;
				feeds.add(feed);
			}
		}
		catch (Exception e) {
			// A failure returns a fresh empty list instead of the partly filled one, so callers
			// never get half a result.
			return new ArrayList<FeedView>();
		}
		return feeds;
	}

	public static void setFeedAsRead(String feedId) {
		if (DBManager.dbHelper == null || feedId == null) {
			return;
		}
		try {
			Dao<FeedData, String> dao = DBManager.dbHelper.getDao(FeedData.class);
			FeedData data = dao.queryForId(feedId);
			if (data != null) {
				data.read = true;
				dao.update(data);
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Removes feeds older than 30 days.
	 */
	public static void deleteOldFeeds() {
		if (DBManager.dbHelper == null) {
			return;
		}
		try {
			Dao<FeedData, String> dao = DBManager.dbHelper.getDao(FeedData.class);
			DeleteBuilder<FeedData, String> deleteBuilder = dao.deleteBuilder();
			// The cutoff is now minus 2,592,000,000 ms, bound through SelectArg, so a feed
			// timestamped 31 days ago is deleted and one from 29 days ago is kept.
			deleteBuilder.where().lt("feed_time", new SelectArg(System.currentTimeMillis() - MAX_FEED_AGE_MS));
			deleteBuilder.delete();
		}
		catch (Exception e) {
		}
	}
}
