/*
 * Extends Unity's player activity so that its lifecycle events also reach LocalNotifications and
 * GCLeanplumAndroid.
 */
package com.drarotra.CoreFramework;

import android.content.Intent;
import android.os.Bundle;

import com.drarotra.CoreFramework.LocalNotifications.LocalNotifications;
import com.drarotra.GCLeanplumAndroid;
import com.unity3d.player.UnityPlayerActivity;

/*
 * The launcher activity: Unity's player activity, which hands its lifecycle on to the plugins
 */
public class GCUnityPlayerActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super runs first, so the plugins are called on an activity that Unity has already
		// created.
		super.onCreate(savedInstanceState);
		LocalNotifications.onCreate(savedInstanceState);
		GCLeanplumAndroid.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this intent instead of the one the
		// activity was first started with.
		setIntent(intent);
		LocalNotifications.onNewIntent(intent);
	}
}
