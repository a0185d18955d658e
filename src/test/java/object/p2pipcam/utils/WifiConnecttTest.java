/*
 * Checks WifiConnectt against the Robolectric WifiManager shadow. Each cipher type must produce
 * the expected stored configuration, a successful connect must make that network the current one,
 * and with no connection the SSID must come back empty.
 */
package object.p2pipcam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import object.p2pipcam.utils.WifiConnectt.WifiCipherType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiConnecttTest {

	private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.WIFI_SERVICE);
	private final WifiConnectt wc = new WifiConnectt(wifi);

	/**
	 * Finds a stored network by its quoted SSID, because createWifiInfo stores SSIDs wrapped in
	 * quotes. The test fails if no such network is stored.
	 */
	private WifiConfiguration configured(String ssid) {
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			if (c.SSID.equals("\"" + ssid + "\"")) {
				return c;
			}
		}
		throw new AssertionError(ssid + " not configured");
	}

	@Test
	public void connectConfiguresEachCipherAndJoins() {
		// An open network takes no key, so an empty password is passed.
		assertTrue(wc.connect("Open", "", WifiCipherType.WIFICIPHER_NOPASS));
		assertTrue(configured("Open").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("Open", wc.GetCurWifiSSID());

		// The WEP key is stored in slot 0, wrapped in quotes just as the SSID is.
		assertTrue(wc.connect("Old", "wepkey", WifiCipherType.WIFICIPHER_WEP));
		WifiConfiguration wep = configured("Old");
		assertEquals("\"wepkey\"", wep.wepKeys[0]);
		assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

		assertTrue(wc.connect("Home", "wpakey", WifiCipherType.WIFICIPHER_WPA));
		WifiConfiguration wpa = configured("Home");
		assertEquals("\"wpakey\"", wpa.preSharedKey);
		assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		// The last connect wins: after three joins the current network is Home, and GetCurWifiSSID
		// returns it with its quotes removed.
		assertEquals("Home", wc.GetCurWifiSSID());
		assertTrue(wc.GetWifiInfo().contains("Home"));
	}

	@Test
	public void noWifiConnectionGivesEmptySsid() {
		// A fresh shadow has no connection, so GetCurWifiSSID takes one of its empty-string
		// branches.
		assertEquals("", wc.GetCurWifiSSID());
	}
}
