/*
 * Shows one station's water-level history for a time window: a summary of the current, highest and
 * lowest level, a time chart and a list of readings. onShow binds the views and keeps the
 * launching intent. onHide then reads the station, query type, warning level and window from that
 * intent and starts the first load, so it relies on onShow having run. loadData fills the URL
 * template, fetches JSON in a background task and, whatever the outcome, rebuilds the summary,
 * chart and list from the resulting array. The back and forward buttons shift the shared calendars
 * by one day and reload, and the retry buttons in error dialogs reread those same calendars.
 */
package net.synero.shzh.sqcx.nantong;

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
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXDetailActivity extends BaseActivity {
    private String urlTemplate;
    private TextView stationNameView;
    private String stationCode;
    private String queryType;
    private Intent intent;
    /**
     * The window bounds are shared by the navigation listener, the retry dialogs and the chart's x
     * range. The navigation listener may replace them with clones, so code must read these fields
     * at the moment of use rather than keep references to them.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    private TextView timeRangeView;

    ListView listView;
    TextView summaryView;
    FrameLayout chartContainer;
    /**
     * Comes from the intent extra wrz; Double.MAX_VALUE means none was given and turns off the
     * warning line.
     */
    double warningLevel;
    private ImageButton backButton9, forwardButton;

    /**
     * Both navigation buttons share this listener and are told apart by view id.
     */
    private View.OnClickListener timeNavListener = new View.OnClickListener() {

        public void onClick(View view) {

            final int id = view.getId();

            // Both bounds are snapped to hour 8 before shifting; minutes and seconds keep their
            // old values.
            startCalendar.set(Calendar.HOUR_OF_DAY, 8);
            endCalendar.set(Calendar.HOUR_OF_DAY, 8);

            // 向后
            if (id == R.id.ibBackTime) {
                // Trace for a window from day D 08 to day D+1 08: end moves back to D-1, start
                // becomes a copy of it, then end steps forward to D. The result is D-1 08 to D 08,
                // one day earlier. Cloning keeps start and end as separate objects.
                endCalendar.add(Calendar.DATE, -2);
                startCalendar = (Calendar) endCalendar.clone();
                endCalendar.add(Calendar.DATE, 1);
            }
            // 向前
            else if (id == R.id.ibForwordTime) {
                // The old end becomes the new start and the end moves one day on, so D 08 to D+1
                // 08 becomes D+1 08 to D+2 08.
                startCalendar = (Calendar) endCalendar.clone();
                endCalendar.add(Calendar.DATE, 1);
            }
            // The label is updated before the request, so it already shows the new window while
            // loading.
            refreshTimeRange();
            loadData(startCalendar.getTime(), endCalendar.getTime());
        }
    };

    private View.OnClickListener homeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task and removes
            // the activities above it.
            finish();
            Intent intent = new Intent(SQCXDetailActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    public final void onOpen() {

    }

    @Override
    public final void onClose() {

    }

    /**
     * Only binds views and keeps the intent; the query fields and calendars stay unset until
     * onHide.
     */
    @Override
    public final void onShow() {
        setContentView(R.layout.sq_detail);
        stationNameView = (TextView) findViewById(R.id.tvStnm);
        listView = (ListView) findViewById(R.id.yq_detail_list);
        summaryView = (TextView) findViewById(R.id.tvHeji);
        timeRangeView = (TextView) findViewById(R.id.tvTimeShow);
        chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
        backButton9 = (ImageButton) findViewById(R.id.ibBackTime);
        forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);

        intent = getIntent();
    }

    /**
     * Turns the setting button into a home button, then reads the query from the intent and starts
     * the first load.
     */
    @Override
    public final void onHide() {
        setTitle2(appInfo.optString("APPNAME", ""));
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);

        stationNameView.setText(intent.getStringExtra("stnm"));
        urlTemplate = appInfo.optString("APPURL");
        stationCode = intent.getStringExtra("stcd");
        queryType = intent.getStringExtra("sqType");
        warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

        // Both bounds are parsed with the seconds pattern, the same one loadData uses when it
        // writes them back into the URL.
        Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss",
                null);
        Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        startCalendar.setTime(startTime);
        endCalendar.setTime(endTime);

        refreshTimeRange();

        backButton9.setOnClickListener(timeNavListener);
        forwardButton.setOnClickListener(timeNavListener);
        settingButton.setOnClickListener(homeListener);

        loadData(startCalendar.getTime(), endCalendar.getTime());
    }

    private void loadData(Date start, Date end) {
        // stcd is trimmed and both times are URL-encoded before substitution because they contain
        // a space and colons; the type is inserted as given.
        final String url = urlTemplate.replace("@stcd@", stationCode.trim())
                .replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(start, "yyyy-MM-dd HH:mm:ss"))).replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(end, "yyyy-MM-dd HH:mm:ss"))).replace("@type@", queryType);

        // The task passes url to runInBackground as params[0]. onStart shows a progress dialog,
        // which onResult dismisses before handling the response.
        new JsonRequestTask().setCallback(new TaskCallback() {

            ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... params) {
                return JsonRequestTask.parseResponse(SQCXDetailActivity.this, (String) params[0]);
            }

            @Override
            public void onStart() {
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onResult(Object result) {
                // The result is read as two strings: a status of "success", "nodata" or anything
                // else, followed by either the JSON text or an error message.
                final String[] response = (String[]) result;
                progressDialog.dismiss();

                // array holds data only after a successful parse, yet the code after the branches
                // runs on every path. A failed or empty load therefore clears the list and the
                // chart.
                JSONArray array = new JSONArray();
                String responseType = response[0];
                if (responseType.equals("success")) {
                    try {
                        array = new JSONArray(response[1]);
                    } catch (Exception e) {
                        array = new JSONArray();
                        final AlertDialog alertDialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadData(startCalendar.getTime(), endCalendar.getTime());
                            }
                        });

                        alertDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    }
                } else if (responseType.equals("nodata")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SQCXDetailActivity.this);
                    builder.setTitle(R.string.tishi);

                    builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(
                            startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
                            DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
                    final AlertDialog standardTimeDialog = builder.create();
                    standardTimeDialog.show();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isDestroyed()) standardTimeDialog.dismiss();
                        }
                    }, 4000);

                } else {

                    // Any other status shows response[1] as the message, with the same reload and
                    // cancel choices.
                    final AlertDialog alertDialog = showAlert(response[1], new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadData(startCalendar.getTime(), endCalendar.getTime());
                        }
                    });

                    alertDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

                    alertDialog.show();
                }
                // Summary pass: a reading without Z reads as Double.MAX_VALUE and is skipped, and
                // every other reading may update the highest or lowest level together with its
                // time.
                double waterMax = Double.MIN_VALUE;
                double waterMin = Double.MAX_VALUE;

                // the first valid record is shown as the current level
                double minZ = Double.MIN_VALUE;
                String minZTime = "";

                String min_Time = "";
                String max_Time = "";
                for (int i = 0, count = array.length(); i < count; i++) {
                    JSONObject object = array.optJSONObject(i);

                    double z = object.optDouble("Z", Double.MAX_VALUE);
                    String tm = object.optString("TM", "");

                    // For Z values 3.20, 3.50 and 3.10 in array order, the current level is 3.20,
                    // the highest 3.50 and the lowest 3.10, each shown with its own TM.
                    if (z != Double.MAX_VALUE) {
                        if (minZ == Double.MIN_VALUE) {
                            minZ = z;
                            minZTime = tm;
                        }
                        if (z > waterMax) {
                            waterMax = z;

                            max_Time = tm;
                        }
                        if (z < waterMin) {
                            waterMin = z;

                            min_Time = tm;
                        }
                    }
                }

                // A value and its time stay blank while their starting sentinel is unchanged, so
                // an empty array prints the three labels with nothing after them. Levels get two
                // decimals and the 米 unit, and times get 年月日时分 units.
                summaryView.setText(String.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s", minZ != Double.MIN_VALUE && minZ != Double.MAX_VALUE ? NumberFormatUtils.formatWithPattern(minZ, "0.00") + "米" : "", minZTime.equals("") ? "" : DateUtil.convertDateFormat(minZTime, "yyyy-MM-dd HH:mm",
                        "yyyy年MM月dd日HH时mm分"), waterMax != Double.MIN_VALUE && waterMax != Double.MAX_VALUE ? NumberFormatUtils.formatWithPattern(waterMax, "0.00") + "米" : "", max_Time.equals("") ? "" : DateUtil.convertDateFormat(max_Time, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"), waterMin != Double.MAX_VALUE && waterMin != Double.MIN_VALUE ? NumberFormatUtils.formatWithPattern(waterMin, "0.00") + "米" : "", min_Time.equals("") ? "" : DateUtil.convertDateFormat(min_Time, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")));

                // Chart pass: the dataset gets the optional warning line first and the water
                // series last.
                XYMultipleSeriesDataset multipleSeriesDataset = new XYMultipleSeriesDataset();
                XYMultipleSeriesRenderer multipleSeriesRenderer;
                double maxY = 0;
                double minY = 0;
                double maxValue = Double.MIN_VALUE;
                double minValue = Double.MAX_VALUE;
                TimeSeries timeSeries = new TimeSeries("水位", 0);
                if (array.length() > 0) {
                    // The array is walked from its end, so points enter the series in the reverse
                    // of response order. TM gets ":00" appended to fit the seconds pattern, and
                    // only readings with Z feed the y range.
                    for (int i = array.length() - 1; i >= 0; i--) {

                        JSONObject item = array.optJSONObject(i);

                        double z = item.optDouble("Z", Double.MAX_VALUE);
                        timeSeries.add(
                                DateUtil.parseDate(item.optString("TM", "") + ":00",
                                        "yyyy-MM-dd HH:mm:ss", null), z);
                        if (z != Double.MAX_VALUE) {
                            minValue = Math.min(z, minValue);
                            maxValue = Math.max(z, maxValue);
                        }
                    }
                }
                // The x range is the query window, not the span of the readings.
                long start = startCalendar.getTime().getTime();
                long end = endCalendar.getTime().getTime();

                // The warning line is drawn only when a level was given and it lies below the
                // highest reading; the y range is then stretched to include it. Example: readings
                // from 2.80 to 3.60 with a warning of 3.00 give a flat line at 3.00 across the
                // window and a y range of 2.80 to 3.60. With a warning of 4.00 no line is drawn.
                if (warningLevel != Double.MAX_VALUE && warningLevel < maxValue) {
                    maxY = Math.max(maxValue == Double.MIN_VALUE ? 10 : maxValue, warningLevel);
                    minY = Math.min(minValue == Double.MAX_VALUE ? 0 : minValue, warningLevel);
                    TimeSeries warningSeries = new TimeSeries("警戒水位");

                    warningSeries.add(start, warningLevel);
                    warningSeries.add(end, warningLevel);
                    warningSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

                    multipleSeriesDataset.addSeries(warningSeries);

                    // The renderer is built for two series here and for one in the other branch,
                    // matching how many series the dataset ends up holding.
                    multipleSeriesRenderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);

                } else {

                    // With no usable reading, the y range falls back to 0 to 10.
                    maxY = maxValue == Double.MIN_VALUE ? 10 : maxValue;
                    minY = minValue == Double.MAX_VALUE ? 0 : minValue;
                    multipleSeriesRenderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, 1);

                }
                multipleSeriesDataset.addSeries(timeSeries);
                timeSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

                ChartConfig.configureChart(multipleSeriesRenderer, "", "时间", "水位", start, end,
                        minY, maxY);

                // The old chart is removed first, so each load leaves exactly one chart in the
                // container.
                chartContainer.removeAllViews();

                TimeChart chart = new TimeChart(multipleSeriesDataset, multipleSeriesRenderer);
                chart.setDateFormat("dd日HH:mm");
                chart.setTimeFlag(3);
                chart.setAllowFormat(true);
                GraphicalView chartView = new GraphicalView(SQCXDetailActivity.this, chart);
                chartContainer.addView(chartView);
                // A new adapter over the same array refills the list on every load, including with
                // an empty array.
                DetailListAdapter adapter = new DetailListAdapter(SQCXDetailActivity.this, array);
                listView.setAdapter(adapter);
            }

            @Override
            public void onProgress(Object... values) {

            }
        }).execute(url);
    }

    /**
     * Shows both bounds to the hour; it reads the calendar fields, so it must run after they are
     * set, as onHide and the navigation listener do.
     */
    final void refreshTimeRange() {
        timeRangeView.setText(String.format("%s ~ %s", DateUtil.formatDate(startCalendar.getTime(),
                "yyyy年MM月dd日HH时"), DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
    }
}
