/*
 * Settings screen where the user picks a year, checks up to four of its typhoons and can open one
 * typhoon's path points. onShow binds the layout and the list listeners. onHide then sets up the
 * title-bar buttons, reads the app addresses and the incoming year, builds the year choices and
 * starts YearListTask. onHide uses views bound in onShow, so onShow must run first. The
 * package-level fields are state that the listeners and tasks read and write.
 */
package net.synero.shzh.tflj.taizhou;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFLJSettingActivity extends BaseActivity {
    TextView headerView;
    private EditText editBegin;
    ListView typhoonListView, detailListView;
    String[] yearList;
    /**
     * selectedYear is substituted into the list request. appUrl is the default request address,
     * used whenever no preferred address is saved.
     */
    String selectedYear,
            appUrl;
    int selectedYearIndex = 0;
    /**
     * These are the fallback addresses from APPEXT's OURL array. The field is null when APPEXT is
     * absent, and then the tasks try no fallbacks.
     */
    JSONArray backupUrls;
    /**
     * Holds the typhoon list task in flight, so that a new row tap can cancel it.
     */
    TyphoonListTask typhoonTask;
    /**
     * Holds the typhoon number of the last tapped row, which DetailItemClickListener sends back.
     */
    String selectedTyphoonNo;

    private View.OnClickListener okClickListener = new OkClickListener(this);
    private View.OnClickListener homeClickListener = new HomeClickListener(this);
    private AdapterView.OnItemClickListener yearItemClickListener = new YearItemClickListener(
            this);
    private AdapterView.OnItemClickListener detailItemClickListener = new DetailItemClickListener(
            this);

    final void loadYears() {
        new YearListTask(this).execute("");
    }

    @Override
    public final void onClose() {
        // Tapping the year field opens YearPickerClickListener's dialog, which reads the yearList
        // and selectedYearIndex built in onHide.
        editBegin.setOnClickListener(new YearPickerClickListener(this));
    }

    @Override
    public final void onHide() {
        setTitle2(appInfo.optString("APPNAME", ""));
        showBackButton();
        showSettingButton();
        headerView.setText(getString(R.string.tflj_xx, ""));
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
        settingButton.setOnClickListener(homeClickListener);
        backButton.setText(R.string.ok);
        backButton.setOnClickListener(okClickListener);
        appUrl = appInfo.optString("APPURL");
        JSONObject appExt = appInfo.optJSONObject("APPEXT");
        if (appExt != null) {
            backupUrls = appExt.optJSONArray("OURL");
        } else {
            backupUrls = null;
        }
        // 入参处理，选择年
        if (getIntent() != null) {
            selectedYear = getIntent().getStringExtra("choiceyear");
        }

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Offers the current year and the nine before it, newest first. If the current year is Y,
        // yearList is Y, Y-1, …, Y-9. An incoming year found among them sets selectedYearIndex to
        // its slot; otherwise the index keeps its previous value, which is 0 at start.
        yearList = new String[10];
        for (int i = 0; i < 10; i++) {
            yearList[i] = year + "";
            if (yearList[i].equals(selectedYear)) {
                selectedYearIndex = i;
            }
            year--;
        }
        // A missing or empty incoming year falls back to the current year, which sits at index 0.
        selectedYear = selectedYear == null || selectedYear.equals("") ? yearList[0] : selectedYear;
        editBegin.setText(selectedYear);
        loadYears();
    }

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onShow() {
        setContentView(R.layout.tfljsetting_yd);

        editBegin = (EditText) findViewById(R.id.editBegin);
        headerView = (TextView) findViewById(R.id.tvtflj);
        typhoonListView = (ListView) findViewById(R.id.lvTF);
        detailListView = (ListView) findViewById(R.id.tf_detail_list);
        typhoonListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        typhoonListView.setOnItemClickListener(yearItemClickListener);
        detailListView.setOnItemClickListener(detailItemClickListener);
    }

    @Override
    public void onBackPressed() {
        // Back acts like the OK button, so leaving this way also returns the selection or shows
        // the over-four warning.
        okClickListener.onClick(null);
    }
}
