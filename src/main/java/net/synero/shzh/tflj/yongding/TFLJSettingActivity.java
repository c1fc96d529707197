/*
 * Lets the user pick historical typhoons and returns the choice to TFLJActivity. onHide builds a
 * list of the last ten calendar years, settles the selected year and starts a YearListTask.
 * Tapping a row cancels any running DetailTask, puts the row's text into the title and starts a
 * new DetailTask with the row's yearNo. The list allows several checks. The confirm listener,
 * which the back key also runs, joins the checked yearNo values with '@' and returns them together
 * with the year, but refuses more than four.
 */
package net.synero.shzh.tflj.yongding;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
 * Activities set historical typhoons
 */
public class TFLJSettingActivity extends BaseActivity {

	/**
	 * At most one detail load is kept; starting another cancels the previous one.
	 */
	DetailTask detailTask;
	ListView typhoonList, detailList;
	TextView titleText;
	private EditText beginEdit;
	String[] years;
	String selectedYear;
	int selectedIndex = 0;

	// = appInfo.optString("APPURL")
	String appUrl;

	// = appInfo.optJSONObject("APPEXT").optJSONArray("OURL")
	JSONArray backupUrls;

	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Collect the numbers of the checked typhoons
			SparseBooleanArray positions = typhoonList.getCheckedItemPositions();
			int positionSize = positions.size();

			StringBuilder typhoonIDs = new StringBuilder();
			int checkedCount = 0;
			for (int i = 0; i < positionSize; i++) {
				int id = positions.keyAt(i);
				if (positions.get(id)) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> hashMap = (HashMap<String, Object>) typhoonList
							.getAdapter().getItem(id);
					String yearNo = (String) hashMap.get("yearNo");
					typhoonIDs.append(yearNo).append("@");
					checkedCount++;
				}
			}
			// Remove the trailing separator
			if (typhoonIDs.length() > 0) {
				typhoonIDs.setLength(typhoonIDs.length() - 1);
			}

			// More than four checks shows a warning and keeps the screen open. Zero checks returns
			// an empty selectyears.
			if (checkedCount > 4) {
				Md5Encoder.showMessage(TFLJSettingActivity.this, R.string.tflj_warning);
			} else {
				Intent intent = new Intent();
				intent.putExtra("choiceyear", selectedYear);
				intent.putExtra("selectyears", typhoonIDs.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	private View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishes without setting a result, so TFLJActivity receives null data and does not
			// reload. CLEAR_TOP brings MainActivity forward and removes the activities above it.
			finish();
			Intent backIntent = new Intent(TFLJSettingActivity.this,
					MainActivity.class);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
		}
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// cancel(true) may interrupt the old task, so its late result is not mixed with the
			// newly tapped row.
			if (detailTask != null) {
				detailTask.cancel(true);
				detailTask = null;
			}
			detailTask = new DetailTask(TFLJSettingActivity.this);

			// Expects the adapter to have set a ForecastViewHolder as the tag of each row view.
			titleText
					.setText(getString(R.string.tflj_xx,
							((ForecastViewHolder) view.getTag()).checkedView
									.getText()));
			detailTask
					.execute(new String[] { ((ForecastViewHolder) view.getTag()).yearNo });
		};
	};

	/**
	 * Returns the saved service address, or the configured one if none was saved
	 */
	static String getServiceUrl(TFLJSettingActivity activity) {
		// An empty saved value falls back to appUrl, which onHide sets.
		String url = ShzhCommon.getPrefString(activity, "KEY_TFLJ_LS");
		return url.length() == 0 ? activity.appUrl : url;
	}

	@Override
	public final void onOpen() {
		
	}

	@Override
	public final void onClose() {
		 // The year field's click listener is registered here in onClose rather than in onShow.
		 beginEdit.setOnClickListener(new YearClickListener(this, (byte) 0));
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.tfljsetting_yd);
		beginEdit = (EditText) findViewById(R.id.editBegin);
	
		titleText = (TextView) findViewById(R.id.tvtflj);
		typhoonList = (ListView) findViewById(R.id.lvTF);
		detailList = (ListView) findViewById(R.id.tf_detail_list);

		// Multiple choice mode is what makes getCheckedItemPositions in the confirm listener
		// report every checked row.
		typhoonList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		typhoonList.setOnItemClickListener(itemListener);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		titleText.setText(getString(R.string.tflj_xx, ""));
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(homeListener);
		backButton.setOnClickListener(confirmListener);

		appUrl = appInfo.optString("APPURL");
		JSONObject appExt = appInfo.optJSONObject("APPEXT");
		backupUrls = appExt == null ? null : appExt.optJSONArray("OURL");

		Intent startIntent = getIntent();
		if (startIntent != null) {
			// TFLJActivity always sends choiceyear, which is an empty string before any selection
			// has been made.
			selectedYear = startIntent.getStringExtra("choiceyear");
		}

		
		// Fills the list with the current year and the nine before it, in descending order;
		// selectedIndex points at the entry equal to the incoming year.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] yearStrings = new String[10];
		for (int i = 0; i < yearStrings.length; i++) {
			yearStrings[i] = thisYear + "";
			if (yearStrings[i].equals(selectedYear)) {
				selectedIndex = i;
			}
			thisYear--;
		}
		years = yearStrings;
		// An empty year falls back to the current year, years[0].
		selectedYear = (selectedYear.equals("") ? years[0] : selectedYear);
		beginEdit.setText(selectedYear);
		loadTyphoonList();
	}

	/**
	 * Start to load data
	 */
	final void loadTyphoonList() {
		YearListTask yearList = new YearListTask(this);
		yearList.execute(new String[] { "" });
	}

	@Override
	public void onBackPressed() {
		confirmListener.onClick(null);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Loading dialog
		if (id == 1) {
			return createLoadingDialog();
		}
		return super.onCreateDialog(id, args);
	}
}
