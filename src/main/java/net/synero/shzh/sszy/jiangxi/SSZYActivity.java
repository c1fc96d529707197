/*
 * Screen showing rain, river and reservoir summaries for a time range, with a panel for editing
 * that range. onShow inflates the layout and binds the views. onHide computes a default range,
 * wires the panel and starts the first load. loadData builds the request URL and hands it to a
 * LoadTaskCallback, which calls fillChaoLayout back for the station rows. startTime and endTime
 * are the shared state: they are set here and by ConfirmClickListener, and read by loadData and by
 * the callback's heading.
 */
package net.synero.shzh.sszy.jiangxi;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSZYActivity extends BaseActivity {
    TextView descView;
    TextView titleView12;
    private TextView timeShowView;
    private TextView msgView;
    ListView listView;
    TextView hdDescView;
    TextView skDescView;
    private String appUrl;
    LinearLayout hdChaoLayout;
    LinearLayout skChaoLayout;
    View line1;
    LinearLayout hdHeadLayout;
    View line2;
    LinearLayout skHeadLayout;
    ScrollView scrollView;
    DateRangeWatcher timeFocusListener;
    EditText beginEdit;
    EditText endEdit;
    private Button confirmButton;
    private Button cancelButton;
    LinearLayout timeSetLayout;
    private View.OnClickListener confirmListener = new ConfirmClickListener(this);
    private View.OnClickListener toggleListener = new ToggleClickListener(this);
    /**
     * The queried range. onHide keeps it on whole hours; ConfirmClickListener may replace it with
     * whatever minutes the fields hold.
     */
    Date startTime;
    Date endTime;
    private TextView clickTimeView;
    private View typeGroup;

    @Override
    public final void onHide() {
        // 结束时间取下一个整点；12时起从当天8时开始，之前从前一天8时开始
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Zeroing minutes, seconds and milliseconds puts both ends on the hour. At 14:35 end
        // becomes 15:00 today and start 08:00 today; at 09:10 end becomes 10:00 today and start
        // 08:00 yesterday.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (hour >= 12) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            endTime = calendar.getTime();
            // Setting the hour after computing end keeps end intact, since getTime returned a
            // separate Date; at 23:xx the add rolls to the next day, so start steps back a day to
            // 08:00 of the current day.
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            if (hour == 23) {
                calendar.add(Calendar.DAY_OF_YEAR, -1);
            }
            startTime = calendar.getTime();
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            endTime = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.add(Calendar.DAY_OF_YEAR, -1); // 前一天
            startTime = calendar.getTime();
        }
        // The fields show the range with the minutes written as 00, the form ConfirmClickListener
        // completes with seconds before parsing.
        beginEdit.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00"));
        endEdit.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00"));
        setTitle2(appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();
        // The setting button loses its text and shows a time-setting image; below, it opens the
        // range panel through toggleListener.
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_time_set);
        appUrl = appInfo.optString("APPURL");
        // The watcher gets both fields and listens to their focus changes; its isValid result is
        // what ConfirmClickListener checks before accepting a range.
        timeFocusListener = new DateRangeWatcher(this, beginEdit, endEdit);
        beginEdit.setOnFocusChangeListener(timeFocusListener);
        endEdit.setOnFocusChangeListener(timeFocusListener);
        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(toggleListener);
        settingButton.setOnClickListener(toggleListener);
        typeGroup.setVisibility(View.GONE);
        // The first load runs only after appUrl and both times have been set above, since loadData
        // needs all three.
        loadData();
    }

    @Override
    public final void onOpen() {}

    @Override
    public final void onShow() {
        // The layout must be set before the lookups. onHide and loadData use these views, so they
        // need onShow to have run first.
        setContentView(R.layout.sszy_jx);
        descView = (TextView) findViewById(R.id.tvYQDesc);
        titleView12 = (TextView) findViewById(R.id.tvYQTime);
        timeShowView = (TextView) findViewById(R.id.time_show);
        listView = (ListView) findViewById(R.id.mLvyqlj);
        hdDescView = (TextView) findViewById(R.id.tvHDDesc);
        skDescView = (TextView) findViewById(R.id.tvSKDesc);
        hdChaoLayout = (LinearLayout) findViewById(R.id.hdChao);
        skChaoLayout = (LinearLayout) findViewById(R.id.skChao);
        line1 = findViewById(R.id.line1);
        hdHeadLayout = (LinearLayout) findViewById(R.id.hdHead);
        line2 = findViewById(R.id.line2);
        skHeadLayout = (LinearLayout) findViewById(R.id.skHead);
        scrollView = (ScrollView) findViewById(R.id.sclbody);
        msgView = (TextView) findViewById(R.id.tvmsg);

        confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
        cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
        beginEdit = (EditText) findViewById(R.id.editBegin);
        endEdit = (EditText) findViewById(R.id.editEnd);
        timeSetLayout = (LinearLayout) findViewById(R.id.rlTime);
        typeGroup = findViewById(R.id.rgType);
        clickTimeView = (TextView) findViewById(R.id.tvClickTime);
    }

    @Override
    public final void onClose() {}

    final void loadData() {

        // Each placeholder in APPURL is replaced by the time formatted with seconds and
        // URL-encoded, so the space becomes + and each colon %3A. If a placeholder is missing from
        // the URL, that time is not sent.
        String url = appUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")));
        url = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
        // timeShowView shows the end hour and clickTimeView the moment this load started; both are
        // refreshed on every load, including retries.
        timeShowView.setText(DateUtil.formatDate(endTime, "yyyy年MM月dd日HH时"));
        clickTimeView.setText(getString(R.string.sszy_time,
                DateUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm")));

        new JsonRequestTask().setCallback(new LoadTaskCallback(this)).execute(url);
    }

    void fillChaoLayout(LinearLayout layout, JSONArray data) {
        // Clearing first lets repeated loads replace the rows. Each JSON entry then adds a row and
        // a separator of td_margin height, so 3 entries give 6 children.
        layout.removeAllViews();
        int count = data.length();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.td_margin));
        for (int i = 0; i < count; i++) {
            JSONObject obj = data.optJSONObject(i);
            View view = View.inflate(this, R.layout.sszy_hdchao_item, null);
            View lineView = View.inflate(this, R.layout.temp_line_seperator, null);
            TextView stcdView = (TextView) view.findViewById(R.id.tvStcd);
            TextView znView = (TextView) view.findViewById(R.id.tvZ);
            TextView wrzView = (TextView) view.findViewById(R.id.tvWrz);
            // WRZ and Z are shown through JsonUtils with the #0.00 pattern, and the station name
            // is trimmed, becoming empty when STNM is absent.
            wrzView.setText(JsonUtils.getFormattedDouble(obj, "WRZ", "#0.00"));
            znView.setText(JsonUtils.getFormattedDouble(obj, "Z", "#0.00"));
            stcdView.setText(obj.optString("STNM", "").trim());
            layout.addView(view, lp);
            layout.addView(lineView, lpLine);
        }

    }

}
