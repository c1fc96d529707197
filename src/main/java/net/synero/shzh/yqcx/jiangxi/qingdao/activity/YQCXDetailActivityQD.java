/*
 * Shows the rainfall stations of one area on an AMap 2D map, with a station list in a sliding
 * drawer and a panel for choosing the time window. The base class calls onShow to set the layout
 * and bind views, and onHide to read the launching intent, fill the time fields, send the first
 * query and attach listeners. loadStations runs StationQueryTask, and its callback rebuilds the
 * list, the title, the markers and the camera from the returned entities. startDate and endDate
 * hold the current window: the OK button sends a new query with them, the range buttons only
 * rewrite them, and a list tap or a marker bubble tap passes them to YQCXDetailActivity with the
 * station code. onZoomChanged redraws markers from a zoom-dependent request, but the camera
 * listener calls it only when zoomUrlTemplate is not empty.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.jrzb.util.ToastUtil;
import net.synero.shzh.yqcx.jiangxi.StationRainAdapter;
import net.synero.shzh.yqcx.jiangxi.qingdao.adapter.StationAdapter;
import net.synero.shzh.yqcx.jiangxi.qingdao.callback.ResultCallback;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.StationInfoEntity;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.WhichADDVNM;
import net.synero.shzh.yqcx.jiangxi.qingdao.task.StationQueryTask;
import net.synero.shzh.yqcx.nantong.YQCXDetailActivity;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the bound views, the current time window and the last query results as fields shared by
 * the listeners, the load callback and the map callbacks.
 */
public class YQCXDetailActivityQD extends BaseBaiduMapActivity {
    private Button timeOkButton;
    private Button timeCancelButton;
    private Button button1h;
    private Button button3h;
    private Button button6h;
    private Button button9h;
    private Button button12h;
    private Button button24h;
    private SlidingDrawer slidingDrawer;

    ListView detailList;
    LinearLayout timeLayout;
    TextView timeShow;
    EditText beginEdit;
    EditText endEdit;
    TextView titleShow;
    View tuliPanel;
    Intent intent;
    /**
     * Read by onZoomChanged as the station entries to draw; each entry must carry DRP, STCD and
     * coordinates.
     */
    JSONArray rainDataArray;

    ImageView tuliToggleButton;
    String appUrl;
    String zoomUrlTemplate;

    DateRangeWatcher timeRangeWatcher;

    /**
     * Zoom at the last finished camera move, so a pan without a zoom change sends no request.
     */
    double lastZoom;
    /**
     * Filled from each zoom response, keyed by trimmed FeatureID, and cleared once the markers are
     * drawn.
     */
    HashMap featureMap;
    /**
     * The list last given to the list adapter, so a row position in stationItemListener indexes
     * the same entity.
     */
    List stationInfoList;
    /**
     * JSON form of stationInfoList, which the marker and camera code read by key.
     */
    JSONArray stationJson;

    // 平均雨量
    double avgRain = 0.0;
    /**
     * Current query window with seconds at zero; sent to the detail screen on a row or bubble tap.
     */
    Date startDate, endDate;
    /**
     * Its IS_QD flag picks the title text in onZoomChanged.
     */
    WhichADDVNM regionInfo = null;

    private StationQueryTask loadTask;
    private List stationListCache = null;

