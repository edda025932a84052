/*
 * Forwards each broadcast to receiver classes named in the app's manifest meta-data. On the first
 * broadcast, load_receivers builds and caches one instance per meta-data key whose string value
 * matches that intent's action, ignoring case. Every broadcast is then passed to the cached
 * receivers in the order they were added. The list is built from the first intent's action and
 * reused for later intents.
 */
package com.drarotra.CoreFramework.SharedBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drarotra.CoreFramework.DraroTraLogger.Logger;

import java.util.ArrayList;
import java.util.List;

public class InstallReceiver extends BroadcastReceiver
{
	protected List<BroadcastReceiver> m_receivers = new ArrayList<>();
	protected boolean m_initialized = false;

	protected void load_receivers(Context context, Intent intent)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if(metaData == null)
			{
				return;
			}

			String action_id = intent.getAction();
			for(String key: metaData.keySet())
			{
				Object val = metaData.get(key);
				try {
					if(val instanceof String && ((String) val).equalsIgnoreCase(action_id)) {
						// The meta-data key names the receiver class to instantiate for this action
						Class<?> clazz = Class.forName(key);
						// The class needs a public no-argument constructor that returns a
						// BroadcastReceiver; otherwise the generic catch logs the error and only
						// this key is skipped.
						BroadcastReceiver receiver = (BroadcastReceiver) clazz.getConstructor().newInstance();
						if(receiver == null) {
							continue;
						}
						m_receivers.add(receiver);
					}
				}
				catch (ClassNotFoundException e)
				{
					Logger.log_error("InstallReceiver: Failed to load class with name: " + key);
				}
				catch (Exception e)
				{
					Logger.log_error("InstallReceiver: Unknown exception thrown: " + e.getMessage());
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.log_error("InstallReceiver: Failed to load meta-data, name not found: " + e.getMessage());
			return;
		}

		// Not reached when meta-data is missing or the lookup fails, so the next onReceive tries
		// loading again.
		m_initialized = true;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(!m_initialized)
		{
			load_receivers(context, intent);
		}

		for(BroadcastReceiver receiver: m_receivers)
		{
			receiver.onReceive(context, intent);
		}
	}
}
