/*
 * Delivers push messages as the RECEIVE broadcast to GCMNotificationReceiver, which is found
 * through the manifest. The tests check the notification shown, the saved feed, the delivery
 * report posted to /user/bi and what a tap opens. receive blocks on the receiver's pending result,
 * so all background handling has ended before the asserts, while send returns right after
 * dispatch. The rules tested are app version, distance to a target location, freshness of the last
 * uploaded fix, a repeated id, and the time window in AppConfig. allDay opens that window so that
 * only the rule under test can reject.
 */
package com.tortador.instorz.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.tortador.data.FeedType;
import com.tortador.data.FeedView;
import com.tortador.db.DBManager;
import com.tortador.db.FeedData;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.StoreDetailActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AppConfig;

public class PushNotificationTest extends AppTest {

  /**
   * Robolectric runs java.net of the desktop JVM, whose URLConnection.getContent() turns an image into an AWT image source;
   * Android's has no image content handlers and gives the stream, which the app reads. Set once per JVM.
   */
  @BeforeClass
  public static void imageContentAsOnAndroid() {
    try {
      // The factory applies only to image/ types, and returning null leaves every other type to
      // the default handlers. A second call in one JVM throws an Error, which is caught below.
      URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
        @Override
        public Object getContent(URLConnection connection) throws IOException {
          return connection.getInputStream();
        }
      } : null);
    } catch (Error alreadySet) {
      // another test class of this JVM has set it
    }
  }

  @Test
  public void pushWithAPictureIsShownSavedAndOpensTheStore() throws Exception {
    // AppConfig fields are static and outlive earlier tests, so the window is opened before each
    // test.
    allDay();
    Instorzapp app = onDevice();

    receive(app, "{\"id\":41,\"title\":\"Weekend sale\",\"description\":\"Flat 50% off on denim\",\"summaryText\":\"Urban Threads\","
        + "\"bigPictureUrl\":\"banners/weekend.png\",\"onTapActionUrl\":\"/store?id=s1\"}");

    // The notification id is the message id, 41.
    Notification shown = shadowOf(notifications(app)).getNotification(41);
    assertEquals("Weekend sale", shadowOf(shown).getContentTitle().toString());
    assertEquals("Flat 50% off on denim", shadowOf(shown).getContentText().toString());
    assertNotNull(shadowOf(shown).getBigPicture());
    // ntffeedcount is 1 after one notification has been shown.
    assertEquals(1, app.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).getInt("ntffeedcount", 0));
    DBManager db = new DBManager();
    // The helper must be held while FeedData reads the saved feeds and is released afterwards.
    db.getDatabaseHelper(app);
    List<FeedView> feeds = FeedData.getSavedFeeds();
    db.releaseHelper();
    assertEquals(1, feeds.size());
    assertEquals(FeedType.NOTIFICATION.getValue(), feeds.get(0).getType());
    // The feed message joins the title and the description with a newline.
    assertEquals("Weekend sale\nFlat 50% off on denim", feeds.get(0).getMessage());
    waitFor(() -> server.received("/user/bi").size() == 1);
    String bi = server.received("/user/bi").get(0);
    // The delivery report names the store from onTapActionUrl as its entity.
    assertTrue(bi, bi.contains("\"delivered\":true") && bi.contains("\"entityType\":\"store\"") && bi.contains("\"entityId\":\"s1\""));

    // The tap opens the store page with the id from the tap URL and offerfromnotf set.
    shown.contentIntent.send();
    idleFor(0);
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(StoreDetailActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("s1", opened.getStringExtra("storeid"));
    assertTrue(opened.getBooleanExtra("offerfromnotf", false));
  }

  @Test
  public void aMessageFailingARuleShowsNothing() throws Exception {
    allDay();
    Instorzapp app = onDevice();
    // the last uploaded fix, central Bangalore, now 25 hours old
    app.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE).edit().putString("lastknownlat", "12.9716")
        .putString("lastknownlong", "77.5946").putLong("lastloctime", SystemClock.uptimeMillis()).commit();
    idleFor(25 * 3600 * 1000L);
    // This target lies within 10000 m of the stored fix, while Mumbai in message 2 does not.
    String koramangala = ",\"distanceThresholdInMeters\":10000,\"targetLocation\":{\"latitude\":12.9345,\"longitude\":77.6265}";

    receive(app, "{\"id\":1,\"title\":\"Old app\",\"appVersion\":\"2.5\"}");
    receive(app, "{\"id\":2,\"title\":\"Mumbai\",\"distanceThresholdInMeters\":10000,\"targetLocation\":{\"latitude\":19.076,\"longitude\":72.8777}}");
    // checkLocTime makes the 25-hour-old fix fail even though the target is near, and this is
    // reported as dist:false.
    receive(app, "{\"id\":3,\"title\":\"Fresh fix needed\",\"checkLocTime\":true" + koramangala + "}");
    receive(app, "{\"id\":4,\"title\":\"Nearby\"" + koramangala + "}");
    // Repeating id 4 is rejected by the day limit although the message has no location rule.
    receive(app, "{\"id\":4,\"title\":\"Nearby again\"}");
    // a later data sync sets a window that the present time is outside of
    int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
    // This sets both ends to the minute twelve hours from now. For example, at 10:00 now is 600,
    // so both ends become (600 + 720) % 1440 = 1320.
    AppConfig.notificationStartMinute = AppConfig.notificationEndMinute = (now + 720) % 1440;
    receive(app, "{\"id\":5,\"title\":\"Late\"}");

    // Of the six messages only the first with id 4 is shown.
    assertEquals(1, shadowOf(notifications(app)).size());
    assertEquals("Nearby", shadowOf(shadowOf(notifications(app)).getNotification(4)).getContentTitle().toString());
    waitFor(() -> server.received("/user/bi").size() == 6);
    List<String> reasons = new ArrayList<String>();
    for (String bi : server.received("/user/bi")) {
      // Each report is reduced to its notificationId plus its rejectReason if it has one, for
      // example "4 dayLimit:false". The results are sorted because reports may arrive in any
      // order.
      reasons.add(bi.replaceAll(".*\"notificationId\":\"(\\d+)\".*", "$1") + (bi.contains("rejectReason") ? bi.replaceAll(".*\"rejectReason\":\"([^\"]*)\".*", " $1") : ""));
    }
    Collections.sort(reasons);
    assertEquals("[1 version:false, 2 dist:false, 3 dist:false, 4, 4 dayLimit:false, 5 time:false]", reasons.toString());
  }

  @Test
  public void aPushWaitingForItsPictureLeavesTheMainThreadFreeAndShowsTheTextWithout() throws Exception {
    allDay();
    Instorzapp app = onDevice();
    // Port 0 takes any free port, and the socket is closed once send has returned.
    try (ServerSocket silent = new ServerSocket(0)) { // the picture server takes the request and never answers
      AppConfig.cdnUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/cdn/";
      long start = System.currentTimeMillis();
      send(app, "{\"id\":42,\"title\":\"Flash sale\",\"description\":\"Two hours only\",\"bigPictureUrl\":\"banners/flash.png\"}");
      // send runs on the test's thread, so returning within 5000 ms shows the picture wait does
      // not hold it.
      assertTrue(System.currentTimeMillis() - start < 5000);
    }
    // The notification is posted later, with the description as big text and no picture.
    waitFor(() -> shadowOf(notifications(app)).getNotification(42) != null);
    Notification shown = shadowOf(notifications(app)).getNotification(42);
    assertEquals("Two hours only", shadowOf(shown).getBigText().toString());
    assertNull(shadowOf(shown).getBigPicture());
  }

  /** The GCM receive broadcast, resolved from the manifest and delivered through the app; returns once it is handled. */
  private static void receive(Context app, String message) throws Exception {
    BroadcastReceiver receiver = send(app, message);
    // Waits up to 20 seconds for the receiver to finish its pending result, and a timeout throws.
    shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().get(20, TimeUnit.SECONDS);
  }

  private static BroadcastReceiver send(Context app, String message) {
    // The app's package is the broadcast category. The checks below require exactly this one
    // receiver to match in the manifest.
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", message);
    List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(push, 0);
    assertEquals(1, found.size());
    assertEquals(GCMNotificationReceiver.class.getName(), found.get(0).activityInfo.name);
    app.sendBroadcast(push);
    idleFor(0);
    // Takes the receiver instance the app registered, whose pending result receive waits on.
    return shadowOf((Application) app).getRegisteredReceivers().stream()
        .filter(w -> w.broadcastReceiver instanceof GCMNotificationReceiver).findFirst().get().broadcastReceiver;
  }

  private static NotificationManager notifications(Context app) {
    return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** The notification window the data sync delivers (its start and end minute of the day): all day. */
  private static void allDay() {
    AppConfig.notificationStartMinute = 0;
    // 0 to 24 * 60 = 1440 covers every minute of the day.
    AppConfig.notificationEndMinute = 24 * 60;
  }
}
