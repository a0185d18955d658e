/*
 * Shows the stored cameras and writes back what the add form returns. The list is a cursor adapter
 * over fetchAllCameras. After each write, refreshList swaps in a fresh cursor, and changeCursor
 * closes the old one. The add button and a row tap both start AddCameraActivity with request code
 * 0. The two cases are told apart by camera_option in the returned intent, not by the request
 * code.
 */
package object.p2pwificam.jswipcam;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * The camera list: the stored cameras by name and DID. Add opens AddCameraActivity; a camera
 * opens it to edit that camera. The add screens' results are stored here.
 */
public class IpcamClientActivity extends BaseActivity implements
		AddCameraActivity.P2PConnectInterface, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate and not cleared in the code shown, so it refers to the most recently created
	 * list screen.
	 */
	public static IpcamClientActivity ipcamContext = null;

	private DataBaseHelper helper;
	private SimpleCursorAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_list);
		ipcamContext = this;
		helper = DataBaseHelper.getInstance(this);
		// Flags 0 register no content observer, so the rows change only when refreshList hands the
		// adapter a new cursor.
		listAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
				helper.fetchAllCameras(), new String[] { DataBaseHelper.KEY_NAME,
						DataBaseHelper.KEY_DID }, new int[] { android.R.id.text1,
						android.R.id.text2 }, 0);
		ListView listView = (ListView) findViewById(R.id.listview_camera);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.btn_add_camera).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Passing null closes the current cursor before the activity goes away.
		listAdapter.changeCursor(null);
		super.onDestroy();
	}

	private void refreshList() {
		listAdapter.changeCursor(helper.fetchAllCameras());
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, AddCameraActivity.class), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the cursor moved to this row. Indexes 1 to 4 follow the column order of
		// fetchAllCameras: name, did, user, pwd.
		Cursor cursor = (Cursor) listAdapter.getItem(position);
		Intent in = new Intent(this, AddCameraActivity.class);
		// Option 2 asks the form for edit mode. onActivityResult updates, rather than inserts,
		// only when the result carries option 2 back.
		in.putExtra("camera_option", 2);
		in.putExtra("camera_name", cursor.getString(1));
		in.putExtra("cameraid", cursor.getString(2));
		in.putExtra("camera_user", cursor.getString(3));
		in.putExtra("camera_pwd", cursor.getString(4));
		startActivityForResult(in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000: the add form's Done; 2000: a camera added through its access point.
		if (resultCode == 1000 || resultCode == 2000) {
			String name = data.getStringExtra("camera_name");
			String did = data.getStringExtra("cameraid");
			String user = data.getStringExtra("camera_user");
			String pwd = data.getStringExtra("camera_pwd");
			// A missing option defaults to 1, which inserts. For example, an edit that changed the
			// DID from PPC200003 to PPC200004 returns option 2 with camera_old_id PPC200003, so
			// that row is rewritten and no second row appears.
			if (data.getIntExtra("camera_option", 1) == 2) {
				helper.updateCamera(data.getStringExtra("camera_old_id"), name, did, user, pwd);
			} else {
				helper.addCamera(name, did, user, pwd);
			}
			refreshList();
		}
	}

	/** Stores a camera that the Smart or Voice flow added. */
	public void SmartAddCamera(String name, String did, String user, String pwd) {
		// Writes straight to the database and redraws, without going through onActivityResult.
		helper.addCamera(name, did, user, pwd);
		refreshList();
	}

	@Override
	public void P2PConnect(String did, String user, String pwd) {
		NativeCaller.StartPPPP(did, user, pwd);
	}

	@Override
	public void P2PDisconnect(String did) {
		NativeCaller.StopPPPP(did);
	}
}
