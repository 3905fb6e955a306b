/*
 * Drives ParanoidPushManager against Robolectric's shadow alarm and notification services. Each
 * test schedules alarms with RegisterAlarm, then either inspects what the shadow AlarmManager
 * holds or fires the earliest alarm and reads the posted notifications back from the shadow
 * NotificationManager. fireNextAlarm idles the main looper after firing, so every notification
 * check sees what the alarm posted. reset clears UnityPlayer.currentActivity after each test, so
 * the next test's activity is the only one it can reach.
 */
package com.dalsalix.localpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.seltanix.platform.RunActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ParanoidPushManagerTest
{
    /**
     * Setting up the activity makes it UnityPlayer.currentActivity, as RunActivityTest asserts,
     * before any push call runs.
     */
    private final RunActivity activity = Robolectric.buildActivity(RunActivity.class).setup().get();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);
    private final ParanoidPushManager push = new ParanoidPushManager();

    @After
    public void reset()
    {
        UnityPlayer.currentActivity = null;
    }

    private void fireNextAlarm()
    {
        // peekNextScheduledAlarm gives the earliest alarm still scheduled; a test that calls this
        // with nothing scheduled has no alarm to fire.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling runs whatever the firing queued on the main looper, so the notification is in
        // place before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredAlarmPostsTheNotificationWhenItFires()
    {
        long before = System.currentTimeMillis();
        push.RegisterAlarm(7, 60000, "Title", "Text");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        // The trigger time must be the delay added to a clock read taken during RegisterAlarm.
        // With before = 1000 and a 60000 delay it must lie from 61000 up to the end clock read
        // plus 60000, so the check holds however long the call takes.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        fireNextAlarm();
        Notification notification = notifications.getNotification(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        // Expects the small icon to be the package's mipmap resource named app_icon, resolved here
        // by name.
        assertEquals(app.getResources().getIdentifier("app_icon", "mipmap", app.getPackageName()), notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The channel id must be the package name, and the channel itself must exist, as
        // Util.GetNotificationManager creates a channel for the id it is given.
        assertEquals(app.getPackageName(), notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel(app.getPackageName()));
        // Tapping must open RunActivity: the content PendingIntent's saved Intent names that class
        // as its component.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RunActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void idZeroPostsNothing()
    {
        // Id 0 still leaves an alarm that fires, but nothing may be posted when it does.
        push.RegisterAlarm(0, 1000, "Title", "Text");
        fireNextAlarm();
        assertEquals(0, notifications.size());
    }

    @Test
    public void registeringAnIdAgainKeepsOneAlarm()
    {
        push.RegisterAlarm(3, 1000, "Title", "Text");
        // Reusing id 3 with a new delay must replace the first alarm rather than add a second one.
        push.RegisterAlarm(3, 5000, "Title", "Text");
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void removeAlarmRemovesOnlyItsId()
    {
        push.RegisterAlarm(1, 1000, "One", "Text");
        push.RegisterAlarm(2, 2000, "Two", "Text");
        // After id 1 is removed the earliest remaining alarm is id 2's, so firing it must post
        // notification 2.
        push.RemoveAlarm(1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        fireNextAlarm();
        assertNotNull(notifications.getNotification(2));
    }

    @Test
    public void removeAllNotificationClearsWhatIsShown()
    {
        push.RegisterAlarm(1, 1000, "Title", "Text");
        fireNextAlarm();
        assertEquals(1, notifications.size());
        // The count goes from 1 to 0: what was already shown is cleared, not only what is
        // scheduled.
        push.RemoveAllNotification();
        assertEquals(0, notifications.size());
    }
}