    /**
     * Title prefix kept for an empty result, when no entity supplies ADDVNM.
     */
    String stationName = "";
    /**
     * Toggles the tuli panel and swaps the toggle icon so it matches the panel state.
     */
    private OnClickListener tuliClickListener = new OnClickListener() {

        public void onClick(View v) {
            if(tuliPanel.getVisibility() == View.GONE) {

                tuliPanel.setVisibility(View.VISIBLE);
                tuliToggleButton.setImageResource(R.drawable.tuli_close);
            }
            else {
                tuliPanel.setVisibility(View.GONE);
                tuliToggleButton.setImageResource(R.drawable.btn_tl);
            }
        }
    };
    /**
     * Opens the detail screen for the tapped station with the current window.
     */
    OnItemClickListener stationItemListener = new OnItemClickListener() {
        public void onItemClick(AdapterView parent,
                                View view, int position, long id) {
            // Works only while stationInfoList is the same list that backs the adapter;
            // loadStations sets both together.
            StationInfoEntity info = (StationInfoEntity)stationInfoList.get(position);
            Intent intent = new Intent(getApplicationContext(), YQCXDetailActivity.class);
            intent.putExtra("app", getAppNode(appInfo, 0));
            intent.putExtra("stcd", info.getSTCD());
            intent.putExtra("stnm", info.getSTNM());
            // The ":00" pattern forces zero seconds, so the detail screen gets whole minutes.
            intent.putExtra("startTime", DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
            intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
            startActivity(intent);
        }

    };

    /**
     * Shared by the settings button, which opens the time panel, and the cancel button, which
     * closes it; the view id picks the action.
     */
    private OnClickListener timeSetClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(v.getId() == R.id.time_set_qx_btn) {
                timeLayout.setVisibility(View.GONE);
            } else if(v.getId() == R.id.ibSetting) {
                timeLayout.setVisibility(View.VISIBLE);
            }

        }
    };
    /**
     * Sends a new query only when the DateRangeWatcher accepts both fields; otherwise the panel
     * stays open.
     */
    private OnClickListener timeOkClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(timeRangeWatcher.isValid()) {
                String beginTime = beginEdit.getText().toString();
                String endTime = endEdit.getText().toString();

                // The fields hold "yyyy-MM-dd HH:mm", so ":00" is appended to match the seconds
                // pattern.
                startDate = DateUtil.parseDate(beginTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
                endDate = DateUtil.parseDate(endTime + ":00", "yyyy-MM-dd HH:mm:ss", null);

                // The station code from the launching intent fills the @ADCD@ placeholder of the
                // URL.
                String stcd = intent.getExtras().getString("stcd");
                // The one-argument URLEncoder.encode turns the space into '+' and each ':' into
                // "%3A", so "10:00:00" is sent as "10%3A00%3A00".
                String r1 = buildStationUrl(appUrl, URLEncoder.encode(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss")),
                        URLEncoder.encode(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss")), stcd);
                loadStations(r1);

                timeLayout.setVisibility(View.GONE);
                // The summary shows the field text without seconds.
                timeShow.setText(beginTime + "~" + endTime);

            }
        }
    };
    /**
     * Sets the start a fixed number of hours before the current end and cuts both ends to the
     * whole hour; no query is sent until OK is pressed.
     */
    private OnClickListener rangeClickListener = new OnClickListener() {
        public void onClick(View v) {
            // 1小时
            int hours = 1;
            // An unknown view id keeps the 1-hour default.
            if (v.getId() == R.id.btn1) {
                hours = 1;
            } else if (v.getId() == R.id.btn3) {
                hours = 3;
            } else if (v.getId() == R.id.btn6) {
                hours = 6;
            } else if (v.getId() == R.id.btn9) {
                hours = 9;
            } else if (v.getId() == R.id.btn12) {
                hours = 12;
            } else if (v.getId() == R.id.btn24) {
                hours = 24;
            }
            Calendar cal = Calendar.getInstance();
            // Copies endDate into a calendar; getYear counts from 1900, hence the offset.
            // Milliseconds keep their current value until the format and parse below drop them.
            cal.set(endDate.getYear() + 1900, endDate.getMonth(), endDate.getDate(), endDate.getHours(), endDate.getMinutes(), 0);
            // Calendar.add crosses midnight, so an end of 01:00 with 6h gives 19:00 on the
            // previous day.
            cal.add(Calendar.HOUR_OF_DAY, -hours);
            startDate = cal.getTime();

            String beginTime = DateUtil.formatDate(startDate, "yyyy-MM-dd HH:00");
            // Both ends are cut to the whole hour. For example, end 14:35 with the 3h button gives
            // start 11:00 and end 14:00.
            String endTime = DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00");

            // Parsing the cut text again makes the Date fields match the fields shown, so a later
            // row tap sends whole-hour times.
            startDate = DateUtil.parseDate(beginTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
            endDate = DateUtil.parseDate(endTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
            beginEdit.setText(beginTime);
            endEdit.setText(endTime);

        }
    };

    /**
     * Shows the up arrow beside the title when the drawer closes.
     */
    private OnDrawerCloseListener drawerCloseListener = new OnDrawerCloseListener() {
        public void onDrawerClosed() {

            titleShow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);

        }
    };
    /**
     * Shows the down arrow and hides the time panel so it does not sit over the open list.
     */
    private OnDrawerOpenListener drawerOpenListener = new OnDrawerOpenListener() {

        public void onDrawerOpened() {

            titleShow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
            timeLayout.setVisibility(View.GONE);

        }
    };


    @Override
    public final void onOpen() {

    }

    /**
     * Does the screen setup; it needs the intent extras "drp", "stnm", "stcd", "startTime" and
     * "endTime", and APPURL in appInfo, as well as the views bound in onShow.
     */
    @Override
    public final void onHide() {
        appUrl = appInfo.optString("APPURL");
        intent = getIntent();
        showBackButton();

        showSettingButton();

        // "@@@" is the slot where the drp extra goes in the first title.
        String shortString = "平均雨量：@@@毫米";
        String drp = intent.getExtras().getString("drp");
        shortString = shortString.replace("@@@", drp);
        String st = intent.getExtras().getString("stnm").trim();
        setTitle2(st);
        String content =  st + "-" + shortString;
        // Kept so loadStations can title an empty result with this name.
        stationName = st;
        titleShow.setText(content);

        // 右上角按钮

        settingButton.setText("");
        // The settings button becomes the time button and opens the time panel.
        settingButton.setBackgroundResource(R.drawable.btn_time_set);
        settingButton.setOnClickListener(timeSetClickListener);

        // 滑动面板

        slidingDrawer.setClickable(false);
        slidingDrawer.setActivated(true);

        slidingDrawer.setAlwaysDrawnWithCacheEnabled(true);

        // Default window: from 12:00 onward it covers the last 24 hours up to now, so 15:40 gives
        // the previous day 15:40 to today 15:40; before 12:00 it runs from 08:00 the previous day
        // to one hour from now, so 09:20 gives the previous day 08:00 to 10:20.
        Calendar cal = Calendar.getInstance();

        String beginTime, endTime;
        if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
            cal.add(Calendar.DAY_OF_YEAR, -1);
            beginTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm");
            cal.add(Calendar.DAY_OF_YEAR, 1);
            endTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm");
        } else {
            cal.add(Calendar.HOUR_OF_DAY, 1);
            endTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm");

            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DAY_OF_YEAR, -1);
            beginTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm");
        }

        startDate = DateUtil.parseDate(beginTime + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
        endDate = DateUtil.parseDate(endTime + ":00:00", "yyyy-MM-dd HH:mm:ss", null);

        beginEdit.setText(beginTime);
        endEdit.setText(endTime);

        timeShow.setText(beginTime + "~" + endTime);

        // The startTime and endTime extras, expected as "yyyy-MM-dd HH:mm:ss", then replace the
        // default window in both the Date fields and the edit fields.
        String stcd = intent.getExtras().getString("stcd");
        startDate = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
        endDate = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
        beginEdit.setText(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm"));
        endEdit.setText(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));

        beginTime = DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss");
        endTime = DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss");
        // The first query uses the caller's window and station code.
        String r1 = buildStationUrl(appUrl, URLEncoder.encode(beginTime), URLEncoder.encode(endTime), stcd);
        loadStations(r1);

        // This summary includes seconds, unlike the one set by the OK button.
        timeShow.setText(beginTime + "~" + endTime);

        detailList.setOnItemClickListener(stationItemListener);

        timeOkButton.setOnClickListener(timeOkClickListener);
        timeCancelButton.setOnClickListener(timeSetClickListener);
        // One watcher checks both fields on focus change; timeOkClickListener asks it for isValid.
        timeRangeWatcher = new DateRangeWatcher(this, beginEdit, endEdit);
        beginEdit.setOnFocusChangeListener(timeRangeWatcher);
        endEdit.setOnFocusChangeListener(timeRangeWatcher);

        button1h.setOnClickListener(rangeClickListener);
        button3h.setOnClickListener(rangeClickListener);
        button6h.setOnClickListener(rangeClickListener);
        button9h.setOnClickListener(rangeClickListener);
        button12h.setOnClickListener(rangeClickListener);
        button24h.setOnClickListener(rangeClickListener);

        tuliToggleButton.setOnClickListener(tuliClickListener);

        slidingDrawer.setOnDrawerCloseListener(drawerCloseListener);
        slidingDrawer.setOnDrawerOpenListener(drawerOpenListener);

        // An empty template means the camera listener never starts a zoom request from this
        // screen.
        zoomUrlTemplate = "";

    }

    /**
     * Plain text substitution that replaces every occurrence of each placeholder; String.replace
     * throws NullPointerException if any argument is null.
     */
    static String buildStationUrl(String appUrl, String startTime, String endTime, String adcd) {
        return appUrl.replace("@startTime@", startTime).replace("@endTime@", endTime).replace("@ADCD@", adcd);
    }

    /**
     * Each call makes a new StationQueryTask with its own loading dialog; the callback swaps in
     * the new result in full.
     */
    final void loadStations(String url) {
        loadTask = new StationQueryTask(getApplicationContext(), createLoadingDialog());
        loadTask.execute(url);
        loadTask.setListener(new ResultCallback() {
            public void onResult(List stationList) {
                try {

                    // The field and the adapter get the same list so row positions stay matched.
                    stationInfoList = stationList;
                    StationAdapter stationAdapter = new StationAdapter(getApplicationContext(), stationList);
                    detailList.setAdapter(stationAdapter);
                    stationAdapter.notifyDataSetChanged();
                    if (stationList.size() != 0) {
                        // Gson writes the entities under their field names, and the code below
                        // reads DRP, LGTD and LTTD from this JSON, so the entity fields must keep
                        // those names.
                        stationJson = new JSONArray(new Gson().toJson(stationList));

                        // The area name and average come from the first entity only.
                        StationInfoEntity entity = (StationInfoEntity) stationList.get(0);
                        // Keeps one digit after the first '.' of AVG, for example "12.345" gives
                        // "12.3". An AVG without a dot is shown whole.
                        String avg = entity.getAVG();
                        int dot = avg.indexOf(".", 0);
                        String desc = entity.getADDVNM() + "-平均雨量:" + (dot < 0 ? avg : avg.substring(0, Math.min(avg.length(), dot + 2))) + "毫米";
                        titleShow.setText(desc);
                    } else {
                        stationJson = new JSONArray();
                        // With no stations the title falls back to the passed station name and
                        // 0.0.
                        titleShow.setText(stationName + "-平均雨量:" + "0.0毫米");
                    }

                    int count = stationJson.length();

                    // Removes the previous query's markers before the new ones are added.
                    aMap.clear();

                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            JSONObject rainData = stationJson.optJSONObject(i);
                            // A missing DRP counts as 0 and gets the no-data icon.
                            double status = rainData.optDouble("DRP", 0);

                            addStationMarker(rainData, status);
                        }
                    }

                    // Bounding box of the stations; an entry with either coordinate at 0 is left
                    // out. Stations at (120.1, 36.0) and (120.5, 36.4) centre the camera on 36.2,
                    // 120.3.
                    double max_x = Double.MIN_VALUE;
                    double max_y = Double.MIN_VALUE;
                    double min_x = Double.MAX_VALUE;
                    double min_y = Double.MAX_VALUE;
                    for (int i = 0; i < count; i++) {

                        JSONObject rainData = stationJson.optJSONObject(i);
                        double x = rainData.optDouble("LGTD", 0.0);
                        double y = rainData.optDouble("LTTD", 0.0);
                        if (y == 0 || x == 0) {
                            continue;
                        }
                        min_x = Math.min(min_x, x);
                        min_y = Math.min(min_y, y);
                        max_x = Math.max(max_x, x);
                        max_y = Math.max(max_y, y);
                    }
                    // The camera centres on the station extent, or on this fixed centre when no
                    // station has a position.
                    if (min_x != Double.MAX_VALUE) {
                        // Latitude (LTTD) is passed first, then longitude (LGTD).
                        moveCameraTo((min_y + max_y) / 2, (min_x + max_x) / 2, defaultZoom);
                    } else {
                        moveCameraTo(36.1023, 120.4689, defaultZoom);
                    }

                    new StationRainAdapter(getApplicationContext(), stationJson, "");

                    if (stationList.size() == 0) {
                        aMap.clear();
                        // Shows "无数据" for 1000 ms when the query returned no stations.
                        ToastUtil.showToast(getApplicationContext(), "无数据", 1000);
                    }

                } catch (JSONException e) {
                    // Only the JSONArray parse of the Gson output can throw here; the screen then
                    // keeps whatever was set before the failure.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds one icon marker whose image is picked by rainfall band, upper bounds inclusive: 10
     * gives yq_1, 10.1 gives yq_2, 0 or below gives yq_0. The station JSON is attached to the
     * marker so getInfoWindow can read it.
     */
    private void addStationMarker(JSONObject station, double rain) {
        int imgId = R.drawable.yq_0; //默认表示没有数据
        if (rain > 0 && rain <= 10) imgId = R.drawable.yq_1;
        else if (rain > 10 && rain <= 25) imgId = R.drawable.yq_2;
        else if (rain > 25 && rain <= 50) imgId = R.drawable.yq_3;
        else if (rain > 50 && rain <= 100) imgId = R.drawable.yq_4;
        else if (rain > 100 && rain <= 250) imgId = R.drawable.yq_5;
        else if (rain > 250) imgId = R.drawable.yq_6;

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(imgId);
        // ALGTD and ALTTD are used when present, else LGTD and LTTD, else Double.MAX_VALUE.
        double algtd = station.optDouble("ALGTD", station.optDouble("LGTD", Double.MAX_VALUE));
        double alttd = station.optDouble("ALTTD", station.optDouble("LTTD", Double.MAX_VALUE));
        LatLng location = new LatLng(alttd, algtd);
        //创建 MarkerOption，用于在地图上添加 Marker
        MarkerOptions markerOptions = new MarkerOptions().position(location)
                .icon(icon).title("");
        // Centres the icon on the point.
        markerOptions.anchor(0.5f,0.5f);
        //在地图上添加 Marker，并显示
        aMap.addMarker(markerOptions).setObject(station);
    }

    /**
     * Sets the layout and binds every view used later; onHide and the listeners dereference these
     * fields, so this has to run before them.
     */
    @Override
    public final void onShow() {
        this.setContentView(R.layout.yq_main_qd);
        mapView = (MapView)findViewById(R.id.yq_map);
        slidingDrawer = (SlidingDrawer)findViewById(R.id.sdList);


        detailList=(ListView)findViewById(
                R.id.yq_sddetail_list);
        timeLayout = (LinearLayout)findViewById(R.id.rlTime);
        timeOkButton = (Button)findViewById(R.id.time_set_wc_btn);
        timeCancelButton = (Button)findViewById(R.id.time_set_qx_btn);

        beginEdit = (EditText)findViewById(R.id.editBegin);
        endEdit = (EditText)findViewById(R.id.editEnd);
        button1h = (Button)findViewById(R.id.btn1);
        button3h = (Button)findViewById(R.id.btn3);
        button6h = (Button)findViewById(R.id.btn6);
        button9h = (Button)findViewById(R.id.btn9);
        button12h = (Button)findViewById(R.id.btn12);
        button24h = (Button)findViewById(R.id.btn24);
        tuliPanel = findViewById(R.id.tuli);
        tuliToggleButton = (ImageView)findViewById(R.id.ivtuli_btn);
        timeShow = (TextView)findViewById(R.id.yq_time_show);
        titleShow = (TextView)findViewById(R.id.title_data_show);
    }

    @Override
    public final void onClose() {

    }


    /**
     * Requests zoom-dependent features, then redraws rainDataArray: a station whose STCD matches a
     * FeatureID gets its icon plus a text label, others get the icon only. The zoom goes in as a
     * float string, so 12 becomes "12.0".
     */
    protected final void onZoomChanged(float zoom) {

        String url = zoomUrlTemplate.replace("@zoom@", zoom + "");
        JsonRequestTask task = new JsonRequestTask();
        task.setCallback(new TaskCallback() {
            ProgressDialog progressDialog;

            public Object runInBackground(Object... params) {
                String[] results = (String[]) params;
                // parseResponse returns a status in [0] and, on "success", the body in [1].
                String[] code = net.synero.shzh.common.JsonRequestTask.parseResponse(getApplicationContext(), results[0]);
                return code;
            }


            public void onStart() {
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            public void onProgress(Object... values) {
            }

            public void onResult(Object result) {
                String[] results = (String[]) result;
                // Closes the dialog opened in onStart before the result is handled.
                progressDialog.dismiss();

                JSONArray datas = new JSONArray();
                String status = results[0];
                if (status.equals("success")) {
                    try {
                        datas = new JSONArray(results[1]);
                    } catch (Exception e) {
                        datas = new JSONArray();
                        titleShow.setText(R.string.dataparseerror);
                        AlertDialog dialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else if (status.equals("nodata")) {
                }
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject feature = datas.optJSONObject(i);
                    String featureID = feature.optString("FeatureID");
                    featureMap.put(featureID.trim(), feature);
                }
                int count = rainDataArray.length();
                aMap.clear();
                if (count > 0) {
                    double maxDRP = 0.0;
                    JSONObject stationMax = null;
                    double sumRain = 0;
                    for (int i = 0; i < count; i++) {
                        JSONObject rainData = rainDataArray.optJSONObject(i);
                        double rain = rainData.optDouble("DRP", 0.0);
                        sumRain += rain;
                        // Zero rainfall never becomes the maximum, and on a tie the first station
                        // is kept.
                        if (rain > maxDRP && rain != 0.0) {
                            maxDRP = rain;
                            stationMax = rainData;
                        }

                        String stcd = rainData.optString("STCD");
                        if (featureMap.containsKey(stcd)) {
                            addStationMarker(rainData, rain);

                            // The label uses the same coordinate fallbacks as addStationMarker so
                            // it sits over its icon.
                            double algtd = rainData.optDouble("ALGTD", rainData.optDouble("LGTD", Double.MAX_VALUE));
                            double alttd = rainData.optDouble("ALTTD", rainData.optDouble("LTTD", Double.MAX_VALUE));
                            StringBuffer sb = new StringBuffer();

                            String drpStr = JsonUtils.getFormattedDouble(rainData, "DRP", "#0.0");
                            String stnm = rainData.optString("STNM", "");
                            sb.append("站名:").append(stnm).append("\n");
                            if (StringUtils.isNotBlank(drpStr)) {
                                sb.append("雨量:").append(drpStr).append("(毫米)\n");
                            }
                            LatLng location = new LatLng(alttd, algtd);
                            MarkerOptions markerOptions = new MarkerOptions().position(location);

                            String titleString = sb.toString();
                            TextView tv = new TextView(YQCXDetailActivityQD.this);
                            tv.setBackgroundColor(Color.argb(200, 115, 179, 146));
                            tv.setTextColor(Color.WHITE);
                            tv.setText(titleString);
                            tv.setPadding(2, 2, 2, 2);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                            // The label text is drawn into a bitmap and used as the marker icon.
                            markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromView(tv));

                            // A y anchor of 1.1 puts the label's bottom just above the point, so
                            // it clears the icon centred there.
                            markerOptions.anchor(0.5f, 1.1f);
                            aMap.addMarker(markerOptions).setObject(rainData);
                        } else {
                            addStationMarker(rainData, rain);
                        }
                    }
                    // Cleared so the next zoom response starts with an empty map.
                    featureMap.clear();
                    // Stations with zero rainfall are part of the mean: 0, 6 and 9 give 5.0.
                    avgRain = sumRain / count;
                    if (regionInfo.IS_QD) {
                        titleShow.setText("平均雨量");
                    } else if (stationMax != null) {
                        String region = JsonUtils.getTrimmedString(stationMax, "ADDVNM");
                        // A "-" area name is shown as blank.
                        if (region.equals("-")) region = "";
                        String stnmInfo = getString(R.string.maxyl, region,
                                JsonUtils.getTrimmedString(stationMax, "STNM"),
                                JsonUtils.getFormattedDouble(stationMax, "DRP", "#0.0"));
                        stnmInfo += getString(R.string.avgyl, avgRain);
                        titleShow.setText(stnmInfo);
                    } else {
                        titleShow.setText(R.string.nomaxyl);
                    }
                }
            }


        });
        task.execute(url);
    }

    /**
     * Builds the bubble from the JSON attached to the tapped marker; label markers carry the same
     * JSON, so they open the same bubble. Tapping the bubble opens the detail screen for that
     * station with the current window.
     */
    @Override
    public View getInfoWindow(Marker mark) {
        View bubble = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
        JSONObject rainData = (JSONObject) mark.getObject();

        StringBuffer content = new StringBuffer();

        String drpStr = JsonUtils.getFormattedDouble(rainData, "DRP", "#0.0");
        final String stnm = rainData.optString("STNM", "");
        final String stcd = rainData.optString("STCD", "");
        final String regionName = rainData.optString("ADDVNM", "").trim();
        final String regionCD = rainData.optString("AVMID", "").trim();


        content.append("站点:").append(stnm).append("\n");
        if (StringUtils.isNotBlank(drpStr)) {
            content.append("雨量:").append(drpStr).append("(毫米)");
        }

        TextView title = (TextView) bubble.findViewById(R.id.map_bubbleTitle);
        title.setText(content.toString());
        bubble.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), YQCXDetailActivity.class);
                intent.putExtra("app", getAppNode(appInfo, 0));
                intent.putExtra("stcd", stcd);
                intent.putExtra("stnm", stnm);
                intent.putExtra("startTime", DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
                intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
                startActivity(intent);

            }
        });
        return bubble;
    }

    @Override
    public final void onMapReady() {
        // Starts from the map's first zoom so the first camera move is compared with a real value.
        lastZoom = aMap.getCameraPosition().zoom;
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (cameraPosition != null) {
                    // Sends a request only when the zoom has changed and a template is set.
                    if (lastZoom != cameraPosition.zoom && !"".equals(zoomUrlTemplate)) {
                        YQCXDetailActivityQD.this.onZoomChanged(cameraPosition.zoom);
                        System.out.println("zoom:" + cameraPosition.zoom);
                    }
                    // Updated after every finished move, whether or not a request was sent.
                    lastZoom = cameraPosition.zoom;
                }
            }
        });
    }

    /**
     * Returns null, so bubbles come only from getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
