/*
 * Shows a screen titled with the app name whose description is the DEVELOPING_MSG text from
 * appInfo's APPEXT object.
 */
package net.synero.shzh.common;

import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONObject;

public class DevelopingActivity extends BaseActivity {
	private TextView descText;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.developing_layout);
		descText = (TextView) findViewById(R.id.tvDesc);

	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		JSONObject ext = appInfo.optJSONObject("APPEXT");
		if (ext != null) {
			// optString gives "" when the key is missing, which clears the text; without APPEXT
			// the layout's own text stays.
			String msg = ext.optString("DEVELOPING_MSG");
			descText.setText(msg);
		}
	}
}
