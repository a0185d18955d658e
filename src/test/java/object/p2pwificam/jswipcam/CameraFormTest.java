/*
 * Drives the add form through the real launcher and camera list, then checks what the list shows
 * once the form's result is handed back. Cases cover a manual add, each required field left empty,
 * and editing a stored camera including its DID. They also cover a scanned DID reaching the form
 * and the Smart DID screen, and a LAN search whose replies arrive through the running
 * BridgeService.
 */
package object.p2pwificam.jswipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Adding and editing by hand, scanning a DID and searching the LAN, all filling the form. */
@RunWith(RobolectricTestRunner.class)
public class CameraFormTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * All four fields are set on every call, so nothing typed in an earlier loop case carries
	 * over.
	 */
	private static void fill(Activity form, String name, String user, String pwd, String did) {
		type(form, R.id.editDevName, name);
		type(form, R.id.editUser, user);
		type(form, R.id.editPwd, pwd);
		type(form, R.id.editDID, did);
	}

	@Test
	public void addByHandShowsCameraInList() throws Exception {
		startApp();
		AddCameraActivity form = openAddForm();
		assertEquals("Add camera", text(form, R.id.textview_add_camera));
		fill(form, "Porch", "admin", "secret", "PPC200001");
		// isFinishing shows that the form accepted the input. Its result still has to be handed
		// over with returnToList before the list changes.
		form.findViewById(R.id.done).performClick();
		assertTrue(form.isFinishing());
		returnToList(form);
		assertTrue(listed().contains("Porch PPC200001"));
	}

	@Test
	public void emptyNameDidOrUserKeepsTheForm() throws Exception {
		startApp();
		AddCameraActivity form = openAddForm();
		// Each case leaves exactly one required field empty, in the order name, DID, user. The
		// password is empty in every case.
		String[][] cases = { { "", "admin", "PPC200002", "Please enter the camera name." },
				{ "Hall", "admin", "", "Please enter the camera ID." },
				{ "Hall", "", "PPC200002", "Please enter the user name." } };
		for (String[] c : cases) {
			fill(form, c[0], c[1], "", c[2]);
			form.findViewById(R.id.done).performClick();
			assertEquals(c[3], toast());
			// The same form is reused across cases, which works only because a rejected Done
			// leaves it open.
			assertFalse(form.isFinishing());
		}
	}

	@Test
	public void editReplacesTheStoredCamera() throws Exception {
		// Stored before startApp, so the first cursor of the list already holds it. getInstance
		// returns the same helper the app uses.
		object.p2pipcam.utils.DataBaseHelper.getInstance(app).addCamera("Attic", "PPC200003",
				"admin", "old");
		startApp();
		int row = listed().indexOf("Attic PPC200003");
		android.widget.ListView view = (android.widget.ListView) list
				.findViewById(R.id.listview_camera);
		// performItemClick with the row index reaches IpcamClientActivity.onItemClick, which opens
		// the form in edit mode pre-filled from the cursor.
		view.performItemClick(null, row, 0);
		AddCameraActivity form = next();
		assertEquals("Edit camera", text(form, R.id.textview_add_camera));
		assertEquals("Attic", text(form, R.id.editDevName));
		assertEquals("PPC200003", text(form, R.id.editDID));
		assertEquals("old", text(form, R.id.editPwd));
		type(form, R.id.editDevName, "Loft");
		// Changing the DID as well checks that the update matches the old DID: the old row must
		// disappear instead of a second row being added.
		type(form, R.id.editDID, "PPC200004");
		form.findViewById(R.id.done).performClick();
		returnToList(form);
		assertTrue(listed().contains("Loft PPC200004"));
		assertFalse(listed().contains("Attic PPC200003"));
	}

	@Test
	public void scanResultFillsTheDid() throws Exception {
		startApp();
		AddCameraActivity form = openAddForm();
		form.findViewById(R.id.scanID).performClick();
		// The scan is a separate activity started by the form. The test answers it directly with
		// receiveResult instead of running it.
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.CaptureActivity",
				scan.getComponent().getClassName());
		shadowOf(form).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "PPC200005"));
		assertEquals("PPC200005", text(form, R.id.editDID));
		// An empty scan result is refused with a toast and leaves the previously scanned DID in
		// the field.
		shadowOf(form).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", ""));
		assertEquals("The scan gave no camera ID.", toast());
		assertEquals("PPC200005", text(form, R.id.editDID));

		// the same on Smart's DID screen
		form.findViewById(R.id.btn_smart_add).performClick();
		// Next on Smart's first screen leads to the DID screen, whose code icon starts the same
		// scan.
		Activity smart = next();
		smart.findViewById(R.id.btn_next).performClick();
		Activity didScreen = next();
		didScreen.findViewById(R.id.img_drcode_icon).performClick();
		scan = shadowOf(app).getNextStartedActivity();
		shadowOf(didScreen).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "PPC200006"));
		assertEquals("PPC200006", text(didScreen, R.id.edit_input_id));
	}

	@Test
	public void searchListsFoundCamerasOnceAndPickFillsForm() throws Exception {
		startApp();
		AddCameraActivity form = openAddForm();
		form.findViewById(R.id.btn_searchCamera).performClick();
		// The same camera is reported twice, yet the dialog must list it only once.
		service.CallBackSearchResult(1, "00:11", "Door", "PPC200007", "192.168.1.9", 81);
		service.CallBackSearchResult(1, "00:11", "Door", "PPC200007", "192.168.1.9", 81);
		// Three seconds of simulated main-looper time let the search period run out. After that
		// the form shows the results dialog, or a toast when nothing was found.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(0);
		assertEquals("Door", text(form, R.id.editDevName));
		assertEquals("PPC200007", text(form, R.id.editDID));
		// The user field is filled with admin, although the search reply carries no user name.
		assertEquals("admin", text(form, R.id.editUser));

		dialog.dismiss();
		form.findViewById(R.id.btn_searchCamera).performClick();
		// After dismissing, a second search must still show the one camera found earlier, listed
		// once.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void searchWithoutCamerasSaysSo() throws Exception {
		startApp();
		AddCameraActivity form = openAddForm();
		form.findViewById(R.id.btn_searchCamera).performClick();
		// No reply is played, so when the search period ends the only outcome is the no-camera
		// toast.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("No camera was found.", toast());
	}
}
