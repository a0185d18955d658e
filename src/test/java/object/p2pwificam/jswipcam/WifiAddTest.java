/*
 * Exercises the three Wi-Fi add flows end to end on Robolectric shadows. The test scripts the
 * phone's scan results and current connection, plays camera library callbacks through the started
 * BridgeService, and checks which library calls were logged. The access point flow picks the
 * camera's network and then the router, sends the router settings once the camera's session
 * reports in, and returns result 2000 to the list. Smart and Voice pass through a shared router
 * screen: Smart's config screen broadcasts the settings and waits for a search reply, while
 * Voice's screen searches and lets the user pick. Failures covered include stored cameras,
 * unreachable cameras, unjoinable networks, no replies, cancelling and leaving.
 */
package object.p2pwificam.jswipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a camera over Wi-Fi: through its access point, by Smart Connection and by sound. */
@RunWith(RobolectricTestRunner.class)
public class WifiAddTest extends AppTest {

	/**
	 * Scan results and connection info are scripted on the shadow of this manager.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/** The networks the phone's next scan finds: SSID, capabilities, SSID, ... */
	private void networks(String... ssidAndCaps) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		// Arguments come in pairs, so the count must be even. For example, ("HomeNet",
		// "[WPA2-PSK-CCMP][ESS]") yields one result whose capabilities mark it as WPA2.
		for (int i = 0; i < ssidAndCaps.length; i += 2) {
			ScanResult r = new ScanResult();
			r.SSID = ssidAndCaps[i];
			r.capabilities = ssidAndCaps[i + 1];
			results.add(r);
		}
		shadowOf(wifi).setScanResults(results);
	}

	private void connectedTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// GetCurWifiSSID strips surrounding quotes only when both are present, so an SSID set
		// without quotes reads back unchanged.
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Whether the camera library was asked to do this (the stand-in logs each call). */
	private static boolean sent(String call) {
		// Looks for an exact message, so each expected call string must match the logged text
		// character for character.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeCaller")) {
			if (item.msg.equals(call)) {
				return true;
			}
		}
		return false;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static AlertDialog pick(int item) {
		// Clicks a row of the newest alert dialog and returns that dialog, so the caller can still
		// count its rows.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		return dialog;
	}

	@Test
	public void apAddSendsRouterSettingsAndListsCamera() throws Exception {
		startApp();
		// One open camera access point and one WPA2 router. For this SSID the flow is expected to
		// connect to DID PPC300001.
		networks("IPCAM-X-300001", "[ESS]", "HomeNet", "[WPA2-PSK-CCMP][ESS]");
		AddCameraActivity form = openAddForm();
		click(form, R.id.btn_ap_add);
		// Four simulated seconds let the app's scan wait end, so the first list can appear.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// The first pick chooses the camera's network from a list of one. The second chooses the
		// router, and only HomeNet is offered there.
		assertEquals(1, pick(0).getListView().getCount());
		assertEquals(1, pick(0).getListView().getCount());
		Dialog pwd = ShadowDialog.getLatestDialog();
		pwd.findViewById(R.id.btninputwifipwdok).performClick();
		// A WPA2 router needs a password, so an empty one is refused and the dialog stays open.
		assertEquals("Please enter the Wi-Fi password.", toast());
		((EditText) pwd.findViewById(R.id.editinputwifipwd)).setText("routerpw");
		pwd.findViewById(R.id.btninputwifipwdok).performClick();

		// Lets the background join of the camera's network run until the app asks the library to
		// connect with user admin.
		runUntil(() -> sent("connect PPC300001 as admin"));
		// After this status callback for PPC300001, the app must send the router settings and a
		// reboot to the camera.
		service.CallBackPPPPStatus("PPC300001", 0, 2);
		ShadowLooper.idleMainLooper();
		// authtype 2 follows from the WPA2 capabilities string given to networks, and the password
		// is the one typed into the dialog.
		assertTrue(sent("wifi setting to PPC300001: enable=1 ssid=HomeNet authtype=2 wpa_psk=routerpw"));
		assertTrue(sent("reboot PPC300001"));
		// Three more seconds let the form finish with result 2000, which IpcamClientActivity
		// stores as a new camera.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(2000, shadowOf(form).getResultCode());
		returnToList(form);
		// A camera added this way is stored under the name WIFICAM.
		assertTrue(listed().contains("WIFICAM PPC300001"));
		// The flow must end with the phone back on HomeNet, whose SSID the shadow reports in
		// quotes.
		runUntil(() -> wifi.getConnectionInfo().getSSID().equals("\"HomeNet\""));
	}

	@Test
	public void apAddSkipsStoredCamerasAndReportsFailures() throws Exception {
		// The only camera network belongs to a camera already stored, so the flow skips it and
		// reports that none was found.
		object.p2pipcam.utils.DataBaseHelper.getInstance(app).addCamera("Old", "PPC300002",
				"admin", "admin");
		startApp();
		networks("IPCAM-X-300002", "[ESS]", "Cafe", "[ESS]");
		AddCameraActivity form = openAddForm();
		click(form, R.id.btn_ap_add);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("No camera access point was found.", toast());

		// an open router needs no password; the camera does not come online
		networks("IPCAM_VSTC300003", "[ESS]", "Cafe", "[ESS]");
		// An open router needs no password, so picking the two rows goes straight to connecting
		// with VSTC300003.
		click(form, R.id.btn_ap_add);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		pick(0);
		pick(0);
		runUntil(() -> sent("connect VSTC300003 as admin"));
		// After this status callback the app must show a failure toast and keep the form open.
		service.CallBackPPPPStatus("VSTC300003", 0, 7);
		ShadowLooper.idleMainLooper();
		assertEquals("Could not connect to the camera.", toast());
		assertFalse(form.isFinishing());

		// the phone never joins the camera's access point: the wait ends in failure
		shadowOf(wifi).setAddNetworkFailure();
		// With addNetwork failing, the phone never reaches the camera's network. The app's own
		// wait gives up, reports the failure, and leaves no dialog showing.
		networks("IPCAM_VSTC300004", "[ESS]", "Cafe", "[ESS]");
		click(form, R.id.btn_ap_add);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		pick(0);
		pick(0);
		runUntil(() -> toast().equals("Could not join the camera's access point."));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** From the add form through Smart's or Voice's screens to the scanned router screen. */
	private Activity routerScreen(int addButton, String did) throws Exception {
		AddCameraActivity form = openAddForm();
		click(form, addButton);
		click(next(), R.id.btn_next);
		// Only Smart has a DID screen between its first screen and the router screen; Voice goes
		// straight to the router screen.
		if (addButton == R.id.btn_smart_add) {
			Activity didScreen = next();
			((EditText) didScreen.findViewById(R.id.edit_input_id)).setText(did);
			click(didScreen, R.id.btn_next);
		}
		Activity router = next();
		// Waits until the router screen's scan indicator is hidden, so its SSID field and network
		// list are filled.
		runUntil(() -> router.findViewById(R.id.layout_scan).getVisibility() != View.VISIBLE);
		return router;
	}

	/** Smart's screens from the add form up to the config screen, for this DID and password. */
	private SmartConfigCameraActivity smartConfig(String did, String pwd) throws Exception {
		Activity router = routerScreen(R.id.btn_smart_add, did);
		// When the screen did not pre-fill an SSID, Next is refused until a network is picked from
		// the chooser.
		if (text(router, R.id.wifissid).isEmpty()) {
			click(router, R.id.btn_next);
			assertEquals("Choose a Wi-Fi network", toast());
			click(router, R.id.btnchoosewifi);
			pick(0);
		}
		// A null password means an open router, so the password prompt is checked only when a
		// password is to be typed.
		if (pwd != null) {
			click(router, R.id.btn_next);
			assertEquals("Please enter the password of this Wi-Fi network.", toast());
			((EditText) router.findViewById(R.id.wifipwd)).setText(pwd);
		}
		// Next then opens the config screen, which next() creates and returns.
		click(router, R.id.btn_next);
		return next();
	}

	@Test
	public void smartAddFindsCameraAndListsIt() throws Exception {
		startApp();
		networks("Home", "[ESS]", "HomeNet", "[WPA2-PSK-CCMP][ESS]");
		connectedTo("HomeNet");
		SmartConfigCameraActivity config = smartConfig("PPC400001", "routerpw");
		// The status line must reach the step of looking for the camera after the settings have
		// been broadcast.
		runUntil(() -> text(config, R.id.tv_config_status).equals(
				"Looking for the camera on the network…"));
		// The second ElianNative log entry carries the broadcast parameters. For this WPA2 router,
		// auth=1 is expected.
		assertEquals("broadcast ssid=HomeNet custom=SIEPEM auth=1",
				ShadowLog.getLogsForTag("ElianNative").get(1).msg);
		// A search reply carrying the configured DID completes the flow.
		service.CallBackSearchResult(1, "00:22", "IPCAM", "PPC400001", "192.168.1.20", 81);
		ShadowLooper.idleMainLooper();
		assertEquals("The camera is connected.", text(config, R.id.tv_config_result));
		click(config, R.id.btn_finish);
		// Finish reopens MainActivity. The list already shows the camera without returnToList, so
		// it was stored directly.
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(listed().contains("WIFICAM PPC400001"));
	}

	@Test
	public void smartAddJoinsRouterAndFailsWithoutCamera() throws Exception {
		startApp();
		networks("Cafe", "[ESS]");
		// The phone is on Cafe-5G but only Cafe is scanned, so the config screen itself must join
		// Cafe, as checked below.
		connectedTo("Cafe-5G");
		SmartConfigCameraActivity config = smartConfig("PPC400002", null);
		runUntil(() -> config.findViewById(R.id.layout_config_result).getVisibility() == View.VISIBLE);
		assertEquals("Cafe", new object.p2pipcam.utils.WifiConnectt(wifi).GetCurWifiSSID());
		assertEquals("The camera was not found on the network.",
				text(config, R.id.tv_config_result));
		// On failure the finish button reads Back, closes the screen, starts nothing and stores
		// nothing.
		assertEquals("Back", text(config, R.id.btn_finish));
		click(config, R.id.btn_finish);
		assertTrue(config.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(listed().toString().contains("PPC400002"));

		// the router cannot be joined and the phone stays on Cafe-5G
		shadowOf(wifi).setAddNetworkFailure();
		connectedTo("Cafe-5G");
		// A second config screen built from the same intent, with joining now failing, must report
		// the join failure instead.
		Activity retry = Robolectric.buildActivity(SmartConfigCameraActivity.class,
				config.getIntent()).setup().get();
		runUntil(() -> retry.findViewById(R.id.layout_config_result).getVisibility() == View.VISIBLE);
		assertEquals("Could not join the Wi-Fi network.", text(retry, R.id.tv_config_result));
	}

	@Test
	public void voiceAddPlaysSettingsAndListsPickedCamera() throws Exception {
		startApp();
		networks("HomeNet", "[WPA2-PSK-CCMP][ESS]", "Cafe", "[ESS]");
		connectedTo("HomeNet");
		Activity router = routerScreen(R.id.btn_voice_add, null);
		// The current network is pre-filled, yet Next still requires a password because HomeNet is
		// WPA2.
		assertEquals("HomeNet", text(router, R.id.wifissid));
		click(router, R.id.btn_next);
		assertEquals("Please enter the password of this Wi-Fi network.", toast());
		assertFalse(router.isFinishing());
		click(router, R.id.btnchoosewifi);
		// The chooser lists both scanned networks, and row 0 keeps HomeNet.
		assertEquals(2, pick(0).getListView().getCount());
		((EditText) router.findViewById(R.id.wifipwd)).setText("routerpw");
		click(router, R.id.btn_next);
		VoiceConfigCameraActivity config = next();
		// The router screen passes SSID, password and auth level to the Voice screen, and WPA2
		// arrives as auth 2.
		assertEquals("HomeNet routerpw 2", config.getIntent().getStringExtra("WIFI_SSID") + " "
				+ config.getIntent().getStringExtra("WIFI_PWD") + " "
				+ config.getIntent().getIntExtra("WIFI_AUTH", -1));
		// Ten seconds of simulated time take the screen into its search step.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("Searching for cameras…", text(config, R.id.tv_config_status));
		service.CallBackSearchResult(1, "00:33", "Yard", "PPC500001", "192.168.1.30", 81);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Six more seconds bring up the results dialog. Picking its one row stores the camera
		// under the name the search reported and reopens MainActivity.
		pick(0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(listed().contains("Yard PPC500001"));
	}

	@Test
	public void voiceConfigEndsWithoutCamerasOrOnCancel() throws Exception {
		Intent in = new Intent(app, VoiceConfigCameraActivity.class)
				.putExtra("WIFI_SSID", "Cafe").putExtra("WIFI_PWD", "").putExtra("WIFI_AUTH", 0);
		Activity config = Robolectric.buildActivity(VoiceConfigCameraActivity.class,
				in).setup().get();
		// Sixteen simulated seconds outlast the whole run. With no replies, the status ends on no
		// camera found.
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		assertEquals("No camera was found.", text(config, R.id.tv_config_status));

		config = Robolectric.buildActivity(VoiceConfigCameraActivity.class, in)
				.setup().get();
		click(config, R.id.btn_cancel);
		assertTrue(config.isFinishing());
		assertTrue(sent("LAN search stopped"));
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		// Cancel stops the LAN search, and the progress text still reads 15 after 16 more seconds,
		// so no countdown tick ran after it.
		assertEquals("15", text(config, R.id.tv_config_progress));

		// Back leaves the screen as the cancel button does
		ActivityController<VoiceConfigCameraActivity> left = Robolectric.buildActivity(
				VoiceConfigCameraActivity.class, in).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		// Back followed by a full teardown must stop the countdown the same way.
		assertEquals("15", text(left.get(), R.id.tv_config_progress));
	}

	@Test
	public void routerScreensAskForNetworkAndShowPassword() throws Exception {
		startApp();
		// Both flows share the router screen checks: Next refused with no network chosen, and the
		// show-password toggle.
		for (int button : new int[] { R.id.btn_smart_add, R.id.btn_voice_add }) {
			Activity router = routerScreen(button, "");
			click(router, R.id.btn_next);
			assertEquals("Choose a Wi-Fi network", toast());
			EditText pwd = (EditText) router.findViewById(R.id.wifipwd);
			View show = router.findViewById(R.id.btnshowpwd);
			show.performClick();
			// The first tap shows the password as plain text with the pressed icon. The second tap
			// restores the hidden input type and the normal icon.
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
					pwd.getInputType());
			assertEquals(R.drawable.common_icon_set_password_press,
					shadowOf(show.getBackground()).getCreatedFromResId());
			show.performClick();
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
					pwd.getInputType());
			assertEquals(R.drawable.common_icon_set_password_normal,
					shadowOf(show.getBackground()).getCreatedFromResId());
		}
	}
}
