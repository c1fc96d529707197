/*
 * Shows one water station's readings for a time window as a summary text, a time chart with a
 * warning line, and a list. onShow inflates the layout and caches the views and the intent. onHide
 * then reads the station code, type, warning level and end time from the intent, sets up the start
 * and end calendars and fires the first load. loadData fills the URL template, fetches JSON in the
 * background, and on the result refreshes the summary, chart and list together. The back and
 * forward buttons move the shared calendars by a day and reload, and the home button returns to
 * MainActivity.
 */
package net.synero.shzh.sqcx;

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
 * 水情站的详细信息(折线图形式)
 */
public class SQCXDetailActivity extends BaseActivity {

    private Intent intent;
    private String urlTemplate;
    private String stationCode;
    private TextView stationNameView;
    /**
     * Double.MAX_VALUE when the intent has no "wrz" extra. That value means there is no warning
     * level, and the chart then does not widen its y range to include it.
     */
    private double warningLevel;
    private String sqType;
    private TextView timeView;

    
    /**
     * Query window shared by all the code here. onHide sets both calendars and the time buttons
     * move them. The retry dialogs and the no-data message read them, so both must be set before
     * any load.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    ListView listView;
    TextView summaryView;
    FrameLayout chartContainer;
    private ImageButton backButton2;
    private ImageButton forwardButton;

    /**
     * 加载数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    private void loadData(Date startTime, Date endTime) {
        // Each placeholder is replaced by plain text substitution. The station code is trimmed,
        // and the times are formatted to seconds and URL-encoded because they contain a space and
        // colons.
        String url = urlTemplate
                .replace("@stcd@", stationCode.trim())
                .replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")))
                .replace("@type@", sqType);

        JsonRequestTask task = new JsonRequestTask();
        task.setCallback(new TaskCallback() {

            ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... params) {
                // The task is executed with the URL alone, so values[0] is that URL.
                // parseResponse's result is passed on to onResult.
                String[] values = (String[]) params;
                return JsonRequestTask.parseResponse(SQCXDetailActivity.this, values[0]);
            }

            @Override
            public void onStart() {
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onProgress(Object... progress) {
            }

            @Override
            public void onResult(Object result) {
                // value[0] is a status. "success" carries JSON text in value[1] and "nodata" means
                // nothing was found. Any other status shows value[1] as the error message.
                String[] value = (String[]) result;
                progressDialog.dismiss();

                // data stays an empty array unless a success payload parses. Because of that, the
                // summary, chart and list below run on every result and come out blank on errors
                // or no data.
                JSONArray data = new JSONArray();
                if (value[0].equals("success")) {
                    try {
                        data = new JSONArray(value[1]);
                    } catch (Exception e) {
                        data = new JSONArray();
                        // The positive button retries with the current window; cancel only closes
                        // the dialog.
                        AlertDialog alertDialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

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
                } else if (value[0].equals("nodata")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
                    builder.setTitle(R.string.tishi);
                    builder.setMessage(getString(R.string.time_nodate,
                            DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
                            DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The no-data notice closes itself after 4000 ms, and this step is skipped if
                    // the activity has been destroyed by then.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isDestroyed()) dialog.dismiss();
                        }
                    }, 4000);
                } else {
                    AlertDialog alertDialog = showAlert(value[1], new DialogInterface.OnClickListener() {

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

                // 找最高最低水位
                double maxZ = Double.MIN_VALUE;
                String maxZTime = "";
                double minZ = Double.MAX_VALUE;
                String minZTime = "";
                double nowZ = Double.MIN_VALUE;
                String nowZTime = "";
                // Double.MIN_VALUE in nowZ and maxZ, and Double.MAX_VALUE in minZ, mean no reading
                // has been seen yet. Items without Z read as MAX_VALUE and are skipped. The first
                // item that has a Z becomes the current level. For example, Z values 3.2, 3.5, 3.1
                // give current 3.2, highest 3.5 and lowest 3.1, each with its own TM.
                for (int i = 0, length = data.length(); i < length; i++) {
                    JSONObject item = data.optJSONObject(i);

                    final double z = item.optDouble("Z", Double.MAX_VALUE);
                    final String tm = item.optString("TM", "");
                    if (z != Double.MAX_VALUE) {
                        if (nowZ == Double.MIN_VALUE) {
                            nowZ = z;
                            nowZTime = tm;
                        }
                        if (z > maxZ) {
                            maxZ = z;
                            maxZTime = tm;
                        }
                        if (z < minZ) {
                            minZ = z;
                            minZTime = tm;
                        }
                    }
                }

                // Each level or time falls back to an empty string while its sentinel or empty
                // time remains, so an empty data set prints the three labels with blanks. Levels
                // get two decimals plus 米, and times get the Chinese date form.
                String summary = String.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s", nowZ == Double.MIN_VALUE
                        || nowZ == Double.MAX_VALUE ? ""
                                : NumberFormatUtils.formatWithPattern(nowZ, "0.00") + "米", nowZTime.equals("") ? ""
                                : DateUtil.convertDateFormat(nowZTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"), maxZ == Double.MIN_VALUE
                                || maxZ == Double.MAX_VALUE ? ""
                                : NumberFormatUtils.formatWithPattern(maxZ, "0.00") + "米", maxZTime.equals("") ? ""
                                : DateUtil.convertDateFormat(maxZTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"), minZ == Double.MAX_VALUE
                                || minZ == Double.MIN_VALUE ? ""
                                : NumberFormatUtils.formatWithPattern(minZ, "0.00") + "米",
                        minZTime.equals("") ? "" : DateUtil.convertDateFormat(minZTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));

                summaryView.setText(summary);
                // 显示折线图
                double maxY = Double.MIN_VALUE;
                double minY = Double.MAX_VALUE;

                XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

                TimeSeries series = new TimeSeries("水位", 0);
                if (data.length() > 0) {
                    // Points are added from the last array item to the first. Each item's TM gets
                    // ":00" appended to match the seconds pattern. The y bounds track only items
                    // that have a Z.
                    for (int i = data.length() - 1; i >= 0; i--) {
                        JSONObject item = data.optJSONObject(i);

                        final double z = item.optDouble("Z", Double.MAX_VALUE);
                        final String tm = item.optString("TM", "");
                        series.add(DateUtil.parseDate(tm + ":00", "yyyy-MM-dd HH:mm:ss", null), z);
                        if (z != Double.MAX_VALUE) {
                            maxY = Math.max(z, maxY);
                            minY = Math.min(z, minY);
                        }

                    }
                }

                // The x axis spans the query window, not the data, so the warning line runs edge
                // to edge even when there are no points.
                long minX = startCalendar.getTime().getTime();
                long maxX = endCalendar.getTime().getTime();
                // With a warning level, the y range is widened to include it, using 10 and 0 when
                // no points set the bounds. For example, no data and a warning level of 12.5 give
                // a range from 0 to 12.5.
                if (warningLevel != Double.MAX_VALUE) {
                    maxY = Math.max(maxY == Double.MIN_VALUE ? 10.0f : maxY, warningLevel);
                    minY = Math.min(minY == Double.MAX_VALUE ? 0 : minY, warningLevel);
                }
                // For type "sk" the line is labelled as the flood-limit level, otherwise as the
                // warning level. It is added to the dataset before the readings, and achartengine
                // pairs series with the renderer's two series renderers by index.
                TimeSeries warningLevelSeries = new TimeSeries("sk".equals(sqType) ? "汛限水位" : "警戒水位");
                warningLevelSeries.add(minX, warningLevel);
                warningLevelSeries.add(maxX, warningLevel);
                warningLevelSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

                dataset.addSeries(warningLevelSeries);

                XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);

                // Without a warning level, the empty-data defaults of 10 and 0 are applied here.
                // The top is then kept at least 1, so readings all at 0.4 show a range from 0.4 to
                // 1.
                maxY = maxY == Double.MIN_VALUE ? 10.0f : maxY;
                minY = minY == Double.MAX_VALUE ? 0 : minY;
                maxY = maxY < 1 ? 1 : maxY;

                dataset.addSeries(series);
                series.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

                ChartConfig.configureChart(renderer, "", "时间", "水位", minX, maxX, minY, maxY);

                // Drops the previous chart so that repeated loads replace it instead of stacking
                // views.
                chartContainer.removeAllViews();

                TimeChart chart = new TimeChart(dataset, (XYMultipleSeriesRenderer) renderer);
                chart.setDateFormat("dd日HH:mm");
                chart.setTimeFlag(3); // 参数与setDateFormat的对应关系表
                chart.setAllowFormat(true); // 是否自适应格式（即是否根据缩放自己调整时间表）

                GraphicalView graphicalView = new GraphicalView(SQCXDetailActivity.this, chart);
                chartContainer.addView(graphicalView);

                // Each load replaces the list with a new adapter over the same data the chart
                // used.
                DetailItemAdapter adapter = new DetailItemAdapter(SQCXDetailActivity.this, data);
                listView.setAdapter(adapter);
            }
        });
        // The callback's onStart shows the loading dialog, and onResult dismisses it before using
        // the result.
        task.execute(url);
    }

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onClose() {
    }

    @Override
    public final void onShow() {
        // Only inflates the layout and caches views and the intent. onHide depends on all of these
        // being set first.
        setContentView(R.layout.sq_detail);
        stationNameView = (TextView) findViewById(R.id.tvStnm);
        listView = (ListView) findViewById(R.id.yq_detail_list);
        summaryView = (TextView) findViewById(R.id.tvHeji);
        timeView = (TextView) findViewById(R.id.tvTimeShow);
        chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
        backButton2 = (ImageButton) findViewById(R.id.ibBackTime);
        forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);

        intent = getIntent();
    }

    // 时间按钮监听
    private View.OnClickListener timeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Both ends snap to hour 8 first. When they fall on the same day of the year, back
            // moves only the start one day earlier and forward moves only the end one day later,
            // which widens the window. Otherwise both ends shift by one day. For example, start
            // Jan 4 08:00 and end Jan 5 08:00 go back to Jan 3 and Jan 4.
            startCalendar.set(Calendar.HOUR_OF_DAY, 8);
            endCalendar.set(Calendar.HOUR_OF_DAY, 8);
            if (id == R.id.ibBackTime) {
                if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) {
                    startCalendar.add(Calendar.DATE, -1);
                } else {
                    startCalendar.add(Calendar.DATE, -1);
                    endCalendar.add(Calendar.DATE, -1);
                }
            } else if (id == R.id.ibForwordTime) {
                if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) {
                    endCalendar.add(Calendar.DATE, 1);
                } else {
                    startCalendar.add(Calendar.DATE, 1);
                    endCalendar.add(Calendar.DATE, 1);
                }
            }

            updateDateLabel();

            loadData(startCalendar.getTime(), endCalendar.getTime());
        }
    };

    /**
     * 时间修改后刷新时间显示
     */
    final void updateDateLabel() {
        // Only the end date's month and day are shown.
        timeView.setText(String.format("%s", DateUtil.formatDate(endCalendar.getTime(), "MM月dd日")));
    }

