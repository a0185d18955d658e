/*
 * Backs a list view with one row per network name. Each row is a map whose "ssid" entry
 * SimpleAdapter binds to text1 of the stock one-line layout. AddSSID appends without notifying the
 * view, while ClearAll empties the list and then notifies.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi networks, a row each by SSID: the cameras' access points.
 */
public class SearchAPListAdapter extends SimpleAdapter {

	protected final List<Map<String, Object>> list;

	public SearchAPListAdapter(Context context) {
		this(context, new ArrayList<Map<String, Object>>());
	}

	/**
	 * The same list object goes to SimpleAdapter and into the field, so rows added through the
	 * field, here or in a subclass, are the rows the adapter renders.
	 */
	private SearchAPListAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, android.R.layout.simple_list_item_1,
				new String[] { "ssid" }, new int[] { android.R.id.text1 });
		this.list = list;
	}

	public void AddSSID(String ssid) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("ssid", ssid);
		list.add(item);
	}

	public Map<String, Object> getItemContent(int position) {
		return list.get(position);
	}

	public void ClearAll() {
		list.clear();
		notifyDataSetChanged();
	}
}
