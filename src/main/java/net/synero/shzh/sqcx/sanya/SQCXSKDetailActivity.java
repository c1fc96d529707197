/*
 * Shows the history of one reservoir station over a time window as a summary line, a water-level
 * time chart and a fixed-header table. The launching Intent supplies the station name and code,
 * the query type, the flood-limit level and the window. An optional JSON_DATA extra supplies
 * station constants such as normal and flood-limit level and storage. onShow finds the views and
 * must run before onHide, which reads the extras, fills the summary and calls loadData. loadData
 * fetches rows in the background and hands them to renderChart and buildTable, while the arrow
 * buttons shift startCalendar/endCalendar by a day and reload.
 */
package net.synero.shzh.sqcx.sanya;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.shzh.main.MainActivity;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQCXSKDetailActivity extends BaseActivity {
  private TextView stationName;
  private TextView timeText;
  private TextView totalText;
  FrameLayout chartContainer;
  private ImageButton backButton11;
  private ImageButton forwardButton;
  private Intent intent;
  private String urlTemplate;
  private String stationCode;
  private String sqType;
  /**
   * Values skType may take: "1" in SKTYPE maps to typeOne and anything else to typeTwo. Only
   * typeOne shows flood-limit level and storage in the summary, chart and table.
   */
  private final String typeOne = "1";
  private final String typeTwo = "2";
  String skType;
  /**
   * Flood-limit and normal water levels, where Double.MAX_VALUE marks a level as absent.
   * renderChart draws a reference line only for a level that differs from it.
   */
  double warnZ;
  double normalZ;
  /**
   * Current query window. navListener replaces startCalendar with a clone of endCalendar, so the
   * two never share one object.
   */
  Calendar startCalendar;
  Calendar endCalendar;
  private ListView listView;
  TableFixHeaders table;
  /**
   * Station summary parsed from JSON_DATA. It stays null when the extra is empty, and buildTable
   * then leaves the table untouched.
   */
  JSONObject data = null;

  @Override
  public final void onOpen() {
  }

  @Override
  public final void onClose() {
  }

  @Override
  public final void onShow() {
    setContentView(R.layout.sq_detail_sy_sk);
    stationName = (TextView) findViewById(R.id.tvStnm);
    listView = (ListView) findViewById(R.id.yq_detail_list);
    totalText = (TextView) findViewById(R.id.tvHeji);
    timeText = (TextView) findViewById(R.id.tvTimeShow);
    chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
    backButton11 = (ImageButton) findViewById(R.id.ibBackTime);
    forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
    table = (TableFixHeaders) findViewById(R.id.table);
    intent = getIntent();
  }

  @Override
  public final void onHide() {
    // The setting button is restyled as a home icon and wired to homeListener further down.
    setTitle2(appInfo.optString("APPNAME", ""));
    showBackButton();
    showSettingButton();
    settingButton.setText("");
    settingButton.setBackgroundResource(R.drawable.btn_home);

    stationName.setText(intent.getStringExtra("stnm"));
    urlTemplate = appInfo.optString("APPURL");
    stationCode = intent.getStringExtra("stcd");
    sqType = intent.getStringExtra("sqType");
    // Defaulting to Double.MAX_VALUE makes a missing "wrz" extra read as absent rather than as a
    // level of 0.
    warnZ = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
    // Both time extras must match yyyy-MM-dd HH:mm:ss. Their dates seed the calendars that
    // navListener later shifts.
    Date dStart = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
    Date dEnd = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
    startCalendar = Calendar.getInstance();
    endCalendar = Calendar.getInstance();
    startCalendar.setTime(dStart);
    endCalendar.setTime(dEnd);
    updateTimeText();

    String jsonStr = intent.getStringExtra("JSON_DATA");
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        data = new JSONObject(jsonStr);
        // A missing NORMZ gets the same MAX_VALUE absent marker as warnZ.
        normalZ = data.optDouble("NORMZ", Double.MAX_VALUE);
        String sktype = data.optString("SKTYPE", "");
        if ("1".equals(sktype)) {
          skType = typeOne;
        } else {
          skType = typeTwo;
        }
        // Each summary part is appended only when its formatted value is non-empty, so a missing
        // field also drops its label. Type one adds flood-limit level and storage and puts the
        // normal values on a second line. Type two lists only the current values, the time and the
        // normal values.
        JSONObject obj = data;
        StringBuffer meta = new StringBuffer();
        // TM arrives as yyyy-MM-dd HH:mm and is rewritten as day, hour and minute for the summary.
        String statTM = DateUtil.convertDateFormat(obj.optString("TM"), "yyyy-MM-dd HH:mm", "dd日HH时mm分");
        String statZ = JsonUtils.getFormattedDouble(obj, "Z", "#0.00");
        String statKR = JsonUtils.getFormattedDouble(obj, "KR", "#0.0");
        String normZ = JsonUtils.getFormattedDouble(obj, "NORMZ", "#0.00");
        String normKR = JsonUtils.getFormattedDouble(obj, "NORMKR", "#0.0");
        String wrZ = JsonUtils.getFormattedDouble(obj, "WRZ", "#0.00");
        String wrKR = JsonUtils.getFormattedDouble(obj, "WRKR", "#0.0");
        if (typeOne.equals(skType)) {
          if (!TextUtils.isEmpty(statZ)) {
            meta.append("当前水位:").append(statZ).append("m,");
          }
          if (!TextUtils.isEmpty(statKR)) {
            meta.append("当前库容:").append(statKR).append("万m³,");
          }
          meta.append(statTM + ";");
          if (!TextUtils.isEmpty(wrZ)) {
            meta.append("汛限水位:").append(wrZ).append("m,");
          }
          if (!TextUtils.isEmpty(wrKR)) {
            meta.append("汛限库容:").append(wrKR).append("万m³;");
          }
          if (!TextUtils.isEmpty(normZ)) {
            meta.append("\n正常水位:").append(normZ).append("m,");
          }
          if (!TextUtils.isEmpty(normKR)) {
            meta.append("正常库容:").append(normKR).append("万m³");
          }
        } else {
          if (!TextUtils.isEmpty(statZ)) {
            meta.append("当前水位:").append(statZ).append("m,");
          }
          if (!TextUtils.isEmpty(statKR)) {
            meta.append("当前库容:").append(statKR).append("万m³,");
          }
          meta.append(" " + statTM + ";");
          if (!TextUtils.isEmpty(normZ)) {
            meta.append("正常水位:").append(normZ).append("m,");
          }
          if (!TextUtils.isEmpty(normKR)) {
            meta.append("正常库容:").append(normKR).append("万m³");
          }
        }
        totalText.setText(meta.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    backButton11.setOnClickListener(navListener);
    forwardButton.setOnClickListener(navListener);
    settingButton.setOnClickListener(homeListener);
    // The first load uses the window exactly as given in the Intent, before any snapping to hour
    // 8.
    loadData(startCalendar.getTime(), endCalendar.getTime());
  }

  /**
   * Snaps both ends to hour 8 and then moves the window by whole days, keeping minutes and
   * seconds. Back subtracts 2 days from end, copies it to start and adds 1 day to end, so 5th
   * 08:00–6th 08:00 becomes 4th–5th. Forward makes the old end the new start, so 5th–6th becomes
   * 6th–7th. A window longer than a day collapses to one day either way.
   */
  private OnClickListener navListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      int vid = v.getId();
      startCalendar.set(Calendar.HOUR_OF_DAY, 8);
      endCalendar.set(Calendar.HOUR_OF_DAY, 8);
      if (vid == R.id.ibBackTime) {
        endCalendar.add(Calendar.DAY_OF_MONTH, -2);
        // Cloning keeps start and end as separate objects; sharing one instance would let the next
        // add move both ends together.
        startCalendar = (Calendar) endCalendar.clone();
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
      } else if (vid == R.id.ibForwordTime) {
        startCalendar = (Calendar) endCalendar.clone();
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
      }
      updateTimeText();
      loadData(startCalendar.getTime(), endCalendar.getTime());
    }
  };

  @SuppressWarnings("unchecked")
  private void loadData(Date start, Date end) {
    // Fills the @stcd@, @startTime@, @endTime@ and @type@ placeholders of APPURL. The times are
    // URL-encoded because their pattern contains a space and colons.
    String url = this.urlTemplate.replace("@stcd@", stationCode.trim())
        .replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(start, "yyyy-MM-dd HH:mm:ss")))
        .replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(end, "yyyy-MM-dd HH:mm:ss")))
        .replace("@type@", sqType);
    JsonRequestTask task = new JsonRequestTask();
    task.setCallback(new TaskCallback() {
      @Override
      public Object runInBackground(Object... params) {
        String url = ((String[]) params)[0];
        return JsonRequestTask.parseResponse(SQCXSKDetailActivity.this, url);
      }

      // Created in onStart and dismissed in onResult, so onStart must run before a result arrives.
      private ProgressDialog progressDialog;

      @Override
      public void onStart() {
        progressDialog = createLoadingDialog();
        progressDialog.show();
      }

      @Override
      public void onProgress(Object... params) {
      }

      @Override
      public void onResult(Object result) {
        // result holds a status string followed by JSON text on "success" or an error message
        // otherwise. On "nodata" the second element is not read.
        String[] values = (String[]) result;
        progressDialog.dismiss();
        String status = values[0];
        // Every outcome falls through to renderChart and buildTable. An error or empty result
        // therefore redraws both from an empty array instead of keeping the previous rows.
        JSONArray rows = new JSONArray();
        if (status.equals("success")) {
          try {
            rows = new JSONArray(values[1]);
          } catch (Exception e) {
            rows = new JSONArray();
            showErrorDialog(getString(R.string.dataparseerror));
          }
        } else if (status.equals("nodata")) {
          showNoDataDialog();
        } else {
          showErrorDialog(values[1]);
        }
        renderChart(rows);
        buildTable(rows, data);
      }
    });
    task.execute(url);
  }

  private void showErrorDialog(String message) {
    // The positive button from showAlert retries loadData with the current window, and each new
    // failure opens another dialog.
    AlertDialog dialog = showAlert(message, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        loadData(startCalendar.getTime(), endCalendar.getTime());
      }
    });
    dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  private void renderChart(JSONArray rows) {
    String titleone = "当前水位";
    String titletwo = "正常水位";
    String titlethree = "汛限水位线";
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    // min starts at MAX_VALUE and max at MIN_VALUE, the smallest positive double. Later steps test
    // both values to tell whether any real level was seen.
    double minValue = Double.MAX_VALUE;
    double maxValue = Double.MIN_VALUE;
    long start = startCalendar.getTime().getTime();
    long end = endCalendar.getTime().getTime();
    TimeSeries series1 = new TimeSeries(titleone, 0);
    TimeSeries series2 = new TimeSeries(titletwo);
    TimeSeries series3 = new TimeSeries(titlethree);
    if (rows.length() > 0) {
      JSONObject object = null;
      // Rows are added from the last index to the first. A row without Z is still plotted at
      // MAX_VALUE but kept out of min/max. TM lacks seconds, so ":00" is appended to fit the parse
      // pattern.
      for (int i = rows.length() - 1; i >= 0; i--) {
        object = rows.optJSONObject(i);
        double value = object.optDouble("Z", Double.MAX_VALUE);
        series1.add(DateUtil.parseDate(object.optString("TM", "") + ":00", "yyyy-MM-dd HH:mm:ss", null), value);
        if (value != Double.MAX_VALUE) {
          minValue = Math.min(value, minValue);
          maxValue = Math.max(value, maxValue);
        }
      }
    }
    series1.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
    dataset.addSeries(series1);
    // Each present reference level widens the y range to include it, starting from 0–10 if no row
    // gave a level. No rows with normalZ 25 gives 0–25, while rows at 20–22 with normalZ 25 and
    // warnZ 18 give 18–25. Each reference line is two points, at window start and end.
    if (normalZ != Double.MAX_VALUE) {
      maxValue = maxValue == Double.MIN_VALUE ? 10D : maxValue;
      maxValue = Math.max(maxValue, normalZ);
      minValue = minValue == Double.MAX_VALUE ? 0D : minValue;
      minValue = Math.min(minValue, normalZ);
      series2.add(start, normalZ);
      series2.add(end, normalZ);
      series2.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
    }
    // warnZ widens the y range for both types, though only typeOne adds its line.
    if (warnZ != Double.MAX_VALUE) {
      maxValue = maxValue == Double.MIN_VALUE ? 10D : maxValue;
      maxValue = Math.max(maxValue, warnZ);
      minValue = minValue == Double.MAX_VALUE ? 0D : minValue;
      minValue = Math.min(minValue, warnZ);
      series3.add(start, warnZ);
      series3.add(end, warnZ);
      series3.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
    }
    // Colours follow the order in which series enter the dataset: current level blue, flood-limit
    // red, normal yellow. The count argument equals the number of series added, so a count of 1
    // uses only blue.
    XYMultipleSeriesRenderer renderer = null;
    if (typeOne.equals(skType)) {
      if ((normalZ != Double.MAX_VALUE) && (warnZ != Double.MAX_VALUE)) {
        dataset.addSeries(series3);
        dataset.addSeries(series2);
        renderer = ChartConfig.createRenderer(new int[]{ Color.BLUE, Color.RED, Color.YELLOW }, 3);
      } else if ((normalZ != Double.MAX_VALUE) && (warnZ == Double.MAX_VALUE)) {
        dataset.addSeries(series2);
        renderer = ChartConfig.createRenderer(new int[]{ Color.BLUE, Color.YELLOW }, 2);
      } else if ((normalZ == Double.MAX_VALUE) && (warnZ != Double.MAX_VALUE)) {
        dataset.addSeries(series3);
        renderer = ChartConfig.createRenderer(new int[]{ Color.BLUE, Color.RED }, 2);
      } else if ((normalZ == Double.MAX_VALUE) && (warnZ == Double.MAX_VALUE)) {
        renderer = ChartConfig.createRenderer(new int[]{ Color.BLUE, Color.RED }, 1);
      }
    } else {
      if (normalZ != Double.MAX_VALUE) {
        dataset.addSeries(series2);
        renderer = ChartConfig.createRenderer(new int[]{ Color.BLUE, Color.YELLOW }, 2);
      } else {
        renderer = ChartConfig.createRenderer(new int[]{ Color.BLUE, Color.RED }, 1);
      }
    }
    String xtitle = "时间";
    String ytitle = "水位";
    ChartConfig.configureChart(renderer, "", xtitle, ytitle, start, end, minValue, maxValue);
    // The old chart view is removed first, so each reload replaces the view instead of stacking
    // another.
    chartContainer.removeAllViews();
    TimeChart chart = new TimeChart(dataset, renderer);
    chart.setDateFormat("dd日HH:mm");
    chart.setTimeFlag(3);
    chart.setAllowFormat(true);
    GraphicalView view = new GraphicalView(this, chart);
    chartContainer.addView(view);
  }

  private void buildTable(JSONArray rows, JSONObject obj) {

    // obj is data, which is null when no JSON_DATA was given.
    if (null == rows || null == obj) {
      return;
    }
    int len = rows.length();
    JSONArray modifiedRows = new JSONArray();
    // Copies each row and adds the station's WRZ, WRKR, NORMZ and NORMKR so the table can show
    // them as per-row columns. With org.json, putting a null from opt removes that key, so a
    // missing station value leaves the column empty. A row whose copy throws JSONException is left
    // out of the table.
    for (int i = 0; i < len; i++) {
      JSONObject newObj = new JSONObject();
      JSONObject sktd = rows.optJSONObject(i);
      Iterator<String> iterator = sktd.keys();
      try {
        while (iterator.hasNext()) {
          String nextKey = (String) iterator.next();
          newObj.put(nextKey, sktd.get(nextKey));
          if (i <= 2) {
            System.out.println("-----key=" + nextKey);
          }
        }
        newObj.put("WRZ", obj.opt("WRZ"));
        newObj.put("WRKR", obj.opt("WRKR"));
        newObj.put("NORMZ", obj.opt("NORMZ"));
        newObj.put("NORMKR", obj.opt("NORMKR"));
        modifiedRows.put(newObj);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // Column order is time, current level, current storage, then flood-limit level and storage for
    // typeOne only, then normal level and storage. Each ColumnInfo sets its header, the row key, a
    // value type and a display pattern.
    List<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();
    ColumnInfo confInfo = new ColumnInfo();
    confInfo.title = ("时间");
    confInfo.key = ("TM");
    confInfo.type = ("date");
    confInfo.format = ("dd日HH时mm分");
    columnInfos.add(confInfo);
    confInfo = new ColumnInfo();
    confInfo.title = ("当前水位(m)");
    confInfo.key = ("Z");
    confInfo.type = ("double");
    confInfo.format = ("#0.00");
    columnInfos.add(confInfo);
    confInfo = new ColumnInfo();
    confInfo.title = ("当前库容(万m³)");
    confInfo.key = ("KR");
    confInfo.type = ("double");
    confInfo.format = ("#0.0");
    columnInfos.add(confInfo);
    if (typeOne.equals(skType)) {
      confInfo = new ColumnInfo();
      confInfo.title = ("汛限水位(m)");
      confInfo.key = ("WRZ");
      confInfo.type = ("double");
      confInfo.format = ("#0.00");
      columnInfos.add(confInfo);
      confInfo = new ColumnInfo();
      confInfo.title = ("汛限库容(万m³)");
      confInfo.key = ("WRKR");
      confInfo.type = ("double");
      confInfo.format = ("#0.0");
      columnInfos.add(confInfo);
    }

    confInfo = new ColumnInfo();
    confInfo.title = ("正常水位(m)");
    confInfo.key = ("NORMZ");
    confInfo.type = ("double");
    confInfo.format = ("#0.00");
    columnInfos.add(confInfo);
    confInfo = new ColumnInfo();
    confInfo.title = ("正常库容(万m³)");
    confInfo.key = ("NORMKR");
    confInfo.type = ("double");
    confInfo.format = ("#0.0");
    columnInfos.add(confInfo);

    ColumnTableAdapter adapter = new ColumnTableAdapter(this, modifiedRows, columnInfos);

    SparseIntArray columnsWidthMap = new SparseIntArray();
    columnsWidthMap.put(-1, getResources().getDimensionPixelSize(R.dimen.item_table_120dp));
    adapter.setColumnWidths(columnsWidthMap);
    table.setAdapter(adapter);
    table.setRowFoucs(R.drawable.table_item_row_press, R.drawable.table_item_row_normal);
  }

  private void showNoDataDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(SQCXSKDetailActivity.this);
    builder.setTitle(R.string.tishi);
    builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
        DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
    final AlertDialog dialog = builder.create();
    dialog.show();
    // The notice closes itself after 4000 ms. The isDestroyed check skips dismissing when the
    // activity has already been destroyed.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        if (!isDestroyed()) dialog.dismiss();
      }
    }, 4000);
  }

  /**
   * Shows the window only to the hour, so minutes in either end are not displayed.
   */
  final void updateTimeText() {
    timeText.setText(String.format("%s ~ %s", DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"), DateUtil
        .formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
  }

  /**
   * Closes this screen and opens MainActivity. CLEAR_TOP closes any activities above an existing
   * MainActivity in the task.
   */
  private OnClickListener homeListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      finish();
      Intent mainIntent = new Intent(SQCXSKDetailActivity.this, MainActivity.class);
      mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(mainIntent);
    }
  };
}
