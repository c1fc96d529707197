/*
 * Adapts the APPNODE array of an app description for a list, keeping only entries whose APPSHOW
 * flag is true. Each row shows the entry's icon and APPNAME and carries the app object as its view
 * tag for the click handler. The filtered array is built once in the constructor, so entries added
 * to APPNODE later are not picked up.
 */
package net.synero.shzh.main.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.IconLoader;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.FileChecker;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SonMenuAdapter extends BaseAdapter {
	private Context context;
	private String iconBaseDir;
	private JSONArray appNodes;

	public SonMenuAdapter(Context context, JSONObject appInfo) {
		this.context = context;
		this.iconBaseDir = ShzhCommon.getNetImageDir(context) + "/icons/";

		JSONArray allApps = appInfo.optJSONArray("APPNODE");
		this.filterVisibleApps(allApps);
	}

	// 过滤出需要显示的应用
	private void filterVisibleApps(JSONArray allApps) {
		this.appNodes = new JSONArray();
		int count = allApps.length();
		for (int i = 0; i < count; i++) {
			// 移动端是否显示
			JSONObject app = allApps.optJSONObject(i);
			// An entry without an APPSHOW field counts as hidden, because the default passed here
			// is false.
			if (app.optBoolean("APPSHOW", false)) {
				this.appNodes.put(app);
			}
		}
	}

	@Override
	public int getCount() {
		return this.appNodes.length();
	}

	@Override
	public Object getItem(int position) {
		return this.appNodes.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used by callers of this adapter, so every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.menu_son_item,
					null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
		TextView textView = (TextView) convertView.findViewById(R.id.text);

		JSONObject app = (JSONObject) this.getItem(position);

		String appCode = app.optString("APPCODE", "");
		String appName = app.optString("APPNAME", "");
		String icon = app.optString("ICONBYANDROID");
		// StringUtils.split drops empty pieces and returns an empty array for "", so a missing
		// ICONBYANDROID takes the else branch. For "a/x.png;b/y.png" only the first piece is
		// passed through FileChecker.getFileName and looked up under iconBaseDir.
		String[] icons = StringUtils.split(icon, ';');
		if (icons.length > 0) {
			icon = FileChecker.getFileName(icons[0]);
			Drawable iconDrawable = IconLoader.loadIcon(this.iconBaseDir + icon,
					appCode, context);
			imageView.setImageDrawable(iconDrawable);

		} else {
			// With no icon listed, IconLoader gets an empty path and has only the app code to work
			// from.
			imageView.setImageDrawable(IconLoader.loadIcon("", appCode, context));
		}
		textView.setText(appName);
		convertView.setTag(app);

		// A single row uses main_one. Otherwise the first row gets main_head, the last main_foot
		// and the rest main_mid, so three rows map positions 0, 1, 2 to head, mid, foot.
		if (this.getCount() == 1) {
			convertView.setBackgroundResource(R.drawable.main_one);
		} else if (position == 0 && this.getCount() > 1) {
			convertView.setBackgroundResource(R.drawable.main_head);
		} else if (position == this.getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.main_foot);
		} else {
			convertView.setBackgroundResource(R.drawable.main_mid);
		}

		return convertView;
	}

}
