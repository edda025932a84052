/*
 * Checks a permission against the activity that Unity's player runs in, using this process's pid
 * and uid so the answer is about this app.
 */
package com.drarotra.CoreFramework.DevicePermissions;

import android.content.pm.PackageManager;
import android.os.Process;

import com.drarotra.CoreFramework.Utilities.NativeUtilities;

public class DevicePermissions
{
	/*
	 * Whether the current activity holds the given permission
	 */
	public static boolean is_permission_granted(String permission)
	{
		return NativeUtilities.get_activity().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
