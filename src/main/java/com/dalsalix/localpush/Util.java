package com.dalsalix.localpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class Util
{
	/**
	 * Returns the notification manager; from API 26 it first makes the channel _ChannelId, named by that id.
	 */
	public static NotificationManager GetNotificationManager(Context context, String _ChannelId)
	{
		NotificationManager _NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			_NotificationManager.createNotificationChannel(new NotificationChannel(_ChannelId, _ChannelId, NotificationManager.IMPORTANCE_DEFAULT));
		}
		return _NotificationManager;
	}
}
