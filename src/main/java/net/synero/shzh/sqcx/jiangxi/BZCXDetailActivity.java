/*
 * Shows the levels above and below one station (series 站上水位 and 站下水位) over a time window, as a
 * time chart plus a list of the records. onShow inflates the layout and captures the views and the
 * launching intent. onHide then reads the station, query type and window from the extras, wires
 * the buttons and makes the first load, so it relies on onShow having run first. The window lives
 * in startCalendar and endCalendar, which the day buttons shift and every reload reads. loadData
 * fills the URL template, fetches through JsonRequestTask, and in onResult reports the status and
 * rebuilds both chart and list.
 */
package net.synero.shzh.sqcx.jiangxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.shzh.main.MainActivity;
import net.synero.util.DateUtil;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class BZCXDetailActivity extends BaseActivity {

    private TextView stationNameView;

    ListView listView;

    private Intent intent;

    private String urlTemplate;
    private String stationCode;

    private ImageButton backButton6;
    private ImageButton forwardButton;

    private TextView totalView;
    private TextView timeView;

    private String sqType;

    private double warningLevel;

    FrameLayout chartContainer;

    /**
     * The current query window. onHide sets it from the intent extras and dateChangeListener moves
     * it; retries and the chart's x range read it.
     */
    Calendar startCalendar;
    Calendar endCalendar;

    //>>> time change
    private View.OnClickListener dateChangeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both day buttons share this listener, so the view id picks the direction. Any other
            // id only resets the hours before reloading.
            int vid = v.getId();
            // 将小时置为8点
            startCalendar.set(Calendar.HOUR_OF_DAY, 8);
            endCalendar.set(Calendar.HOUR_OF_DAY, 8);

            if (vid == R.id.ibBackTime) { // back time
                // Both branches rebuild a one-day window from endCalendar alone. Going back from
                // D-1 08:00 ~ D 08:00: end goes to D-2, start copies it, end moves to D-1, giving
                // D-2 08:00 ~ D-1 08:00.
                endCalendar.add(Calendar.DAY_OF_MONTH, -2);
                // clone gives start its own Calendar; sharing one object would make the next add
                // move both ends.
                startCalendar = (Calendar) endCalendar.clone();
                endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            } else if (vid == R.id.ibForwordTime) { // 获取下一天的数据
                // Going forward, the old end becomes the new start, so D-1 08:00 ~ D 08:00 becomes
                // D 08:00 ~ D+1 08:00.
                startCalendar = (Calendar) endCalendar.clone();
                endCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The label is refreshed before the fetch, so it shows the new window while loading.
            updateTimeLabel();

            loadData(startCalendar.getTime(), endCalendar.getTime());
        }
    };

    final void updateTimeLabel() {
        timeView.setText(String.format("%s ~ %s", DateUtil.formatDate(
                startCalendar.getTime(), "yyyy年MM月dd日HH时"),
                DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
    }

    // <<< time change

    // >>> 返回
    private View.OnClickListener homeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes this screen, then brings MainActivity forward. FLAG_ACTIVITY_CLEAR_TOP makes
            // Android drop any activities stacked above an existing MainActivity instead of adding
            // another on top.
            finish();
            Intent intent = new Intent(BZCXDetailActivity.this,
                    MainActivity.class);
            // 清除主界面之上的Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * Both times are sent as "yyyy-MM-dd HH:mm:ss" and URL-encoded, so the space and colons
     * survive in the query. The station code is trimmed first. The retry buttons also call this
     * with the current window.
     */
    private void loadData(Date start, Date end) {
        String url = this.urlTemplate
                .replace("@stcd@", this.stationCode.trim())
                .replace("@startTime@",
                        URLEncoder.encode(DateUtil.formatDate(start, "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@",
                        URLEncoder.encode(DateUtil.formatDate(end, "yyyy-MM-dd HH:mm:ss")))
                .replace("@type@", this.sqType);

        new JsonRequestTask().setCallback(new TaskCallback() {

            // Created in onStart and dismissed first thing in onResult; each loadData makes a new
            // callback, so each request has its own dialog.
            ProgressDialog pd;

            @Override
            public void onStart() {
                pd = createLoadingDialog();
                pd.show();
            }

            @Override
            public Object runInBackground(Object... params) {
                String url = ((String[]) params)[0];
                return JsonRequestTask.parseResponse(BZCXDetailActivity.this, url);
            }

            @Override
            public void onProgress(Object... values) {
            }

            @Override
            public void onResult(Object result) {
                // Element 0 is a status ("success", "nodata" or anything else). Element 1 holds
                // the JSON text, or for other statuses the message to show.
                String[] msgs = (String[]) result;
                pd.dismiss();

                String status = msgs[0];
                // Starts empty, so on no data or any error the chart and list below are redrawn
                // with no rows, clearing the previous window's results.
                JSONArray dataContent = new JSONArray();
                if (status.equals("success")) {
                    try {
                        dataContent = new JSONArray(msgs[1]);
                    } catch (Exception e) {
                        // A body that is not a JSON array leaves dataContent empty. The positive
                        // button retries the same window; cancel just closes the alert.
                        AlertDialog alert = showAlert(getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadData(startCalendar.getTime(),
                                                endCalendar.getTime());
                                    }
                                });
                        alert.setButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alert.show();
                    }
                } else if (status.equals("nodata")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BZCXDetailActivity.this);
                    builder.setTitle(R.string.tishi);
                    // The hint names the window in minute precision. The dialog closes itself
                    // after 4000 ms, unless the activity has been destroyed by then.
                    builder.setMessage(getString(R.string.time_nodate,
                            DateUtil.formatDate(startCalendar.getTime(),
                                    "yyyy-MM-dd HH:mm"),
                            DateUtil.formatDate(endCalendar.getTime(),
                                    "yyyy-MM-dd HH:mm")));
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) dialog.dismiss();
                        }
                    }, 4000);
                } else {
                    // Any other status shows the returned text, with the same retry and cancel
                    // buttons as a parse failure.
                    AlertDialog alert = showAlert(msgs[1],
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadData(startCalendar.getTime(),
                                            endCalendar.getTime());
                                }
                            });
                    alert.setButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.show();
                }

                // The chart is rebuilt after whichever dialog was shown; no status is checked from
                // here on.
                XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                // MAX_VALUE and MIN_VALUE mark "no value yet". MIN_VALUE is the smallest positive
                // double, not a negative one, so it serves only as a marker.
                double max = Double.MAX_VALUE;
                double min = Double.MIN_VALUE;

                TimeSeries innerSeries = new TimeSeries("站上水位", 0);
                TimeSeries outerSeries = new TimeSeries("站下水位", 0);

                if (dataContent.length() > 0) {
                    // Rows are read from the last index to the first, so points go into the series
                    // in reverse array order.
                    for (int i = dataContent.length() - 1; i >= 0; i--) {
                        JSONObject item = dataContent.optJSONObject(i);
                        // A missing reading becomes MAX_VALUE and is still added as a point; only
                        // the y-range step below skips it.
                        double inner = item.optDouble("PPUPZ", Double.MAX_VALUE);
                        double outter = item.optDouble("PPDWZ", Double.MAX_VALUE);
                        // ":00" is appended so a "yyyy-MM-dd HH:mm" time matches the seconds
                        // pattern; a time that fails to parse gives a null date.
                        String tm = item.optString("TM", "") + ":00";
                        innerSeries.add(DateUtil.parseDate(tm,
                                "yyyy-MM-dd HH:mm:ss", (Date) null), inner);
                        outerSeries.add(DateUtil.parseDate(tm,
                                "yyyy-MM-dd HH:mm:ss", (Date) null), outter);

                        // The y range spans both series, leaving out missing values; with none it
                        // keeps the "no value" markers ChartConfig replaces.
                        for (double level : new double[] {inner, outter}) {
                            if (level != Double.MAX_VALUE) {
                                // Example: rows 12.4/11.9 then 12.7/missing. The first level 12.4
                                // replaces both markers, 11.9 lowers min, 12.7 raises max, and the
                                // missing one is skipped, so the range is 11.9 to 12.7.
                                min = min == Double.MIN_VALUE ? level : Math.min(min, level);
                                max = max == Double.MAX_VALUE ? level : Math.max(max, level);
                            }
                        }
                    }
                }
                // The x axis spans the requested window rather than the data's times, so empty
                // stretches at the edges stay visible.
                long xmin = startCalendar.getTime().getTime();
                long xmax = endCalendar.getTime().getTime();
                XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(
                        ChartConfig.SERIES_COLORS_ALT, 2);
                dataset.addSeries(innerSeries);
                dataset.addSeries(outerSeries);
                innerSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
                ChartConfig.configureChart(renderer, "", "时间", "水位",
                        xmin, xmax, min, max);
                // The old chart view is removed, so repeated loads replace the chart instead of
                // stacking views.
                chartContainer.removeAllViews();
                TimeChart tchart = new TimeChart(dataset, renderer);
                tchart.setDateFormat("dd日HH:mm");
                tchart.setTimeFlag(3);
                tchart.setAllowFormat(true);
                GraphicalView view = new GraphicalView(BZCXDetailActivity.this, tchart);
                chartContainer.addView(view);

                // The list gets the same array, so it is empty whenever the chart has no rows.
                BzDetailAdapter adapter = new BzDetailAdapter(BZCXDetailActivity.this,
                        dataContent);
                listView.setAdapter(adapter);
            }
        }).execute(url);
    }

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onClose() {
    }

    @Override
    public final void onShow() {
        // Runs before onHide, which uses the views and intent captured here.
        setContentView(R.layout.sq_detail_bz);

        stationNameView = (TextView) findViewById(R.id.tvStnm);
        listView = (ListView) findViewById(R.id.yq_detail_list);
        totalView = (TextView) findViewById(R.id.tvHeji);
        timeView = (TextView) findViewById(R.id.tvTimeShow);

        chartContainer = (FrameLayout) findViewById(R.id.vGraphic);

        backButton6 = (ImageButton) findViewById(R.id.ibBackTime);
        forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);

        intent = getIntent();
    }

    @Override
    public final void onHide() {
        // The settings button is reused as a home button: its text is cleared, the home icon is
        // set, and homeListener is attached below.
        setTitle2(appInfo.optString("APPNAME", ""));
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
        
        // 传递过来的参数
        stationNameView.setText(intent.getStringExtra("stnm"));
        urlTemplate = appInfo.optString("APPURL");
        stationCode = intent.getStringExtra("stcd");
        sqType = intent.getStringExtra("sqType");
        warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

        // Both extras are expected in "yyyy-MM-dd HH:mm:ss"; a value that fails to parse yields
        // null.
        Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"),
                "yyyy-MM-dd HH:mm:ss", (Date) null);
        Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"),
                "yyyy-MM-dd HH:mm:ss", (Date) null);

        // New Calendars on each onHide reset the window to the one passed in, discarding earlier
        // day shifts.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.setTime(startTime);
        endCalendar.setTime(endTime);

        updateTimeLabel();
        backButton6.setOnClickListener(dateChangeListener);
        forwardButton.setOnClickListener(dateChangeListener);
        settingButton.setOnClickListener(homeListener);

        // First load of the passed-in window; later loads come from the day buttons and the retry
        // buttons.
        loadData(startCalendar.getTime(), endCalendar.getTime());
    }
}
