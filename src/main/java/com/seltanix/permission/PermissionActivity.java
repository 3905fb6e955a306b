/*
 * A short-lived activity that asks the user for one runtime permission and reports the outcome
 * back to Unity. PermissionChecker starts it with the permission name in an extra, and onCreate
 * requests that permission with code 0. onRequestPermissionsResult turns the answer into OnAllow,
 * OnDeny or OnDenyAndNeverAskAgain, sends it through PermissionChecker.SendRequestResultToUnity,
 * then closes the activity.
 */
package com.seltanix.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    private Context _currentContext = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        Log.d("PermissionChecker", "PermissionActivity onCreate");
        _currentContext = this;
        
		Intent intent = getIntent();
		// onCreate expects the starting intent to carry the permissionString extra, as
		// PermissionChecker.RequestPermission sets it.
		String _requestPermission = intent.getExtras().getString("permissionString");

		// Request code 0 is the one code handled in onRequestPermissionsResult.
		RequestPermission(_requestPermission, 0);
	}

	void RequestPermission(String _requestPermission, int requestCode)
	{
        ActivityCompat.requestPermissions (this, new String[]{ _requestPermission }, requestCode);
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("PermissionChecker", "Request Result");

        // A result for any other request code sends nothing to Unity but still closes the
        // activity.
        switch (requestCode)
        {
	        case 0 :
	            if (grantResults.length == 0)
	            {
	                // An interrupted or cancelled request delivers empty arrays: report a plain denial.
	            	PermissionChecker.SendRequestResultToUnity("OnDeny");
	            }
	            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            {
	            	PermissionChecker.SendRequestResultToUnity("OnAllow");
	            }
	            else 
	            {
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	                {
	                    // User marked "Never Ask Again"
	                    if (shouldShowRequestPermissionRationale(permissions[0]) == false) 
	                    {
	                    	PermissionChecker.SendRequestResultToUnity("OnDenyAndNeverAskAgain");
	                    } 
	                    else 
	                    {
	                    	PermissionChecker.SendRequestResultToUnity("OnDeny");
	                    }
	                }
	                else 
	                {
	                	PermissionChecker.SendRequestResultToUnity("OnDeny");
	                }
	            }
	            break;
        }

		// Finishing here returns the user to the Unity activity whatever the outcome.
		finish();
		Log.d("PermissionChecker", "Send Succcess");
    }
}
