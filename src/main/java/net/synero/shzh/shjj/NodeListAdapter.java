/*
 * List adapter over a JSON array of nodes, where JISHU is a node's level and ADCD its code.
 * showLevel and showLevelByCode rebuild the shown data from the full originalData, and
 * filteredItems keeps that level view so NodeNameFilter can restore it when the search text is
 * empty. Rows and their buttons open GQDetailActivity through openDetail, passing the app config
 * with APPURL set to this adapter's URL.
 */
package net.synero.shzh.shjj;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.adapter.BaseCellAdapter;
import net.synero.shzh.gqcx.GQDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NodeListAdapter extends BaseCellAdapter {
	
	private JSONObject appConfig;
	private String appUrl;
	
	public NodeListAdapter(Context context, JSONArray items, int startIndex, JSONObject ac, String au) {
		super(context, items);
		// Set before showLevel so that NodeNameFilter matches on each node's ADNM text.
		filterKey = "ADNM";
		appConfig = ac;
		appUrl = au;
		// The initial list holds only the nodes at startIndex.
		showLevel(startIndex);
	}
	
	@Override
	public final Filter getFilter() {
		// While filter is null, each call builds a new NodeNameFilter bound to this adapter.
		return filter == null ? new NodeNameFilter(this) : this.filter;
	}
	
	JSONArray filteredItems;
	
	/**
	 * Keeps nodes whose JISHU equals level, e.g. level 1 keeps every JISHU 1 node whatever its
	 * parent; a node without JISHU counts as -1.
	 */
	public final void showLevel(int level) {
		filteredItems = new JSONArray();
		int j = originalData.length();
		for (int i = 0; i < j; i++) {
			JSONObject item = originalData.optJSONObject(i);
			int jishu = item.optInt("JISHU", -1);
			if (jishu == level) {
				filteredItems.put(item);
			}
		}
		try {
			// Parsing the string form gives data a separate array from filteredItems.
			data = new JSONArray(filteredItems.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like showLevel but also requires ADCD to start with code: level 2 with code "3301"
	 * keeps a JISHU 2 node coded "330102" and drops "330201". An empty code matches every node at
	 * the level.
	 */
	public final void showLevelByCode(int level, String code) {
		filteredItems = new JSONArray();
		int j = originalData.length();
		for (int i = 0; i < j; i++) {
			JSONObject item = originalData.optJSONObject(i);
			int jishu = item.optInt("JISHU", -1);
			String nodeCode = item.optString("ADCD", "");
			if (jishu == level && nodeCode.startsWith(code)) {
				filteredItems.put(item);
			}
		}
		
		try {
			data = new JSONArray(filteredItems.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	View.OnClickListener detailClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the row's item, set in getView.
			JSONObject data = (JSONObject)v.getTag();
			openDetail(data);
			
		}
	};
	
	public final void openDetail(JSONObject data) {
		String id = data.optString("ADCD", "");
		String name = data.optString("ADNM", "");
		Intent intent = new Intent(context, GQDetailActivity.class);
		try {
			// appConfig is the object passed to the constructor, so this put also changes that
			// object for its holder.
			appConfig.put("APPURL", appUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("app", appConfig.toString());
		intent.putExtra("id", id);
		intent.putExtra("gqname", name);
		context.startActivity(intent);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shjj_item, null);
			convertView.setLayoutParams(layoutParams);
		}
		ImageButton imageButton = (ImageButton)convertView.findViewById(R.id.btnDetail);
		
		TextView textView = (TextView)convertView.findViewById(R.id.tvadnm);
		
		JSONObject item = (JSONObject)getItem(position);
		
		textView.setText(item.optString("ADNM", ""));
		
		int num = item.optInt("NUM", 0);
		
		// A node with NUM not 0 shows btn_detail and one with 0 shows btn_forword; either way the
		// button opens the detail screen.
		if (num != 0) {
			imageButton.setImageResource(R.drawable.btn_detail);
		} else {
			imageButton.setImageResource(R.drawable.btn_forword);
		}
		
		// A focusable button inside a row would stop the ListView from delivering the row clicks
		// that SHJJActivity uses to descend.
		imageButton.setFocusable(false);
		imageButton.setOnClickListener(detailClickListener);
		imageButton.setTag(item);
		// Both tags hold the item: the button's tag serves detailClickListener and the row's tag
		// serves the activity's item click listener.
		convertView.setTag(item);
		
		return convertView;
	}
	
}
