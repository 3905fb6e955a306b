/*
 * Turns a broadcast carrying ID, Title and Desc extras into a status-bar notification that opens
 * the app's launch activity when tapped. ParanoidPushManager schedules these broadcasts through
 * AlarmManager, so this receiver runs when an alarm fires. The integer ID doubles as the
 * notification ID, so a later broadcast with the same ID replaces the notification already shown.
 */
package com.dalsalix.localpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing ID extra defaults to 0, and any ID of 0 or below is ignored, so alarms must be
		// registered with positive IDs.
		int _Id = intent.getIntExtra("ID", 0);
		if(_Id > 0)
		{
			String _Title = intent.getStringExtra("Title");
			String _Desc  = intent.getStringExtra("Desc");

			String _PackageName = context.getPackageName();

			Intent _IntentForMain = context.getPackageManager().getLaunchIntentForPackage(_PackageName);
			PendingIntent  _ContentIntent = PendingIntent.getActivity(context, 0, _IntentForMain, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager _NotificationManager = Util.GetNotificationManager(context, _PackageName);
			// The package name serves as the notification channel ID here.
			NotificationCompat.Builder _NotificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), _PackageName);

			_NotificationBuilder.setContentIntent(_ContentIntent);
			_NotificationBuilder.setTicker(_Title);
			_NotificationBuilder.setContentTitle(_Title); 
			_NotificationBuilder.setContentText(_Desc);
			_NotificationBuilder.setAutoCancel(true);
			_NotificationBuilder.setDefaults (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

			int resId = context.getResources().getIdentifier("app_icon", "mipmap", _PackageName);
			_NotificationBuilder.setSmallIcon(resId);

			_NotificationManager.notify(_Id, _NotificationBuilder.build());

			Log.d("PJLOCAL", "ParanoidPushManager : Create Notification. ID= " + _Id);
		}
	}
}
