package object.p2pwificam.jswipcam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app as a user starts it, from its launcher, and the steps that the tests share. */
abstract class AppTest {

	final Application app = RuntimeEnvironment.getApplication();
	BridgeService service;
	IpcamClientActivity list;

	/** Launches the manifest's launcher and brings up what it starts: the service and the list. */
	IpcamClientActivity startApp() throws Exception {
		// Starting from the manifest's launcher tests MainActivity's wiring as well.
		show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Robolectric records a started service but does not create it. Creating it here hands it
		// to the camera library.
		Intent started = shadowOf(app).getNextStartedService();
		service = (BridgeService) Robolectric.buildService(Class.forName(started.getComponent()
				.getClassName()).asSubclass(Service.class), started).create().get();
		// MainActivity started the list before finishing, and next() builds that list.
		list = next();
		return list;
	}

	/** The activity that was started last, created and shown. */
	<T extends Activity> T next() throws Exception {
		return show(shadowOf(app).getNextStartedActivity());
	}

	/** The activity that the intent names, created and shown. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T show(Intent in) throws Exception {
		// setup runs create, start and resume, so views and listeners are live.
		return (T) Robolectric.buildActivity(Class.forName(in.getComponent().getClassName())
				.asSubclass(Activity.class), in).setup().get();
	}

	AddCameraActivity openAddForm() throws Exception {
		list.findViewById(R.id.btn_add_camera).performClick();
		return next();
	}

	/** Hands the finished form's result back to the list, as the system would. */
	void returnToList(Activity form) {
		// Robolectric does not deliver activity results by itself.
		shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(),
				shadowOf(form).getResultIntent());
	}

	/** What the camera list shows: "name DID" a row. */
	List<String> listed() {
		ListView view = (ListView) list.findViewById(R.id.listview_camera);
		List<String> rows = new ArrayList<String>();
		// Rows are built through the adapter, since the list view is never laid out and has no
		// children.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			android.view.View row = view.getAdapter().getView(i, null, view);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String toast() {
		// With no toast shown this gives "null", so comparisons do not throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs the main looper, its clock in 100 ms steps, until done; background threads go on. It
	 * waits a minute at most: the app's own Wi-Fi waits give up after 30 s.
	 */
	void runUntil(BooleanSupplier done) throws InterruptedException {
		// 6000 rounds of a 10 ms sleep make 60 s of wall time. The looper clock moves 6000 × 100
		// ms = 600 s.
		for (int i = 0; i < 6000; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			// The sleep lets the app's background threads run between looper steps.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		fail("timed out");
	}

	@After
	public void unregister() {
		// The listeners are static and would outlive the test. Clearing them keeps callbacks from
		// reaching the screens of a finished test.
		BridgeService.setAddCameraInterface(null);
		BridgeService.setSmartConfigInterface(null);
		BridgeService.setSearchInterface(null);
	}
}
