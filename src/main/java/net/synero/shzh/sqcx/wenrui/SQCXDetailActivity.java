/*
 * Shows one station's water-level history for a time window: a summary of the highest and lowest
 * inside and outside readings, a time chart with optional warning lines, and a table of readings.
 * onShow binds the views. onHide then reads the station code, name, warning levels and end time
 * from the launching intent, computes a window that starts at 08:00, and calls loadData. loadData
 * fills the station and window into a URL template, fetches JSON in the background, and passes the
 * resulting array to showSummary, showChart and a DetailItemAdapter. The back and forward buttons
 * move the shared startCalendar and endCalendar and reload, and a failed load offers a retry of
 * the same window.
 */
package net.synero.shzh.sqcx.wenrui;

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

/**
 * 文瑞详情页面
 */
public class SQCXDetailActivity extends BaseActivity {
    private TextView stationNameView;
    private Intent intent;
    private String urlTemplate;
    private String stationCode;
    ListView listView;
    TextView summaryView;
    private TextView timeView;
    /**
     * The window bounds are shared by navigation, loadData, the chart's time axis and the no-data
     * message. Both are created in onHide, so nothing may use them before that runs.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    FrameLayout chartContainer;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * These come from the wrz and wrz2 extras. Double.MAX_VALUE means no level was passed, and
     * showChart then draws no line for that side.
     */
    double insideWarnLevel;
    double outsideWarnLevel;
    /**
     * Both bounds are first pinned to 08:00, which drops the end time's own hour. When both bounds
     * fall on the same day of the year, a press moves only one bound and widens the window by a
     * day. Otherwise both bounds shift by a day and the width stays the same.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            // update date & time
            startCalendar.set(Calendar.HOUR_OF_DAY, 8);
            endCalendar.set(Calendar.HOUR_OF_DAY, 8);
            if (id == R.id.ibBackTime) {
                // Example: start day 5 08:00 and end day 6 14:30 fall on different days, so back
                // gives day 4 08:00 to day 5 08:00. With both bounds at day 5 08:00, back moves
                // only the start, to day 4.
                if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) {
                    startCalendar.add(Calendar.DAY_OF_MONTH, -1);
                } else {
                    startCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    endCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }
            } else if (id == R.id.ibForwordTime) {
                if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) {
                    endCalendar.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    endCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            // The label is refreshed before the request starts, so it already shows the new window
            // while loading.
            updateTimeText();
            // load data
            loadData(startCalendar.getTime(), endCalendar.getTime());
        }
    };

    /**
     * The alert's own button reloads whatever window startCalendar and endCalendar hold when it is
     * pressed. The cancel button only closes the dialog and leaves the screen showing the empty
     * result.
     */
    void showErrorDialog(String message) {
        AlertDialog dialog = showAlert(message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadData(startCalendar.getTime(), endCalendar.getTime());
            }

        });
        dialog.setButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        dialog.show();
    }

    private View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Closes this screen and returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP brings an
            // existing MainActivity forward and closes the activities above it, instead of
            // stacking a new copy.
            finish();
            Intent intent = new Intent(SQCXDetailActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    private void loadData(Date startTime, Date endTime) {
        // The station code is trimmed. Both times are formatted with seconds and URL-encoded,
        // because the space and colons in "yyyy-MM-dd HH:mm:ss" cannot go into a query string as
        // they are.
        String url = urlTemplate.replace("@stcd@", stationCode.trim());
        url = url.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")));
        url = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
        new JsonRequestTask().setCallback(new TaskCallback() {
            ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... args) {
                // The single argument given to execute(url) arrives here as the first array
                // element.
                String url = ((String[]) args)[0];
                return JsonRequestTask.parseResponse(SQCXDetailActivity.this, url);
            }

            @Override
            public void onStart() {
                // The loading dialog is kept in a field so onResult can dismiss it whatever the
                // outcome.
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onResult(Object resultObject) {
                // result[0] is the status: "success", "nodata", or anything else, which is treated
                // as an error. result[1] holds the JSON text on success or the message to show on
                // error.
                String[] result = (String[]) resultObject;
                progressDialog.dismiss();
                String apiResult = result[0];
                // data starts empty so that after no data, an error, or unparseable JSON, the
                // summary, chart and list are still redrawn and show blanks instead of the
                // previous window's readings.
                JSONArray data = new JSONArray();
                if (apiResult.equals("success")) {
                    try {
                        data = new JSONArray(result[1]);
                    } catch (Exception e) {
                        data = new JSONArray();
                        showErrorDialog(getString(R.string.dataparseerror));
                    }
                } else if (apiResult.equals("nodata")) {
                    showNoDataDialog();
                } else {
                    showErrorDialog(result[1]);
                }
                // These three run for every outcome, after any dialog has been opened.
                showSummary(data);
                showChart(data);
                DetailItemAdapter adapter = new DetailItemAdapter(SQCXDetailActivity.this, data);
                listView.setAdapter(adapter);
            }

            @Override
            public void onProgress(Object... progress) {
            }

        }).execute(url);
    }

    /**
     * Show summary information
     * 
     * @param array
     */
    void showSummary(JSONArray array) {
        // Scans every row once for the highest and lowest Z (inside) and Z2 (outside) readings,
        // with the TM of each. A missing or non-numeric field reads as Double.MAX_VALUE and is
        // skipped. The strict comparisons keep the first row on ties. Example: Z values of 3.1,
        // 3.4, missing and 3.4 give a high of 3.40米 at the second row's TM and a low of 3.10米 at
        // the first row's TM.
        int length = array.length();
        double inAHigh = Double.MIN_VALUE;
        String inAHighTm = "";
        double outAHigh = Double.MIN_VALUE;
        String outAHighTm = "";
        double inALow = Double.MAX_VALUE;
        String inALowTm = "";
        double outALow = Double.MAX_VALUE;
        String outALowTm = "";

        for (int i = 0; i < length; i++) {
            JSONObject jo = array.optJSONObject(i);
            double inAvalue = jo.optDouble("Z", Double.MAX_VALUE);
            double outAvalue = jo.optDouble("Z2", Double.MAX_VALUE);
            String tm = jo.optString("TM", "");

            if (inAvalue > inAHigh && inAvalue != Double.MAX_VALUE) {
                inAHigh = inAvalue;
                inAHighTm = tm;
            }

            if (inAvalue < inALow && inAvalue != Double.MAX_VALUE) {
                inALow = inAvalue;
                inALowTm = tm;
            }

            if (outAvalue > outAHigh && outAvalue != Double.MAX_VALUE) {
                outAHigh = outAvalue;
                outAHighTm = tm;
            }

            if (outAvalue < outALow && outAvalue != Double.MAX_VALUE) {
                outALow = outAvalue;
                outALowTm = tm;
            }
        }

        // A value stays blank if its starting value was never replaced, and its time stays blank
        // in that case or when no TM was read. Values get two decimals and 米. Times are rewritten
        // with year-to-minute Chinese units.
        this.summaryView.setText(String.format("闸内最高水位:%s  %s\n闸内最低水位:%s  %s\n闸外最高水位:%s  %s\n闸外最低水位:%s  %s",
                Math.abs(inAHigh) == Double.MIN_VALUE ? "" : (NumberFormatUtils.formatWithPattern(Double.valueOf(inAHigh), "0.00") + "米"),
                inAHighTm.equals("") || Math.abs(inAHigh) == Double.MIN_VALUE ? "" : DateUtil.convertDateFormat(inAHighTm, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
                Math.abs(inALow) == Double.MAX_VALUE ? "" : (NumberFormatUtils.formatWithPattern(Double.valueOf(inALow), "0.00") + "米"),
                inALowTm.equals("") || Math.abs(inALow) == Double.MAX_VALUE ? "" : DateUtil.convertDateFormat(inALowTm, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
                Math.abs(outAHigh) == Double.MIN_VALUE ? "" : (NumberFormatUtils.formatWithPattern(Double.valueOf(outAHigh), "0.00") + "米"),
                outAHighTm.equals("") || Math.abs(outAHigh) == Double.MIN_VALUE ? "" : DateUtil.convertDateFormat(outAHighTm, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
                Math.abs(outALow) == Double.MAX_VALUE ? "" : (NumberFormatUtils.formatWithPattern(Double.valueOf(outALow), "0.00") + "米"),
                outALowTm.equals("") || Math.abs(outALow) == Double.MAX_VALUE ? "" : DateUtil.convertDateFormat(outALowTm, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")));
    }

    /**
     * Show chart
     * 
     * @param array
     */
    void showChart(JSONArray array) {
        // create dataset
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // The bounds start at opposite extremes so the first usable reading replaces both. If
        // nothing replaces them, they fall back to 10 and 0 further down.
        double maxY = Double.MIN_VALUE;
        double minY = Double.MAX_VALUE;
        TimeSeries output = new TimeSeries("闸外水位", 0);
        TimeSeries input = new TimeSeries("闸内水位", 0);
        // The outside series (Z2) is added before the inside series (Z), so it comes first in the
        // dataset.
        dataset.addSeries(output);
        dataset.addSeries(input);

        // push data
        if (array.length() > 0) {
            // Rows are added from last to first. Only readings other than Double.MAX_VALUE widen
            // the Y range.
            for (int index = array.length() - 1; index >= 0; index--) {
                JSONObject jo = array.optJSONObject(index);
                double inAvalue = jo.optDouble("Z", Double.MAX_VALUE);
                double outAvalue = jo.optDouble("Z2", Double.MAX_VALUE);
                // TM carries only minutes, so ":00" is appended to fit the seconds pattern used to
                // parse it.
                String tm = jo.optString("TM", "") + ":" + "00";
                input.add(DateUtil.parseDate(tm, "yyyy-MM-dd HH:mm:ss", null), inAvalue);
                output.add(DateUtil.parseDate(tm, "yyyy-MM-dd HH:mm:ss", null), outAvalue);
                if (inAvalue != Double.MAX_VALUE) {
                    minY = Math.min(inAvalue, minY);
                    maxY = Math.max(inAvalue, maxY);
                }
                if (outAvalue != Double.MAX_VALUE) {
                    minY = Math.min(outAvalue, minY);
                    maxY = Math.max(outAvalue, maxY);
                }
            }
        }
        // The X axis and the warning lines span the window bounds, not the first and last
        // readings.
        long startTime = startCalendar.getTime().getTime();
        long endTime = endCalendar.getTime().getTime();

        // add warn level if necessary
        int numOfSeries = 2;
        // Each warning level is drawn as a flat two-point line from window start to window end,
        // and the Y range is widened to include it. With no readings the range first falls back to
        // 0 to 10. Example: readings of 2.5 to 3.0 with an inside level of 3.5 give a Y range of
        // 2.5 to 3.5.
        if (insideWarnLevel != Double.MAX_VALUE) {
            maxY = Math.max(maxY == Double.MIN_VALUE ? 10 : maxY, insideWarnLevel);
            minY = Math.min(minY == Double.MAX_VALUE ? 0 : minY, insideWarnLevel);
            TimeSeries inside_wrz = new TimeSeries("闸内警戒");
            inside_wrz.add(startTime, insideWarnLevel);
            inside_wrz.add(endTime, insideWarnLevel);
            inside_wrz.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
            dataset.addSeries(inside_wrz);
            // Starts at 2 for the two level series and gains one per warning line. It is passed to
            // createRenderer so the renderer is built for as many series as the dataset holds.
            numOfSeries++;
        }
        if (outsideWarnLevel != Double.MAX_VALUE) {
            maxY = Math.max(maxY == Double.MIN_VALUE ? 10 : maxY, outsideWarnLevel);
            minY = Math.min(minY == Double.MAX_VALUE ? 0 : minY, outsideWarnLevel);
            TimeSeries outside_wrz = new TimeSeries("闸外警戒");
            outside_wrz.add(startTime, outsideWarnLevel);
            outside_wrz.add(endTime, outsideWarnLevel);
            outside_wrz.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
            dataset.addSeries(outside_wrz);
            numOfSeries++;
        }
        // Applies the 0 to 10 fallback when neither readings nor warning levels set the range.
        maxY = maxY == Double.MIN_VALUE ? 10 : maxY;
        minY = minY == Double.MAX_VALUE ? 0 : minY;

        XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, numOfSeries);

        input.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
        output.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
        ChartConfig.configureChart(renderer, "", "时间", "水位", startTime, endTime, minY, maxY);

        renderer.setLegendHeight(55);
        // Clears the previous chart so each load replaces it instead of stacking charts in the
        // container.
        chartContainer.removeAllViews();
        // 时间
        TimeChart chart = new TimeChart(dataset, renderer);
        chart.setDateFormat("dd日HH时");
        chart.setTimeFlag(1);
        // 允许格式化
        chart.setAllowFormat(true);
        GraphicalView graphicalView = new GraphicalView(SQCXDetailActivity.this, chart);
        chartContainer.addView(graphicalView);
    }

    void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tishi);
        // Fills the current window bounds, to the minute, into the time_nodate message.
        builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog closes itself after 4000 ms. The isDestroyed check stops it from dismissing a
        // dialog whose activity has already gone.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isDestroyed()) dialog.dismiss();
            }

        }, 4000);
    }

    final void updateTimeText() {
        // Shows the window to the hour. It is called after every change to either bound.
        String str = String.format("%s ~ %s",
                DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
                DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时"));
        this.timeView.setText(str);
    }

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onClose() {

    }

    @Override
    public final void onShow() {
        // Binds the views that onHide later fills and wires, so this has to run before onHide.
        setContentView(R.layout.zmjk_detail);
        stationNameView = (TextView) findViewById(R.id.tvStnm);
        listView = (ListView) findViewById(R.id.yq_detail_list);
        summaryView = (TextView) findViewById(R.id.tvHeji);
        timeView = (TextView) this.findViewById(R.id.tvTimeShow);
        chartContainer = (FrameLayout) this.findViewById(R.id.vGraphic);
        prevButton = (ImageButton) this.findViewById(R.id.ibBackTime);
        nextButton = (ImageButton) this.findViewById(R.id.ibForwordTime);
        intent = getIntent();
    }

    @Override
    public final void onHide() {
        // Sets the header: the app name as title, plus a back button and a settings button turned
        // into a home button (text cleared, home icon) that homeClickListener handles.
        setTitle2(appInfo.optString("APPNAME", ""));
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
        stationNameView.setText(intent.getStringExtra("stnm"));
        urlTemplate = appInfo.optString("APPURL");
        stationCode = intent.getStringExtra("stcd");
        // Defaults to Double.MAX_VALUE when an extra is absent, which showChart reads as no
        // warning line.
        insideWarnLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
        outsideWarnLevel = intent.getDoubleExtra("wrz2", Double.MAX_VALUE);
        String timeStr = intent.getStringExtra("endTime");
        Date time = DateUtil.parseDate(timeStr, "yyyy-MM-dd HH:mm:ss", null);

        // compute start time and end time
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // getHours() - 1 < 12 holds for hours 0 through 12, and then the window starts at 08:00
        // the previous day. Otherwise it starts at 08:00 the same day. Example: an end time of
        // 10:30 gives a start of the previous day 08:00, and 15:00 gives 08:00 the same day.
        // getYear() counts from 1900, hence the addition.
        if (time.getHours() - 1 < 12) {
            startCalendar.set(time.getYear() + 1900, time.getMonth(), time.getDate(), 8, 0, 0);
            startCalendar.add(Calendar.DAY_OF_YEAR, -1);
        } else {
            startCalendar.set(time.getYear() + 1900, time.getMonth(), time.getDate(), 8, 0, 0);
        }
        // The end bound keeps the exact passed time rather than being pinned to 08:00.
        endCalendar.setTime(time);
        updateTimeText();
        // The listeners are wired before the first load, so navigation works even while it is
        // still running.
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);
        settingButton.setOnClickListener(homeClickListener);
        loadData(startCalendar.getTime(), endCalendar.getTime());
    }

}
