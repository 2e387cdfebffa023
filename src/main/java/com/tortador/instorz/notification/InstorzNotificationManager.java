/*
 * Decides whether an incoming notification message may be shown, and reports each decision.
 * shouldDisplayNotification runs four checks in a fixed order: app version, time-of-day window,
 * distance from the last stored user location, and a per-day quota of distinct ids. Each check
 * runs only while the earlier ones pass. State lives in three SharedPreferences files:
 * "notificationprefkey" holds the daily quota, "lastlocprefkey" the user location, and
 * "instorz_preferences" the user id. The result and the first failed check go to the server as a
 * BI event.
 */
package com.tortador.instorz.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;

import com.tortador.backend.BIEventRequest;
import com.tortador.backend.CancelableCallback;
import com.tortador.backend.RequestWrapper;
import com.tortador.instorz.LoadingScreen;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import retrofit.RestAdapter;

import unnamed.AppConfig;
import unnamed.ValidationUtils;

public class InstorzNotificationManager {
	/**
	 * Keys in "notificationprefkey": the time of the most recently accepted id, how many ids were
	 * accepted that day, and the set of those ids.
	 */
	private static final String LAST_NOTIFICATION_TIME = "firstnotificationtime";
	private static final String CURRENT_NOTIFICATION_COUNT = "notificationcount";
	private static final String ALL_NOTIFICATION_IDS = "notificationids";
	private static int MAX_DAILY_NOTIFICATION = AppConfig.maxNotifications;
	/**
	 * Age limit in seconds for the stored user location: 86400 s is 24 hours. It applies only to
	 * messages that ask for a location-time check.
	 */
	private static final long LOCATION_INFO_EXPIRY_THRESHOLD = 86400;

	/**
	 * Records the id for the current local day. Returns false if the id was already seen today or
	 * the count is over AppConfig.maxNotifications. The first call of a new day, or with no stored time,
	 * replaces the set with only this id and a count of 1.
	 */
	public static boolean addNotificationId(Context context,
			String notificationIdStr) {

		SharedPreferences prefs = context.getSharedPreferences("notificationprefkey",
				Context.MODE_PRIVATE);

		boolean result = false;
		// A stored time of 0 means nothing has been recorded yet, and it forces the reset branch
		// below.
		long lastNotificationTime = prefs.getLong(LAST_NOTIFICATION_TIME, 0);

		final long currentTime = System.currentTimeMillis();
		// getDate overwrites this single Calendar on each call. Each result is captured as a
		// separate Date before the next call, so reusing it is sound.
		Calendar cal = Calendar.getInstance();

		Date lastDay = getDate(cal, lastNotificationTime);
		Date currentDay = getDate(cal, currentTime);

		// Both values are truncated to local midnight, so a last id at 23:50 yesterday and a call
		// at 00:10 today count as a new day. If the clock moved backwards, lastDay is later than
		// currentDay and the stored day keeps counting.
		if (lastNotificationTime == 0 || lastDay.before(currentDay)) {
			// reset
			// create new set
			Set<String> notificationIds = new HashSet<String>();
			notificationIds.add(notificationIdStr);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putLong(LAST_NOTIFICATION_TIME, currentTime);
			edit.putInt(CURRENT_NOTIFICATION_COUNT, 1);
			edit.putStringSet(ALL_NOTIFICATION_IDS, notificationIds);
			edit.commit();

			result = true;
		} else {
			// The count is read only for the current day. The reset branch above has already
			// handled a new day.
			int currentCount = prefs.getInt(CURRENT_NOTIFICATION_COUNT, 0);
			// The check is "greater than", so the count may reach maxNotifications + 1. With
			// maxNotifications 3, four distinct ids are accepted per day.
			if (currentCount > AppConfig.maxNotifications) {
				result = false;
			} else {
				Set<String> notificationIds = null;
				// A zero count on the same day starts from an empty set instead of reading the
				// stored one.
				if (currentCount == 0) {
					notificationIds = new HashSet<String>();
				} else {
					notificationIds = prefs.getStringSet(ALL_NOTIFICATION_IDS,
							new HashSet<String>());
				}

				// add returns false for an id already seen today. That id is then rejected and the
				// preferences are left untouched.
				if (notificationIds.add(notificationIdStr)) {
					SharedPreferences.Editor edit = prefs.edit();
					// The time is refreshed on every acceptance, so it tracks the latest accepted
					// id, not the first.
					edit.putLong(LAST_NOTIFICATION_TIME, currentTime);
					edit.putInt(CURRENT_NOTIFICATION_COUNT, currentCount + 1);

					edit.putStringSet(ALL_NOTIFICATION_IDS, notificationIds);
					edit.commit();
					result = true;
				} else {
					result = false;
				}
			}
		}

		return result;
	}
	
	public static boolean shouldDisplayNotification(Context applicationContext,
			NotificationMessage message) {
		boolean result = true;
		// Later checks are guarded by result, so at most one reason is appended, for example
		// "time:false".
		String rejectReason = "";

		if (!meetsVersionCriteria(message)) {
			rejectReason += "version:false";
			result = false;
		}

		if (result && !meetsTimingCriteria()) {
			rejectReason += "time:false";
			result = false;
		}

		if (result && !meetsDistanceCriteria(applicationContext, message)) {
			rejectReason += "dist:false";
			result = false;
		}

		// The quota is checked last, so a message that fails another check never uses up a daily
		// slot or records its id.
		if (result && !InstorzNotificationManager.addNotificationId(
				applicationContext, "" + message.getId())) {
			rejectReason += "dayLimit:false";
			result = false;
		}

		// The event is sent for accepted and rejected messages alike, before the decision is
		// returned.
		sendBIEvent(applicationContext, result, rejectReason, message);

		return result;
	}

