/*
 * Handles an incoming push broadcast by parsing the JSON "message" extra into a
 * NotificationMessage. On a background thread it then optionally records the message as a feed
 * entry and posts a system notification. goAsync keeps the broadcast pending until that thread
 * finishes, because building the notification may block on an image download. The notification
 * uses a big-picture style when the image arrives in time and big-text otherwise, and its tap
 * action is resolved from the message URL, falling back to LoadingScreen. Failures in the feed
 * write and in posting are swallowed, so one does not stop the other.
 */
package com.tortador.instorz.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.gson.Gson;
import com.tortador.data.FeedType;
import com.tortador.data.FeedView;
import com.tortador.db.DBManager;
import com.tortador.db.FeedData;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.LoadingScreen;
import com.tortador.instorz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.ImageDownloadTask;
import unnamed.ValidationUtils;

public class GCMNotificationReceiver extends BroadcastReceiver {

	/**
	 * Intent extra that holds the JSON body of the push message.
	 */
	private static final String MESSAGE_PAYLOAD = "message";

	private static final String TAG = "GCMNotificationReceiver";

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.i(TAG, "New Message Received 2.5");

		NotificationMessage message = null;
		try {
			// Any exception here, such as missing extras or malformed JSON, leaves message null,
			// and the broadcast is only logged.
			message = getNotificationMessage(intent);
		} catch (Exception e) {
			Log.w(TAG, "Error retreiving msg from intent");
		}

