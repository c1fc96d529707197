/*
 * Screen showing rain, river and reservoir summaries for a default time range. onShow inflates the
 * layout and binds the views. onHide computes startTime and endTime, reads the title and URL from
 * appInfo, and starts the first load. loadData puts the range into the URL and starts a
 * JsonRequestTask whose LoadTaskCallback fills the views, calling fillChaoLayout for station rows.
 * The range is set only in onHide and is reused by retries.
 */
package net.synero.shzh.sszy.yongding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSZYActivity extends BaseActivity {
    TextView titleView13;
    TextView descView;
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
    /**
     * Both fall on whole hours; they are read by loadData and by the callback's heading.
     */
    Date startTime;
    Date endTime;
    private TextView clickTimeView;

    @Override
    public final void onHide() {
        // 开始时间为前一天8时；12时起结束时间取下一个整点，之前取当前整点
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // From 12:00 on, at 15:20 end is 16:00 today and start 08:00 yesterday. Before noon, at
        // 09:25 end is 09:00 today and start 08:00 yesterday.
        if (hour >= 12) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            endTime = calendar.getTime();
            // Stepping back the added hour keeps the date right at 23:xx, where the add rolls into
            // the next day; without it, start would be 08:00 today instead of yesterday.
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.add(Calendar.DATE, -1);
            startTime = calendar.getTime();
        } else {
            endTime = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            startTime = calendar.getTime();
        }
        // timeShowView is set only here, so retries keep showing the same end hour.
        timeShowView.setText(DateUtil.formatDate(endTime,
                                             "yyyy年MM月dd日HH时"));
        setTitle2(appInfo.optString("APPNAME"));
        showBackButton();
        // appUrl must be read before loadData, which replaces its placeholders.
        appUrl = appInfo.optString("APPURL");
        loadData();
    }

    @Override
    public final void onOpen() {}

    @Override
    public final void onShow() {
        // The layout must be set before the lookups; onHide and loadData use these views, so they
        // need onShow to have run.
        setContentView(R.layout.sszy_jx);
        descView = (TextView) findViewById(R.id.tvYQDesc);
        titleView13 = (TextView) findViewById(R.id.tvYQTime);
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
        clickTimeView = (TextView) findViewById(R.id.tvClickTime);
    }

    @Override
    public final void onClose() {}

    final void loadData() {
        // Each placeholder is replaced by the time with seconds, URL-encoded so the space becomes
        // + and each colon %3A. If the URL lacks a placeholder, that time is not sent.
        String url = appUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime,
                                                                                     "yyyy-MM-dd HH:mm:ss")));
        url = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime,
                                                                         "yyyy-MM-dd HH:mm:ss")));
        // clickTimeView shows the moment this load started and is refreshed on each retry.
        clickTimeView.setText(getString(R.string.sszy_time,
                                        DateUtil.formatDate(Calendar.getInstance().getTime(),
                                                        "yyyy-MM-dd HH:mm")));

        new JsonRequestTask().setCallback(new LoadTaskCallback(this)).execute(
                url);
    }

    void fillChaoLayout(LinearLayout layout, JSONArray data) {
        // Clearing first makes each load replace the rows. Every entry adds a row and a separator
        // of td_margin height, so 2 entries give 4 children.
        layout.removeAllViews();
        int count = data.length();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                         getResources().getDimensionPixelSize(R.dimen.td_margin));
        for (int i = 0; i < count; i++) {
            JSONObject obj = data.optJSONObject(i);
            View view = View.inflate(this, R.layout.sszy_hdchao_item, null);
            View lineView = View.inflate(this, R.layout.temp_line_seperator, null);
            TextView stcdView = (TextView) view.findViewById(R.id.tvStcd);
            TextView znView = (TextView) view.findViewById(R.id.tvZ);
            TextView wrzView = (TextView) view.findViewById(R.id.tvWrz);
            // WRZ and Z go through JsonUtils with the #0.00 pattern, and an absent STNM gives an
            // empty station name.
            wrzView.setText(JsonUtils.getFormattedDouble(obj,
                                                         "WRZ", "#0.00"));
            znView.setText(JsonUtils.getFormattedDouble(obj,
                                                        "Z", "#0.00"));
            stcdView.setText(obj.optString("STNM", "").trim());
            layout.addView(view, lp);
            layout.addView(lineView, lpLine);
        }

    }

}