	/**
	 * Compares against "2.5" part by part as numbers. A blank value places no restriction. "2.6"
	 * and "2.10" pass, while "2.5" and "2.4" are rejected.
	 */
	private static boolean meetsVersionCriteria(final NotificationMessage message) {
		String versionCriteria = message.getAppVersion();
		final String appversion = "2.5";
		if (!ValidationUtils.isBlank(versionCriteria)
				&& (LoadingScreen.compareVersions(appversion, versionCriteria) >= 0)) {
			return false;
		}
		return true;
	}

	private static boolean meetsTimingCriteria() {

		boolean isValid = true;
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		// Minutes since local midnight, for example 9:30 gives 570. Both window ends are
		// inclusive: with a start of 540 and an end of 1260, times from 9:00 through 21:00 pass.
		int nowInMinutes = hour * 60 + minute;
		if (nowInMinutes < AppConfig.notificationStartMinute
				|| nowInMinutes > AppConfig.notificationEndMinute) {
			isValid = false;
		}

		return isValid;
	}

	private static boolean meetsDistanceCriteria(Context context,
			NotificationMessage message) {
		boolean isValid = true;

		final int distThreshold = message.getDistanceThresholdInMeters();
		// A threshold of zero or less, or no target location, turns the distance check off.
		if (distThreshold > 0 && message.getTargetLocation() != null) {
			final double targetLat = message.getTargetLocation().getLatitude();
			final double targetLong = message.getTargetLocation().getLongitude();
			// A zero latitude or longitude on the target is treated as unset, and the message
			// passes.
			if (targetLat == 0 || targetLong == 0)
				return isValid;

			SharedPreferences prefs = context.getSharedPreferences(
					"lastlocprefkey", Context.MODE_PRIVATE);
			// Coordinates are stored as strings. The default "0" stands for no known location and
			// is caught by the zero checks below.
			final double userLat = Double.valueOf(prefs.getString(
					"lastknownlat", "0"));
			final double userLong = Double.valueOf(prefs.getString(
					"lastknownlong", "0"));
			long locationTime = prefs.getLong("lastloctime", 0);
			// Age in seconds. A missing time of 0 gives an age of decades, which always exceeds
			// the limit.
			long locationAgeSeconds = (System.currentTimeMillis() - locationTime) / 1000;

			// With checkLocTime, a missing or 24-hour-old location rejects the message. Without
			// it, a missing location passes and its age is ignored.
			if (message.isCheckLocTime()) {
				if (userLat == 0 || userLong == 0
						|| locationAgeSeconds >= LOCATION_INFO_EXPIRY_THRESHOLD) {
					// as for this time the distance criteria needs to be met
					// so returning false.
					return false;
				}
			} else {
				if (userLat == 0 || userLong == 0)
					return isValid;
			}

			// distanceBetween writes the distance in metres into the first element.
			float[] distInMeters = new float[1];

			Location.distanceBetween(userLat, userLong, targetLat, targetLong,
					distInMeters);

			// Only a distance strictly above the threshold fails. A user exactly at the threshold
			// passes.
			if (distInMeters[0] > (float) distThreshold) {
				isValid = false;
			}
		}
		return isValid;
	}

	private static void sendBIEvent(Context ctx, boolean result,
			String rejectReason, NotificationMessage message) {
		// Any failure while building or sending the event is swallowed, so reporting never changes
		// the decision already made.
		try {
			Uri uri = null;
			RequestWrapper requestWrapper = new RequestWrapper(new RestAdapter.Builder()
					.setEndpoint(AppConfig.serverUrl).build());

			BIEventRequest request = new BIEventRequest();
			request.setUserId(ctx.getSharedPreferences("instorz_preferences",
					Context.MODE_PRIVATE).getString("userId", "anonymoususer"));
			request.eventName = "notification";
			request.notificationId = "" + message.getId();

			String action = message.getOnTapActionUrl();
			if (action != null && action.length() > 0) {
				try {
					// The action is URL-decoded before parsing. If parsing throws, uri stays null
					// and the entity fields are left unset.
					uri = Uri.parse(Uri.decode(action));
				} catch (Exception e) {
				}

				// the action path names the entity type, its "id" parameter the entity; an action
				// that gives no path is sent without them
				if (uri != null && uri.getPath() != null) {
					request.entityType = uri.getPath().replaceAll("/", "");
					request.entityId = uri.getQueryParameter("id");
				}
			}

			if (result) {
				request.delivered = true;
			} else {
				request.delivered = false;
				// A reason is attached only to rejections.
				request.rejectReason = rejectReason;
			}

			requestWrapper.logBiEvent(request, "notificationbireq",
					new CancelableCallback<>(null, "notificationbireq"));
		} catch (Exception e1) {
		}
	}

	/**
	 * Returns local midnight of the given instant in the Calendar's time zone. It changes cal as
	 * it works.
	 */
	private static Date getDate(Calendar cal, long timeInMillis) {
		cal.setTimeInMillis(timeInMillis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

}
