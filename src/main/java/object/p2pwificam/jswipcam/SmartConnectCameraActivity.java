/*
 * Opening step of the add-camera flow: it shows the smart_connect_camera layout and waits for
 * Next.
 */
package object.p2pwificam.jswipcam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SmartConnectCameraActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_connect_camera);
		findView();
		InitParams();

	}

	private void InitParams() {

		btnNext.setOnClickListener(this);
	}

	private void findView() {
		btnNext = (Button) findViewById(R.id.btn_next);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			Intent in = new Intent(SmartConnectCameraActivity.this,
					SmartScanIDActivity.class);
			startActivity(in);
			// Closing here removes this step from the back stack once the ID screen is open.
			finish();
			break;
		}

	}
}
