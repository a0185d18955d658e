package object.p2pipcam.adapter;

import android.content.Context;

/**
 * The routers: Wi-Fi networks by SSID, each with its auth level (0 open, 1 WEP, 2 WPA).
 */
public class SearchAPListAllAdapter extends SearchAPListAdapter {

	public SearchAPListAllAdapter(Context context) {
		super(context);
	}

	public void AddSSID(String ssid, int auth) {
		AddSSID(ssid);
		// AddSSID has just appended this network's row as the last one, so auth goes into that
		// row.
		list.get(list.size() - 1).put("auth", Integer.valueOf(auth));
	}
}
