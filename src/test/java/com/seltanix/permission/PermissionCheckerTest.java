/*
 * Checks PermissionChecker's request flow end to end with the CAMERA permission. RequestPermission
 * either does nothing when the grant already exists or starts a PermissionActivity. That
 * activity's onRequestPermissionsResult reports the outcome to the game object named in
 * Initialize. Results are read back from the log lines that UnityPlayer.UnitySendMessage writes
 * under the Unity tag. The grant and the rationale flag are set on Robolectric's shadow
 * application and package manager before the result is delivered, because the reported message
 * depends on both.
 */
package com.seltanix.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.seltanix.platform.RunActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest
{
    private static final String CAMERA = Manifest.permission.CAMERA;

    private final RunActivity activity = Robolectric.buildActivity(RunActivity.class).setup().get();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PermissionChecker checker = new PermissionChecker();

    @After
    public void reset()
    {
        UnityPlayer.currentActivity = null;
    }

    private List<String> unityMessages()
    {
        // Each message is a line such as UnitySendMessage(Handler, OnAllow, ""), so comparing
        // whole strings checks the object, the method and the empty argument at once.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void hasPermissionFollowsTheGrant()
    {
        checker.Initialize("Handler");
        // HasPermission reads the current grant on each call: false before grantPermissions, true
        // right after, with no second Initialize.
        assertFalse(checker.HasPermission(CAMERA));
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(checker.HasPermission(CAMERA));
    }

    @Test
    public void grantedPermissionStartsAndSendsNothing()
    {
        shadowOf(app).grantPermissions(CAMERA);
        checker.Initialize("Handler");
        checker.RequestPermission(CAMERA);
        // With the grant already in place, no dialog activity is started and no message reaches
        // Unity, not even OnAllow.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(unityMessages().isEmpty());
    }

    /** Requests CAMERA, lets the user answer through the dialog and returns what reached Unity. */
    private String answer(boolean grant, boolean rationale)
    {
        checker.Initialize("Handler");
        checker.RequestPermission(CAMERA);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started Intent is fed into a real PermissionActivity, whose setup must request
        // exactly the permission that Intent carried.
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        assertEquals(CAMERA, shadowOf(dialog).getLastRequestedPermission().requestedPermissions[0]);

        if (grant)
            shadowOf(app).grantPermissions(CAMERA);
        // The result and this flag together pick the message: granted gives OnAllow, denied with
        // the flag true gives OnDeny, and denied with it false gives OnDenyAndNeverAskAgain.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The answer is handed to the dialog directly, with request code 0, in place of the system
        // dialog's callback.
        dialog.onRequestPermissionsResult(0, new String[] { CAMERA }, new int[] { result });

        // Whatever the answer, the dialog must finish and send exactly one message.
        assertTrue(dialog.isFinishing());
        assertEquals(1, unityMessages().size());
        return unityMessages().get(0);
    }

    @Test
    public void allowReachesTheHandler()
    {
        assertEquals("UnitySendMessage(Handler, OnAllow, \"\")", answer(true, false));
    }

    @Test
    public void denyWithRationaleIsOnDeny()
    {
        assertEquals("UnitySendMessage(Handler, OnDeny, \"\")", answer(false, true));
    }

    @Test
    public void denyWithoutRationaleIsNeverAskAgain()
    {
        assertEquals("UnitySendMessage(Handler, OnDenyAndNeverAskAgain, \"\")", answer(false, false));
    }

    @Test
    public void cancelledRequestIsOnDenyAndFinishes()
    {
        // Built from a hand-made Intent carrying the permission under the permissionString extra,
        // without going through RequestPermission.
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class,
                new Intent().putExtra("permissionString", CAMERA)).setup().get();
        checker.Initialize("Handler");
        // Empty arrays are what Android delivers when a request is interrupted; they must map to
        // OnDeny, not to the never-ask-again case.
        dialog.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(dialog.isFinishing());
        assertEquals(List.of("UnitySendMessage(Handler, OnDeny, \"\")"), unityMessages());
    }
}
