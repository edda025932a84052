// Stand-in for the IronSource ad SDK (no registry serves a version with the offerwall): only the
// members that GCIronSourceOfferwallAndroid calls, with no network.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData
{
	private final JSONObject m_all_data;

	public ImpressionData(JSONObject all_data)
	{
		m_all_data = all_data;
	}

	public JSONObject getAllData()
	{
		return m_all_data;
	}
}
