/*
 * Schedules, cancels and clears local notifications for the activity held in
 * UnityPlayer.currentActivity. RegisterAlarm arms a wake-up alarm whose broadcast reaches
 * AlarmReceiver. RemoveAlarm cancels a pending alarm by its ID, and RemoveAllNotification
 * dismisses notifications already posted. Each method reads currentActivity afresh, so it must be
 * set when any of them is called.
 */
package com.dalsalix.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class ParanoidPushManager
{
	public void RegisterAlarm(int _PushRegisterID, long _LaunchDelayMilliSecond, String _Title, String _Desc)
	{
		Activity _CurrentActivity = UnityPlayer.currentActivity;
		AlarmManager _AlarmManager = (AlarmManager) _CurrentActivity.getSystemService(_CurrentActivity.ALARM_SERVICE);

		Intent _Intent = new Intent(_CurrentActivity, AlarmReceiver.class);
		_Intent.putExtra("ID", _PushRegisterID);
		_Intent.putExtra("Title", _Title);
		_Intent.putExtra("Desc", _Desc);

		// The push ID is used as the request code, so alarms with different IDs stay separate and
		// RemoveAlarm can find one by its ID.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(_CurrentActivity, _PushRegisterID, _Intent, 0);
		// The delay is added to wall-clock time to match RTC_WAKEUP; for example, a delay of 60000
		// fires about one minute after this call.
		long _PushMilliSecond = System.currentTimeMillis() + _LaunchDelayMilliSecond;

		// From M on, the alarm fires exactly even in idle mode; from KitKat, setExact keeps it
		// exact; older releases fall back to set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			_AlarmManager .setExactAndAllowWhileIdle (AlarmManager.RTC_WAKEUP, _PushMilliSecond, pendingIntent);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			_AlarmManager.setExact(AlarmManager.RTC_WAKEUP, _PushMilliSecond, pendingIntent);
		}
		else
		{
			_AlarmManager.set(AlarmManager.RTC_WAKEUP, _PushMilliSecond, pendingIntent);
		}
	}

    public void RemoveAlarm(int _RemoveID)
    {
		Activity _CurrentActivity = UnityPlayer.currentActivity;
		AlarmManager _AlarmManager = (AlarmManager) _CurrentActivity.getSystemService(_CurrentActivity.ALARM_SERVICE);

		Intent _RemoveIntent = new Intent(_CurrentActivity, AlarmReceiver.class);		
		// Intent matching ignores extras, so this bare intent with the same request code matches
		// the alarm registered under that ID.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(_CurrentActivity, _RemoveID, _RemoveIntent, 0);     
		_AlarmManager.cancel(pendingIntent);
    }

	public void RemoveAllNotification()
	{
		Activity _CurrentActivity = UnityPlayer.currentActivity;
		String _PackageName = _CurrentActivity.getPackageName();

		NotificationManager _NotificationManager = Util.GetNotificationManager(_CurrentActivity, _PackageName);
		_NotificationManager.cancelAll();
	}
}
