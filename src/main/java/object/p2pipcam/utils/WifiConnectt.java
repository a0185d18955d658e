package object.p2pipcam.utils;

import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi as the add screens use it: scan, the networks found, the current connection,
 * and joining a network.
 */
public class WifiConnectt {

	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
	}

	private final WifiManager mWifiManager;
	private List<ScanResult> mWifiList;

	public WifiConnectt(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	/** The current connection is read from the WifiManager alone, which knows its SSID. */
	public WifiConnectt(WifiManager wifiManager, ConnectivityManager connManager) {
		this(wifiManager);
	}

	public void StartScan() {
		mWifiManager.startScan();
	}

	/**
	 * getScanResults can give null; an empty list lets callers iterate without a check.
	 */
	public void LookUpScan() {
		mWifiList = mWifiManager.getScanResults();
		if (mWifiList == null) {
			mWifiList = new ArrayList<ScanResult>();
		}
	}

	/** The networks of the last LookUpScan, or of the latest scan when none was looked up. */
	public List<ScanResult> GetWifiList() {
		// The list is read once here and then kept. Only another LookUpScan refreshes it.
		if (mWifiList == null) {
			LookUpScan();
		}
		return mWifiList;
	}

	public String GetWifiInfo() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		// "" when the manager has no connection info.
		return info == null ? "" : info.toString();
	}

	/** The SSID of the current Wi-Fi connection without its quotes, "" when there is none. */
	public String GetCurWifiSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// Android reports UNKNOWN_SSID when no SSID can be read; that counts as no connection.
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		// Android wraps UTF-8 SSIDs in double quotes, e.g. "\"HomeNet\"" gives HomeNet. The length
		// check keeps a lone quote as it is.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** Joins the network; says whether the system took it. */
	public boolean connect(String ssid, String pwd, WifiCipherType type) {
		int netId = mWifiManager.addNetwork(createWifiInfo(ssid, pwd, type));
		// addNetwork gives -1 when the system refuses the configuration.
		if (netId == -1) {
			return false;
		}
		boolean bRet = mWifiManager.enableNetwork(netId, true);
		// The result of enableNetwork is returned; the result of reconnect is not checked.
		mWifiManager.reconnect();
		return bRet;
	}

	private WifiConfiguration createWifiInfo(String ssid, String pwd, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a plain-text SSID in double quotes.
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
		case WIFICIPHER_NOPASS:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WEP:
			// A quoted WEP key is read as text. Without quotes it would be read as hex.
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// Both open and shared-key WEP authentication are allowed.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		}
		return config;
	}
}
