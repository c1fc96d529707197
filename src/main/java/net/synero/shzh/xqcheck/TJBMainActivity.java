/*
 * Menu of check types. MainMenuLoadTask fills the list asynchronously. A tap looks up the tapped
 * row's app code among appInfo's APPNODE children and starts TJBActivity with that child node as
 * its "app" extra.
 */
package net.synero.shzh.xqcheck;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;

/**
 * 巡查类型菜单: the check types of APPNODE; a tap opens TJBActivity for that type.
 */
public class TJBMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ListView menuList;

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.xq_main);
		menuList = (ListView) findViewById(R.id.xq_menu_list);
		menuList.setOnItemClickListener(this);
		new MainMenuLoadTask(this).execute();
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TJBActivity.class);
		// The row's tag holds the app code, and the matching APPNODE entry becomes the next
		// screen's appInfo.
		intent.putExtra("app", ShzhCommon.findAppByCode(appInfo.optJSONArray("APPNODE"), (String) view.getTag()).toString());
		startActivity(intent);
	}
}
