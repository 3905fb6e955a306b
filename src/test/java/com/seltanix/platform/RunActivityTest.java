/*
 * Tests RunActivity's guard on configuration changes. A rotation that flips the orientation and
 * swaps the screen width and height must finish the activity and ask the runtime to exit with
 * status 0. An unchanged configuration, or a guard switched off, lets it continue. exitStatusOf
 * catches that exit through a temporary SecurityManager, so the JVM running the tests stays up.
 * reset turns the guard back on, because the flag is static and would otherwise carry into later
 * tests.
 */
package com.seltanix.platform;

import static org.junit.Assert.*;

import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RunActivityTest
{
    private final ActivityController<RunActivity> controller = Robolectric.buildActivity(RunActivity.class).setup();
    private final RunActivity activity = controller.get();

    @After
    public void reset()
    {
        RunActivity.setScreenChangeCheckFlag(true);
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void startMakesRunActivityTheCurrentActivity()
    {
        assertSame(activity, UnityPlayer.currentActivity);
    }

    private Configuration changed(boolean rotate)
    {
        // Starting from a copy of the current configuration means the unrotated copy differs in
        // nothing, which is the case that must do nothing.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        if (rotate)
        {
            // Orientation and size change together, as on a real rotation; for example, 320 by 480
            // dp becomes 480 by 320.
            config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            int width = config.screenWidthDp;
            config.screenWidthDp = config.screenHeightDp;
            config.screenHeightDp = width;
        }
        return config;
    }

    /** Returns the exit status that the change asked for, or null when the app went on. */
    @SuppressWarnings("removal")
    private Integer exitStatusOf(Configuration config)
    {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, or installing this manager and restoring the
            // previous one would themselves be refused.
            @Override public void checkPermission(java.security.Permission permission) { }
            // Throwing here stops the exit before it happens and carries its status out through
            // configurationChange.
            @Override public void checkExit(int status) { throw new ExitCaught(status); }
        });
        try
        {
            controller.configurationChange(config);
            return null;
        }
        catch (ExitCaught exit)
        {
            return exit.status;
        }
        finally
        {
            // Restoring on every path keeps exits from staying blocked for the tests that follow.
            System.setSecurityManager(previous);
        }
    }

    private static class ExitCaught extends SecurityException
    {
        final int status;
        ExitCaught(int status) { this.status = status; }
    }

    @Test
    public void rotationFinishesAndEndsTheApp()
    {
        assertEquals(Integer.valueOf(0), exitStatusOf(changed(true)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameOrientationAndSizeDoNothing()
    {
        assertNull(exitStatusOf(changed(false)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchedOffGuardLetsRotationThrough()
    {
        RunActivity.setScreenChangeCheckFlag(false);
        assertNull(exitStatusOf(changed(true)));
        assertFalse(activity.isFinishing());
    }
}
