/*
 * Stores feeds parsed from JSON through FeedData's static methods and checks merging, ordering and
 * clean-up. Re-adding a feed id overwrites its content but keeps a read flag set earlier.
 * getSavedFeeds orders by timestamp with the newest first. deleteOldFeeds drops the feed from
 * forty days ago while keeping those from the last two hours.
 */
package com.tortador.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortador.data.FeedView;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The saved feed table behind the feed screen. */
public class FeedDataTest extends AppTest {

  private static final long MINUTE = 60000L, DAY = 24 * 60 * MINUTE;

  @Test
  public void keepsReadStateAcrossAnUpdateListsNewestFirstAndDropsOldFeeds() {
    Instorzapp app = onDevice();
    app.dbManager.getDatabaseHelper(app); // as HomeScreen.onStart holds it
    long now = System.currentTimeMillis();

    FeedData.addNewFeeds(feeds("[" + feed("f1", now - 90 * MINUTE, "Arjun follows Gizmo World") + ","
        + feed("f2", now - 30 * MINUTE, "Priya saved an offer") + ","
        + feed("f3", now - 40 * DAY, "Last month's sale") + "]"));
    FeedData.setFeedAsRead("f1"); // FeedItemClickListener

    // the next fetch sends f1 again, unread and edited, and a newer f4
    FeedData.addNewFeeds(feeds("[" + feed("f4", now - MINUTE, "New offers near you") + ","
        + feed("f1", now - 90 * MINUTE, "Arjun and Ravi follow Gizmo World") + "]"));

    List<FeedView> saved = FeedData.getSavedFeeds();
    // The order follows timestamp: f4 one minute ago, f2 thirty minutes ago, f1 ninety minutes
    // ago, f3 forty days ago.
    assertEquals("[f4, f2, f1, f3]", ids(saved).toString());
    FeedView f1 = saved.get(2);
    // The second batch sent f1 with feedStatus false, yet the stored flag stays true from
    // setFeedAsRead.
    assertTrue(f1.feedStatus);
    assertEquals("Arjun and Ravi follow Gizmo World", f1.getMessage());
    assertFalse(saved.get(0).feedStatus);
    assertFalse(saved.get(1).feedStatus);

    FeedData.deleteOldFeeds(); // LoadingScreen.onStart
    assertEquals("[f4, f2, f1]", ids(FeedData.getSavedFeeds()).toString());
  }

  /** Parsed as Retrofit parses the /user/feed reply. */
  private static List<FeedView> feeds(String json) {
    return new Gson().fromJson(json, new TypeToken<List<FeedView>>() {}.getType());
  }

  /**
   * Builds one feed object as JSON text. The message is inserted without escaping, so it must not
   * contain double quotes.
   */
  private static String feed(String id, long timestamp, String message) {
    return "{\"feedId\":\"" + id + "\",\"type\":1,\"message\":\"" + message + "\",\"imagePath\":\"feeds/" + id
        + ".png\",\"url\":\"instorz://app/offer?id=o1\",\"timestamp\":" + timestamp + ",\"feedStatus\":false}";
  }

  private static List<String> ids(List<FeedView> feeds) {
    List<String> ids = new ArrayList<String>();
    for (FeedView f : feeds) ids.add(f.getFeedId());
    return ids;
  }
}
