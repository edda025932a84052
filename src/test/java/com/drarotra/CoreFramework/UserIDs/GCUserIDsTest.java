/*
 * Tests how GCUserIDs derives device ids. A valid Android id is lowercased and hashed for the
 * vendor id and the device identifier. A rejected one makes the device identifier fall back to the
 * Wi-Fi MAC address, which is used only when ACCESS_WIFI_STATE is granted. Each expected hash is
 * computed separately here with MessageDigest.
 */
package com.drarotra.CoreFramework.UserIDs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.drarotra.TestSupport;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GCUserIDsTest
{
	/**
	 * A fixed MAC, set as the Wi-Fi connection's address in set_up, so the fallback hash is known
	 * in advance.
	 */
	private static final String MAC = "02:1a:2b:3c:4d:5e";

	private Application m_app;

	@Before
	public void set_up() throws Exception
	{
		TestSupport.launch(null);
		m_app = RuntimeEnvironment.getApplication();
		WifiInfo wifi_info = ShadowWifiInfo.newInstance();
		shadowOf(wifi_info).setMacAddress(MAC);
		shadowOf(m_app.getSystemService(WifiManager.class)).setConnectionInfo(wifi_info);
	}

	private void set_android_id(String android_id)
	{
		Settings.Secure.putString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID, android_id);
	}

	private static String md5(String text) throws Exception
	{
		// Gives lowercase hex MD5 padded to 32 digits by %032x; the sign argument 1 keeps digests
		// whose first byte is 0x80 or more positive, and the padding keeps leading zero bytes,
		// matching the form CryptoUtilities.md5_string returns.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void ids_come_from_the_android_id_and_play_services() throws Exception
	{
		set_android_id("0123456789ABCDEF");

		// The id is stored in uppercase and returned in lowercase.
		assertEquals("0123456789abcdef", GCUserIDs.get_android_id(m_app));
		// The vendor id hashes the lowercased id with a gc_ prefix, while the device identifier
		// hashes it without one.
		assertEquals(md5("gc_0123456789abcdef"), GCUserIDs.get_vendor_id());
		assertEquals(md5("0123456789abcdef"), GCUserIDs.system_info_device_unique_identifier());
		String advertiser_id = GCUserIDs.get_advertiser_id();
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(m_app).getId(), advertiser_id);
		// Parsing with UUID.fromString and printing it back checks that the advertiser id is in
		// canonical UUID form.
		assertEquals(advertiser_id, UUID.fromString(advertiser_id).toString());
	}

	@Test
	public void the_shared_short_and_missing_android_ids_are_rejected() throws Exception
	{
		// This fixed value is rejected.
		set_android_id("9774d56d682e549c");
		assertNull(GCUserIDs.get_android_id(m_app));
		// A 14-character id, two shorter than the accepted one above, is rejected too.
		set_android_id("12345678901234");
		assertNull(GCUserIDs.get_android_id(m_app));
		set_android_id(null);
		assertNull(GCUserIDs.get_android_id(m_app));
		// With no usable Android id, the vendor id is empty rather than a hash.
		assertEquals("", GCUserIDs.get_vendor_id());
	}

	@Test
	public void without_an_android_id_the_wifi_mac_is_used_only_with_its_permission() throws Exception
	{
		// A rejected Android id forces the MAC fallback.
		set_android_id("9774d56d682e549c");

		shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		// With the permission granted, the identifier is the hash of the MAC.
		assertEquals(md5(MAC), GCUserIDs.system_info_device_unique_identifier());

		shadowOf(m_app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		// Without the permission, a fixed string of zeros is hashed instead of the MAC.
		assertEquals(md5("00000000000000000000000000000000"), GCUserIDs.system_info_device_unique_identifier());
	}
}
