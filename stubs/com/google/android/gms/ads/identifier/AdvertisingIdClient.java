// Stand-in for Google Play services' advertising id client (a device service that needs the Play
// Store): the id is a random UUID made once per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient
{
	private static final Info s_info = new Info(UUID.randomUUID().toString());

	/**
	 * Ignores the context and works on the main thread, where Play services' call throws.
	 */
	public static Info getAdvertisingIdInfo(Context context)
	{
		return s_info;
	}

	public static final class Info
	{
		private final String m_id;

		public Info(String id)
		{
			m_id = id;
		}

		public String getId()
		{
			return m_id;
		}
	}
}
