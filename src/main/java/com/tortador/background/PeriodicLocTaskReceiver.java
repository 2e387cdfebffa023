/*
 * Keeps one location alarm armed. scheduleAlarm arms it only when neither pending intent exists,
 * and rescheduleOnBatteryOkay cancels both and arms it again. setAlarm picks the interval, the
 * wake type and the request code from the battery flag in the bkglocpref preferences. Both request
 * codes wrap the same intent, so only the request code tells the normal alarm from the low-battery
 * one.
 */
package com.tortador.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tortador.instorz.Instorzapp;

import java.util.Calendar;

import unnamed.AppConfig;

/**
 * Target of the periodic location alarm. Each alarm starts InstorzLocationService, which takes one
 * fix and arms the next alarm. The first alarm is armed here, the same way
 * InstorzLocationService.scheduleLocationAlarm arms one without a fix.
 */
public class PeriodicLocTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, InstorzLocationService.class));
	}

	/**
	 * Arms the first alarm unless one with request code 1623 or 1785 is already pending.
	 */
	public void scheduleAlarm(Context context, Instorzapp app) {
		Intent alarmIntent = buildAlarmIntent(context);
		// FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when there is
		// none. This checks both the normal and the low-battery alarm without creating either, and
		// either one pending counts as already armed.
		if(PendingIntent.getBroadcast(context, 1623, alarmIntent, PendingIntent.FLAG_NO_CREATE) == null
				&& PendingIntent.getBroadcast(context, 1785, alarmIntent, PendingIntent.FLAG_NO_CREATE) == null) {
			setAlarm(context, app, alarmIntent);
		}
	}

	/**
	 * Alarms do not survive a reboot, so both request codes are cancelled and the alarm is
	 * always armed again.
	 */
	public void rescheduleOnBatteryOkay(Context context, Instorzapp app) {
		Intent alarmIntent = buildAlarmIntent(context);
		// Cancelling both codes first means a switch between the low-battery code and the normal
		// one cannot leave two alarms armed.
		InstorzLocationService.cancelAlarms(context, alarmIntent, (AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
		setAlarm(context, app, alarmIntent);
	}

	private Intent buildAlarmIntent(Context context) {
		Intent alarmIntent = new Intent(context, PeriodicLocTaskReceiver.class);
		// The action takes part in intent matching. The lookups here and the cancels in
		// cancelAlarms find the same PendingIntents only while this action and the target class
		// stay the same.
		alarmIntent.setAction("com.tortador.background.PERIODIC_LOCATION_TASK");
		return alarmIntent;
	}

	/**
	 * Battery okay (or flag absent): RTC_WAKEUP after periodicLocIntervalSeconds with code 1623.
	 * Battery low: RTC (not waking the device) after lowBatteryLocIntervalSeconds with code 1785.
	 */
	private void setAlarm(Context context, Instorzapp app, Intent alarmIntent) {
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences prefs = app.getSharedPreferences("bkglocpref", Context.MODE_PRIVATE);
		Calendar calendar = Calendar.getInstance();

		// A missing flag counts as battery okay, so before any battery status is stored the normal
		// interval and wake type are used.
		if(prefs.getBoolean("batterystatus", true)) {
			calendar.add(Calendar.SECOND, AppConfig.periodicLocIntervalSeconds);
			// set arms a one-shot alarm, so nothing repeats unless the next alarm is armed
			// afterwards.
			alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					PendingIntent.getBroadcast(context, 1623, alarmIntent, 0));
		} else {
			calendar.add(Calendar.SECOND, AppConfig.lowBatteryLocIntervalSeconds);
			alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(),
					PendingIntent.getBroadcast(context, 1785, alarmIntent, 0));
		}
	}
}
