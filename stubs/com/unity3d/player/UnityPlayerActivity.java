// Stand-in for the Unity engine's player activity: a plain activity that becomes the current one.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unlike Unity's activity, this starts no player or view; it only sets currentActivity.
		UnityPlayer.currentActivity = this;
	}
}
