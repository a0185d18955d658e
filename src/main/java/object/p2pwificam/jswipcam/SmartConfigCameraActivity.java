/*
 * Drives the last stage of adding a camera, in three steps. First it joins the phone to the chosen
 * router. Next it hands the network name and password both to the ElianNative smart connection and
 * to a VoicePlayer tone sequence. Last it searches the network for the camera whose ID was passed
 * in. A background thread polls the Wi-Fi state and posts to WIFIConnectHandler, which moves
 * between steps on the UI thread, and each later step arms a 30-second timeout message. A second
 * handler raises a percentage once a second until bConfigFinished is set. The BridgeService search
 * callback reports success, and onDestroy stops all activity and unregisters the callback.
 */
package object.p2pwificam.jswipcam;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.elian.ElianNative;

import java.util.List;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.WifiConnectt;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class SmartConfigCameraActivity extends BaseActivity implements
		View.OnClickListener, BridgeService.SmartConfigInterface {

	List<ScanResult> ScanList;
	private WifiConnectt wc;
	/**
	 * Raw auth code from the intent: 0 open, 1 WEP, 2 WPA; any other value leaves nWIFI_AUTH at
	 * the no-password default.
	 */
	private int nnWIFI_Auth = 0;
	private String sWIFI_SSID = "";
	private WifiConnectt.WifiCipherType nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_NOPASS;
	private String sWIFI_PWD = "";
	private String sDID = "";

	private Button btnCancel;
	private Button btnFinish;
	private TextView tvconfigresult;
	private TextView tv_config_result_tip;
	private TextView tv_config_result_tip2;
	private TextView tv_config_result_tip3;
	private ImageView img_config_result;
	private RelativeLayout layout_config_result;
	private RelativeLayout layout_config_status;
	private TextView tv_config_progress;
	private TextView tv_config_status;
	private WifiManager mWifiManager;
	private ConnectivityManager connManager;

	/**
	 * Read by WIFIConnectThread on every poll; stopConfig clears it so the thread exits and posts
	 * no result.
	 */
	boolean bWIFIConnectThreadRuning = false;

	/**
	 * Read only by the Finish button to decide whether the camera is added.
	 */
	boolean bConfigResult = false;
	/**
	 * Gates every step change and the progress ticker; set by showResult, stopConfig and the
	 * search callback.
	 */
	boolean bConfigFinished = false;

	/**
	 * Shown percentage; the ticker raises it from 1 and stops showing new values after 100.
	 */
	int nConfigProgress = 1;

	ElianNative elianNative = new ElianNative();

	static {
		// Runs once at class load, before any instance is created.
		System.loadLibrary("voiceRecog");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_config_camera);
		findView();
		InitParams();
		// Set up here so the later StartSmartConnection and StopSmartConnection calls act on an
		// initialised connection.
		elianNative.InitSmartConnection("", 1, 0);

		Intent in = getIntent();

		nnWIFI_Auth = in.getIntExtra("WIFI_AUTH", 0);
		sWIFI_SSID = in.getStringExtra("WIFI_SSID");
		sWIFI_PWD = in.getStringExtra("WIFI_PWD");
		sDID = in.getStringExtra("DID");

		// Maps the integer from SmartWIFIConnectActivity onto the cipher type WifiConnectt.connect
		// expects.
		switch (nnWIFI_Auth) {
		case 0:
			nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_NOPASS;
			break;
		case 1:
			nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_WEP;
			break;
		case 2:
			nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_WPA;
			break;
		}
		// Routes search results to callBackSearchResultData; onDestroy sets it back to null.
		BridgeService.setSmartConfigInterface(this);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wc = new WifiConnectt(mWifiManager, connManager);

		nConfigProgress = 1;

		// Puts the music stream at full volume before any tones are played.
		autoSetAudioVolumn();

		player = new VoicePlayer();
	    
	    // 19 values, from 4000 to 7600 in steps of 200.
	    player.setFreqs(new int[]{
         4000,4200,4400,4600,4800,5000,5200,5400,5600,5800,6000,6200,6400,6600,6800,
         7000,7200,7400,7600});

		// Must come last: the connect thread and the later steps use wc, player and the views set
		// up above.
		startWIFIConnect();
	}

	/**
	 * Flag 0 changes the volume without showing any system volume UI.
	 */
	public void autoSetAudioVolumn() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
	}

	/**
	 * Setting bConfigFinished stops the ticker and makes pending step and timeout messages 1, 3
	 * and 4 do nothing; the status panel is then swapped for the result panel.
	 */
	private void showResult(boolean success, String msg) {

		bConfigResult = success;
		bConfigFinished = true;

		if (success) {
			tv_config_result_tip.setText("");
			tv_config_result_tip2.setText("");
			tv_config_result_tip3.setText("");
			img_config_result.setImageResource(R.drawable.config_success);
			btnFinish.setBackgroundResource(R.drawable.btn_next_selector);
			btnFinish.setTextColor(0xeeffffff);
			btnFinish.setText(R.string.string_finished);
		} else {
			tv_config_result_tip.setText(R.string.string_failed_tip1);
			tv_config_result_tip2.setText(R.string.string_failed_tip2);
			tv_config_result_tip3.setText(R.string.string_failed_tip3);
			img_config_result.setImageResource(R.drawable.config_failed);
			btnFinish.setBackgroundResource(R.drawable.btn_cancel_selector);
			btnFinish.setText(R.string.back);
			btnFinish.setTextColor(0xaa000000);
		}
		tvconfigresult.setText(msg);
		layout_config_status.setVisibility(View.GONE);
		layout_config_result.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering after stopConfig means no further search hits reach a finished screen.
		stopConfig();
		BridgeService.setSmartConfigInterface(null);
	}

	/**
	 * The smart connection is stopped before the search starts; message 4 fails the setup after 30
	 * s unless message 5 has set bConfigFinished first.
	 */
	private void startSearchCamera() {

		elianNative.StopSmartConnection();
		NativeCaller.StartSearch();
		tv_config_status.setText(R.string.string_smart_link_connect_camera);
		WIFIConnectHandler.sendEmptyMessageDelayed(4, 30000);
	}

	/**
	 * Both channels carry the same SSID and password; after 30 s message 3 moves on to the camera
	 * search.
	 */
	private void startSmartLink() {
		tv_config_status.setText(R.string.string_smart_link_config_camera);
		elianNative.StartSmartConnection(sWIFI_SSID, sWIFI_PWD, "SIEPEM",
				(byte) 1);
		player.play(DataEncoder.encodeSSIDWiFi(sWIFI_SSID, sWIFI_PWD), 1, 200);
		WIFIConnectHandler.sendEmptyMessageDelayed(3, 30000);
	}

	/**
	 * Starts the once-a-second progress ticker alongside the router-connect thread.
	 */
	private void startWIFIConnect() {
		tv_config_status.setText(R.string.string_connect_router);
		ConfigProgressHandler.sendEmptyMessageDelayed(0, 1000);
		bWIFIConnectThreadRuning = true;
		new WIFIConnectThread().start();
	}

	/**
	 * Runs off the UI thread and reports back only through WIFIConnectHandler.
	 */
	class WIFIConnectThread extends Thread {
		@Override
		public void run() {
			// Already on the target network: skip connecting and move to step two after 1 s.
			String wifissid = wc.GetCurWifiSSID();
			if (wifissid.equals(sWIFI_SSID)) {
				WIFIConnectHandler.sendEmptyMessageDelayed(1, 1000);
				return;
			}
			wc.connect(sWIFI_SSID, sWIFI_PWD, nWIFI_AUTH);
			boolean bWIFIConnected = false;
			int nConnectedCount = 0;
			int nConnectCount = 0;
			// Poll every 100 ms: connected once the SSID has been seen 60 times, give up after 300 polls
			while (bWIFIConnectThreadRuning) {
				// nConnectedCount is never reset on a mismatch, so the 60 sightings need not be
				// consecutive; 300 polls of 100 ms cap the wait at about 30 s.
				if (wc.GetCurWifiSSID().equals(sWIFI_SSID)) {
					nConnectedCount++;
					if (nConnectedCount >= 60) {
						bWIFIConnected = true;
						break;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				nConnectCount++;
				if (nConnectCount >= 300) {
					break;
				}
			}
			// When stopConfig has cleared the flag, nothing is posted, so a cancelled screen gets
			// no result.
			if (bWIFIConnectThreadRuning) {
				if (bWIFIConnected) {
					WIFIConnectHandler.sendEmptyMessage(1);
				} else {
					WIFIConnectHandler.sendEmptyMessage(0);
				}
			}
		}

	}

	/**
	 * Each message re-posts itself 1 s later, so going from 1 to 100 takes about 99 s; it stops
	 * once bConfigFinished is set.
	 */
	Handler ConfigProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!bConfigFinished) {
				nConfigProgress++;
				if (nConfigProgress <= 100) {
					tv_config_progress.setText(nConfigProgress + " %");
					ConfigProgressHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};

	// 0: router connect failed, 1: router connected, 3: smart link sent, 4: search timed out, 5: camera found
	Handler WIFIConnectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showResult(false,
						returnString(R.string.string_connect_router_failed));
				break;
			case 1:
				// Skipped once the setup has finished or been cancelled.
				if (!bConfigFinished)
					startSmartLink();
				break;
			case 3:
				if (!bConfigFinished)
					startSearchCamera();
				break;
			case 4:
				if (!bConfigFinished) {
					showResult(false,
							returnString(R.string.string_connect_failed));
				}
				break;
			case 5:
				// The ticker has stopped, so the display is forced to 100 % here.
				showResult(true, returnString(R.string.string_connect_success));
				tv_config_progress.setText("100 %");
				break;

			}
		}

	};

	private void InitParams() {

		btnCancel.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
	}

	private void findView() {
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnFinish = (Button) findViewById(R.id.btn_finish);

		tvconfigresult = (TextView) findViewById(R.id.tv_config_result);
		img_config_result = (ImageView) findViewById(R.id.img_config_result);

		layout_config_result = (RelativeLayout) findViewById(R.id.layout_config_result);
		layout_config_status = (RelativeLayout) findViewById(R.id.layout_config_status);

		tv_config_progress = (TextView) findViewById(R.id.tv_config_progress);

		tv_config_status = (TextView) findViewById(R.id.tv_config_status);
		tv_config_result_tip = (TextView) findViewById(R.id.tv_config_result_tip);
		tv_config_result_tip2 = (TextView) findViewById(R.id.tv_config_result_tip2);
		tv_config_result_tip3 = (TextView) findViewById(R.id.tv_config_result_tip3);
	}

	/**
	 * Called from both Cancel and onDestroy, so it can run twice in a row.
	 */
	private void stopConfig() {
		bConfigFinished = true;
		bWIFIConnectThreadRuning = false;
		elianNative.StopSmartConnection();
		NativeCaller.StopSearch();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			stopConfig();
			finish();
			break;
		case R.id.btn_finish:
			// Only after success is the camera stored, with name "WIFICAM" and user and password
			// "admin", before MainActivity opens; on failure Finish just closes this screen.
			if (bConfigResult) {
				IpcamClientActivity.ipcamContext.SmartAddCamera("WIFICAM",
						sDID, "admin", "admin");
				Intent in = new Intent(SmartConfigCameraActivity.this,
						MainActivity.class);
				startActivity(in);
			}

			finish();
			break;
		default:
			break;
		}
	}

	VoicePlayer player;

	/**
	 * Setting bConfigFinished here at once makes later hits and timeout 4 no-ops; the view changes
	 * are left to WIFIConnectHandler through message 5.
	 */
	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {
		System.out.println("callBackSearchResultData: " +strDeviceID);
		// Matches by substring: any reported ID that contains sDID counts as the camera.
		if (!bConfigFinished && strDeviceID.contains(sDID)) {
			bConfigFinished = true;
			WIFIConnectHandler.sendEmptyMessage(5);
		}
	}

}
