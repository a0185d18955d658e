/*
 * Shows the introductory voice-setup screen, whose next button opens VoiceWIFIConnectActivity and
 * finishes this screen so Back does not return to it.
 */
package object.p2pwificam.jswipcam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class VoiceConnectCameraActivity extends BaseActivity implements View.OnClickListener {

	private Button btnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // No Title
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.voice_connect_camera);
          findView();
          InitParams();
    }

	private void InitParams() { 
		btnNext.setOnClickListener(this);
	}

	private void findView() { 
		btnNext = (Button) this.findViewById(R.id.btn_next);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				Intent in = new Intent(this,  VoiceWIFIConnectActivity.class);
				startActivity(in);
				finish();
				break;
	      default:
	          break;
	    }

    }

}
