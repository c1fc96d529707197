/*
 * History year picker for the track screen. onShow binds the views and makes the list
 * multi-select. onHide sets up the buttons, reads the data URLs, builds the last ten years and
 * starts TyphoonLoadTask. OK joins the checked items' yearNo values with "@", rejects more than
 * four, and returns them with choiceyear to TFLJActivity.
 */
package net.synero.shzh.tflj.sanya;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Calendar;
import java.util.HashMap;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.main.MainActivity;
import net.synero.util.Md5Encoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 台风历史数据选择界面
 * 
 */
public class TFLJSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Ten year strings, newest first.
	 */
	String[] yearOptions;
	// 选择的台风年份
	String selectedYear;

	ListView yearList;
	private EditText yearEdit;
	private Button okButton;

	/**
	 * Index in yearOptions matching the incoming choiceyear; stays 0 when nothing matches.
	 */
	int selectedIndex = 0;

	// 取台系节点，配置的URL
	String appUrl;
	JSONArray otherUrls;

	// Saved working year-list URL wins over the configured one
	static String getLoadUrl(TFLJSettingActivity activity) {
		String url = ShzhCommon.getPrefString(activity, "KEY_TFLJ_LS");
		return url.length() == 0 ? activity.appUrl : url;
	}

	/**
	 * 为台风年份赋值
	 */
	final void loadYears() {
		new TyphoonLoadTask(this).execute("");
	}

	/**
	 * Leaves this screen and returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP closes activities
	 * stacked above an existing MainActivity.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			TFLJSettingActivity.this.finish();
			Intent mainActivity = new Intent(TFLJSettingActivity.this,
					MainActivity.class);
			mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清空顶部Activity
			TFLJSettingActivity.this.startActivity(mainActivity);
		}
	};

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
		yearEdit.setOnClickListener(new YearPickClickListener(this, (byte) 0));
	}

	@Override
	public final void onShow() {
		// 加载布局
		setContentView(R.layout.tfljsetting_sanya);
		yearEdit = (EditText) this.findViewById(R.id.editBegin);
		okButton = (Button) this.findViewById(R.id.btnOk);
		yearList = (ListView) this.findViewById(R.id.lvTF);

		// Multi-choice mode is what makes getCheckedItemPositions report several rows on OK.
		yearList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));

		// 初始化设置按钮
		this.showBackButton();
		this.showSettingButton();
		// The setting button is turned into a home button with no text.
		this.settingButton.setText(""); // 清空文字
		this.settingButton.setBackgroundResource(R.drawable.btn_home);
		this.settingButton.setOnClickListener(backListener);

		this.backButton.setOnClickListener(this);

		okButton.setOnClickListener(this);

		appUrl = appInfo.optString("APPURL");
		JSONObject tflj = appInfo.optJSONObject("APPEXT");
		otherUrls = tflj == null ? null : tflj.optJSONArray("OURL");

		if (getIntent() != null) {
			selectedYear = getIntent().getStringExtra("choiceyear");// 返回已经选择的台风年份
		}

		// 构造台风年份
		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);// 当前年

		// Index 0 is the current year and index 9 is nine years earlier.
		String[] yearsStringArray = new String[10];
		for (int i = 0; i < 10; i++) {
			yearsStringArray[i] = nowYear + "";

			if (yearsStringArray[i].equals(selectedYear)) {
				selectedIndex = i;
			}

			nowYear--;
		}
		this.yearOptions = yearsStringArray;
		// An empty incoming choiceyear defaults to the current year.
		selectedYear = selectedYear.equals("") ? this.yearOptions[0]
				: selectedYear;
		yearEdit.setText(selectedYear);

		// 为台风年份赋值
		this.loadYears();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through onClick exactly like the on-screen back button.
		onClick(this.backButton);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = this.createLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			SparseBooleanArray checkedList = yearList.getCheckedItemPositions();
			int checkSize = checkedList.size();// 选中项的个数
			String selectedItem = "";// 选中的项
			int selectedSize = 0;
			// The array can hold positions whose value is false, so each value is checked. For
			// example, checked rows with yearNo A and B build "A@B@", which is then trimmed to
			// "A@B".
			for (int i = 0; i < checkSize; i++) {
				int key = checkedList.keyAt(i);
				if (checkedList.get(key)) {
					// Each adapter item is expected to be a map holding a "yearNo" entry.
					HashMap<String, String> hm = (HashMap<String, String>) yearList
							.getAdapter().getItem(key);
					String yearNo = hm.get("yearNo");
					selectedItem += yearNo + "@";
					selectedSize++;
				}
			}

			selectedItem = selectedItem.length() > 0 ? selectedItem.substring(
					0, selectedItem.length() - 1) : selectedItem;

			// More than four selections shows a warning and keeps the screen open without
			// returning anything.
			if (selectedSize > 4) {
				Md5Encoder.showMessage(this, R.string.tflj_warning);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("choiceyear", selectedYear);
			intent.putExtra("selectyears", selectedItem);
			setResult(RESULT_OK, intent);
			this.finish();

			break;

		case R.id.ibBack:
			// Cancelling returns no Intent, so TFLJActivity does not reload.
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		default:
			break;
		}
	}

}
