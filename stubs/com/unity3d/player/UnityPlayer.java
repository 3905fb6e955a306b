// Stand-in for Unity's UnityPlayer: Unity is a whole engine and is not rebuilt here. It holds the running
// activity and logs each message that the Java layer sends to a C# game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg)
    {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", \"" + arg + "\")");
    }
}
