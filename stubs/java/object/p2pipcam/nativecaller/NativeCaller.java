/*
 * Stand-in for the camera vendor's native P2P library, which cannot be had here. The cameras
 * are devices: nothing answers, so this only logs what the library would send. It makes up no
 * search result and no status; those reach the app through BridgeService's callbacks.
 */
package object.p2pipcam.nativecaller;

import android.content.Context;
import android.util.Log;

public class NativeCaller {

	private static final String TAG = "NativeCaller";

	/** The object the library calls back into: the running BridgeService. */
	public static void SetCallbackContext(Context context) {
		Log.i(TAG, "callbacks go to " + context.getClass().getName());
	}

	public static void StartSearch() {
		Log.i(TAG, "LAN search started");
	}

	public static void StopSearch() {
		Log.i(TAG, "LAN search stopped");
	}

	public static void StartPPPP(String did, String user, String pwd) {
		Log.i(TAG, "connect " + did + " as " + user);
	}

	public static void StopPPPP(String did) {
		Log.i(TAG, "disconnect " + did);
	}

	public static void PPPPWifiSetting(String did, int enable, String ssid, int channel,
			int mode, int authtype, int encryp, int keyformat, int defkey, String key1,
			String key2, String key3, String key4, int key1_bits, int key2_bits,
			int key3_bits, int key4_bits, String wpa_psk) {
		Log.i(TAG, "wifi setting to " + did + ": enable=" + enable + " ssid=" + ssid
				+ " authtype=" + authtype + " wpa_psk=" + wpa_psk);
	}

	public static void PPPPRebootDevice(String did) {
		Log.i(TAG, "reboot " + did);
	}
}
