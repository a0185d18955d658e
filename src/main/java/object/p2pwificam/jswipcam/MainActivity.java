package object.p2pwificam.jswipcam;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: starts BridgeService and brings up the camera list. The Smart and Voice flows
 * open it again once a camera is added, which closes the add screens above the list.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service hands itself to the camera library when created. Without it the screens get
		// no callbacks.
		startService(new Intent(this, BridgeService.class));
		Intent in = new Intent(this, IpcamClientActivity.class);
		// If the list is already in the task, the screens above it are closed and that instance is
		// reused.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(in);
		// The launcher screen leaves the back stack, so Back from the list exits.
		finish();
	}
}
