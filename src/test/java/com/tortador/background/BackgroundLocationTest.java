/*
 * Drives the periodic location alarm under Robolectric in three cases: the alarm armed at app
 * start, the alarm armed after a boot on low battery, and the alarm across a process restart. fire
 * plays one alarm through the AlarmManager shadow, checks that InstorzLocationService was started,
 * runs the service once and waits for a new upload. onlyAlarm then asserts that exactly one alarm
 * remains, so each run must cancel the alarm it replaces.
 */
package com.tortador.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;

import com.tortador.instorz.AppTest;
import com.tortador.instorz.Instorzapp;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import unnamed.AppConfig;

public class BackgroundLocationTest extends AppTest {

  @Test
  public void alarmArmedAtStartUploadsTheFixAndArmsTheNextOne() throws Exception {
    Instorzapp app = onDevice();
    ScheduledAlarm first = onlyAlarm(app);
    // The start-up alarm carries request code 1623, the same code the next regular alarm uses
    // below.
    assertEquals(1623, shadowOf(first.operation).getRequestCode());

    ServiceController<InstorzLocationService> service = fire(app, first);

    List<String> sent = server.received("/user/update/location");
    assertEquals(1, sent.size());
    assertTrue(sent.get(0), sent.get(0).contains("\"latitude\":12.9716") && sent.get(0).contains("\"longitude\":77.5946")
        && sent.get(0).contains("\"userId\":\"anonymoususer\""));
    SharedPreferences last = app.getSharedPreferences("lastlocprefkey", Context.MODE_PRIVATE);
    assertEquals("12.9716", last.getString("lastknownlat", null));
    assertEquals("77.5946", last.getString("lastknownlong", null));
    // the start-up alarm was cancelled and exactly one next alarm armed: first fix, so the normal interval
    ScheduledAlarm next = onlyAlarm(app);
    assertEquals(1623, shadowOf(next.operation).getRequestCode());
    assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
    // The expected trigger is now plus periodicLocIntervalSeconds converted to milliseconds. It
    // may differ by up to one second because the alarm was armed a moment earlier.
    assertEquals(System.currentTimeMillis() + AppConfig.periodicLocIntervalSeconds * 1000L, next.getTriggerAtMs(), 1000);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }

  @Test
  public void afterABootOnLowBatteryTheSlowAlarmIsArmed() throws Exception {
    Instorzapp app = onDevice();
    // A sticky battery broadcast at level 5 of scale 100 makes the boot handling store
    // batterystatus as false and pick the slow alarm.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));

    deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED), DeviceBootUpdateReceiver.class);

    assertFalse(app.getSharedPreferences("bkglocpref", Context.MODE_PRIVATE).getBoolean("batterystatus", true));
    ScheduledAlarm alarm = onlyAlarm(app);
    assertEquals(1785, shadowOf(alarm.operation).getRequestCode());
    // On low battery the alarm uses RTC, which does not wake the device, and
    // lowBatteryLocIntervalSeconds instead of the regular wakeup interval.
    assertEquals(AlarmManager.RTC, alarm.getType());
    assertEquals(System.currentTimeMillis() + AppConfig.lowBatteryLocIntervalSeconds * 1000L, alarm.getTriggerAtMs(), 1000);
  }

  @Test
  public void aRestartKeepsThePendingAlarmAndNotMovingSlowsTheNextOne() throws Exception {
    Instorzapp app = onDevice();
    fire(app, onlyAlarm(app));
    ScheduledAlarm armed = onlyAlarm(app);

    // a new process start finds the alarm pending and leaves it as it is
    idleFor(60000);
    app.onCreate();
    assertEquals(armed.getTriggerAtMs(), onlyAlarm(app).getTriggerAtMs());

    // the next run finds the device where it was: the not-moved interval and code
    fire(app, armed);
    ScheduledAlarm next = onlyAlarm(app);
    assertEquals(1785, shadowOf(next.operation).getRequestCode());
    assertEquals(AlarmManager.RTC, next.getType());
    assertEquals(System.currentTimeMillis() + AppConfig.lowBatteryLocIntervalSeconds * 1000L, next.getTriggerAtMs(), 1000);
    assertEquals(2, server.received("/user/update/location").size());
  }

  /**
   * Fails unless exactly one alarm is scheduled, so both a missed cancel and a missing re-arm show
   * up here.
   */
  private static ScheduledAlarm onlyAlarm(Context app) {
    List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    assertEquals(1, alarms.size());
    return alarms.get(0);
  }

  /** The alarm goes off: its broadcast reaches PeriodicLocTaskReceiver, whose service then runs once. */
  private ServiceController<InstorzLocationService> fire(Instorzapp app, ScheduledAlarm alarm) throws Exception {
    // Uploads are counted before firing, so the wait below needs a new upload rather than any
    // earlier one.
    int uploads = server.received("/user/update/location").size();
    shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
    idleFor(0);
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals(InstorzLocationService.class.getName(), start.getComponent().getClassName());
    // Robolectric does not run started services by itself, so the service is built from the
    // recorded intent and given a single start command.
    ServiceController<InstorzLocationService> service = Robolectric.buildService(InstorzLocationService.class, start).create().startCommand(0, 1);
    waitFor(() -> server.received("/user/update/location").size() > uploads);
    return service;
  }

  private static void deliver(Context app, Intent broadcast, Class<?> receiver) {
    List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
    assertEquals(1, found.size());
    assertEquals(receiver.getName(), found.get(0).activityInfo.name);
    app.sendBroadcast(broadcast);
    idleFor(0);
  }
}