		// Should have a valid message. It is handled off the main thread, since the picture
		// download may wait up to 15 seconds; the broadcast is finished once it is handled.
		if (message != null) {
			final NotificationMessage received = message;
			// goAsync lets onReceive return while the broadcast stays pending; finish in the
			// finally block releases it even if handling throws.
			final PendingResult result = goAsync();
			new Thread() {
				public void run() {
					try {
						handleNotification(context, intent, received);
					} finally {
						result.finish();
					}
				}
			}.start();
		} else {
			Log.e(TAG, "Missing notification!!");
		}

	}

	private void handleNotification(Context context, Intent intent,
			NotificationMessage message) {

		// When the display criteria fail, neither the feed entry nor the notification is created.
		if (!InstorzNotificationManager.shouldDisplayNotification(context,
				message)) {
			Log.i(TAG,
					"Does not meet criteria, skipping displaying notification");
		} else {

			DBManager dbManager = new DBManager();
			boolean openHelper = false;

			try {

				// The feed entry is written only when the database check passes and the message
				// asks for it; otherwise only the notification is shown.
				if (dbManager
						.checkAndDeleteOldDatabase(context,
								DBManager.NEW_DATABASE_VERSION)
						&& message.isAddFeed()) {
					dbManager.getDatabaseHelper(context);
					// Recorded so the finally block releases the helper only when it was obtained.
					openHelper = true;
					List<FeedView> feedList = new ArrayList<FeedView>();

					FeedView feedView = new FeedView();
					feedView.setType(FeedType.NOTIFICATION.getValue());
					feedView.setImagePath(message.getImagePath());
					// For example, title Sale with description Half price gives Sale, a newline,
					// then Half price; with no title the text starts with the newline.
					String msg = "";
					if (message.getTitle() != null)
						msg += message.getTitle();
					if (message.getDescription() != null)
						msg += "\n" + message.getDescription();
					feedView.setMessage(msg);
					feedView.setTimestamp(System.currentTimeMillis());
					feedView.url = message.getOnTapActionUrl();
					feedView.fromNotification = true;
					feedView.feedId = message.getId() + "";
					feedList.add(feedView);

					FeedData.addNewFeeds(feedList);

					/*Update ntffeedcount*/
					SharedPreferences sharedPreferences = context
							.getSharedPreferences(
									"instorz_preferences",
									Context.MODE_PRIVATE);
					// Starts from 0 when the counter was never written, so the first stored feed
					// sets it to 1.
					int feedCount = sharedPreferences.getInt("ntffeedcount", 0);

					feedCount = feedCount + 1;
					sharedPreferences.edit().putInt("ntffeedcount", feedCount)
							.commit();
				}
			} catch (Exception ex) {}
			finally {
				if (openHelper) {
					dbManager.releaseHelper();
				}
			}

			try{
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
	
				Notification notification = buildNotification(context, message);
	
				// The message id doubles as the notification id, so a later message with the same
				// id replaces the one on screen.
				mNotificationManager.notify(message.getId(), notification);
			}
			catch(Exception e){}

		}
	}

	private Notification buildNotification(Context context,
			NotificationMessage message) {
		long when = System.currentTimeMillis();
		NotificationCompat.Builder notfBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.actionbar_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher)).setWhen(when)
				.setContentTitle(message.getTitle())
				.setContentText(message.getDescription())
				.setStyle(getNotificationStyle(message));

		PendingIntent pendingIntent = getNotificationIntent(context, message);
		// A missing tap URL, or one that maps to no activity, opens LoadingScreen instead.
		if (pendingIntent == null) {

			pendingIntent = PendingIntent.getActivity(context, 0, new Intent(
					context, LoadingScreen.class), 0);
		}

		notfBuilder.setContentIntent(pendingIntent);

		Notification notification = notfBuilder.build();

		// Applied after build because it edits the defaults and flags fields of the built
		// Notification directly.
		setDefaults(notification);
		return notification;
	}

	private NotificationCompat.Style getNotificationStyle(
			NotificationMessage message) {

		NotificationCompat.Style notificationStyle = null;
		if (ValidationUtils.isNotBlank(message.getBigPictureUrl())) {
			// Blocks this (background) thread for up to 15 seconds. A timeout or failure yields
			// null, and the BigText style is used instead.
			Bitmap bitmap = downloadImage(AppConfig.cdnUrl
					+ message.getBigPictureUrl());
			if (bitmap != null) {
				notificationStyle = new NotificationCompat.BigPictureStyle()
						.bigPicture(bitmap).setSummaryText(
								message.getSummaryText());
			}

		}

		// fallback to BigText Style
		if (notificationStyle == null) {
			return new NotificationCompat.BigTextStyle().bigText(
					message.getDescription()).setSummaryText(
					message.getSummaryText());
		}

		return notificationStyle;
	}

	/**
	 * Synchronously downloads the image, waiting at most 15 seconds.
	 */
	private Bitmap downloadImage(String url) {

		final ImageDownloadTask downloadImageTask = new ImageDownloadTask();
		downloadImageTask.execute(url);
		Bitmap image = null;

		try {
			// Waits on the task; a timeout, an interruption or a failed download is caught and
			// yields null.
			image = downloadImageTask.get(15,
					TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.i(TAG, "Error executing DownloadImageAsynTask", e);
		}

		return image;
	}

	private void setDefaults(Notification notification) {
		// Light | Sound
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Alert only once and dismiss on tap
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

	}

	private NotificationMessage getNotificationMessage(final Intent intent) {

		// getExtras() returns null when the intent carries no extras, and this call then throws;
		// onReceive catches that.
		final String messageJson = intent.getExtras().getString(MESSAGE_PAYLOAD);
		NotificationMessage message = null;
		// A blank payload yields null without parsing, which onReceive logs as a missing
		// notification.
		if (ValidationUtils.isNotBlank(messageJson)) {

			Log.i(TAG, "message: " + messageJson);
			message = new Gson().fromJson(messageJson,
					NotificationMessage.class);
		}

		return message;
	}

	private PendingIntent getNotificationIntent(final Context context,
			final NotificationMessage message) {

		PendingIntent pendingIntent = null;
		if (message.getOnTapActionUrl() == null
				|| message.getOnTapActionUrl().length() == 0) {
			return null;
		}
		// If its point to an activity within instorz application
		Intent instorzIntent = Instorzapp.buildIntentForUri(
				message.getOnTapActionUrl(), null, context, "notification:"
						+ message.getId());
		// A null intent from buildIntentForUri means the URL is not handled here, and the caller
		// falls back to LoadingScreen.
		if (instorzIntent != null) {
			// For a VIEW action, use the default activity stack
			if (instorzIntent.getAction() != null
					&& instorzIntent.getAction().equals(Intent.ACTION_VIEW)) {

				pendingIntent = PendingIntent.getActivity(context, 0,
						instorzIntent, 0);
			} else {
				// Used to rebuild the parent activities, so Back from the opened screen moves up
				// through the app's hierarchy instead of leaving it.
				Class classObject = Instorzapp
						.getActivityClassForPath(message.getOnTapActionUrl());
				if (classObject != null) {
					// PendingIntents are matched by action, component and data but not by extras,
					// so a per-message action stops FLAG_UPDATE_CURRENT from overwriting the
					// extras of another notification's pending intent.
					instorzIntent.setAction(message.getId() + "");

					instorzIntent.putExtra("offerfromnotf", true);

					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);
					stackBuilder.addParentStack(classObject);

					stackBuilder.addNextIntent(instorzIntent);
					pendingIntent = stackBuilder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}

			}
			// Null when no activity class matches the path.
			return pendingIntent;
		}

		return null;
	}
}
