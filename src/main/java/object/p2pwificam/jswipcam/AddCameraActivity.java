/*
 * Adds or edits a camera entry in one of four ways: typing it in, scanning a QR code, running a
 * LAN search, or joining the camera's own wifi access point and sending it the router's wifi
 * settings; smart and voice add open other activities. A LAN search runs native StartSearch on a
 * worker thread, collects devices through callBackSearchResultData, and after SEARCH_TIME
 * updateThread stops it and shows the list. The AP path runs StartSearchAP, then updateAPThread,
 * showAPList, showAPAllList, APConnectThread, startAPSearchID and startConnect, and P2P status
 * callbacks then drive P2PConnectHandler and P2PConnectHandler2. Both paths share the AP and wifi
 * fields, APCameraID and the bConfiging and bAPConnectThreadRuning flags across worker threads,
 * handlers and callbacks. Results go back through setResult on an intent with the
 * camerainforeceiver action.
 */
package object.p2pwificam.jswipcam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.SearchAPListAdapter;
import object.p2pipcam.adapter.SearchAPListAllAdapter;
import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.WifiConnectt;
import object.p2pipcam.utils.WifiConnectt.WifiCipherType;
import object.p2pwificam.jswipcam.BridgeService.AddCameraInterface;

public class AddCameraActivity extends BaseActivity implements
		OnClickListener, AddCameraInterface {
	/**
	 * Milliseconds the native LAN search runs before updateThread stops it and shows what was
	 * collected.
	 */
	private static final int SEARCH_TIME = 3000;

	private Button back, done, btnScanId, btnSearchCamera, btnAPAdd,
			btnSmartAdd, btnVoiceAdd;
	private WifiConnectt wc;
	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit = null;
	private EditText didEdit = null;
	private String strName = "";
	private String strUser = "";
	private String strPwd = "";
	private String strOldDID = "";
	/**
	 * 0xFFFF means no camera_option extra was passed; in that case the user and password extras
	 * are not read, and done() replaces it with 1. The value 2 switches the title to edit mode.
	 */
	private int option = 0xFFFF;
	private WifiManager mWifiManager;

	private TextView textViewAddCamera = null;
	/**
	 * Sent as camera_type by done(); the AP path sends 2 instead.
	 */
	private int CameraType = 1;
	private SearchListAdapter listAdapter = null;
	private ProgressDialog progressdlg = null;

	/**
	 * Exposes the live instance; it is set in onCreate and cleared in onDestroy.
	 */
	public static AddCameraActivity sta_addCameraContext = null;
	String APSSID = "";
	String WIFISSID = "";
	String WIFIPWD = "";
	int WIFIAuth = 0;
	int APSearchID = 0;
	String APCameraID = "";
	List<ScanResult> ScanList;
	/**
	 * Nonzero only from startConnect until the camera reports online or Back is pressed;
	 * callBackPPPPMsgNotifyData ignores every status while it is 0.
	 */
	int bConfiging = 0;
	SearchAPListAdapter APlistAdapter;
	SearchAPListAllAdapter APlistAllAdapter;
	private DataBaseHelper helper = null;
	/**
	 * True once a search has run, so a second press on the search button reopens the cached list
	 * instead of searching again; it is reset when a search finds nothing.
	 */
	private boolean isSearched;
	/**
	 * Posted by startSearch with a SEARCH_TIME delay. It stops the search and the spinner first,
	 * then posts message 1, so showSearchList runs as a separate step afterwards.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			NativeCaller.StopSearch();
			progressdlg.dismiss();

			Message msg = updateListHandler.obtainMessage();
			msg.what = 1;
			updateListHandler.sendMessage(msg);
		}
	};

	/**
	 * Stops the native search and has APSearchIDHandler run startConnect.
	 */
	Runnable APSearchIDThread = new Runnable() {
		public void run() {
			NativeCaller.StopSearch();
			APSearchIDHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * Runs 4000 ms after StartSearchAP, once the scan has had time to fill. SSIDs containing
	 * "IPCAM-" or "IPCAM_" are camera APs and are listed only if their derived DID is not already
	 * stored; every other network goes into the router list with an auth level.
	 */
	Runnable updateAPThread = new Runnable() {
		public void run() {
			progressdlg.dismiss();

			wc.LookUpScan();
			ScanList = wc.GetWifiList();
			if (ScanList.size() != 0) {
				for (int i = 0; i < ScanList.size(); i++) {
					String strSSID = ScanList.get(i).SSID;
					if (strSSID.contains("IPCAM-")) {
						String[] strSplit = strSSID.split("-");
						// A dash SSID with fewer than three fields yields no DID and is skipped.
						if (strSplit.length >= 3) {
							String strDIDID = "PPC" + strSplit[2];
							// Stored cameras keep the DID in cursor column 2. A case-insensitive
							// match hides the AP, and the cursor is closed even when the loop
							// stops early on a match.
							Cursor cursor = helper.fetchAllCameras();
							boolean bExist = false;
							if (cursor != null) {
								while (cursor.moveToNext()) {
									String did = cursor.getString(2);
									if (did.equalsIgnoreCase(strDIDID)) {
										bExist = true;
										break;
									}
								}
							}

							if (cursor != null)
								cursor.close();

							if (!bExist) {
								APlistAdapter.AddSSID(strSSID);
							}
						}
					} else if (strSSID.contains("IPCAM_")) {
						String[] strSplit = strSSID.split("_");
						if (strSplit.length >= 2) {
							// The underscore form uses the second field directly as the DID with
							// no "PPC" prefix. It is listed by full SSID, and
							// startAPSearchID derives the same DID from it.
							String strDIDID = strSplit[1];
							Cursor cursor = helper.fetchAllCameras();
							boolean bExist = false;
							if (cursor != null) {
								while (cursor.moveToNext()) {
									String did = cursor.getString(2);
									if (did.equalsIgnoreCase(strDIDID)) {
										bExist = true;
										break;
									}
								}
							}

							if (cursor != null)
								cursor.close();

							if (!bExist) {
								APlistAdapter.AddSSID(strSSID);
							}
						}
					} else {
						// Any capability string containing WPA, including WPA2, gives 2, WEP gives
						// 1, and anything else gives 0. This value later becomes WIFIAuth, which
						// decides whether a password is asked and which cipher APConnectBackThread
						// uses.
						String strCap = ScanList.get(i).capabilities;

						int auth = 0;
						if (strCap.contains("WPA")) {
							auth = 2;
						} else if (strCap.contains("WEP")) {
							auth = 1;
						} else {
							auth = 0;
						}

						APlistAllAdapter.AddSSID(strSSID, auth);
					}
				}
				// Only the camera AP count decides whether to continue; the router list is filled
				// either way.
				if (APlistAdapter.getCount() == 0) {
					Toast.makeText(AddCameraActivity.this,
							R.string.string_no_camera_ap, Toast.LENGTH_LONG)
							.show();
				} else {
					Message msg = updateAPListHandler.obtainMessage();
					msg.what = 1;
					updateAPListHandler.sendMessage(msg);
				}
			} else {
				Toast.makeText(AddCameraActivity.this,
						R.string.string_no_camera_ap, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * This handler and the ones below are built in field initializers on the thread that creates
	 * the activity, so messages sent from worker threads and callbacks are handled there.
	 */
	Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showSearchList();
			}
		}
	};

	Handler APSearchIDHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startConnect();
			} else if (msg.what == 2) {
				NativeCaller.StopSearch();
			}
		}
	};

	/**
	 * Poll flag for APConnectThread. Back clears it, which ends the loop without a result, and
	 * showAPConnecting sets it again before each new thread.
	 */
	private boolean bAPConnectThreadRuning = true;
	Handler APConnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The spinner is dismissed on both outcomes; startAPSearchID shows it again with a new
			// message.
			progressdlg.dismiss();
			if (msg.what == 0) {
				Toast.makeText(AddCameraActivity.this,
						R.string.string_connect_camera_ap_failed, Toast.LENGTH_LONG)
						.show();
			} else {
				startAPSearchID();
			}
		}
	};

	Handler updateAPListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showAPList();
			}
		}
	};

	/**
	 * Message 4 arrives 3000 ms after the settings and reboot are sent. It drops the P2P session
	 * and returns result 2000 with the fixed name WIFICAM, admin/admin and type 2. It also starts
	 * APConnectBackThread so the phone rejoins the chosen router network.
	 */
	Handler P2PConnectHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				progressdlg.dismiss();
				p2pconnInterface.P2PDisconnect(APCameraID);
				Intent in = new Intent();
				in.setAction("object.ipcam.client.camerainforeceiver");
				in.putExtra("camera_option", 1);
				in.putExtra("camera_name", "WIFICAM");
				in.putExtra("cameraid", APCameraID);
				in.putExtra("camera_user", "admin");
				in.putExtra("camera_pwd", "admin");
				in.putExtra("camera_type", 2);
				AddCameraActivity.this.setResult(2000, in);
				new APConnectBackThread().start();
				AddCameraActivity.this.finish();
			}
		}
	};
	/**
	 * Message 1 means the camera came online: bConfiging is cleared so later statuses are ignored,
	 * and the wifi settings are pushed. Message 2 is a failure and also drops the session; message
	 * 3 only hides the spinner.
	 */
	Handler P2PConnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				bConfiging = 0;
				progressdlg.setMessage(getResources().getString(
						R.string.string_configing_camera_wifi));
				showWIFIConfiging();
			} else if (msg.what == 2) {
				progressdlg.dismiss();
				Toast.makeText(AddCameraActivity.this, R.string.connect_failed,
						Toast.LENGTH_LONG).show();
				if (APCameraID.length() > 0) {
					p2pconnInterface.P2PDisconnect(APCameraID);
				}
			} else if (msg.what == 3) {
				progressdlg.dismiss();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.add_camera);
		
		Intent in = getIntent();
		option = in.getIntExtra("camera_option", 0xFFFF);
		strName = in.getStringExtra("camera_name");
		strOldDID = in.getStringExtra("cameraid");
		// A missing or empty name falls back to WIFICAM, and a missing DID becomes "", so later
		// length checks never see null.
		if (strName == null || strName.length() == 0) {
			strName = "WIFICAM";
		}
		if (strOldDID == null) {
			strOldDID = "";
		}
		Log.w("TEST", "onCreate222.." + "strName: " + strName
				+ " strOldDID:" + strOldDID);
		// When no option is given, user and password stay "" and InitParams leaves those fields
		// untouched.
		if (option != 0xFFFF) {
			strUser = in.getStringExtra("camera_user");
			strPwd = in.getStringExtra("camera_pwd");
		}

		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setCanceledOnTouchOutside(false);

		progressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back cancels every AP and search step: it stops the connect poll, ignores
				// further status callbacks, removes the pending delayed runnables, stops the
				// search that one of them would have stopped and drops the camera session.
				// Returning false lets the dialog still handle the key as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					bAPConnectThreadRuning = false;
					bConfiging = 0;
					if (APCameraID.length() > 0) {
						p2pconnInterface.P2PDisconnect(APCameraID);
					}
					updateAPListHandler.removeCallbacks(updateAPThread);
					updateListHandler.removeCallbacks(updateThread);
					NativeCaller.StopSearch();
					progressdlg.dismiss();

					if (APCameraID.length() > 0) {
						p2pconnInterface.P2PDisconnect(APCameraID);
					}
				}

				return false;
			}
		});

		// findView must run before InitParams, which writes into the views. The BridgeService
		// registration is what routes search results and P2P status into this activity's
		// callbacks.
		listAdapter = new SearchListAdapter(this);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wc = new WifiConnectt(mWifiManager);
		helper = DataBaseHelper.getInstance(this);
		APlistAdapter = new SearchAPListAdapter(this);
		APlistAllAdapter = new SearchAPListAllAdapter(this);
		findView();
		InitParams();
		// Connect and disconnect requests go through this static reference, so that activity must
		// already exist before any AP step runs.
		p2pconnInterface = IpcamClientActivity.ipcamContext;
		BridgeService.setAddCameraInterface(this);
		sta_addCameraContext = this;
	}

	/**
	 * Overwrites both stored values and both text fields; the views must already exist, so this
	 * only works after onCreate.
	 */
	public void setNameAndDID(String name,String did){
		strName = name;
		strOldDID = did;
		Log.w("TEST", strName+" 1111 "+strOldDID);
		didEdit.setText(strOldDID);
    	devNameEdit.setText(strName);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Sets the edit or add title from option, prefills the form, and wires every button to
	 * onClick.
	 */
	private void InitParams() {
		if (option == 2) {
			textViewAddCamera.setText(R.string.edit_camera);
		} else {
			textViewAddCamera.setText(R.string.add_camera);
		}

		if (option != 0xFFFF) {
			userEdit.setText(strUser);
			pwdEdit.setText(strPwd);
		}
		Log.w("TEST", strName+" === "+strOldDID);
		didEdit.setText(strOldDID);
    	devNameEdit.setText(strName);

		back.setOnClickListener(this);
		done.setOnClickListener(this);
		btnScanId.setOnClickListener(this);
		btnSearchCamera.setOnClickListener(this);
		btnAPAdd.setOnClickListener(this);
		btnSmartAdd.setOnClickListener(this);
		btnVoiceAdd.setOnClickListener(this);

	}

	@Override
	protected void onStop() {
		// Hides the spinner and stops the native search whenever the activity leaves the screen.
		progressdlg.dismiss();
		NativeCaller.StopSearch();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so BridgeService stops delivering callbacks to a destroyed activity.
		BridgeService.setAddCameraInterface(null);
		sta_addCameraContext = null;
	}

	/**
	 * Choosing a row fills the name and DID, sets the user to admin and clears the password.
	 * Refresh reruns the search, and an empty result shows a toast and resets isSearched.
	 */
	private void showSearchList() {
		listAdapter.notifyDataSetChanged();
		if (listAdapter.getCount() > 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources()
					.getString(R.string.add_search_result));
			dialog.setPositiveButton(
					getResources().getString(R.string.refresh),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startSearch();
						}
					});
			dialog.setNegativeButton(getResources()
					.getString(R.string.str_cancel), null);
			dialog.setAdapter(listAdapter,
					new DialogInterface.OnClickListener() {
						@SuppressWarnings("unchecked")
						public void onClick(DialogInterface dialog, int arg2) {
							Map<String, Object> mapItem = listAdapter
									.getItemContent(arg2);
							if (mapItem != null) {
								String strName = (String) mapItem
										.get("camera_name");
								String strDID = (String) mapItem
										.get("cameraid");
								String strUser = "admin";
								String strPwd = "";

								devNameEdit.setText(strName);
								userEdit.setText(strUser);
								pwdEdit.setText(strPwd);
								didEdit.setText(strDID);
							}
						}
					});
			dialog.show();
		} else {
			Toast.makeText(
					AddCameraActivity.this,
					getResources().getString(R.string.add_search_no),
					Toast.LENGTH_LONG).show();
			isSearched = false;
		}
	}

	/**
	 * Setting bConfiging first lets status callbacks through. Disconnecting before connecting
	 * drops any earlier session with the same DID, and the connect always uses admin/admin.
	 */
	private void startConnect() {
		bConfiging = 1;
		System.out.println("CONNECT: " + APCameraID);
		p2pconnInterface.P2PDisconnect(APCameraID);
		p2pconnInterface.P2PConnect(APCameraID, "admin", "admin");
	}

	/**
	 * Picking a camera AP stores its SSID in APSSID and moves on to choosing the router network;
	 * research restarts the whole scan.
	 */
	private void showAPList() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.string_choose_camera_ap);
		dialog.setPositiveButton(R.string.string_research,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StartSearchAP();
					}
				});
		dialog.setNegativeButton(getResources()
				.getString(R.string.str_cancel), null);
		dialog.setAdapter(APlistAdapter,
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("unchecked")
					public void onClick(DialogInterface dialog, int arg2) {
						Map<String, Object> mapItem = APlistAdapter
								.getItemContent(arg2);
						if (mapItem != null) {
							APSSID = (String) mapItem.get("ssid");
							showAPAllList();
						}
					}
				});
		dialog.show();
	}

	private void showAPAllList() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.string_choose_router_wifi);
		dialog.setPositiveButton(R.string.string_research,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StartSearchAP();
					}
				});
		dialog.setNegativeButton(getResources()
				.getString(R.string.str_cancel), null);
		dialog.setAdapter(APlistAllAdapter,
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("unchecked")
					public void onClick(DialogInterface dialog, int arg2) {
						Map<String, Object> mapItem = APlistAllAdapter
								.getItemContent(arg2);
						if (mapItem != null) {
							WIFISSID = (String) mapItem.get("ssid");
							WIFIAuth = (Integer) mapItem.get("auth");

							System.out.println("WIFISSID: " + WIFISSID
									+ " WIFIAuth: " + WIFIAuth);
							// Open networks (auth 0) go straight to connecting with an empty
							// password; secured ones ask for it first.
							if (WIFIAuth == 0) {
								WIFIPWD = "";
								showAPConnecting();
							} else {
								showInputPwdDlg();
							}
						}
					}
				});
		dialog.show();
	}

	/**
	 * An empty password is refused with a toast and the dialog stays open; only a non-empty one is
	 * stored in WIFIPWD before connecting.
	 */
	private void showInputPwdDlg() {
		final Dialog reNameDialog = new Dialog(this, R.style.mydialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View reNameView = inflater.inflate(R.layout.inputwifipwd, null);
		TextView txinputwifipwd = (TextView) reNameView
				.findViewById(R.id.txinputwifipwdssid);
		Button btnCancel = (Button) reNameView
				.findViewById(R.id.btninputwifipwdcancel);
		Button btnOK = (Button) reNameView.findViewById(R.id.btninputwifipwdok);
		final EditText editPwd = (EditText) reNameView
				.findViewById(R.id.editinputwifipwd);
		editPwd.setFocusable(true);
		txinputwifipwd.setText(WIFISSID);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reNameDialog.dismiss();
			}
		});
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPwd = editPwd.getText().toString();
				if (strPwd.length() == 0) {
					Toast.makeText(AddCameraActivity.this,
							R.string.string_input_wifi_pwd, Toast.LENGTH_LONG)
							.show();
				} else {
					WIFIPWD = strPwd;
					reNameDialog.dismiss();
					showAPConnecting();
				}
			}
		});

		reNameDialog.setContentView(reNameView);
		reNameDialog.show();
	}

	/**
	 * Joins the camera AP without a password, then polls the wifi info on this worker thread and
	 * reports to APConnectHandler.
	 */
	class APConnectThread extends Thread {
		public void run() {
			wc.connect(APSSID, "", WifiCipherType.WIFICIPHER_NOPASS);
			int WIFIConnected = 0;
			int nConnectCount = 0;
			int nPollCount = 0;
			// Wait until the camera AP shows up in the wifi info, then
			// poll it a while longer before reporting success. After 300
			// polls, about 30 seconds, the connect counts as failed.
			while (bAPConnectThreadRuning && ++nPollCount <= 300) {
				// Example: if the AP first appears on poll 250, polls 250 to 300 give a count of
				// only 51, so the loop ends at the poll limit and reports failure.
				String wifiInfo = wc.GetWifiInfo();
				if (!wifiInfo.contains(APSSID)) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}
				} else {				
					// The camera AP must stay visible in the wifi info for 60 further polls of 100
					// ms, about 6 seconds, before the connect counts as done.
					if(++nConnectCount<60){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {						
							e.printStackTrace();
						}
					}else{					
						WIFIConnected = 1;
						break;
					}
				}
			}

			// When Back has cleared the flag, nothing is sent, so no toast appears and no next
			// step runs.
			if (bAPConnectThreadRuning) {
				if (WIFIConnected == 1) {
					APConnectHandler.sendEmptyMessage(1);
				} else {
					APConnectHandler.sendEmptyMessage(0);
				}

			}
		}
	}

	/**
	 * Maps WIFIAuth (0 open, 1 WEP, 2 or anything else WPA) to a cipher, then rejoins the router
	 * network with WIFIPWD.
	 */
	class APConnectBackThread extends Thread {
		public void run() {
			WifiCipherType nAuth = WifiCipherType.WIFICIPHER_WPA;
			switch (WIFIAuth) {
			case 0:
				nAuth = WifiCipherType.WIFICIPHER_NOPASS;
				break;
			case 1:
				nAuth = WifiCipherType.WIFICIPHER_WEP;
				break;
			case 2:
				nAuth = WifiCipherType.WIFICIPHER_WPA;
				break;
			default:
				nAuth = WifiCipherType.WIFICIPHER_WPA;
				break;
			}

			wc.connect(WIFISSID, WIFIPWD, nAuth);

		}
	}

	/**
	 * The underscore form is checked first; an SSID that matches neither form starts no connect.
	 */
	private void startAPSearchID() {
		progressdlg.setMessage(getResources().getString(
				R.string.string_connecting_camera));

		progressdlg.show();
		// This derives the DID as updateAPThread does: "IPCAM_VSTC1234" gives its second field,
		// "VSTC1234", and a dash-style "IPCAM-X-1234" splits into three parts and gives "PPC1234".
		String[] strarray = APSSID.split("-");
		if (APSSID.contains("IPCAM_")) {
			APCameraID = APSSID.split("_")[1];
			startConnect();
		} else if (strarray.length >= 3) {
			APCameraID = "PPC" + strarray[2];
			startConnect();
		}
	}

	/**
	 * Shows the spinner before the thread starts, so Back on the dialog can cancel the poll.
	 */
	private void showAPConnecting() {
		progressdlg.setMessage(getResources().getString(
				R.string.string_connecting_camera_ap));
		progressdlg.show();
		bAPConnectThreadRuning = true;
		new APConnectThread().start();
	}

	/**
	 * Only starts the scan. Its results are read by updateAPThread after the fixed 4000 ms delay,
	 * not when the scan finishes.
	 */
	class SearchAPThread extends Thread {
		public void run() {
			wc.StartScan();
		}
	}

	/**
	 * Sends WIFISSID, WIFIAuth and WIFIPWD to the camera in APCameraID with the other settings
	 * passed as 0 or "", reboots it, and schedules the finishing message 4 after 3000 ms.
	 */
	private void showWIFIConfiging() {
		NativeCaller.PPPPWifiSetting(APCameraID, 1, WIFISSID, 0, 0, WIFIAuth, 0,
				0, 0, "", "", "", "", 0, 0, 0, 0, WIFIPWD);
		NativeCaller.PPPPRebootDevice(APCameraID);
		P2PConnectHandler2.sendEmptyMessageDelayed(4, 3000);
	}

	/**
	 * Clears earlier results before starting; devices arrive through callBackSearchResultData
	 * while the search runs.
	 */
	private void startSearch() {
		APSearchID = 0;
		listAdapter.ClearAll();
		progressdlg.setMessage(getString(R.string.searching_tip));
		progressdlg.show();
		new Thread(new SearchThread()).start();
		updateListHandler.postDelayed(updateThread,SEARCH_TIME);
	}
	
	/**
	 * Keeps the native StartSearch call off the UI thread.
	 */
	private class SearchThread implements Runnable {
		public void run() {
			Log.d("tag", "startSearch");
			NativeCaller.StartSearch();
		};
	}

	/**
	 * Connect and disconnect by DID; the P2P steps here use it through p2pconnInterface.
	 */
	public interface P2PConnectInterface {
		public void P2PConnect(String did, String user, String pwd);

		public void P2PDisconnect(String did);
	}

	private P2PConnectInterface p2pconnInterface;

	private void findView() {
		back = (Button) findViewById(R.id.back);
		done = (Button) findViewById(R.id.done);
		devNameEdit = (EditText) findViewById(R.id.editDevName);
		userEdit = (EditText) findViewById(R.id.editUser);
		pwdEdit = (EditText) findViewById(R.id.editPwd);
		didEdit = (EditText) findViewById(R.id.editDID);
		btnScanId = (Button) findViewById(R.id.scanID);
		btnSearchCamera = (Button) findViewById(R.id.btn_searchCamera);
		btnAPAdd = (Button) findViewById(R.id.btn_ap_add);
		btnSmartAdd = (Button) findViewById(R.id.btn_smart_add);
		textViewAddCamera = (TextView) findViewById(R.id.textview_add_camera);
		btnVoiceAdd = (Button) findViewById(R.id.btn_voice_add);
	}

	/**
	 * Routes each button to its flow; smart and voice add only launch their activities.
	 */
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		case R.id.done: {
			done();
			break;
		}
		case R.id.scanID:
			checkTwoDimension();
			break;
		case R.id.btn_searchCamera:
			searchCamera();
			break;
		case R.id.btn_smart_add:
			in = new Intent(this, SmartConnectCameraActivity.class);
			startActivity(in);
			break;
		case R.id.btn_voice_add:
			in = new Intent(this, VoiceConnectCameraActivity.class);
			startActivity(in);
			break;
		case R.id.btn_ap_add: {
			StartSearchAP();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears both lists first so a research does not stack on old entries, then waits 4000 ms for
	 * updateAPThread.
	 */
	private void StartSearchAP() {
		APlistAdapter.ClearAll();
		APlistAllAdapter.ClearAll();
		progressdlg.setMessage(getResources().getString(
				R.string.string_searching_camera_ap));
		progressdlg.show();
		new SearchAPThread().start();
		updateAPListHandler.postDelayed(updateAPThread, 4000);
	}

	/**
	 * The first press searches; later presses reuse listAdapter until a search comes back empty.
	 */
	private void searchCamera() {	
		if(!isSearched){
			isSearched=true;
			startSearch();
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(
					R.string.add_search_result));
			dialog.setPositiveButton(
					getResources().getString(R.string.refresh),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startSearch();
						}
					});
			dialog.setNegativeButton(getResources()
					.getString(R.string.str_cancel), null);
			dialog.setAdapter(listAdapter,
					new DialogInterface.OnClickListener() {
						@SuppressWarnings("unchecked")
						public void onClick(DialogInterface dialog, int arg2) {
							Map<String, Object> mapItem = listAdapter
									.getItemContent(arg2);
							if (mapItem != null) {
								String strName = (String) mapItem
										.get("camera_name");
								String strDID = (String) mapItem
										.get("cameraid");
								String strUser = "admin";
								String strPwd = "";

								devNameEdit.setText(strName);
								userEdit.setText(strUser);
								pwdEdit.setText(strPwd);
								didEdit.setText(strDID);
							}
						}
					});

			dialog.show();
		}
	}

	/**
	 * Checks in this order: name, DID, user. The password may be empty.
	 */
	private void done() {
		Intent in = new Intent();

		String strDevName = devNameEdit.getText().toString();
		String strUser = userEdit.getText().toString();
		String strPwd = pwdEdit.getText().toString();
		String strDID = didEdit.getText().toString();

		if (strDevName.length() == 0) {
			showToast(R.string.input_camera_name);
		} else if (strDID.length() == 0) {
			showToast(R.string.input_camera_id);
		} else if (strUser.length() == 0) {
			showToast(R.string.input_camera_user);
		} else {
			in.setAction("object.ipcam.client.camerainforeceiver");
			// Because 0xFFFF is replaced with 1 here, the check below always passes, so
			// camera_old_id is always added.
			if (option == 0xFFFF)
				option = 1;
			in.putExtra("camera_option", option);
			if (option != 0xFFFF) {
				in.putExtra("camera_old_id", strOldDID);
			}
			in.putExtra("camera_name", strDevName);
			in.putExtra("cameraid", strDID);
			in.putExtra("camera_user", strUser);
			in.putExtra("camera_pwd", strPwd);
			in.putExtra("camera_type", CameraType);
			this.setResult(1000, in);
			finish();
		}
	}

	/**
	 * Request code 0 ties the scanner result to onActivityResult.
	 */
	private void checkTwoDimension() {
		Intent scanintent = new Intent(this, CaptureActivity.class);
		startActivityForResult(scanintent, 0);
	}

	/**
	 * Handles only request 0 with RESULT_OK. A non-empty SCAN_RESULT becomes the DID, and an empty
	 * one shows a failure toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				try {
					String contents = new String(data.getStringExtra(
							"SCAN_RESULT").getBytes(), "UTF-8");
					if (!TextUtils.isEmpty(contents)) {
						didEdit.setText(contents);
					} else {
						showToast(R.string.scan_cameraid_fail);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Adds each reported device to listAdapter; they are shown when updateThread fires.
	 */
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		System.out.println("callBackSearchResultData: " + strDeviceID);

		listAdapter.AddCamera(strMac, strName, strDeviceID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Works only while bConfiging is set and only for APCameraID. For type 0, param 2 moves on to
	 * configuring and 6, 7 or 8 report failure, while any other param or type is ignored.
	 */
	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		if (bConfiging != 0) {
			System.out.println("callBackPPPPMsgNotifyData---type:" + type
					+ " param:" + param + " did:" + did);
			if (!APCameraID.equals(did)) {
				System.out.println("callBackPPPPMsgNotifyData--- return");
			} else if (type == 0) {
				switch (param) {
				case 2:
					P2PConnectHandler.sendEmptyMessage(1);
					System.out
							.println("callBackPPPPMsgNotifyData--- PPPP_STATUS_ON_LINE");
					break;
				case 6:
					P2PConnectHandler.sendEmptyMessage(2);
					break;
				case 7:
					P2PConnectHandler.sendEmptyMessage(2);
					System.out
							.println("callBackPPPPMsgNotifyData--- PPPP_STATUS_CONNECT_TIMEOUT");
					break;
				case 8:
					P2PConnectHandler.sendEmptyMessage(2);
					System.out
							.println("callBackPPPPMsgNotifyData--- PPPP_STATUS_CONNECT_ERRER");
					break;
				}
			}
		}
	}

}
