/*
 * Shows one station's water levels over a time window as a summary text, a time chart and a list.
 * onShow binds the views and keeps the launching intent. onHide then reads the station, thresholds
 * and window from that intent, wires the buttons and calls queryData, so onShow must have run
 * first. queryData fills the URL template, fetches in the background through JsonRequestTask, and
 * in onResult builds the summary, chart and list from the returned array. The arrow buttons move
 * startCalendar and endCalendar and query again, and the retry buttons of the error dialogs
 * re-query the current window.
 */
package net.synero.shzh.sqcx.shengze;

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
    /**
     * 回退是向后时间
     */
    private ImageButton backButton12;
    /**
     * 前进是向前时间
     */
    private ImageButton forwardButton;
    /**
     * Shows the query window at hour precision; updateTimeText rewrites it after every change of
     * the calendars.
     */
    private TextView    timeView;
   
    ListView     listView;
    TextView     totalView;
    /**
     * 时间
     */
    Calendar     startCalendar;
    /**
     * Together with startCalendar this is the current query window. Retries and the no-data
     * message read both again, so they must always hold the window of the last query.
     */
    Calendar     endCalendar;
    /** 图表布局 */
    FrameLayout  graphicLayout;
    private Intent intent;
    private String urlTemplate;   
    /** 正常最高 */
    double normalMax;
    /** 正常最低 */
    double normalMin;
    /** 允许最高 */
    double maxLine;
    /** 允许最低 */
    double minLine;
    /** 站码 */
    private String stationCode;

    
    
    
    private TextView stationNameView;
    
    /**
     * Both arrow buttons share this listener and are told apart by view id. Whatever the incoming
     * window's length, each arrow leaves a window of exactly one day, from 08:00 to 08:00.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int id = v.getId();
            /** 字面意思，将startCalendar和endCalendar的小时都变成8点 */
            startCalendar.set(Calendar.HOUR_OF_DAY, 8);           
            endCalendar.set(Calendar.HOUR_OF_DAY, 8);            
            /** 往前查看1天数据 */                          
            if (id == R.id.ibBackTime) {                
                // Example: a window from day 2 08:00 to day 3 08:00. The end goes back to day 1,
                // the start becomes a copy of it, and the end moves on to day 2, so the new window
                // is day 1 to day 2, one day earlier.
                endCalendar.add(Calendar.DATE, -2);
                // A clone is needed so that start and end are separate objects; with one shared
                // instance the next add would move both ends.
                startCalendar = (Calendar) endCalendar.clone();                
                endCalendar.add(Calendar.DATE, 1);
            } else if (id == R.id.ibForwordTime) {
                // Forward: the old end becomes the new start, so day 2 to day 3 becomes day 3 to
                // day 4.
                startCalendar = (Calendar) endCalendar.clone();                
                endCalendar.add(Calendar.DATE, 1);
            }
            updateTimeText();
            // Any other id still snaps both ends to 08:00 and queries that window.
            queryData(startCalendar.getTime(), endCalendar.getTime());
        }
    };
    
    /**
     * 标题 点击设置的监听 实际为返回监听
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Closes this screen and returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP clears the
            // activities above an existing MainActivity instead of stacking a new one on top.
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
    

    // -------------------------------------------------------------------------
    // 界面相关
    @Override
    public final void onShow() {
        // Only binds views and stores the intent. onHide uses all of these references, so this
        // must run before it.
        setContentView(R.layout.sq_detail_sz);
        stationNameView = (TextView) findViewById(R.id.tvStnm);
        listView = (ListView) findViewById(R.id.yq_detail_list); 
        totalView = (TextView) findViewById(R.id.tvHeji);
        timeView = (TextView) findViewById(R.id.tvTimeShow);
        graphicLayout = (FrameLayout) findViewById(R.id.vGraphic);
        backButton12 = (ImageButton) findViewById(R.id.ibBackTime);
        forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
        intent = this.getIntent();
        
    }

    /**
     * Does the screen setup: title, home button, reading the extras, wiring listeners and the
     * first query.
     */
    @Override
    public final void onHide() {
        // -----------------------------------------------------------------------
        // overwrite title
        setTitle2(appInfo.optString("APPNAME", ""));
        // -----------------------------------------------------------------------
        // set title back button
        showBackButton();
        // -----------------------------------------------------------------------
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
        stationNameView.setText(intent.getStringExtra("stnm"));
        urlTemplate = appInfo.optString("APPURL");
        stationCode =  intent.getStringExtra("stcd");   
        // Double.MAX_VALUE marks a threshold as absent. onResult draws a reference line only for
        // values other than it.
        normalMax = intent.getDoubleExtra("normalmax", Double.MAX_VALUE);
        normalMin = intent.getDoubleExtra("normalmin", Double.MAX_VALUE);
        maxLine = intent.getDoubleExtra("maxline", Double.MAX_VALUE);
        minLine = intent.getDoubleExtra("minline", Double.MAX_VALUE);
        // Both ends arrive as text in yyyy-MM-dd HH:mm:ss, the same pattern queryData uses to send
        // them.
        Date startDate = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss",null);
        Date endDate = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss",null);      
        this.startCalendar = Calendar.getInstance();
        this.endCalendar = Calendar.getInstance();
        this.startCalendar.setTime(startDate);
        this.endCalendar.setTime(endDate);        
        this.updateTimeText();
        
        backButton12.setOnClickListener(timeClickListener);
        forwardButton.setOnClickListener(timeClickListener);
        settingButton.setOnClickListener(backClickListener);
        // First query, for the window the intent supplied; later queries come from the arrows or
        // the retry buttons.
        queryData(startCalendar.getTime(), endCalendar.getTime());
    }
    
 // -------------------------------------------------------------------------
    // 数据方法
    /**
     * 查询数据
     * 
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     */
    private void queryData(Date startTime, Date endTime) {
        // stationCode is trimmed, and each time is formatted as yyyy-MM-dd HH:mm:ss and
        // URL-encoded, so the space becomes + and the colons become %3A in the query string.
        String requestURL = this.urlTemplate
                .replace("@id@", stationCode.trim())
                .replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
        new JsonRequestTask().setCallback(new TaskCallback() {
            private ProgressDialog progressDialog;
 
            @Override
            public Object runInBackground( Object... params ) {
                // params is the array given to execute, so index 0 is requestURL. The String[]
                // that parseResponse returns arrives in onResult.
                return JsonRequestTask.parseResponse(SQCXDetailActivity.this, ((String[]) params)[0]);
            }


            @Override
            public void onStart() {
                // The loading dialog stays open from request start until onResult dismisses it.
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }


            @Override
            public void onProgress( Object... progress ) {
            }


            @Override
            public void onResult( Object result ) {
                progressDialog.dismiss();
                // response[0] is a flag. For success, response[1] holds the JSON array text;
                // nodata carries no payload used here; for any other flag, response[1] is the
                // message shown.
                String[] response = (String[]) result;
                String flag = response[0];
                // array stays empty unless parsing succeeds. The summary, chart and list below run
                // for every flag, so after a failure they are redrawn empty.
                JSONArray array = new JSONArray();
                if (flag.equals("success")) {
                    try {
                        array = new JSONArray(response[1]);
                    } catch (Exception e) {
                        array = new JSONArray();
                        // The positive button re-queries the current calendars, and the cancel
                        // button only closes the dialog.
                        AlertDialog dialog = showAlert(getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                        queryData(startCalendar.getTime(), endCalendar.getTime());
                                    }
                                });
                        dialog.setButton( getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                } else if (flag.equals("nodata")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
                    builder.setTitle(R.string.tishi);
                    builder.setMessage(getString(R.string.time_nodate,
                            DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
                            DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // Closes the no-data message after 4000 ms and skips the dismiss once the
                    // activity is destroyed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) dialog.dismiss();
                        }
                    }, 4000);
                } else {
                    AlertDialog dialog = showAlert(response[1],
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    queryData(startCalendar.getTime(), endCalendar.getTime());
                                }
                            });
                    dialog.setButton( getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                // -Double.MAX_VALUE means nothing has been seen yet, while missing fields read as
                // +Double.MAX_VALUE. The later Math.abs(...) == Double.MAX_VALUE test catches both
                // cases and prints an empty string.
                double maxz = -Double.MAX_VALUE;
                double maxtdz = -Double.MAX_VALUE;
                double zs = -Double.MAX_VALUE;
                double tdzs = -Double.MAX_VALUE;
                String maxzTM = "";
                String maxTdzTM = "";
                String newTM = "";
                for (int i = 0; i < array.length(); i ++) {
                    JSONObject object = array.optJSONObject(i);
                    double zitem = object.optDouble("UPZ", Double.MAX_VALUE);
                    double tdzitem = object.optDouble("DWZ", Double.MAX_VALUE);
                    String itemTM = object.optString("TM", "");
                    // The first element supplies the current inner and outer values and their
                    // time, even when one of those values is missing.
                    if (i == 0) {
                        newTM = itemTM;
                        tdzs = tdzitem;
                        zs = zitem;
                    }
                    // Missing readings are skipped. Because > is strict, a tie keeps the time of
                    // the earlier element.
                    if (zitem > maxz && zitem != Double.MAX_VALUE) {
                        maxz = zitem;
                        maxzTM = itemTM;
                    }
                    if (tdzitem > maxtdz && tdzitem != Double.MAX_VALUE) {
                        maxtdz = tdzitem;
                        maxTdzTM = itemTM;
                    }
                }
                // Eight slots form four pairs of value and time: current inner (DWZ), current
                // outer (UPZ), highest inner, highest outer. Values get two decimals plus 米, and
                // times are converted from yyyy-MM-dd HH:mm to the yyyy年MM月dd日HH时mm分 form. For
                // example, DWZ 2.5 prints 2.50米.
                totalView.setText(String.format("当前内河水位:%s  %s\n当前外河水位:%s  %s\n内河最高水位:%s  %s\n外河最高水位:%s  %s",
                        Math.abs(tdzs) == Double.MAX_VALUE ? "" : new StringBuilder(String.valueOf(NumberFormatUtils.formatWithPattern(tdzs, "0.00"))).append("米").toString(),
                        (newTM.equals("") || (Math.abs(tdzs) == Double.MAX_VALUE)) ? "" : DateUtil.convertDateFormat(newTM, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
                        Math.abs(zs) == Double.MAX_VALUE ? "" : new StringBuilder(String.valueOf(NumberFormatUtils.formatWithPattern(zs, "0.00"))).append("米").toString(),
                        (newTM.equals("") || (Math.abs(zs) == Double.MAX_VALUE)) ? "" : DateUtil.convertDateFormat(newTM, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
                        Math.abs(maxtdz) == Double.MAX_VALUE ? "" : new StringBuilder(String.valueOf(NumberFormatUtils.formatWithPattern(maxtdz, "0.00"))).append("米").toString(),
                        maxTdzTM.equals("") ? "" : DateUtil.convertDateFormat(maxTdzTM, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
                        Math.abs(maxz) == Double.MAX_VALUE ? "" : new StringBuilder(String.valueOf(NumberFormatUtils.formatWithPattern(maxz, "0.00"))).append("米").toString(),
                        maxzTM.equals("") ? "" : DateUtil.convertDateFormat(maxzTM, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")));

                TimeSeries zSeries;
                TimeSeries tdzSeries;
                XYMultipleSeriesDataset dataset;
                dataset = new XYMultipleSeriesDataset();
                // max starts at Double.MIN_VALUE, the smallest positive double, and min starts at
                // Double.MAX_VALUE. Both act as unset markers that fall back to 10 and 0 later.
                double min = Double.MAX_VALUE;
                double max = Double.MIN_VALUE;
                tdzSeries = new TimeSeries("内河水位", 0);
                zSeries = new TimeSeries("外河水位", 0);
                dataset.addSeries(tdzSeries);  
                dataset.addSeries(zSeries);
                if (array.length() > 0) {             
                    // Walks from the last element to the first, the opposite order of the summary
                    // loop, which treats the first element as current.
                    for (int i = array.length() - 1; i >= 0; i --) {
                        JSONObject object = array.optJSONObject(i);
                        double z = object.optDouble("UPZ", Double.MAX_VALUE);
                        double tdz = object.optDouble("DWZ", Double.MAX_VALUE);
                        // TM holds minutes only, so :00 is appended to fit the pattern with
                        // seconds.
                        String T = object.optString("TM", "") + ":00";
                        // Both series get a point for every element, missing values included. Only
                        // the min and max updates skip the MAX_VALUE markers.
                        zSeries.add(DateUtil.parseDate(T, "yyyy-MM-dd HH:mm:ss", null), z);
                        tdzSeries.add(DateUtil.parseDate(T, "yyyy-MM-dd HH:mm:ss", null), tdz);
                        if (z != Double.MAX_VALUE) {
                            min = Math.min(z, min);
                            max = Math.max(z, max);
                        }
                        if (tdz != Double.MAX_VALUE) {
                            min = Math.min(tdz, min);
                            max = Math.max(tdz, max);
                        }
                    }
                }
                // Counts the series for the renderer's colours: the two water-level series plus
                // one for each threshold line added below, from 2 up to 6.
                int colorLength = 2;
                TimeSeries normalMaxSeries;
                TimeSeries normalMinSeries;
                TimeSeries maxLineSeries;
                TimeSeries minLineSeries;
                // Threshold lines span the whole query window, from s to e in epoch milliseconds.
                long s = startCalendar.getTime().getTime();
                long e = endCalendar.getTime().getTime();
                // Each present threshold widens the y range to include it. Example: data from 2.8
                // to 3.2 with normalMax 5.0 gives min 2.8 and max 5.0. With no data, the unset
                // markers fall back first, so the same threshold gives 0 to 10.
                if (normalMax != Double.MAX_VALUE) {
                    max = Math.max(max == Double.MIN_VALUE ? 10 : max, normalMax);
                    min = Math.min(min == Double.MAX_VALUE ? 0 : min, normalMax);
                    normalMaxSeries = new TimeSeries("正常最高");
                    normalMaxSeries.add(s, normalMax);
                    normalMaxSeries.add(e, normalMax);
                    normalMaxSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
                    dataset.addSeries(normalMaxSeries);
                    // Set to 3 rather than incremented; the result is the same because the count
                    // starts at 2.
                    colorLength = 3;
                }
                if (normalMin != Double.MAX_VALUE) {
                    max = Math.max(max == Double.MIN_VALUE ? 10 : max, normalMin);
                    min = Math.min(min == Double.MAX_VALUE ? 0 : min, normalMin);
                    normalMinSeries = new TimeSeries("正常最低");
                    normalMinSeries.add(s, normalMin);
                    normalMinSeries.add(e, normalMin);
                    normalMinSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
                    dataset.addSeries(normalMinSeries);
                    colorLength ++;
                }
                if (maxLine != Double.MAX_VALUE) {
                    max = Math.max(max == Double.MIN_VALUE ? 10 : max, maxLine);
                    min = Math.min(min == Double.MAX_VALUE ? 0 : min, maxLine);
                    maxLineSeries = new TimeSeries("允许最高");
                    maxLineSeries.add(s, maxLine);
                    maxLineSeries.add(e, maxLine);
                    maxLineSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
                    dataset.addSeries(maxLineSeries);
                    colorLength ++;
                }
                if (minLine != Double.MAX_VALUE) {
                    max = Math.max(max == Double.MIN_VALUE ? 10 : max, minLine);
                    min = Math.min(min == Double.MAX_VALUE ? 0 : min, minLine);
                    minLineSeries = new TimeSeries("允许最低");
                    minLineSeries.add(s, minLine);
                    minLineSeries.add(e, minLine);
                    minLineSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
                    dataset.addSeries(minLineSeries);
                    colorLength ++;
                }
                // Without any data or threshold the y axis falls back to 0 to 10.
                max = max == Double.MIN_VALUE ? 10 : max;
                min = min == Double.MAX_VALUE ? 0 : min;
                // colorLength equals the number of series in dataset, so each series gets its own
                // colour from the shared palette.
                XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(
                        ChartConfig.SERIES_COLORS, colorLength);
                tdzSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
                zSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
                ChartConfig.configureChart(renderer, "", "时间", "水位",
                        s, e, min, max);
                renderer.setLegendHeight(55);
                // Removes the previous chart, so each query leaves a single chart in the layout.
                graphicLayout.removeAllViews();
                TimeChart t = new TimeChart(dataset, renderer);
                t.setDateFormat("dd日HH时");
                t
                        .setTimeFlag(1);
                t.setAllowFormat(true);
                GraphicalView c = new GraphicalView(SQCXDetailActivity.this, t);
                graphicLayout.addView(c);
                // The list shows the same array as the chart, which is empty after any failure.
                SqDetailListAdapter adapter = new SqDetailListAdapter(SQCXDetailActivity.this, array);
                listView.setAdapter(adapter);
            }

        }).execute(requestURL);
    }
    
    /**
     * 更新时间文本
     */
    final void updateTimeText() {
        // Both ends are shown to the hour only, so the minutes of the calendars are not displayed.
        this.timeView.setText(String.format("%s ~ %s", DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
                DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
    }
}
