/*
 * Gets the camera ID, typed into the field or filled in from a QR scan through the zxing
 * CaptureActivity. Next passes it as the "DID" extra to SmartWIFIConnectActivity and closes this
 * screen.
 */
package object.p2pwificam.jswipcam;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.client.android.CaptureActivity;

import java.io.UnsupportedEncodingException;

public class SmartScanIDActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnNext;
	private Button btnScan;
	private EditText EditID;
	private ImageView img_drcode_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_input_did);
		findView();
		InitParams();

	}

	private void InitParams() {

		btnNext.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		img_drcode_icon.setOnClickListener(this);
	}

	private void findView() {
		btnNext = (Button) findViewById(R.id.btn_next);
		btnScan = (Button) findViewById(R.id.btnscan);
		EditID = (EditText) findViewById(R.id.edit_input_id);
		img_drcode_icon = (ImageView) findViewById(R.id.img_drcode_icon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Forwarded exactly as it stands in the field, whether typed or filled by a scan.
			String strDID = EditID.getText().toString();
			Intent in = new Intent(SmartScanIDActivity.this,
					SmartWIFIConnectActivity.class);
			in.putExtra("DID", strDID);
			startActivity(in);
			finish();
			break;
		case R.id.img_drcode_icon:
		case R.id.btnscan:
			Intent scanintent = new Intent(SmartScanIDActivity.this,CaptureActivity.class);
			// Request code 0 is the one onActivityResult checks for.
			startActivityForResult(scanintent, 0);

			break;
		}
	}

	// QR code scan result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				// The String is encoded with the platform default charset and then decoded as
				// UTF-8, which gives the same text back when the default is UTF-8; an empty result
				// shows a toast and leaves the field unchanged.
				String contents = new String(data.getStringExtra(
						"SCAN_RESULT").getBytes(),"UTF-8");
				if(!TextUtils.isEmpty(contents)){
				EditID.setText(contents);
				}else{
					showToast(R.string.scan_cameraid_fail);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	};
}
