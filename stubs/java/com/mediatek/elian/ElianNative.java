/*
 * Stand-in for the chip maker's native Smart Connection library, which broadcasts the Wi-Fi
 * credentials to a camera in the air. No radio is driven here: it logs what it would broadcast.
 */
package com.mediatek.elian;

import android.util.Log;

public class ElianNative {

	private static final String TAG = "ElianNative";

	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		Log.i(TAG, "init target=" + target + " v1=" + sendV1 + " v4=" + sendV4);
		return 0;
	}

	public int StartSmartConnection(String ssid, String pwd, String custom, byte authMode) {
		Log.i(TAG, "broadcast ssid=" + ssid + " custom=" + custom + " auth=" + authMode);
		return 0;
	}

	public int StopSmartConnection() {
		Log.i(TAG, "broadcast stopped");
		return 0;
	}
}