    // home按钮的监听
    private View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finishes this screen, then CLEAR_TOP removes any activities above an existing
            // MainActivity in the task.
            finish();

            // 回到首界面，清除其上的Activity
            Intent intent = new Intent(SQCXDetailActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    public final void onHide() {
        // Turns the setting button into a home button, reads the station extras and builds the
        // first window before the first load.
        setTitle2(appInfo.optString("APPNAME", ""));
        showBackButton();
        // 设置home按钮
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
        stationNameView.setText(intent.getStringExtra("stnm"));

        urlTemplate = appInfo.optString("APPURL");
        stationCode = intent.getStringExtra("stcd");
        sqType = intent.getStringExtra("sqType");
        warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

        String endTimeStr = intent.getStringExtra("endTime");

        // endTime is expected in "yyyy-MM-dd HH:mm:ss", and the start of the window follows from
        // its hour.
        Date endTime = DateUtil.parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss", null);

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // When the hour minus one is at least 12 (hour 13 or later), the start is 08:00 that day;
        // otherwise it is 08:00 the day before. getYear counts from 1900, hence the added 1900.
        // For example, 14:30 gives today 08:00, and 10:00 gives yesterday 08:00. The end is
        // endTime plus one hour.
        if (endTime.getHours() - 1 >= 12) {
            startCalendar.set(endTime.getYear() + 1900, endTime.getMonth(), endTime.getDate(), 8, 0, 0);
        } else {
            startCalendar.set(endTime.getYear() + 1900, endTime.getMonth(), endTime.getDate(), 8, 0, 0);
            startCalendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        endCalendar.setTime(endTime);
        endCalendar.add(Calendar.HOUR_OF_DAY, 1);

        updateDateLabel();

        backButton2.setOnClickListener(timeClickListener);
        forwardButton.setOnClickListener(timeClickListener);

        settingButton.setOnClickListener(homeClickListener);

        loadData(startCalendar.getTime(), endCalendar.getTime());
    }
}
