package object.p2pipcam.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras that a LAN search found, a row each by name.
 */
public class SearchListAdapter extends SimpleAdapter {

	private final List<Map<String, Object>> list;

	public SearchListAdapter(Context context) {
		this(context, new ArrayList<Map<String, Object>>());
	}

	/**
	 * SimpleAdapter and this field share one list, so rows added here are the rows it draws.
	 */
	private SearchListAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, android.R.layout.simple_list_item_1,
				new String[] { "camera_name" }, new int[] { android.R.id.text1 });
		this.list = list;
	}

	/** Adds the camera unless its DID is listed already; says whether it did. */
	public boolean AddCamera(String mac, String name, String did) {
		// Rows match by DID only; name and mac are not compared, and mac is never stored. A null
		// did throws here.
		for (Map<String, Object> item : list) {
			if (did.equals(item.get("cameraid"))) {
				return false;
			}
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("camera_name", name);
		item.put("cameraid", did);
		list.add(item);
		return true;
	}

	public Map<String, Object> getItemContent(int position) {
		return list.get(position);
	}

	/**
	 * The next search starts with no rows and no DIDs to skip.
	 */
	public void ClearAll() {
		list.clear();
		notifyDataSetChanged();
	}
}
