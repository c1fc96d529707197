/*
 * Shows a table of area rows fetched as JSON for the area code passed in the intent. onOpen reads
 * the intent extras, onShow inflates the layout and links the header to the list, and onHide sets
 * the title and buttons and then starts the load. When hasChild is true, tapping a row opens this
 * same activity for that row's area with hasChild false. That child screen gets a home button back
 * to MainActivity instead of row clicks.
 */
package net.synero.shzh.zxyq;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.synero.exview.hvlist.TableHeader;
import net.synero.exview.hvlist.TableList;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;

import org.apache.commons.lang3.StringUtils;

public class ZXYQActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	// 表格列表
	TableList tableList;
	private TableHeader tableHeader;
	// 是否有下级
	boolean hasChild = true;
	// 区域编码
	private String adcd;
	// 名称
	private String stationName;

	// 显示提示框，点击后重新加载数据
	static void showRetryAlert(ZXYQActivity activity, String message) {
		activity.showAlert(message, new ZXYQActivity$3(activity)).show();
	}

	final void loadData() {
		String url = appInfo.optString("APPURL");
		// Fills the URL template: @type@ becomes shi when rows have children and xian otherwise,
		// and @adcd@ becomes the area code.
		url = url.replace("@type@", hasChild ? "shi" : "xian");
		url = url.replace("@adcd@", adcd);

		new JsonRequestTask().setCallback(new ZXYQActivity$2(this)).execute(url);
	}

	@Override
	public final void onOpen() {

		// Defaults to true, so a launch without this extra is treated as the top level with
		// clickable rows.
		hasChild = getIntent().getBooleanExtra("haschild", true);
		adcd = getIntent().getStringExtra("adcd");
		stationName = getIntent().getStringExtra("stnm");
		stationName = StringUtils.isEmpty(stationName) ? "" : stationName;
		// Missing extras become empty strings, so neither the URL replacement nor the title ever
		// receives null.
		adcd = StringUtils.isEmpty(adcd) ? "" : adcd;

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.zxyq);
		tableList = (TableList) findViewById(R.id.lvList);
		tableHeader = (TableHeader) findViewById(R.id.THeader);
		tableList.setHeader(tableHeader);

	}

	@Override
	public final void onHide() {

		setTitle2(stationName + appInfo.optString("APPNAME", ""));
		showBackButton();
		tableHeader.setFocusable(true);
		tableHeader.setClickable(true);
		if (hasChild) {
			tableList.setItemClickListener(this);
		} else {
			showSettingButton();
			settingButton.setText("");
			settingButton.setBackgroundResource(R.drawable.btn_home);
			settingButton.setOnClickListener(homeClickListener);
		}
		loadData();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ZXYQActivity.class);
		intent.putExtra("haschild", false);
		intent.putExtra("app", appInfo.toString());
		// Tags set by ZxyqAdapter.getView carry the tapped row's name and area code into the child
		// screen.
		intent.putExtra("stnm", view.getTag(R.id.name).toString());
		intent.putExtra("adcd", view.getTag(R.id.value).toString());
		startActivity(intent);

	}

	// 返回到主页面
	private View.OnClickListener homeClickListener = new ZXYQActivity$1(this);
}
