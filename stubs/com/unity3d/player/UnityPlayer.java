// Stand-in for the Unity engine's UnityPlayer (no machine here has Unity): it holds the current
// activity and logs each message that would go to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	/**
	 * This stub only writes the call to logcat, while Unity's version passes the message to the
	 * named method on that GameObject in the game.
	 */
	public static void UnitySendMessage(String game_object, String method, String message)
	{
		Log.i("Unity", "UnitySendMessage: " + game_object + "." + method + "(" + message + ")");
	}
}
