/*
 * Lists the child entries of the app in appInfo and opens the tapped one through
 * ShzhCommon.openApp. onHide uses menuList, so it needs onShow to have bound the layout first.
 */
package net.synero.shzh.main.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;

import org.json.JSONObject;

public class SonMenuActivity extends BaseActivity {

	private ListView menuList;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.menu_son);

		menuList = (ListView) findViewById(R.id.lvSonMenu);
	}

	@Override
	public final void onHide() {
		this.setTitle2(appInfo.optString("APPNAME"));
		this.showBackButton();

		SonMenuAdapter adapter = new SonMenuAdapter(this, appInfo);
		menuList.setAdapter(adapter);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped entry is read from the row's tag, which SonMenuAdapter.getView sets,
				// rather than looked up by position.
				JSONObject app = (JSONObject) view.getTag();
				ShzhCommon.openApp(app, SonMenuActivity.this);

			}
		});
	}
}
