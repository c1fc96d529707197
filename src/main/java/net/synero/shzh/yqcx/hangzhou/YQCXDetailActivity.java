/*
 * Shows one station's rainfall for a time window as a total, an hourly bar chart and a list of
 * records. onShow binds the views and keeps the launching intent; onHide then reads the station
 * and the window from it, cuts both ends to the hour and calls loadData. loadData fills a URL
 * template and fetches JSON on a background task; onResult then rebuilds the total text, the chart
 * and the list from the returned array. The two calendars are shared state: the arrow buttons move
 * the window by one 8-to-8 day, and retry dialogs and refresh reload whatever window they hold at
 * that moment.
 */
package net.synero.shzh.yqcx.hangzhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.AutoRefreshBaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.shzh.main.MainActivity;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeCombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXDetailActivity extends AutoRefreshBaseActivity {

    TextView stationText;
    private Intent intent;
    String stationName;
    private String apiUrl;
    private String stationCode;
    /**
     * Start and end of the window being shown. The arrow listener replaces these objects with
     * clones, and retries and refresh read the fields anew, so they reload the latest window.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    private TextView totalView;
    private TextView timeView;
    ListView detailList;
    FrameLayout chartContainer;
    
    private ImageButton backButton21, forwardButton;

    @Override
    public void onOpen() {

    }

    @Override
    public void onShow() {
        setContentView(R.layout.yq_detail);
        stationText = (TextView) findViewById(R.id.tvStnm);
        detailList = (ListView) findViewById(R.id.yq_detail_list);
        totalView = (TextView) findViewById(R.id.tvHeji);
        timeView = (TextView) findViewById(R.id.tvTimeShow);
        chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
        backButton21 = (ImageButton) findViewById(R.id.ibBackTime);
        forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
        intent = getIntent();
    }

    /**
     * Depends on fields set in onShow (intent, timeView and the arrow buttons), so onShow must
     * have run first.
     */
    @Override
    public void onHide() {
        setTitle2(appInfo.optString("APPNAME", ""));
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_home);
        stationName = intent.getStringExtra("stnm");
        apiUrl = appInfo.optString("APPURL");
        stationCode = intent.getStringExtra("stcd");
        Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
        Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // Copies only the year, month, day and hour, so minutes and seconds become 0; for example,
        // an extra of 14:37:20 becomes 14:00:00. getYear counts from 1900, hence the +1900.
        startCalendar.set(startTime.getYear() + 1900, startTime.getMonth(),
                startTime.getDate(), startTime.getHours(), 0, 0);
        endCalendar.set(endTime.getYear() + 1900, endTime.getMonth(),
                endTime.getDate(), endTime.getHours(), 0, 0);

        refreshTimeText();
        backButton21.setOnClickListener(timeClickListener);
        forwardButton.setOnClickListener(timeClickListener);
        settingButton.setOnClickListener(homeClickListener);

        loadData(startCalendar.getTime(), endCalendar.getTime());
    }

    /**
     * Shows the window as two hour-level dates joined by " ~ ". It is called after every change to
     * the calendars so the label matches the data being loaded.
     */
    void refreshTimeText() {
        timeView.setText(String.format("%s ~ %s", DateUtil.formatDate(
                startCalendar.getTime(), "yyyy年MM月dd日HH时"),
                DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
    }

    private OnClickListener timeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBackTime:
                    /**
                     * 结束时间取开始时间当天8点，开始时间为其前一天8点，两者相隔24小时
                     */
                    startCalendar.set(Calendar.HOUR_OF_DAY, 8);
                    // The clone must be made before the subtraction so the two fields are separate
                    // objects; with one shared instance, end would move back along with start.
                    endCalendar = (Calendar) startCalendar.clone();
                    startCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    break;
                case R.id.ibForwordTime:
                    // Mirror of the back case: start becomes end's day at 08:00 and end moves one
                    // day later. For example, an end of day D at 14:00 gives a window of D 08:00
                    // to D+1 08:00.
                    endCalendar.set(Calendar.HOUR_OF_DAY, 8);
                    startCalendar = (Calendar) endCalendar.clone();
                    endCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    break;
            }
            refreshTimeText();
            loadData(startCalendar.getTime(), endCalendar.getTime());
        }
    };

    private void loadData(Date start, Date end) {
        // Fills the three placeholders in the app's URL template. The times are URL-encoded
        // because their format contains a space and colons.
        String url = apiUrl.replace("@stcd@", stationCode.trim())
                .replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(start, "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(end, "yyyy-MM-dd HH:mm:ss")));
        new JsonRequestTask().setCallback(new TaskCallback() {

            ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... params) {
                // execute(url) passes the single URL as the only parameter.
                String[] urls = (String[]) params;
                return JsonRequestTask.parseResponse(YQCXDetailActivity.this, urls[0]);
            }

            @Override
            public void onStart() {
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onResult(Object result) {
                // The response is a String array: element 0 is a status flag, and element 1 is
                // either the JSON text on success or a message otherwise.
                String[] results = (String[]) result;
                progressDialog.dismiss();
                String flag = results[0];
                // Starts empty so that on nodata or an error the code below still runs. It then
                // clears the total, the chart and the list instead of leaving the previous
                // window's data on screen.
                JSONArray jsonArray = new JSONArray();
                if (flag.equals("success")) {
                    try {
                        jsonArray = new JSONArray(results[1]);
                    } catch (Exception e) {
                        jsonArray = new JSONArray();
                        // On a parse failure, the alert's positive button retries the same window
                        // and the extra button only closes the alert.
                        AlertDialog alert = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadData(startCalendar.getTime(), endCalendar.getTime());
                            }
                        });
                        alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                } else if (flag.equals("nodata")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(YQCXDetailActivity.this);
                    builder.setTitle(R.string.tishi);
                    builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The nodata notice closes itself after 4000 ms, unless the activity has
                    // already been destroyed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) dialog.dismiss();
                        }
                    }, 4000);
                } else {
                    AlertDialog alert = showAlert(results[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadData(startCalendar.getTime(), endCalendar.getTime());
                        }
                    });
                    alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                int length = jsonArray.length();
                if (length > 0) {
                    // Missing DRP values count as 0. For example, DRP values 1.2 and 0.5 sum to
                    // 1.7, which is shown with the #0.0 pattern.
                    double sum = 0;
                    int i = 0;
                    for (; i < length; i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        sum += item.optDouble("DRP", 0);
                    }
                    stationText.setText(stationName + getResources().getString(R.string.leijiyuliang,
                            NumberFormatUtils.formatWithPattern(sum, "#0.0")));
                }else {
                    stationText.setText(stationName + getString(R.string.leijiyuliang,""));
                }

                int len = jsonArray.length();
                TimeSeries timeSeries = new TimeSeries(getResources().getString(
                        R.string.drp));
                timeSeries.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
                XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

                XYMultipleSeriesRenderer renderer;
                {
                    renderer = ChartConfig.createRenderer(
                            ChartConfig.BAR_COLORS, 1);
                }
                // 按小时显示时间轴
                long startLong = startCalendar.getTime().getTime();
                
                //时间开始，第一个x轴
                long start = startLong + 3600000 - (startLong % 3600000);
                // start is the first whole hour after the window start and marks the end of the
                // first hourly slot. For a start of 08:00:00 it is 09:00, because a zero remainder
                // still adds a full hour.
                long end = endCalendar.getTime().getTime();
                // Double.MIN_VALUE is the smallest positive double, not a negative bound; here it
                // only marks that no record has been read yet.
                double maxDrp = Double.MIN_VALUE;
                // Walks the array from its last element back, treating it as newest-first so that
                // records arrive in ascending time. It stops once the slot end passes the window
                // end, and each bar is drawn at its slot's start, one hour before the slot end.
                for (int i = len - 1; i >= 0 && start <= end; i--) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    String tm = item.optString("TM", "");
                    if (!tm.equals("")) {
                        long time = DateUtil.parseDate(tm, "yyyy-MM-dd HH:mm", null).getTime();
                        double drp = item.optDouble("DRP", 0);
                        // Three cases against the current slot end. An earlier record is plotted
                        // at its own hour without moving the slot; a match is plotted and the slot
                        // advances; a later record means a gap, so a 0 bar fills the slot and i++
                        // makes the loop revisit the same record. For example, slot 09:00 with
                        // records at 09:00 and 11:00 gives bars at 08:00 (value), 09:00 (0) and
                        // 10:00 (value).
                        if (start > time) {
                        	//start大于time时按记录时间加入；start小于time说明中间断档，需要插入一行0
                        	timeSeries.add(new Date(time - 3600000), drp);
                        }else if(start == time){
                        	timeSeries.add(new Date(start - 3600000), drp);
                        	start += 3600000;
                        }else{
                        	timeSeries.add(new Date(start - 3600000), 0);
                        	// 补0后下一轮仍处理当前记录
                        	i++;
                        	start += 3600000;
                        }
                        // This also runs in the gap case, using the DRP of the record that will be
                        // plotted on the next pass.
                        maxDrp = Math.max(maxDrp, drp);
                        
                    }
                }
                // With no records, or with all values zero, the top of the y-axis falls back to 10
                // so the chart still has a range.
                if (maxDrp == Double.MIN_VALUE || maxDrp == 0) {
                    maxDrp = 10;
                }
                dataSet.addSeries(timeSeries);
                ChartConfig.configureChart(renderer, "", "时间", "雨量",
                        startLong - 3600000, end, maxDrp);
                String[] curveType = new String[]{"TimeBarChart"};
                TimeCombinedXYChart chart = new TimeCombinedXYChart(dataSet,
                        renderer, curveType, "dd日HH时");
                chart.setAllowFormat(true);
                chart.setTimeFlag(1);
                // Old chart views are removed first, so each load, refresh or retry replaces the
                // chart instead of stacking a new one.
                chartContainer.removeAllViews();
                View view = new GraphicalView(YQCXDetailActivity.this, chart);
                chartContainer.addView(view);

                // A new adapter per load shows the same array that fed the total and the chart.
                DetailAdapter detailAdapter = new DetailAdapter(YQCXDetailActivity.this, jsonArray);
                detailList.setAdapter(detailAdapter);
            }

            @Override
            public void onProgress(Object... params) {

            }
        }).execute(url);
    }

    private OnClickListener homeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Closes this screen and returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP clears any
        	// activities above an existing MainActivity in the task.
        	finish();
			Intent intent2 = new Intent(YQCXDetailActivity.this, MainActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
        }
    };

	@Override
	public void onClose() {
	}

    @Override
    public void refresh() {
        // Reloads the window currently held by the calendars without moving it.
        Log.d(tag, "自动刷新数据！！！");
        loadData(startCalendar.getTime(), endCalendar.getTime());
    }

}
