/*
 * Shows the app settings layout, titled with the APPNAME entry of appInfo. Its btnReg button
 * closes this screen and brings MainActivity forward with the "zuxiao" extra set, clearing the
 * activities above it.
 */
package net.synero.shzh.setting;

import android.content.Intent;
import android.view.View;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.main.MainActivity;

public class SettingActivity extends BaseActivity {

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.setting_app);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		findViewById(R.id.btnReg).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(SettingActivity.this,MainActivity.class);
			intent.putExtra("zuxiao",true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
}
