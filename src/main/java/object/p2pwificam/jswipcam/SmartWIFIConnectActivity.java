/*
 * Lets the user pick the router the camera should join and enter its password. It then passes DID,
 * SSID, password and an auth code (0 open, 1 WEP, 2 WPA) to SmartConfigCameraActivity. On create,
 * SearchAPThread starts a scan in the background, and 1 s later scanResultThread runs on the UI
 * thread through scanWIFIListHandler. It fills the adapter and preselects the phone's current
 * network. endScan then posts message 1, which hides the scanning panel and fills the fields.
 * Choosing from the list dialog replaces the SSID and auth and clears the password.
 */
package object.p2pwificam.jswipcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.SearchAPListAllAdapter;
import object.p2pipcam.utils.WifiConnectt;

public class SmartWIFIConnectActivity extends BaseActivity implements
		View.OnClickListener {

	List<ScanResult> ScanList;
	SearchAPListAllAdapter WIFIListAllAdapter;
	private WifiConnectt wc;
	private Button btnNext;
	private Button btnchoosewifi;
	private Button btnshowpwd;
	private EditText wifissid;
	private EditText wifipwd;

	LinearLayout layout_scan;
	private ConnectivityManager connManager;
	private WifiManager mWifiManager;

	/**
	 * Received from SmartScanIDActivity and only passed on.
	 */
	String strDID = "";

	String strWIFI_SSID = "";
	String strWIFI_PWD = "";
	/**
	 * 0 means open, and the password field is disabled for it.
	 */
	int nWIFI_Auth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_connect_wifi);
		findView();
		InitParams();
		Intent in = getIntent();
		strDID = in.getStringExtra("DID");

		WIFIListAllAdapter = new SearchAPListAllAdapter(this);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wc = new WifiConnectt(mWifiManager, connManager);

		startWIFIScan();
	}

	Handler scanWIFIListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only message 1, sent by endScan, is acted on.
			if (msg.what == 1) {
				layout_scan.setVisibility(View.INVISIBLE);
				// With no network preselected, the field shows a hint instead of a name.
				if (strWIFI_SSID.length() == 0) {
					wifissid.setHint(R.string.string_choose_wlan);
				} else {
					wifissid.setText(strWIFI_SSID);
				}

				if (nWIFI_Auth == 0) {
					wifipwd.setEnabled(false);
				} else {
					wifipwd.setEnabled(true);
				}

			}
		}

	};

	private void showWIFIList() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				SmartWIFIConnectActivity.this);
		dialog.setAdapter(WIFIListAllAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg2) {
						// Reads the "ssid" and "auth" keys of the chosen row; a null row leaves
						// the current choice unchanged.
						Map<String, Object> mapItem = WIFIListAllAdapter
								.getItemContent(arg2);
						if (mapItem != null) {
							strWIFI_SSID = (String) mapItem.get("ssid");
							nWIFI_Auth = (Integer) mapItem.get("auth");
							System.out.println("WIFISSID: " + strWIFI_SSID
									+ " WIFIAuth: " + nWIFI_Auth);
							wifissid.setText(strWIFI_SSID);
							if (nWIFI_Auth == 0) {
								wifipwd.setText("");
								wifipwd.setHint(R.string.string_no_password_tip);
								wifipwd.setEnabled(false);
							} else {
								wifipwd.setText("");
								wifipwd.setHint(R.string.string_password_tip);
								wifipwd.setEnabled(true);
							}
						}

					}
				});
		dialog.show();
	}

	/**
	 * Posts the message instead of updating the views directly, so the views change in a later
	 * handler pass.
	 */
	void endScan() {
		Message msg = scanWIFIListHandler.obtainMessage();
		msg.what = 1;
		scanWIFIListHandler.sendMessage(msg);
	}

	/**
	 * Runs on the UI thread despite its name, because startWIFIScan posts it to
	 * scanWIFIListHandler; an empty list still calls endScan, so the panel hides with nothing
	 * preselected.
	 */
	Runnable scanResultThread = new Runnable() {
		public void run() {
			ScanList = wc.GetWifiList();
			if (ScanList.size() != 0) {
				String wifissid = wc.GetCurWifiSSID();
				for (int i = 0; i < ScanList.size(); i++) {
					String strSSID = ScanList.get(i).SSID;
					String strCap = ScanList.get(i).capabilities;
					int auth;
					// WPA is tested first: "[WPA2-PSK-CCMP][ESS]" gives 2, "[WEP][ESS]" gives 1,
					// and "[ESS]" gives 0.
					if (strCap.contains("WPA")) {
						auth = 2;
					} else if (strCap.contains("WEP")) {
						auth = 1;
					} else {
						auth = 0;
					}
					WIFIListAllAdapter.AddSSID(strSSID, auth);

					// Preselect the network the phone is currently on
					if (wifissid != null && strWIFI_SSID.length() == 0) {
						// Only the first matching entry is used, since strWIFI_SSID is no longer
						// empty afterwards.
						if (wifissid.equals(strSSID)) {
							strWIFI_SSID = strSSID;
							nWIFI_Auth = auth;
						}
					}
				}
				endScan();
			} else {
				endScan();
			}
		}
	};

	class SearchAPThread extends Thread {
		@Override
		public void run() {
			wc.StartScan();
		}
	}

	/**
	 * The list is read after a fixed 1 s delay, with no signal from SearchAPThread that the scan
	 * has ended.
	 */
	private void startWIFIScan() {
		new SearchAPThread().start();
		scanWIFIListHandler.postDelayed(scanResultThread, 1000);
	}

	private void InitParams() {
		btnNext.setOnClickListener(this);
		wifissid.setOnClickListener(this);
		btnchoosewifi.setOnClickListener(this);
		btnshowpwd.setOnClickListener(this);
	}

	private void findView() {
		btnNext = (Button) findViewById(R.id.btn_next);
		layout_scan = (LinearLayout) findViewById(R.id.layout_scan);
		wifissid = (EditText) findViewById(R.id.wifissid);
		wifipwd = (EditText) findViewById(R.id.wifipwd);
		btnchoosewifi = (Button) findViewById(R.id.btnchoosewifi);
		btnshowpwd = (Button) findViewById(R.id.btnshowpwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Two checks in order: a network must be chosen, then a password is required unless
			// auth is 0; for example auth 2 with an empty field shows a toast and stays on this
			// screen.
			if (strWIFI_SSID.length() == 0) {
				showToast(R.string.string_choose_wlan);
				return;
			}
			String strpwd = wifipwd.getText().toString();
			if (nWIFI_Auth != 0 && strpwd.length() == 0) {
				showToast(R.string.string_input_pwd_tip);
				return;
			}
			strWIFI_PWD = strpwd;
			Intent in = new Intent(SmartWIFIConnectActivity.this,
					SmartConfigCameraActivity.class);
			in.putExtra("DID", strDID);
			in.putExtra("WIFI_SSID", strWIFI_SSID);
			in.putExtra("WIFI_PWD", strWIFI_PWD);
			in.putExtra("WIFI_AUTH", nWIFI_Auth);
			startActivity(in);
			finish();
			break;
		case R.id.wifissid:
		case R.id.btnchoosewifi:
			showWIFIList();
			break;
		case R.id.btnshowpwd:
			// Toggles between visible and hidden password input and swaps the button icon to
			// match.
			if (nShowPWD == 0) {
				nShowPWD = 1;
				btnshowpwd
						.setBackgroundResource(R.drawable.common_icon_set_password_press);
				wifipwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				nShowPWD = 0;
				btnshowpwd
						.setBackgroundResource(R.drawable.common_icon_set_password_normal);
				wifipwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		}
	}

	/**
	 * 0 means hidden, which is the start state; 1 means shown.
	 */
	int nShowPWD = 0;

}
