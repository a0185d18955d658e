package object.p2pwificam.jswipcam;

import android.app.Activity;
import android.widget.Toast;

/**
 * The base of every screen: a toast and a string by resource id.
 */
public class BaseActivity extends Activity {

	/**
	 * Toasts must be shown from the main thread.
	 */
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public String returnString(int resId) {
		return getResources().getString(resId);
	}
}
