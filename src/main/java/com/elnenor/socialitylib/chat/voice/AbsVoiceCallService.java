/*
 * Base foreground service that shows a call notification for as long as it runs. onCreate gets
 * NotificationParams from the subclass, builds a notification from them and passes the params' id
 * to startForeground. updateNotification later posts under the same id, so the notification on
 * screen is replaced. On Android O and later, the channel named in the params is created before
 * each build; older versions use the compat builder.
 */
package com.elnenor.socialitylib.chat.voice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

public abstract class AbsVoiceCallService extends Service
{
	
	protected Notification buildNotification(NotificationParams params)
	{
		// Gives null for missing params, and also on O+ when the notification service is
		// unavailable.
		if (params == null)
		{
			return null;
		}
		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager == null)
			{
				return null;
			}
			NotificationChannel channel = new NotificationChannel(params.channelId, params.channelName, NotificationManager.IMPORTANCE_HIGH);
			// Runs on every build; creating a channel whose id already exists does not add a
			// second channel.
			notificationManager.createNotificationChannel(channel);
			notification = new Notification.Builder(this, params.channelId)
					.setWhen(params.whenTime)
					.setSmallIcon(params.smallIcon)
					.setContentTitle(params.contentTitle)
					.setContentText(params.contentText)
					.setContentIntent(params.contentIntent)
					.build();
		}
		else
		{
			notification = new NotificationCompat.Builder(this, params.channelId)
					.setWhen(params.whenTime)
					.setSmallIcon(params.smallIcon)
					.setContentTitle(params.contentTitle)
					.setContentText(params.contentText)
					.setContentIntent(params.contentIntent)
					.build();
		}
		return notification;
	}
	
	protected class NotificationParams
	{
		public String channelId;
		public String channelName;
		public int notificationId;
		public int smallIcon;
		public String contentTitle;
		public String contentText;
		public long whenTime;
		public PendingIntent contentIntent;
	}
	
	/**
	 * Must not return null, because onCreate reads notificationId from the result without a check.
	 */
	protected abstract @NonNull
	NotificationParams createNotificationParams();
	@Override
	public void onCreate()
	{
		super.onCreate();
		NotificationParams params = createNotificationParams();
		Notification notification = buildNotification(params);
		startForeground(params.notificationId, notification);
	}
	
	@Override
	public void onDestroy()
	{
		// Passing true also removes the notification posted by startForeground.
		stopForeground(true);
		super.onDestroy();
	}
	
	protected void updateNotification(NotificationParams params)
	{
		if (params == null)
		{
			return;
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null)
		{
			Notification notification = buildNotification(params);
			// Reusing the id from startForeground replaces the ongoing notification instead of
			// adding another.
			notificationManager.notify(params.notificationId, notification);
		}
	}
}
