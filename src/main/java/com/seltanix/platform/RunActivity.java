/*
 * Unity host activity that records the orientation and the screen width and height in dp at
 * creation. While the static check flag is on, it ends the whole process when a configuration
 * change alters any of those three values. setScreenChangeCheckFlag switches the check for all
 * instances.
 */
package com.seltanix.platform;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class RunActivity extends UnityPlayerActivity
{
    private int mCreateOrientation;
    private int mCreateScreenWidthDp;
    private int mCreateScreenHeightDp;
    /**
     * Being static, the flag applies to every instance and keeps its value across activity
     * recreation within the process. It starts true.
     */
    private static boolean isScreenChangeCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 액티비티가 생성됐을 때의 orientation(세로/가로)과 화면 크기 보존
        Configuration currentConfiguration = getResources().getConfiguration();

        mCreateOrientation = currentConfiguration.orientation;
        mCreateScreenWidthDp = currentConfiguration.screenWidthDp;
        mCreateScreenHeightDp = currentConfiguration.screenHeightDp;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // A change in any one value is enough, e.g. the width going from 360 to 640 dp while the
        // orientation stays the same.
        if (isScreenChangeCheck&& (mCreateOrientation != newConfig.orientation || mCreateScreenWidthDp != newConfig.screenWidthDp || mCreateScreenHeightDp != newConfig.screenHeightDp))
        {
            // 생성했을 때와 orientation이나 화면 크기가 달라지면 강제종료

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From API 16, finishAffinity also finishes the activities below this one in the
                // task; earlier releases finish only this one.
                finishAffinity();
            }
            else
            {
                finish();
            }

            System.runFinalization();
            // Kills the process right after finishing, so no later lifecycle callbacks get a
            // chance to run.
            System.exit(0);
        }
    }

    public static void setScreenChangeCheckFlag(boolean _isCheck)
    {
        isScreenChangeCheck = _isCheck;
    }
}
