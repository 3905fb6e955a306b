/*
 * Bridges Unity to Android runtime permissions. Initialize must run first: it stores the Unity
 * activity, its application context and the name of the GameObject that receives results.
 * RequestPermission starts PermissionActivity when HasPermission reports the permission missing.
 * That activity later calls the static SendRequestResultToUnity, which is why the GameObject name
 * is kept in a static field.
 */
package com.seltanix.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionChecker
{
	private Activity _currentActivity = null;
		
	private Context _currentApplicationContext = null;

	private static String _gameObjectName = null;
	
	public void Initialize(String HandlerObjectName)
	{
		Log.d("PermissionChecker", "Initialize");
		_gameObjectName = HandlerObjectName;

		_currentActivity = UnityPlayer.currentActivity; 
	    _currentApplicationContext = _currentActivity.getApplicationContext();
	}

	public void RequestPermission(String _requestPermission)
	{
		Log.d("PermissionChecker", "RequestPermission");

		// A permission that is already granted starts no activity and sends no message to Unity.
		if(HasPermission(_requestPermission) == false)
		{
			Log.d("PermissionChecker", "RequestPermission Intent");
			Intent _intent = new Intent(_currentActivity, PermissionActivity.class);
			_intent.putExtra("permissionString", _requestPermission);  
			_currentActivity.startActivity(_intent); 
		}
	}
	
	public boolean HasPermission(String _requestPermission)
	{
		Log.d("PermissionChecker", "HasPermission");		
		boolean result = false;

		// Before M, permissions are granted at install time, so any name counts as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// Run in Android Before 6.0 
			result = true;
		} 
		else 
		{
			if (_currentApplicationContext.checkCallingOrSelfPermission(_requestPermission) == PackageManager.PERMISSION_GRANTED)
			{
				// Marshmallow+
				result = true;
			} 
		}

		return result;
	}
	
	public static void SendRequestResultToUnity(String resultType)
	{
		Log.d("PermissionChecker", "SendRequestResultToUnity-" + resultType);

		UnityPlayer.UnitySendMessage(_gameObjectName, resultType, "");
	}
}
