/*
 * Runs every Java entry point once, in the order a game would, and prints each result to standard
 * output. Robolectric's log is streamed to the same place. It installs and signs an APK through
 * HostApk before calling Plugin, then passes the permission request through its PermissionActivity
 * with the grant set before the answer. Next it fires one push alarm, schedules and removes
 * another, and clears the notifications. It ends with a rotation while the guard is off, then
 * turns the guard back on, because that flag is static.
 */
package com.seltanix.platform;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;

import com.dalsalix.localpush.ParanoidPushManager;
import com.seltanix.permission.PermissionActivity;
import com.seltanix.permission.PermissionChecker;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches the app, and this plays Unity's scripts, calling each job once and
 * printing its result. Run with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run() throws Exception
    {
        // Streaming the log makes UnitySendMessage's lines, such as the dialog's OnAllow, appear
        // among the printed results.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RunActivity> launch = Robolectric.buildActivity(RunActivity.class).setup();
        RunActivity activity = launch.get();

        // The installed package: an APK with classes.dex and a few files, signed by one certificate.
        HostApk.install(app, Map.of("classes.dex", "dex\n".getBytes(), "AndroidManifest.xml", new byte[301],
                "res/icon.png", new byte[512], "assets/data.bin", new byte[1001]));
        // Without a signer getSign would print an empty result, as PluginTest checks.
        HostApk.sign(app, "example certificate".getBytes());

        System.out.println("version: " + Plugin.getAppVersionName() + " (" + Plugin.getAppVersionCode() + ")");
        Plugin.copyToClipboard("copied from Unity");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        // print rather than println, because each unique key already ends in a newline, as
        // PluginTest's expected value shows.
        System.out.print("unique key (even sizes): " + Plugin.getUniqueKey("example-salt", true));
        System.out.print("unique key (odd sizes): " + Plugin.getUniqueKey("example-salt", false));
        System.out.println("sign: " + Plugin.getSign());

        PermissionChecker checker = new PermissionChecker();
        checker.Initialize("PermissionHandler");
        System.out.println("has camera: " + checker.HasPermission(Manifest.permission.CAMERA));
        checker.RequestPermission(Manifest.permission.CAMERA);
        Intent request = shadowOf(activity).getNextStartedActivity();
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // The grant is set before the answer arrives, so the dialog reports OnAllow and the second
        // HasPermission prints true.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // the user allows
        dialog.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        System.out.println("has camera: " + checker.HasPermission(Manifest.permission.CAMERA));

        ParanoidPushManager push = new ParanoidPushManager();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        push.RegisterAlarm(1, 60000, "Energy full", "Come back and play");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // the alarm's time comes
        // Idling runs what the firing queued, so notification 1 exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notificationManager).getNotification(1);
        System.out.println("notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / " + shown.extras.getString(Notification.EXTRA_TEXT));
        push.RegisterAlarm(2, 120000, "Daily reward", "Ready");
        // The count is printed before and after RemoveAlarm(2), so the drop of one shows that id
        // 2's alarm was taken off the schedule.
        System.out.print("alarms: " + alarms.getScheduledAlarms().size());
        push.RemoveAlarm(2);
        System.out.println(", after RemoveAlarm(2): " + alarms.getScheduledAlarms().size());
        push.RemoveAllNotification();
        // Notification 1 from the fired alarm is cleared here, so this count should print 0.
        System.out.println("notifications after RemoveAllNotification: " + shadowOf(notificationManager).size());

        RunActivity.setScreenChangeCheckFlag(false);
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape with the width 100 dp above the height is a real change, so only the
        // switched-off guard keeps the activity from finishing.
        rotated.screenWidthDp = rotated.screenHeightDp + 100;
        launch.configurationChange(rotated);
        System.out.println("rotated with the guard off; finishing: " + activity.isFinishing());
        RunActivity.setScreenChangeCheckFlag(true);
    }
}
