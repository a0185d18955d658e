/*
 * Plays the chosen network's SSID and password through VoicePlayer, then searches the network for
 * cameras and offers the ones found for adding. onCreate reads the intent extras, sets media
 * volume to maximum, builds the player and starts a once-a-second countdown on
 * ConfigProgressHandler together with the tone playback. When the count reaches 5 the tones stop
 * and the native search starts; below 0 the search stops and the results are shown. Search results
 * arrive through the BridgeService callback into listAdapter, and bConfigFinished, set by
 * stopConfig, halts further ticks.
 */
package object.p2pwificam.jswipcam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.WifiConnectt;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class VoiceConfigCameraActivity extends BaseActivity implements View.OnClickListener, BridgeService.SearchInterface {
	static{
		// Runs once when the class is initialised, before any instance exists; if the library
		// cannot be found, loadLibrary throws UnsatisfiedLinkError and the activity cannot start.
		System.loadLibrary("voiceRecog");
	}
	private Button btnCancel;
	private int nnWIFI_Auth = 0;
	private String sWIFI_SSID = "";
	private WifiConnectt.WifiCipherType nWIFI_AUTH = WifiConnectt.WifiCipherType.WIFICIPHER_NOPASS;
	private String sWIFI_PWD = "";
	private TextView tv_config_progress, tv_config_status;

	boolean bWIFIConnectThreadRuning = false;
	boolean bConfigResult = false;
	/**
	 * Set only by stopConfig; once true, the countdown handler ignores its next tick and schedules
	 * no more.
	 */
	boolean bConfigFinished = false;
	int nConfigProgress = 1;

	private SearchListAdapter listAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voice_config_camera);
		findView();
		InitParams();

		Intent in = this.getIntent();
		// A missing WIFI_AUTH extra reads as 0, the open-network case; a missing SSID or password
		// extra gives null.
		nnWIFI_Auth = in.getIntExtra("WIFI_AUTH", 0);
		sWIFI_SSID = in.getStringExtra("WIFI_SSID");
		sWIFI_PWD = in.getStringExtra("WIFI_PWD");

		// Values other than 0, 1 and 2 keep the field's initial WIFICIPHER_NOPASS.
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
			default:
				break;
		}

		// countdown in seconds; the camera search starts when 5 remain
		nConfigProgress = 15;

		listAdapter = new SearchListAdapter(this);
		BridgeService.setSearchInterface(this);
		autoSetAudioVolumn();
		player = new VoicePlayer();
		player.setFreqs(new int[]{
				4000, 4200,
				4400, 4600,
				4800, 5000,
				5200, 5400,
				5600, 5800,
				6000, 6200,
				6400, 6600,
				6800, 7000,
				7200, 7400,
				7600
		});

		// Must follow findView and the player's creation, since it writes to the status view and
		// calls player.play.
		startWIFIConnect();
	}

	/**
	 * Raises only the media stream to its maximum; flags 0 means no volume panel is shown.
	 */
	public void autoSetAudioVolumn(){
		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		/*
		STREAM_VOICE_CALL：通话
		STREAM_SYSTEM：系统
		STREAM_RING：铃声
		STREAM_MUSIC：音乐回放即媒体音量
		STREAM_ALARM：警报
		STREAM_NOTIFICATION：窗口顶部状态栏通知声
		*/
		int maxVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolumn, 0);
	}

	@Override
	protected void onDestroy() {
		// Leaving by Back ends the countdown, the tones and the search as the cancel button does,
		// and clears the callback so the service does not keep a reference to a destroyed activity.
		stopConfig();
		stopVoiceConfig();
		BridgeService.setSearchInterface(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again on each resume, in case the callback was set to another object while
		// this screen was paused.
		BridgeService.setSearchInterface(this);
	}

	/**
	 * Results of this native search come back through callBackSearchResultData.
	 */
	private void startSearchCamera() {
		NativeCaller.StartSearch();
		tv_config_status.setText(R.string.searching_tip);
	}

	private void startWIFIConnect() {
		tv_config_status.setText(R.string.string_smart_link_config_camera);
		ConfigProgressHandler.sendEmptyMessageDelayed(0, 1000);			//进度计时的
		startVoiceConfig();
	}

	VoicePlayer player;

	private void startVoiceConfig() {
		Log.w("TEST", "sWIFI_SSID :" + sWIFI_SSID);
		// SSID and password are encoded together into one payload before playback.
		player.play(DataEncoder.encodeSSIDWiFi(sWIFI_SSID, sWIFI_PWD), 1, 200);  //声波发射
	}

	private void stopVoiceConfig() {
		player.stop();
	}

	private void InitParams() {
		btnCancel.setOnClickListener(this);
	}

	private void findView() {
		btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		tv_config_progress = (TextView) this.findViewById(R.id.tv_config_progress);
		tv_config_status = (TextView) this.findViewById(R.id.tv_config_status);
	}

	/**
	 * Stops the search and the countdown but not the tones; callers that also need silence call
	 * stopVoiceConfig.
	 */
	private void stopConfig() {
		bConfigFinished = true;
		NativeCaller.StopSearch();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				stopConfig();
				stopVoiceConfig();
				finish();
				break;
			default:
				break;
		}

	}

	/**
	 * Trace from 15: ticks at 1 s to 10 s count down to 5, where tones stop and the search starts;
	 * 0 shows at 15 s, and the tick at 16 s gives -1 and ends the run, so the search lasts about 6
	 * s.
	 */
	Handler ConfigProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!bConfigFinished) {
				nConfigProgress--;
				if (nConfigProgress < 0) {
					stopConfig();
					tv_config_progress.setVisibility(View.INVISIBLE);
					// The cancel button turns into a Back button, but its click still runs the
					// cancel case, which finishes the activity.
					btnCancel.setBackgroundResource(R.drawable.btn_cancel_selector);
					btnCancel.setTextColor(0xaa000000);
					btnCancel.setText(R.string.back);
					tv_config_status.setText(R.string.string_finished);
					showSearchList();

				} else {
					tv_config_progress.setText(nConfigProgress + "");
					ConfigProgressHandler.sendEmptyMessageDelayed(0, 1000);
					if (nConfigProgress == 5) {
						startSearchCamera();
						stopVoiceConfig();
					}
				}
			}
		}
	};

	private void showSearchList() {
		// Refreshes first so the count includes every camera added by callbacks during the search.
		listAdapter.notifyDataSetChanged();
		if (listAdapter.getCount() > 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.add_search_result));
			dialog.setNegativeButton(getResources().getString(R.string.str_cancel), null);
			dialog.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg2) {
					Map<String, Object> mapItem = listAdapter.getItemContent(arg2);
					if (mapItem != null) {
						String strName = (String) mapItem.get("camera_name");
						String strDID = (String) mapItem.get("cameraid");
						// Adds the picked camera through the static ipcamContext with fixed
						// default credentials, then goes to MainActivity.
						IpcamClientActivity.ipcamContext.SmartAddCamera(strName, strDID, "admin", "admin");

						Intent in = new Intent(VoiceConfigCameraActivity.this, MainActivity.class);
						startActivity(in);
						finish();
					}
				}
			});
			dialog.show();
		} else {
			tv_config_status.setText(R.string.add_search_no);
		}
	}

	@Override
	public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
			String strIpAddr, int port) {
		listAdapter.AddCamera(strMac, strName, strDeviceID);
	}

}
