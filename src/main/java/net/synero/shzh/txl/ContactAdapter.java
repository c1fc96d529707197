/*
 * Lists one level of a contact directory held as a JSON node. The node's "Users" array, then its
 * "sonorg" array, are flattened into allItems, and visibleItems, built from that list, is what the
 * list shows. Rows with a non-blank "PanrentID" are drawn as departments by "Name", others as
 * people by "UserName". Each row view carries its JSON object as a tag, so click handlers can read
 * the item back.
 */
package net.synero.shzh.txl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactAdapter extends BaseAdapter {

	String nameKey;
	JSONArray allItems = new JSONArray();
	JSONArray visibleItems = new JSONArray();
	private Context context;
	private JSONObject root;// 根节点对象
	private Filter filter;
	/**
	 * Off by default; when on, a person's row appends their Duties in parentheses.
	 */
	private boolean showDuties = false;

	public ContactAdapter(Context context, JSONObject root) {
		this.context = context;
		this.root = root;
		nameKey = "UserName";
		buildItems();
	}

	@Override
	public int getCount() {
		return visibleItems.length();
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0, so positions, not ids, tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.txl_item, null);
		}
		JSONObject item = itemAt(position);
		TextView textView = (TextView) view.findViewById(R.id.tvadnm);
		ImageView icon = (ImageView) view.findViewById(R.id.ivImage);

		if (StringUtils.isNotBlank(item.optString("PanrentID", null))) {
			icon.setImageResource(R.drawable.icon_department);
			textView.setText(item.optString("Name"));
		} else {
			icon.setImageResource(R.drawable.icon_person);
			// For UserName "A" and Duties "B" the text becomes "A(B)"; an empty Duties adds
			// nothing.
			String dues =TextUtils.isEmpty(item.optString("Duties", ""))?"": "(" + item.optString("Duties", "") + ")";;
			if(!showDuties) dues="";
			textView.setText(item.optString("UserName")+dues);
		}

		view.setTag(item);

		return view;
	}

	private JSONObject itemAt(int position) {
		return this.visibleItems.optJSONObject(position);
	}

	private void buildItems() {
		JSONArray temp;
		int count;
		JSONObject item;

		// 人员
		temp = root.optJSONArray("Users");
		// People are added first, so they appear above sub-departments; a missing array counts as
		// empty.
		count = temp == null ? 0 : temp.length();
		for (int i = 0; i < count; i++) {
			item = temp.optJSONObject(i);
			allItems.put(item);
		}

		// 分组
		temp = root.optJSONArray("sonorg");
		count = temp == null ? 0 : temp.length();
		for (int i = 0; i < count; i++) {
			item = temp.optJSONObject(i);
			allItems.put(item);
		}
		
		// visibleItems is rebuilt from the JSON text of allItems rather than holding the same
		// array object.
		visibleItems = JsonUtils.parseArray(allItems.toString());
	}

	public Filter getFilter() {
		if (filter == null) {
			// Created once and reused, so later filter calls share one instance.
			filter = new ContactFilter(this);
		}
		return filter;
	}

	public void setShowDuties(boolean show) {
		this.showDuties = show;
	}

}
