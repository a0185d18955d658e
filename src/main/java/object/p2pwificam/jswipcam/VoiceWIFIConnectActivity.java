/*
 * Lets the user pick the Wi-Fi network and password that VoiceConfigCameraActivity will play. The
 * current connection's SSID is prefilled, SearchAPThread starts a scan on a background thread, and
 * scanResultThread, posted 1 s later on the UI handler, fills the adapter, classifies each
 * network's security and preselects the current one. Auth levels are 0 open, 1 WEP and 2 WPA;
 * SSID, password and auth travel on as intent extras.
 */
package object.p2pwificam.jswipcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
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

public class VoiceWIFIConnectActivity extends BaseActivity implements View.OnClickListener {

	private Button btnNext;
	private Button btnchoosewifi, btnshowpwd;
	private EditText wifissid, wifipwd;
	LinearLayout layout_scan;


	private WifiManager mWifiManager;
	private ConnectivityManager connManager;
	private WifiConnectt wc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // No Title
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.voice_connect_wifi);
          findView();
          InitParams();

         // Created before startWIFIScan, since the scan results are added to it.
         WIFIListAllAdapter = new SearchAPListAllAdapter(this);
         mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
         connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
         wc = new WifiConnectt(mWifiManager, connManager);
         
         startWIFIScan();
    }

	SearchAPListAllAdapter WIFIListAllAdapter;
	
	/**
	 * Picking an entry sets the SSID and auth and always clears the password; open networks get
	 * the password field disabled.
	 */
	private void showWIFIList() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setAdapter(WIFIListAllAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg2) 
			{
				Map<String, Object> mapItem = WIFIListAllAdapter.getItemContent(arg2);
				if(mapItem != null) 
				{
					strWIFI_SSID = (String) mapItem.get("ssid");
					// The adapter stores auth as an Integer, unboxed here.
					nWIFI_Auth = (Integer) mapItem.get("auth");
					System.out.println("WIFISSID: " + strWIFI_SSID + " WIFIAuth: " + nWIFI_Auth);

					wifissid.setText(strWIFI_SSID);
					if(nWIFI_Auth == 0) 
					{
						wifipwd.setText("");
						wifipwd.setHint(R.string.string_no_password_tip);
						wifipwd.setEnabled(false);
					}
					else 
					{
						wifipwd.setText("");
						wifipwd.setHint(R.string.string_password_tip);
						wifipwd.setEnabled(true);
					}
				}		
			}
		});
		dialog.show();
	}
	
	String strWIFI_SSID = "";
	String strWIFI_PWD = "";
	int nWIFI_Auth = 0;
	int nShowPWD = 0;

	/**
	 * Only message 1, sent by endScan, is handled; the delayed runnable posted on this handler
	 * does not pass through handleMessage.
	 */
	Handler scanWIFIListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) 
			{
				layout_scan.setVisibility(View.INVISIBLE);
				if(strWIFI_SSID.length() == 0) {
					wifissid.setHint(R.string.string_choose_wlan);
				}
				else {
					wifissid.setText(strWIFI_SSID);
				}
				
				if(nWIFI_Auth == 0) {
					wifipwd.setEnabled(false);
				}
				else {
					wifipwd.setEnabled(true);
				}
			}
		}
	};
	List<ScanResult> ScanList;
	
	/**
	 * Called from scanResultThread, which already runs on this handler's thread, so the UI update
	 * runs on a later loop pass.
	 */
	void endScan() {
		Message msg = scanWIFIListHandler.obtainMessage();
		msg.what = 1;
		scanWIFIListHandler.sendMessage(msg);
	}
	
	class SearchAPThread extends Thread {
		public void run() {
	        // The scan is not awaited; the 1 s delay before reading results is the only ordering
	        // between them.
	        wc.StartScan();
		}
	}
	
	/**
	 * A Runnable run on the UI thread by postDelayed, not a separate thread.
	 */
	Runnable scanResultThread = new Runnable() {
		public void run() {
			ScanList = wc.GetWifiList();
			if(ScanList.size() != 0) {
		        String wifissid = wc.GetCurWifiSSID();
		        for(int i = 0;i<ScanList.size();i++) {
		        	String strSSID = ScanList.get(i).SSID;
		        	String strCap = ScanList.get(i).capabilities;
		        	int auth = 0;
					// WPA is checked before WEP: "[WPA2-PSK-CCMP][ESS]" gives 2, "[WEP][ESS]"
					// gives 1, "[ESS]" gives 0.
					if (strCap.contains("WPA")) {
						auth = 2;
					} 
					else if (strCap.contains("WEP")) {
						auth = 1;
					}
					else {
						auth = 0;
					}
		        	WIFIListAllAdapter.AddSSID(strSSID, auth);
		        	
		        	// Preselects the current network, with the auth the scan gives it, when no SSID
		        	// is set yet or the prefilled SSID is this network.
		        	if(wifissid != null && (strWIFI_SSID.length() == 0 || strWIFI_SSID.equals(strSSID)) && wifissid.equals(strSSID)) {
		        		strWIFI_SSID = strSSID;
		        		nWIFI_Auth = auth;
		        	}
		        }
		        
		        endScan();
			}
			else {
		        // An empty scan still hides the scanning layout.
		        endScan();
			}
	    }
	};
	
	private void startWIFIScan() {
		// The SSID of the current connection is prefilled, then the scan runs and its results
		// are read 1 s later, as on the Smart screen.
		WifiInfo info = mWifiManager.getConnectionInfo();
		if(info == null) {
			strWIFI_SSID = "";
		}
		else {
			String s = info.getSSID();
			// the SSID is reported in double quotes
			if(s.length()>2 && s.charAt(0) == '"' && s.charAt(s.length()-1) == '"') {
				strWIFI_SSID = s.substring(1, s.length()-1);
			} else {
				strWIFI_SSID = "";
			}
		}
		
		wifissid.setText(strWIFI_SSID);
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
		btnNext = (Button) this.findViewById(R.id.btn_next);
		layout_scan = (LinearLayout) this.findViewById(R.id.layout_scan);
		wifissid = (EditText) this.findViewById(R.id.wifissid);
		wifipwd = (EditText) this.findViewById(R.id.wifipwd);
		btnchoosewifi = (Button) this.findViewById(R.id.btnchoosewifi);
		btnshowpwd = (Button) this.findViewById(R.id.btnshowpwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_next:
				// The SSID sent is strWIFI_SSID from the prefill, scan or list pick; text typed
				// into the SSID field is not read.
				if(strWIFI_SSID.length() == 0) {
					showToast(R.string.string_choose_wlan);
					return;
				}
				String strpwd = wifipwd.getText().toString();
				
				// Open networks may go on with an empty password; WEP and WPA need at least one
				// character.
				if(nWIFI_Auth != 0 && strpwd.length() == 0) {
					showToast(R.string.string_input_pwd_tip);
					return;
				}
				
				strWIFI_PWD = strpwd;
				// These extra keys must match the ones VoiceConfigCameraActivity reads in
				// onCreate.
				Intent in = new Intent(this,  VoiceConfigCameraActivity.class);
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
				// nShowPWD toggles between 0 and 1, switching the field between visible and masked
				// password input.
				if(nShowPWD == 0) {
					nShowPWD = 1;
					btnshowpwd.setBackgroundResource(R.drawable.common_icon_set_password_press);
					wifipwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else {
					nShowPWD = 0;
					btnshowpwd.setBackgroundResource(R.drawable.common_icon_set_password_normal);
					wifipwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
	        default:
	            break;
	    }
    }

}
