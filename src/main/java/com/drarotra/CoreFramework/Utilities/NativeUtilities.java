/*
 * Groups the plugins' links to Unity: the current activity, messages to one fixed scene object,
 * and an MD5 helper that passes through to CryptoUtilities.
 */
package com.drarotra.CoreFramework.Utilities;

import android.app.Activity;

import com.drarotra.CoreFramework.Crypto.CryptoUtilities;
import com.unity3d.player.UnityPlayer;

public class NativeUtilities
{
	// The game object in the Unity scene that receives the plugins' messages
	public static final String UNITY_GAME_OBJECT = "DraroTraNativeBridge";

	/*
	 * The activity that Unity's player runs in
	 */
	public static Activity get_activity()
	{
		return UnityPlayer.currentActivity;
	}

	/*
	 * Sends a message to the game: Unity calls the method on the bridge game object with the message
	 */
	public static void send_message(String method, String message)
	{
		// Messages travel only as strings, so callers send numbers and JSON as text; for example
		// the dialog id 7 arrives as "7".
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, message);
	}

	public static String md5_hash(String input)
	{
		return CryptoUtilities.md5_string(input);
	}
}
