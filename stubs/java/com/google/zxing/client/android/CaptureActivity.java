/*
 * Stand-in for the QR code scanner. It needs the phone's camera, a device that is not here, so
 * it closes at once with RESULT_CANCELED. A real scan answers RESULT_OK with the text in the
 * extra "SCAN_RESULT".
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers never receive RESULT_OK or a SCAN_RESULT extra from this stub, unlike ZXing's
		// scanner.
		setResult(RESULT_CANCELED);
		finish();
	}
}
