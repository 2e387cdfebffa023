/*
 * Checks what Instorzapp.onCreate does when the process starts. It opens the current database,
 * schedules the periodic location alarm as a wake-up alarm, records the battery state, and starts
 * crash reporting and the app tracker. The first test then sets up what an earlier run leaves
 * behind and calls onCreate again. That start must restore the last place from preferences, delete
 * older database files and load the filter table into filterMap without adding a second alarm. The
 * second test cancels the alarm from the first start and restarts on low battery to get a slower
 * alarm that does not wake the device.
 */
package com.tortador.instorz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.ExceptionReporter;
import com.splunk.mint.Mint;
import com.tortador.background.PeriodicLocTaskReceiver;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import unnamed.AppConfig;
import unnamed.TrackerType;

/** Process start: Instorzapp.onCreate. */
public class InstorzappTest extends AppTest {

  @Test
  public void processStartRestoresTheLastPlaceSetsUpTheDatabaseAndSchedulesTheLocationAlarm() throws Exception {
    // Mint keeps a static sessionStarted flag; resetting it through reflection means
    // isSessionStarted can only pass if this start set it.
    Field mintStarted = Mint.class.getDeclaredField("sessionStarted");
    mintStarted.setAccessible(true);
    mintStarted.set(null, false);
    Instorzapp app = app();
    assertTrue(Arrays.asList(app.databaseList()).contains("Intorznew6.db"));
    ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    // The trigger time is now plus the interval in seconds times 1000, within 1 s for time spent
    // in setup; an interval of 600 s puts it 600,000 ms ahead.
    assertEquals(System.currentTimeMillis() + AppConfig.periodicLocIntervalSeconds * 1000L, alarm.getTriggerAtMs(), 1000);
    assertEquals(PeriodicLocTaskReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    assertTrue(app.getSharedPreferences("bkglocpref", Context.MODE_PRIVATE).getBoolean("batterystatus", false));
    assertTrue(Mint.isSessionStarted());
    assertTrue(Instorzapp.trackers.containsKey(TrackerType.APP_TRACKER));
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);

    // a later start of the process, with what an earlier run left behind
    app.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE).edit()
        .putString("lastknownlat", "12.9352").putString("lastknownlong", "77.6245").putLong("lastloctime", 1234L)
        .putString("lastsavedaddress", "Koramangala, Bangalore")
        .putString("lastaddresslat", "12.9279").putString("lastaddresslong", "77.6271").commit();
    // Empty files with older database names; the next onCreate must delete them and keep only the
    // current one.
    app.openOrCreateDatabase("Intorznew5.db", Context.MODE_PRIVATE, null).close();
    app.openOrCreateDatabase("instorz2.db", Context.MODE_PRIVATE, null).close();
    // A filter row written straight into the table, so loading it can only come from reading the
    // database.
    app.dbManager.getDatabaseHelper(app).getWritableDatabase().execSQL(
        "INSERT INTO filters (id, filter_text, filter_type, filter_display, is_deleted) VALUES (?, ?, ?, ?, 0)",
        new Object[] {"f-cat-9", "Toys", "CATEGORY", "Category"});
    // The helper is released before onCreate so the new start reopens the database and sees the
    // inserted row.
    app.dbManager.releaseHelper();
    app.onCreate();

    assertEquals(12.9352, Instorzapp.lastKnownLocation.getLatitude(), 1e-9);
    assertEquals(77.6245, Instorzapp.lastKnownLocation.getLongitude(), 1e-9);
    assertEquals(1234L, Instorzapp.lastLocationTime);
    assertEquals("Koramangala, Bangalore", Instorzapp.lastSavedAddress);
    assertEquals(12.9279, Instorzapp.lastAddressLat, 1e-9);
    assertEquals(77.6271, Instorzapp.lastAddressLong, 1e-9);
    List<String> databases = Arrays.asList(app.databaseList());
    assertTrue(databases.contains("Intorznew6.db"));
    assertFalse(databases.contains("Intorznew5.db") || databases.contains("instorz2.db"));
    // The inserted Toys joins the stored categories, and the list comes back in alphabetical
    // order.
    assertEquals(Arrays.asList("Apparel", "Books", "Electronics", "Food", "Footwear", "Toys"), app.filterMap.get("CATEGORY"));
    assertEquals("Category", app.filterSelections.get("CATEGORY"));
    // Starting again replaces the alarm instead of adding a second one.
    assertEquals(1, alarms().getScheduledAlarms().size());
  }

  @Test
  public void aLowBatteryDefersTheLocationAlarmWithoutWakingTheDevice() throws Exception {
    Instorzapp app = app();
    Intent tick = new Intent(app, PeriodicLocTaskReceiver.class).setAction("com.tortador.background.PERIODIC_LOCATION_TASK");
    // FLAG_NO_CREATE only looks up the pending intent the first onCreate made. It is cancelled in
    // AlarmManager and then itself, so the next alarm peeked is the one the low-battery start
    // sets.
    PendingIntent first = PendingIntent.getBroadcast(app, 1623, tick, PendingIntent.FLAG_NO_CREATE);
    ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(first);
    first.cancel();
    // A sticky battery broadcast of 5 out of 100, which onCreate reads as the current level.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 100));
    app.onCreate();

    assertFalse(app.getSharedPreferences("bkglocpref", Context.MODE_PRIVATE).getBoolean("batterystatus", true));
    ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC, alarm.getType());
    assertEquals(System.currentTimeMillis() + AppConfig.lowBatteryLocIntervalSeconds * 1000L, alarm.getTriggerAtMs(), 1000);
    // The low-battery start registers its pending intent under a different request code from the
    // normal one.
    assertNotNull(PendingIntent.getBroadcast(app, 1785, tick, PendingIntent.FLAG_NO_CREATE));
  }

  private static org.robolectric.shadows.ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
  }
}
