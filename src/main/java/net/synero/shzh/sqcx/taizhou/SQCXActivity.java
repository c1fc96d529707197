/*
 * Shows water-level stations for a chosen time range on a map and in a paged list. onShow inflates
 * the layouts and looks up views. onHide reads the app configuration and preferences, wires the
 * listeners and seeds the default time range. onMapReady resets the state and asks for the first
 * page. requestData fills a URL template and runs a JsonRequestTask; its result appends rows to
 * listData, which the adapter shares, then counts stations at or above WRZ, places markers and
 * moves the camera. loadState keeps requests from overlapping, and scrolling to the end of the
 * list loads the next page.
 */
package net.synero.shzh.sqcx.taizhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.slidingmenu.lib.SlidingMenu;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.SlidingBaiduMapActivity;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map activity whose list and map are both filled from the same paged response; the onScroll
 * callback drives paging.
 */
public class SQCXActivity extends SlidingBaiduMapActivity implements AbsListView.OnScrollListener {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String tag3 = getClass().getSimpleName();
    private Button btnGroup;

    private View selectBoxView;
    /**
     * Bound to btnGroup in onHide.
     */
    private View.OnClickListener queryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getSlidingMenu().a();
        }
    };
    private SlidingDrawer drawer;
    // list data
    JSONArray listData;
    StationAdapter adapter;
    LinearLayout timeLayout;
    private TextView timeShow;
    EditText beginEdit;
    EditText endEdit;
    EditText stationEdit;
    private RadioGroup typeGroup;
    private Button timeOkButton;
    private Button timeCancelButton;
    TextView dataTitle;
    /**
     * Query range. Set from the defaults in onHide or by confirmListener, and used in the URL,
     * timeShow and detail intents.
     */
    Date beginDate;
    Date endDate;
    // List
    ListView detailList;
    ProgressBar footerProgress;
    // programe var
    int totalCount = 0;
    int pageIndex = 0;
    /**
     * 1:未加载状态 2：加载状态 3：加载完成
     */
    int loadState = 1;
    /**
     * Counts hd and zb stations with Z at or above WRZ. It adds up across pages and is cleared
     * only by resetList.
     */
    int warnCount = 0;
    /**
     * Same count for sk stations, shown as the over-limit figure.
     */
    int overLimitCount = 0;
    /**
     * Prefix for titles and messages. After setParams a non-empty name carries a trailing comma,
     * so "X" becomes "X,".
     */
    String cityName = "";
    private String levelParam = "";
    private String cityCode = "";
    private String basinName = "";
    String stationName = "";
    // requset data
    private JsonRequestTask task;
    /**
     * URL template from APPURL containing the @...@ placeholders that requestData replaces.
     */
    private String url;
    /**
     * Replaced from APPCODE in onHide. Substring checks for _hd, _sk and _cw pick labels and title
     * text.
     */
    String appCode = "hd";

    /*
     * set query param
     */
    public void setParams(String cityName, String levelParam, String showTypeParam, String basinName) {
        this.levelParam = levelParam;
        this.cityCode = showTypeParam;
        this.basinName = basinName;
        this.cityName = (cityName.equals("") ? "" : cityName + ",");
        resetList();

    }

    /*
     * cancel the running request and clear list and map
     */
    final void resetList() {
        // Cancels any running request before the state it would write into is cleared.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        loadState = 1;
        warnCount = 0;
        overLimitCount = 0;
        aMap.clear();
        pageIndex = 0;
        totalCount = 0;
        // Fresh array, and a new adapter is built over it, so rows from earlier queries disappear.
        listData = new JSONArray();
        // a footer has to be present when the adapter is set
        detailList.addFooterView(footerProgress);
        adapter = new StationAdapter(this, listData);
        detailList.setAdapter(adapter);
        // Removed straight away; onStart adds it back only while later pages load.
        detailList.removeFooterView(footerProgress);
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onShow() {
        // Views looked up here are used by onHide, resetList and requestData, so this must run
        // before them. The filter view is inflated before setContentView and attached to the
        // sliding menu.
        selectBoxView = View.inflate(this, R.layout.sq_selectbox_taizhou, null);
        setContentView(R.layout.sq_main_taizhou);
        // slider setup
        slidingMenu = getSlidingMenu();
        slidingMenu.f();
        slidingMenu.a(2);
        toggleSlidingMenu();
        attachSlidingView(selectBoxView);
        timeLayout = (LinearLayout) findViewById(R.id.rlTime);
        timeShow = (TextView) findViewById(R.id.yq_time_show);
        dataTitle = (TextView) findViewById(R.id.title_data_show);
        endEdit = (EditText) findViewById(R.id.editEnd);
        stationEdit = (EditText) findViewById(R.id.edtStnm);
        timeOkButton = (Button) findViewById(R.id.time_set_wc_btn);
        timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
        detailList = (ListView) findViewById(R.id.yq_sddetail_list);
        drawer = (SlidingDrawer) findViewById(R.id.sdList);// 获得SlidingDrawer组件

        mapView = (MapView) findViewById(R.id.yq_map);
        typeGroup = (RadioGroup) findViewById(R.id.rgType);
        btnGroup = (Button) findViewById(R.id.btnGroup);
        beginEdit = (EditText) findViewById(R.id.editBegin);

        typeGroup.setVisibility(View.GONE);
        // One progress bar, reused as the list footer for every page load after the first.
        footerProgress = new ProgressBar(this);
    }

    /**
     * Created in onHide over both date edits. It gates confirmListener and controls the picker in
     * onBackPressed.
     */
    DateRangeWatcher focusListener;

    /**
     * Applies the edited range only when focusListener accepts it. The edits hold minute
     * precision, so ":00" is appended to match the seconds pattern.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (focusListener.isValid()) {
                String beginS = beginEdit.getText().toString();
                String endS = endEdit.getText().toString();
                beginDate = DateUtil.parseDate(beginS + ":00", "yyyy-MM-dd HH:mm:ss", null);
                endDate = DateUtil.parseDate(endS + ":00", "yyyy-MM-dd HH:mm:ss", null);
                stationName = stationEdit.getText().toString();
                // resetList must come first: it sets loadState to 1 and pageIndex to 0, without
                // which requestData after a finished load would do nothing.
                resetList();
                requestData();
                timeLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Shared by the setting button and the cancel button, dispatching on view id. Any other id
     * does nothing.
     */
    private View.OnClickListener timeSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.time_set_qx_btn) {
                timeLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.ibSetting) {
                timeLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    SlidingMenu slidingMenu;
    private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
        @Override
        public void onDrawerClosed() {
            slidingMenu.a(1);
        }
    };
    private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
        @Override
        public void onDrawerOpened() {
            // Opening the drawer also hides the time panel.
            timeLayout.setVisibility(View.GONE);
            slidingMenu.a(2);
        }
    };
    /**
     * Opens the detail screen for the tapped row. Views without a JSONObject tag, such as the
     * progress footer, are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JSONObject obj = (JSONObject) view.getTag();
            if (obj == null)
                return;
            Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
            intent.putExtra("app", getAppNode(appInfo, 0));
            intent.putExtra("stcd", obj.optString("STCD", ""));
            intent.putExtra("stnm", obj.optString("STNM", ""));
            intent.putExtra("sqType", obj.optString("TYPE", ""));
            // A missing WRZ is passed as Double.MAX_VALUE.
            intent.putExtra("wrz", obj.optDouble("WRZ", Double.MAX_VALUE));
            // Times are cut to the hour here, e.g. 08:30 becomes 08:00:00, unlike the marker
            // bubble, which keeps minutes.
            intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00:00"));
            intent.putExtra("startTime", DateUtil.formatDate(beginDate, "yyyy-MM-dd HH:00:00"));
            startActivity(intent);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onHide() {
        // Builds the filter panel for the app code and restores the city from preferences.
        appCode = appInfo.optString("APPCODE", "");
        new StationFilterPanel(this, selectBoxView, appCode);
        setTitle2(appInfo.optString("APPNAME"));
        cityCode = ShzhCommon.getPrefString(this, "KEY_CITY_SELCET_ID");
        cityName = ShzhCommon.getPrefString(this, "KEY_CITY_SELCET_NAME");

        Log.d(tag3, "adcd:" + cityCode + "  acnm:" + cityName);
        // Only the first matching suffix applies: _hd relabels WRZ and hides the kr column, _sk
        // shows all columns, _cw hides most. Any other code leaves the layout unchanged.
        if (appCode.contains("_hd")) {
            TextView tv = ((TextView) findViewById(R.id.tvWrz));
            tv.setText("警戒");
            findViewById(R.id.tvKr).setVisibility(View.GONE);
            findViewById(R.id.tvWptn).setVisibility(View.VISIBLE);
            findViewById(R.id.spv_kr).setVisibility(View.GONE);
            findViewById(R.id.spv_wptn).setVisibility(View.VISIBLE);
        } else if (appCode.contains("_sk")) {
            ((TextView) findViewById(R.id.tvWrz)).setText("汛限");
            findViewById(R.id.tvKr).setVisibility(View.VISIBLE);
            findViewById(R.id.tvWptn).setVisibility(View.VISIBLE);
            findViewById(R.id.spv_kr).setVisibility(View.VISIBLE);
            findViewById(R.id.spv_wptn).setVisibility(View.VISIBLE);
        } else if (appCode.contains("_cw")) {
            findViewById(R.id.tvKr).setVisibility(View.GONE);
            findViewById(R.id.tvWrz).setVisibility(View.GONE);
            findViewById(R.id.spv_kr).setVisibility(View.GONE);
            findViewById(R.id.spv_wptn).setVisibility(View.GONE);
        }
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_time_set);
        // One watcher is attached to both edits so it can check begin against end.
        focusListener = new DateRangeWatcher(this, beginEdit, endEdit);
        beginEdit.setOnFocusChangeListener(focusListener);
        endEdit.setOnFocusChangeListener(focusListener);
        // 时间选择按钮
        settingButton.setOnClickListener(timeSetListener);
        // 设置查询时间范围
        timeOkButton.setOnClickListener(confirmListener);
        // 取消查询
        timeCancelButton.setOnClickListener(timeSetListener);
        // drawer event binding
        drawer.setOnDrawerCloseListener(drawerCloseListener);
        drawer.setOnDrawerOpenListener(drawerOpenListener);
        // query
        btnGroup.setOnClickListener(queryListener);
        detailList.setOnItemClickListener(itemClickListener);
        detailList.setOnScrollListener(this);
        // Default range: end is the hour after now, and begin is 08:00 today from noon onward or
        // 08:00 yesterday before noon.
        String begin = "";
        String end = "";
        Calendar calendar = Calendar.getInstance();
        // E.g. at 14:25 begin is today 08:00 and end is 15:00. The hour-only pattern drops the
        // minutes that tcal still holds.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
            Calendar tcal = Calendar.getInstance();
            tcal.set(Calendar.HOUR_OF_DAY, 8);
            begin = DateUtil.formatDate(tcal.getTime(), "yyyy-MM-dd HH:00");
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            end = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
        } else {
            // E.g. at 09:40, end is 10:00 after adding an hour and truncating, and begin is 08:00
            // on the previous day. At 23:30 end rolls to 00:00 of the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            end = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, -1); // 为了取前一天
            begin = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
        }
        // Parsed back from the hour-truncated text so the Date fields match what the edits show.
        beginDate = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
        endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
        beginEdit.setText(begin);
        endEdit.setText(end);
        // Template read by requestData.
        url = appInfo.optString("APPURL");
        Toast.makeText(this, "点击底部蓝色文字栏，可以查看站点地图", Toast.LENGTH_LONG).show();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Builds the marker bubble from the station JSONObject that onResult attached to the marker.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
        JSONObject obj = (JSONObject) marker.getObject();
        StringBuffer sb = new StringBuffer();
        // Z formatted to two decimals, e.g. 12.3456 shows as 12.35. The level line is skipped when
        // this text is empty.
        String z = JsonUtils.getFormattedDouble(obj, "Z", "#0.00");
        final String stnm = obj.optString("STNM", "");
        final String stcd = obj.optString("STCD", "");
        double z2 = obj.optDouble("Z", Double.MAX_VALUE);
        final double wrz = obj.optDouble("WRZ", Double.MAX_VALUE);
        final String sqType = obj.optString("TYPE", "");
        sb.append("站名:").append(stnm).append("\n");
        if (!TextUtils.isEmpty(z)) {
            sb.append("水位:").append(z).append("(米)");
        }
        ((TextView) view.findViewById(R.id.map_bubbleTitle)).setText(sb.toString());
        // Tapping the bubble opens the same detail screen as a list row, with times kept to the
        // minute.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
                it.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
                it.putExtra("startTime", DateUtil.formatDate(beginDate, "yyyy-MM-dd HH:mm:00"));
                it.putExtra("stnm", stnm);
                it.putExtra("stcd", stcd);
                it.putExtra("sqType", sqType);
                it.putExtra("wrz", wrz);
                it.putExtra("app", getAppNode(appInfo, 0));
                startActivity(it);
            }
        });
        return view;
    }

    /**
     * Reapplies the current filters, which clears everything, then loads page 0.
     */
    @Override
    public void onMapReady() {
        setParams(cityName, levelParam, cityCode, basinName);
        requestData();
    }

    @Override
    public void onBackPressed() {
        // While the date picker is open, Back hides it instead of leaving the screen.
        if (focusListener.pickerVisibility() == View.VISIBLE) {
            focusListener.isValid();
            focusListener.hidePicker();
        } else
            super.onBackPressed();
    }

    /**
     * 滑动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing has loaded yet, or the last query reported no rows.
        if (totalCount == 0)
            return;
        // Loads the next page only when the server total exceeds the rows present, the previous
        // load has finished and the last item is visible. E.g. with TOTAL 45 and 20 rows, reaching
        // the end asks for page 1. Setting state 1 first is what lets requestData proceed.
        if (totalCount > totalItemCount && loadState == 3 && firstVisibleItem + visibleItemCount == totalItemCount) {
            loadState = 1;
            pageIndex++;
            requestData();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /*
     * request data
     */
    public void requestData() {
        // Only state 1 starts a request; state 2 blocks overlapping calls until onResult sets 3.
        if (loadState == 1) {
            // Times, station and basin names are URL-encoded; cityCode and levelParam are inserted
            // as they are. pageIndex 2 fills @p@ with "2".
            String requestUrl = url.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(beginDate, "yyyy-MM-dd HH:mm:ss")))
                    .replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss")))
                    .replace("@adcd@", cityCode).replace("@chao@", levelParam)
                    .replace("@stnm@", URLEncoder.encode(stationName))
                    .replace("@bsnm@", URLEncoder.encode(basinName)).replace("@p@", pageIndex + "");
            Log.d(tag3, "url:" + requestUrl);
            timeShow.setText(
                    DateUtil.formatDate(beginDate, "yyyy-MM-dd HH:mm") + " ~ " + DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));
            // Marked as loading before the task runs so scrolls and repeat calls are ignored.
            loadState = 2;
            // The background step hands the URL to parseResponse. Its result array holds a status,
            // "success", "nodata" or another value, then either the JSON text or a message.
            task = new JsonRequestTask().setCallback(new TaskCallback() {
                ProgressDialog progressDialog;

                @Override
                public Object runInBackground(Object... params) {
                    String[] param = (String[]) params;
                    return JsonRequestTask.parseResponse(SQCXActivity.this, param[0]);
                }

                @Override
                public void onStart() {
                    // The dialog is created every time but shown only for the first page; later
                    // pages show the list footer instead.
                    progressDialog = createLoadingDialog();
                    if (pageIndex > 0)
                        detailList.addFooterView(footerProgress);
                    else
                        progressDialog.show();
                }

                @Override
                public void onResult(Object resp) {
                    String[] param = (String[]) resp;
                    progressDialog.dismiss();
                    JSONObject obj = new JSONObject();
                    // A parse failure leaves an empty object and offers a retry that resets
                    // loadState to 1 and requests again.
                    if (param[0].equals("success")) {
                        try {
                            obj = new JSONObject(param[1]);
                        } catch (Exception e) {
                            obj = new JSONObject();
                            dataTitle.setText(R.string.dataparseerror);
                            AlertDialog dlg = showAlert(getString(R.string.dataparseerror),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadState = 1;
                                            requestData();
                                        }
                                    });
                            dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dlg.show();
                        }
                        // A missing TOTAL reads as 0 and is treated as no data.
                        totalCount = obj.optInt("TOTAL", 0);

                        if (totalCount == 0) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(SQCXActivity.this);
                            builder.setTitle(R.string.tishi);
                            builder.setMessage(cityName + getString(R.string.time_nodate,
                                    DateUtil.formatDate(beginDate, "yyyy-MM-dd HH:mm"),
                                    DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm")));
                            final AlertDialog dialog1 = builder.create();
                            dialog1.show();
                            // The notice closes itself after 4000 ms unless the activity has been
                            // destroyed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDestroyed()) dialog1.dismiss();
                                }
                            }, 4000);
                            dataTitle.setText(R.string.nodata);
                        }
                    } else if (param[0].equals("nodata")) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SQCXActivity.this);
                        builder.setTitle(R.string.tishi);
                        builder.setMessage(cityName + getString(R.string.time_nodate,
                                DateUtil.formatDate(beginDate, "yyyy-MM-dd HH:mm"),
                                DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm")));
                        final AlertDialog dialog1 = builder.create();
                        dialog1.show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // 4秒后执行退出动作
                                if (!isDestroyed()) dialog1.dismiss();
                            }
                        }, 4000);
                        dataTitle.setText(R.string.nodata);
                    } else {
                        AlertDialog dlg = showAlert(param[1], new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadState = 1;
                                requestData();
                            }
                        });
                        dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dlg.show();
                        dataTitle.setText(param[1]);
                    }
                    // LIST may be absent; length then counts as 0 and no markers are added.
                    JSONArray data = obj.optJSONArray("LIST");
                    JsonUtils.appendArray(listData, data);

                    int length = data == null ? 0 : data.length();
                    // Markers are cleared on every page, so the map shows only the stations of the
                    // latest page, while the list keeps all pages.
                    aMap.clear();
                    // Bounds start at the extremes so the first station with coordinates replaces
                    // them.
                    double minY = Double.MAX_VALUE;
                    double minX = Double.MAX_VALUE;
                    double maxY = Double.MIN_VALUE;
                    double maxX = Double.MIN_VALUE;
                    for (int i = 0; i < length; i++) {
                        JSONObject item = data.optJSONObject(i);
                        double x = item.optDouble("LGTD", 0);
                        double y = item.optDouble("LTTD", 0);
                        String type = item.optString("TYPE", "");
                        double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
                        double z = item.optDouble("Z", Double.MAX_VALUE);
                        // A station counts only when both Z and WRZ are present. Equality counts,
                        // e.g. Z 3.20 with WRZ 3.20.
                        if (type.equals("hd") && (wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
                            warnCount = z >= wrz ? warnCount + 1 : warnCount;
                        } else if (type.equals("sk") && (wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
                            overLimitCount = z >= wrz ? overLimitCount + 1 : overLimitCount;
                        } else if (type.equals("zb") && (wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
                            warnCount = z >= wrz ? warnCount + 1 : warnCount;
                        }
                        // Stations with a zero coordinate are left out of the bounds used to
                        // centre the camera.
                        if (y != 0 && x != 0) {
                            minX = Math.min(minX, x);
                            minY = Math.min(minY, y);
                            maxX = Math.max(maxX, x);
                            maxY = Math.max(maxY, y);
                        }
                        // A missing Z defaults to Double.MAX_VALUE, and such a station never
                        // shows the red icon. The counters above skip
                        // such stations.
                        boolean warn = z != Double.MAX_VALUE && z >= wrz;
                        // A station with Z but no WRZ compares against Double.MAX_VALUE, so it
                        // stays cyan.
                        int img = warn ? R.drawable.rqred : R.drawable.rqcyan;
                        // Prefers ALGTD and ALTTD, falling back to LGTD and LTTD.
                        double lgtd2 = item.optDouble("ALGTD", item.optDouble("LGTD", Double.MAX_VALUE));
                        double lttd2 = item.optDouble("ALTTD", item.optDouble("LTTD", Double.MAX_VALUE));
                        LatLng temp = new LatLng(lttd2, lgtd2);
                        MarkerOptions mOp = new MarkerOptions().position(temp).icon(BitmapDescriptorFactory.fromResource(img)).title("");
                        mOp.anchor(0.5f, 0.5f);
                        // The row object is attached so getInfoWindow can build the bubble from
                        // it.
                        Marker mk = aMap.addMarker(mOp);
                        mk.setObject(item);
                    }
                    // The station count comes from this page's LIST, while the warning counts add
                    // up over all pages since the last reset.
                    if (appCode.contains("_cw")) {
                        dataTitle.setText(Html.fromHtml(String.format("地图展示,%s共%s个站", cityName, JsonUtils.safeLength(data))));
                    } else if (appCode.contains("_hd")) {
                        dataTitle.setText(Html.fromHtml(String.format("地图展示,%s共%s个站" + ",超警<font color='#FFF601'>%s</font>个", cityName,
                                JsonUtils.safeLength(data), warnCount)));
                    } else if (appCode.contains("_sk")) {
                        dataTitle.setText(Html.fromHtml(String.format("地图展示,%s共%s个站" + ",超汛限<font color='#FF9C27'>%s</font>个", cityName,
                                JsonUtils.safeLength(data), overLimitCount)));
                    }

                    // 尝试获取config中的X/Y/scale
                    double x = 0;
                    double y = 0;
                    // Zoom used when APPEXT gives no SCALE.
                    int scale = defaultZoom;
                    // A missing APPEXT makes the calls throw; the catch keeps the zero centre and
                    // default zoom.
                    try {
                        JSONObject appExt = appInfo.optJSONObject("APPEXT");
                        x = appExt.optDouble("X", 0);
                        y = appExt.optDouble("Y", 0);
                        scale = appExt.optInt("SCALE", scale);
                    } catch (Exception e) {
                    }
                    // A configured centre wins; otherwise the camera goes to the middle of the
                    // bounds, e.g. longitudes 120.0 to 121.0 give 120.5.
                    if (x != 0 && y != 0) {
                        // 用新指定的中心点
                        moveCameraTo(y, x, scale);
                    } else if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE && maxX != Double.MIN_VALUE
                            && maxY != Double.MIN_VALUE) {
                        // 用空间位置的中心点
                        moveCameraTo((minY + maxY) / 2, (minX + maxX) / 2, scale);
                    }

                    // Shows the appended rows. Setting state 3 last allows onScroll to request the
                    // next page.
                    adapter.notifyDataSetChanged();
                    if (pageIndex > 0)
                        detailList.removeFooterView(footerProgress);
                    loadState = 3;
                }

                @Override
                public void onProgress(Object... arg0) {
                }

            });
            // The URL is the only parameter and is read back as param[0] in runInBackground.
            task.execute(new String[] { requestUrl });
        }
    }
}
