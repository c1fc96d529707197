/*
 * Lets the user pick typhoons by year and returns the choice to TFLJActivity. onHide reads the
 * config, builds ten year options counting down from the current year and starts YearListLoadTask
 * to fill the multi-choice list. Leaving through the back button or the back key joins the checked
 * rows' "yearNo" values with "@", rejects more than four, and returns them with choiceYear as the
 * activity result. The home button finishes without a result, so TFLJActivity then receives null
 * data.
 */
package net.synero.shzh.tflj;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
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
 * 台风路径选择年份模块
 * 
 * 
 */
public class TFLJSettingActivity extends BaseActivity {

	private EditText beginEdit;
	String[] yearOptions;
	int selectedIndex = 0;

	// Saved working URL wins over the configured one
	static String getYearUrl(TFLJSettingActivity activity) {
		// A non-empty "KEY_TFLJ_LS" preference overrides the configured yearUrl.
		String url = ShzhCommon.getPrefString(activity, "KEY_TFLJ_LS");
		return url.length() == 0 ? activity.yearUrl : url;
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
		beginEdit.setOnClickListener(new YearPickerListener(this, (byte) 0));
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.tfljsetting);

		beginEdit = (EditText) findViewById(R.id.editBegin);

		yearList = (ListView) findViewById(R.id.lvTF);
		yearList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	ListView yearList;
	String choiceYear;
	String yearUrl;
	JSONArray backupUrls;

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(homeListener);
		backButton.setOnClickListener(backListener);

		yearUrl = appInfo.optString("APPURL");
		JSONObject ext = appInfo.optJSONObject("APPEXT");
		backupUrls = ext != null ? ext.optJSONArray("OURL") : null;

		if (getIntent() != null)
			choiceYear = getIntent().getStringExtra("choiceyear");

		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Index 0 is the current year and index 9 is nine years earlier; selectedIndex points at
		// the entry equal to the incoming choiceYear and stays 0 when none matches.
		yearOptions = new String[10];
		for (int i = 0; i < yearOptions.length; i++) {
			yearOptions[i] = year + "";
			if (yearOptions[i].equals(choiceYear)) {
				selectedIndex = i;
			}
			year--;
		}
		// An empty incoming choice defaults to the current year.
		choiceYear = choiceYear.equals("") ? yearOptions[0] : choiceYear;
		beginEdit.setText(choiceYear);
		loadYearList();
	}

	final void loadYearList() {
		new YearListLoadTask(this).execute("");
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		public final void onClick(View v) {
			// For example, checked rows with yearNo A and B give "A@B". The trailing "@" is
			// trimmed, and an empty selection stays "".
			SparseBooleanArray sba = yearList.getCheckedItemPositions();
			int len = sba.size();
			String selectyear = "";
			int num = 0;
			for (int i = 0; i < len; i++) {
				int key = sba.keyAt(i);
				if (sba.get(key)) {
					@SuppressWarnings("unchecked")
					String tfbh = ((HashMap<String, String>) yearList
							.getAdapter().getItem(key)).get("yearNo");
					selectyear += tfbh + "@";
					num++;
				}
			}
			if (selectyear.length() > 0) {
				selectyear = selectyear
						.substring(0, selectyear.length() - "@".length());
			}
			// More than four checked rows shows a warning and keeps the screen open without a
			// result.
			if( num > 4){
				Md5Encoder.showMessage(TFLJSettingActivity.this, R.string.tflj_warning);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("choiceyear", choiceYear);
			intent.putExtra("selectyears", selectyear);
			setResult(RESULT_OK, intent);
			finish();

		}
	};
	private View.OnClickListener homeListener = new View.OnClickListener() {
		public final void onClick(View v) {
			finish();
			Intent intent = new Intent(TFLJSettingActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
	};

	@Override
	public void onBackPressed() {
		// The back key goes through the same path, so it also returns the selection.
		backListener.onClick(null);
	}

	static final int LOADING_DATA = 1;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == LOADING_DATA)
			return createLoadingDialog();
		return super.onCreateDialog(id, args);
	}

}
