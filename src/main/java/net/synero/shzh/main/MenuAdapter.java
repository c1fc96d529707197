/*
 * Adapts the current app config's "APPS" array to menu grid cells, keeping only entries whose
 * APPSHOW is true. Each cell shows an icon and the app name. The icon comes from the first
 * ";"-separated ICONBYANDROID path, looked up under the network image directory's icons folder.
 * Each cell is tagged with its app JSONObject, which the grid's click handler later reads.
 */
package net.synero.shzh.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.exview.gridview.MenuImage;
import net.synero.shzh.R;
import net.synero.shzh.common.IconLoader;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.FileChecker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MenuAdapter extends BaseAdapter {
	private Context context;
	private JSONArray visibleApps = null;
	/**
	 * Ends with "/icons/", so an icon file name can be appended directly.
	 */
	private String iconBaseDir;

	public MenuAdapter(Context context, JSONObject curApp) {
		this.context = context;
		StringBuilder iconBaseDirBuilder = new StringBuilder();
		iconBaseDirBuilder.append(ShzhCommon.getNetImageDir(context)).append("/icons/");
		this.iconBaseDir = iconBaseDirBuilder.toString();
		JSONArray allApps = curApp.optJSONArray("APPS");
		filterVisibleApps(allApps);
	}

	/**
	 * Keeps the order of APPS. A missing array gives an empty list and a count of 0. For example,
	 * three entries with APPSHOW true, false and absent leave one visible app.
	 */
	private void filterVisibleApps(JSONArray allApps) {
		visibleApps = new JSONArray();
		if (allApps != null) {
			int length = allApps.length();
			for (int index = 0; index < length; index++) {
				JSONObject app = allApps.optJSONObject(index);
				if (app.optBoolean("APPSHOW", false)) {
					visibleApps.put(app);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return visibleApps == null ? 0 : visibleApps.length();
	}

	@Override
	public Object getItem(int position) {
		return visibleApps.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0; positions are the only way to tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only the inflated layout is new.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.menu_gridview_item, null);
		}

		JSONObject item = (JSONObject) getItem(position);
		String appcode = item.optString("APPCODE");
		convertView.setVisibility(View.VISIBLE);

		MenuImage img = (MenuImage) convertView.findViewById(R.id.menu_gridview_item_img);
		TextView txt = (TextView) convertView.findViewById(R.id.menu_gridview_item_title);

		// StringUtils.split skips empty tokens. "a/b.png;c.png" gives icons[0] = "a/b.png", and
		// ";x.png" gives "x.png". optString yields "" when the key is missing, which produces an
		// empty array and the else branch.
		String[] icons = StringUtils.split(item.optString("ICONBYANDROID"), ';');
		if (icons.length > 0) {
			String iconFile = FileChecker.getFileName(icons[0]);
			img.setImageDrawable(IconLoader.loadIcon(new StringBuilder(iconBaseDir).append(iconFile).toString(), appcode, context));
		} else {
			img.setImageDrawable(IconLoader.loadIcon("", appcode, context));
		}

		txt.setText(item.optString("APPNAME"));

		// MainActivity's click listener reads this tag to open the app.
		convertView.setTag(item);

		return convertView;
	}

}
