/*
 * Shows water-level stations on a map and in a sliding list for a chosen time range, and opens a
 * station's detail screen from a list row or a marker bubble. queryData fills a URL template with
 * the range, a grouping key and the area id, and fetches the station list plus an optional
 * layer-feature list on a background task. onResult stores the stations and draws their markers.
 * Stations that have a matching feature also get a water-level label, and the title counts
 * stations over their warning level. Zoom changes refetch only the features, which then redraw the
 * stored stations. When collecting is enabled, a selector screen picks favourite stations, and
 * markers for stations not saved as favourites are hidden.
 */
package net.synero.shzh.sqcx.jiangxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.sqcx.jiangxi.qingdao.ConcernSKSelectorActivity;
import net.synero.shzh.sqcx.jiangxi.qingdao.StationItem;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站点水位查询界面
 */
public class BZCXActivity extends BaseBaiduMapActivity {

    /**
     * Title bar text: holds the station count summary, or an error or no-data message, and its
     * arrow icon flips with the drawer.
     */
    TextView titleDataView;

    private Button concernButton;
    /**
     * Passed to startActivityForResult when opening the favourite-station selector.
     */
    private final int concernRequestCode = 999;
    /**
     * Only opened when APPEXT.COLLECT is true; onActivityResult reads it again after the selector
     * returns.
     */
    private SharedPreferences concernPrefs;
    /**
     * All entries of the favourites preferences, keyed by station name; while it is non-null,
     * addStationMarker hides any station whose STNM is not a key here.
     */
    private HashMap concernStations;

    EditText beginEdit;
    EditText endEdit;

    private RadioGroup typeGroup;
    private TextView addvcdView;

    LinearLayout timeLayout;
    private TextView timeShowView;
    private Button timeConfirmButton;
    private Button timeCancelButton;

    ListView stationList;
    private SlidingDrawer drawer;

    /**
     * Query range actually sent to the server; it is set in onHide and replaced only when the user
     * confirms a valid range.
     */
    Date beginTime;
    Date endTime;

    private String queryUrl;
    /**
     * Gson copy of the last successful station response, handed to the favourite selector; it
     * stays null until a query succeeds.
     */
    StationItem[] skArray;
    /**
     * Last station list drawn; refreshLayer redraws this same array when only the feature layer
     * changes.
     */
    JSONArray stationArray;
    /**
     * Feature objects keyed by trimmed FeatureID and matched against each station's STCD;
     * showFeatureStations empties it after each redraw.
     */
    HashMap featureMap;
    String layerUrl;
    /**
     * Zoom at the last finished camera move, so onMapReady's listener can tell zooms apart from
     * pans.
     */
    double zoomLevel;
    private boolean collectEnabled = false;

    /**
     * When true, times are picked and passed on to the minute; otherwise the range snaps to whole
     * hours.
     */
    boolean showMinChoice = false;

    DateRangeWatcher focusListener;

    Boolean alarmFlag = true;

    @SuppressWarnings("deprecation")
    @Override
    public final void onShow() {
        // Binds every view the later callbacks use, so onHide, which wires listeners and reads
        // these fields, must run after this method.
        setContentView(R.layout.sq_main_jx);

        // 获取各view对象
        timeLayout = (LinearLayout) findViewById(R.id.rlTime);
        timeShowView = (TextView) findViewById(R.id.yq_time_show);
        titleDataView = (TextView) findViewById(R.id.title_data_show);
        beginEdit = (EditText) findViewById(R.id.editBegin);
        endEdit = (EditText) findViewById(R.id.editEnd);

        timeConfirmButton = (Button) findViewById(R.id.time_set_wc_btn);
        timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);

        stationList = (ListView) findViewById(R.id.yq_sddetail_list);
        drawer = (SlidingDrawer) findViewById(R.id.sdList);
        mapView = (MapView) findViewById(R.id.yq_map);

        typeGroup = (RadioGroup) findViewById(R.id.rgType);
        addvcdView = (TextView) findViewById(R.id.tvAddvcd);
        concernButton = (Button) findViewById(R.id.concern_sk_selector);
        TextView tv = (TextView) findViewById(R.id.tvZ);
        tv.setText("站上水位");

        tv = (TextView) findViewById(R.id.tvWrz);
        tv.setText("站下水位");

    }

    @Override
    public final void onHide() {
        setTitle2(appInfo.optString("APPNAME"));

        // 是否将时间设置到分钟
        JSONObject ext = appInfo.optJSONObject("APPEXT");
        // Evaluates to 1 only when APPEXT exists and its SHOW_MINCHOCE flag is true; a missing
        // APPEXT means hour precision.
        int temp = ext != null && ext.optBoolean("SHOW_MINCHOCE", false) ? 1
                : 0;
        showMinChoice = (temp == 1);
        if (ext != null) {
            collectEnabled = ext.optBoolean("COLLECT");
        }
        // The favourites button is only made visible here, so it stays in whatever state the
        // layout gives it unless COLLECT is true.
        if (collectEnabled) {
            concernButton.setVisibility(View.VISIBLE);
        }
        showBackButton();
        showSettingButton();
        // The settings button shows only the clock drawable and opens the time panel through
        // clickListener.
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_time_set);

        // The watcher keeps the two edit boxes consistent as a range; timeSetListener asks it for
        // isValid before using their text.
        focusListener = new DateRangeWatcher(this, beginEdit, endEdit,
                showMinChoice);
        beginEdit.setOnFocusChangeListener(focusListener);
        endEdit.setOnFocusChangeListener(focusListener);

        // 设置事件监听
        settingButton.setOnClickListener(clickListener);
        timeConfirmButton.setOnClickListener(timeSetListener);
        timeCancelButton.setOnClickListener(clickListener);
        concernButton.setOnClickListener(concernClickListener);
        drawer.setOnDrawerCloseListener(drawerCloseListener);
        drawer.setOnDrawerOpenListener(drawerOpenListener);

        stationList.setOnItemClickListener(itemClickListener);

        // 初始化时间
        Calendar cal = Calendar.getInstance();
        // Default range: the current time plus one hour, back one day. At 14:37 the end is today
        // 15:37 ("15:00" when truncated to the hour) and the begin is yesterday 15:37 (or 15:00).
        cal.add(Calendar.HOUR_OF_DAY, 1);
        String endtime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm");
        String endtime_time = DateUtil
                .formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String begintime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm");
        String begintime_time = DateUtil.formatDate(cal.getTime(),
                "yyyy-MM-dd HH:00");
        String sysCalenTimeEnd = endtime + ":00";
        String sysCalenTimeStart = begintime + ":00";
        // The fields get the minute values with ":00" appended, e.g. 15:37:00, even when the edit
        // boxes show the hour-truncated form.
        beginTime = DateUtil.parseDate(sysCalenTimeStart, "yyyy-MM-dd HH:mm:ss",
                null);
        endTime = DateUtil
                .parseDate(sysCalenTimeEnd, "yyyy-MM-dd HH:mm:ss", null);

        // 计算精确到分钟时的起止时间
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.HOUR_OF_DAY, -1);
        String startime_month_now = DateUtil.formatDate(cal.getTime(),
                "yyyy-MM-dd HH:mm");
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String startime_month = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm");

        // 给edittext赋值
        beginEdit.setText(showMinChoice ? startime_month : begintime_time);
        endEdit.setText(showMinChoice ? startime_month_now : endtime_time);

        // Station query URL template; queryData replaces @startTime@, @endTime@, @o@ and @area@ in
        // it.
        queryUrl = appInfo.optString("APPURL");

        layerUrl = ext != null ? ext.optString("LayerUrl") : "";

        // These start empty rather than null, so a zoom-triggered refreshLayer before the first
        // query draws nothing instead of failing.
        stationArray = new JSONArray();
        featureMap = new HashMap();

        if (collectEnabled) {
            // Preference keys are station names, matched later by containsKey(stationName).
            concernPrefs = getSharedPreferences("SKConcernInSharedPreferences",
                    Context.MODE_PRIVATE);
            concernStations = (HashMap) concernPrefs.getAll();
        }
    }

    private View.OnClickListener timeSetListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing happens while the watcher reports an invalid range, and the panel stays
            // open.
            if (focusListener.isValid()) {
                String begintime = beginEdit.getText().toString();
                String endtime = endEdit.getText().toString();
                // The boxes hold "yyyy-MM-dd HH:mm", so ":00" supplies the seconds the parse
                // pattern needs; in hour mode the text already ends in ":00", giving HH:00:00.
                String beginTimeString = begintime + ":00";
                String endTimeString = endtime + ":00";
                beginTime = DateUtil.parseDate(beginTimeString, "yyyy-MM-dd HH:mm:ss", null);
                endTime = DateUtil.parseDate(endTimeString, "yyyy-MM-dd HH:mm:ss", null);
                // Reloads with the new range first, then hides the panel.
                queryData();
                timeLayout.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Shared by the cancel button and the settings button, which are told apart by view id. The
     * settings button must carry R.id.ibSetting, or its click does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.time_set_qx_btn) {
                timeLayout.setVisibility(View.GONE);
            } else if (view.getId() == R.id.ibSetting) {
                timeLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener concernClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.concern_sk_selector) {
                // The selector receives the current stations and returns its choice through
                // onActivityResult under "SKArraySelected".
                Intent intent = new Intent(BZCXActivity.this,
                        ConcernSKSelectorActivity.class);
                Bundle bundle = new Bundle();
                // Copies the array into an ArrayList so the cast to Serializable holds. Before any
                // successful query the selector gets an empty list.
                List<StationItem> sklist = new ArrayList<StationItem>();
                if (skArray != null) {
                    for (StationItem item : skArray) {
                        sklist.add(item);
                    }
                }
                bundle.putSerializable("SKarray", (Serializable) sklist);
                intent.putExtras(bundle);
                startActivityForResult(intent, concernRequestCode);
            }
        }
    };

    private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

        @Override
        public void onDrawerClosed() {
            // The arrow points up while the list is closed and down while it is open.
            titleDataView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
        }
    };

    private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

        @Override
        public void onDrawerOpened() {
            titleDataView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);

            // Opening the list also hides the time panel so the two don't overlap.
            timeLayout.setVisibility(View.GONE);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Each list row carries its station JSON as the view tag, set by the list adapter.
            final JSONObject item = (JSONObject) view.getTag();
            try {
                // A row whose STCD equals "1000" opens nothing. If STCD is missing, get throws,
                // the exception is logged and nothing opens.
                if (!"1000".equals(item.get("STCD"))) {
                    Intent intent = new Intent(BZCXActivity.this, BZCXDetailActivity.class);
                    intent.putExtra("app", getAppNode(appInfo, 0));
                    intent.putExtra("stcd", item.optString("STCD", ""));
                    intent.putExtra("stnm", item.optString("STNM", ""));
                    intent.putExtra("sqType", item.optString("TYPE", ""));
                    // A missing WRZ is sent as Double.MAX_VALUE, the same "no level" marker the
                    // counting code uses.
                    intent.putExtra("wrz", item.optDouble("WRZ", Double.MAX_VALUE));
                    // Times are formatted to the minute or to the hour according to showMinChoice,
                    // so the detail screen queries the same precision as this screen.
                    intent.putExtra("endTime", showMinChoice ? DateUtil.formatDate(endTime,
                                    "yyyy-MM-dd HH:mm:00")
                            : DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
                    intent.putExtra("startTime",
                            showMinChoice ? DateUtil.formatDate(beginTime,
                                    "yyyy-MM-dd HH:mm:00") : DateUtil.formatDate(
                                    beginTime, "yyyy-MM-dd HH:00:00"));
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onClose() {
    }

    /**
     * Refetches only the feature layer for a new zoom, then redraws the stored stationArray, so
     * labels follow the zoom without requesting the station list again.
     */
    protected final void refreshLayer(float cur) {
        // The float zoom is inserted as text, e.g. 12.0f becomes "12.0".
        String url = layerUrl.replace("@zoom@", cur + "");
        new JsonRequestTask().setCallback(new TaskCallback() {

            private ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... args) {
                String url = (String) args[0];
                return JsonRequestTask.parseResponse(BZCXActivity.this, url);
            }

            @Override
            public void onProgress(Object... progress) {
            }

            @Override
            public void onStart() {
                progressDialog = createLoadingDialog();
                progressDialog.show();

            }

            @Override
            public void onResult(Object result) {
                // The response is read as a status at index 0 and a body at index 1.
                String[] response = (String[]) result;
                progressDialog.dismiss();
                String status = response[0];
                JSONArray stations = new JSONArray();
                // Any status other than "success" leaves stations empty, so the redraw shows
                // markers without water-level labels.
                if (status.equals("success")) {
                    try {
                        stations = new JSONArray(response[1]);
                    } catch (Exception e) {
                        stations = new JSONArray();
                        titleDataView.setText(R.string.dataparseerror);
                        AlertDialog alertDialog = showAlert(
                                getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The retry reloads everything through queryData, not just
                                        // the layer.
                                        queryData();
                                    }
                                });
                        alertDialog
                                .setButton(
                                        getString(net.synero.shzh.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        alertDialog.show();
                    }
                }
                for (int i = 0; i < stations.length(); i++) {
                    JSONObject ste = stations.optJSONObject(i);
                    String featureID = ste.optString("FeatureID");
                    // Keys are trimmed so padded FeatureIDs still match station STCD values in
                    // showFeatureStations.
                    featureMap.put(featureID.trim(), ste);
                }

                showFeatureStations(stationArray);
            }
        }).execute(new String[]{url});

    }

    /**
     * Centres the camera. A configured APPEXT X/Y centre takes priority; otherwise it uses the
     * midpoint of the stations' bounding box, e.g. stations at (28.0, 115.0) and (29.0, 116.0)
     * give (28.5, 115.5).
     */
    protected final void moveToStations(JSONArray stations) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = Double.MIN_VALUE, maxY = Double.MIN_VALUE;
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.optJSONObject(i);
            double lon = station.optDouble("LGTD", 0);
            double lat = station.optDouble("LTTD", 0);
            // A latitude or longitude of 0, including a missing one, is taken as having no
            // position and is kept out of the box.
            if (lat == 0 || lon == 0) {
                continue;
            }
            minY = Math.min(minY, lat);
            minX = Math.min(minX, lon);
            maxY = Math.max(maxY, lat);
            maxX = Math.max(maxX, lon);
        }
        double centerX = 0, centerY = 0;
        int scale = defaultZoom;
        // If APPEXT is absent, optDouble throws on null, the exception is swallowed, and the
        // centre stays 0 with the default zoom, which falls through to the bounding box.
        try {
            JSONObject appextNode = appInfo.optJSONObject("APPEXT");
            centerX = appextNode.optDouble("X", 0);
            centerY = appextNode.optDouble("Y", 0);
            scale = appextNode.optInt("SCALE", scale);
        } catch (Exception e) {

        }
        // 系统函数初始化坐标第一个参数才是纬度
        if (centerX != 0.0 && centerY != 0.0) {
            moveCameraTo(centerY, centerX, scale);
        } else if (minY != Double.MAX_VALUE && minX != Double.MAX_VALUE
                && maxY != Double.MIN_VALUE && maxX != Double.MIN_VALUE) {
            moveCameraTo((minY + maxY) / 2, (minX + maxX) / 2,
                    scale);
        }
    }

    private void addStationMarker(JSONObject station) {
        // Prefers the ALGTD/ALTTD coordinates and falls back to LGTD/LTTD. With neither present,
        // Double.MAX_VALUE is passed to LatLng.
        double lon = station.optDouble("ALGTD",
                station.optDouble("LGTD", Double.MAX_VALUE));
        double lat = station.optDouble("ALTTD",
                station.optDouble("LTTD", Double.MAX_VALUE));
        String markerTitle = "";
        String stationName = station.optString("STNM");
        LatLng latLng = new LatLng(lat, lon);

        MarkerOptions options = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(net.synero.shzh.R.drawable.rqcyan))
                .title(markerTitle);
        // 设置标注的中心点
        options.anchor(0.5f, 0.50f);
        // 收藏站点显示与隐藏
        if (concernStations != null) {
            // Only favourite stations stay visible, and only while concernStations is loaded;
            // otherwise every marker shows.
            if (!concernStations.containsKey(stationName)) {
                options.visible(false);
            }
        }
        Marker marker = aMap.addMarker(options);

        // The station JSON rides on the marker so getInfoWindow can build the bubble and open the
        // detail screen from it.
        marker.setObject(station);
    }

    /**
     * 重绘站点，有图层要素的站点另加水位标签
     */
    private void showFeatureStations(JSONArray stations) {
        int count = stations.length();

        // Clears everything, then restores the base overlays through initMapOverlays before adding
        // markers.
        aMap.clear();
        initMapOverlays();

        int overCount = 0;
        int warnCount = 0;

        for (int i = 0; i < count; i++) {
            JSONObject station = stations.optJSONObject(i);
            String type = station.optString("TYPE", "");

            double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
            double z = station.optDouble("Z", Double.MAX_VALUE);

            // River ("hd") and "zb" stations count toward the first, warning tally, and "sk"
            // stations toward the second. Either tally counts only when both levels exist and Z >=
            // WRZ; for example Z 25.3 and WRZ 25.0 on an "hd" station adds one warning.
            if (type.equals("hd")) {
                if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
                    warnCount++;
                }
            } else if (type.equals("sk")) {
                if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
                    overCount++;
                }
            } else if (type.equals("zb")) {
                if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
                    warnCount++;
                }
            }

            String fid = station.optString("STCD");
            // featureMap is keyed by FeatureID, so a station gets a label only when its STCD
            // equals some feature's trimmed FeatureID.
            if (featureMap.containsKey(fid)) {
                addStationMarker(station);
                double lon = station.optDouble("ALGTD",
                        station.optDouble("LGTD", Double.MAX_VALUE));
                double lat = station.optDouble("ALTTD",
                        station.optDouble("LTTD", Double.MAX_VALUE));
                StringBuffer text = new StringBuffer();
                // Z is rounded to one decimal for the label. When Z is blank the label shows only
                // the name.
                String strZ = JsonUtils.getFormattedDouble(station, "Z", "#0.0");
                String stationName = station.optString("STNM", "");
                text.append("站名:").append(stationName).append("\n");
                if (StringUtils.isNotBlank(strZ)) {
                    text.append("水位:").append(strZ).append("(米)\n");
                }
                LatLng latLng = new LatLng(lat, lon);
                MarkerOptions options = new MarkerOptions().position(latLng);
                TextView label = new TextView(this);
                label.setBackgroundColor(Color.argb(200, 115, 179, 146));
                label.setTextColor(Color.WHITE);
                label.setText(text.toString());
                label.setPadding(2, 2, 2, 2);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                // The label is drawn as the marker bitmap. Anchoring at 1.1 vertically places it
                // just above the point so it doesn't cover the icon from addStationMarker.
                MarkerOptions labelOptions = options.icon(BitmapDescriptorFactory.fromView(label));
                labelOptions.anchor(0.5f, 1.1f);
                aMap.addMarker(labelOptions).setObject(station);
            } else {
                addStationMarker(station);
            }
        }
        // Emptied so the next redraw only labels stations from the latest feature response.
        featureMap.clear();
        // Title summary: total stations, over-warning count in yellow, over-flood-limit count in
        // orange.
        titleDataView.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
                count, warnCount, overCount)));
    }

    @Override
    public final void onMapReady() {
        // Records the starting zoom so the first camera move that only pans triggers no layer
        // refetch.
        zoomLevel = aMap.getCameraPosition().zoom;
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only a real zoom change with a layer URL configured refetches features.
                // zoomLevel is updated either way, so the next comparison uses the latest value.
                if (zoomLevel != cameraPosition.zoom) {
                    if (!layerUrl.equals("")) {
                        refreshLayer(cameraPosition.zoom);
                        System.out.println("zoom:" + cameraPosition.zoom);
                    }
                }

                zoomLevel = cameraPosition.zoom;
            }
        });
        // The first data load waits until the map exists, because onResult draws markers on aMap.
        queryData();
    }

    final void queryData() {
        // The checked radio button picks the value for @o@: "ADDVNM" or "BSNM", or an empty string
        // when neither is checked. The same key is handed to the list adapter.
        int checkedId = typeGroup.getCheckedRadioButtonId();
        String addvcd;
        switch (checkedId) {
            case net.synero.shzh.R.id.rbAddvnm:
                addvcd = "ADDVNM";
                break;
            case net.synero.shzh.R.id.rbBsnm:
                addvcd = "BSNM";
                break;

            default:
                addvcd = "";
                break;
        }

        final String addvcd_tmp = addvcd;

        // Times are URL-encoded because "yyyy-MM-dd HH:mm:ss" contains a space and colons that
        // must survive inside the query string.
        String url = queryUrl.replace("@startTime@",
                URLEncoder.encode(DateUtil.formatDate(beginTime,
                        "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@",
                        URLEncoder.encode(DateUtil.formatDate(endTime,
                                "yyyy-MM-dd HH:mm:ss")))
                .replace("@o@", addvcd).replace("@area@", ShzhCommon.getAreaId(this));
        System.out.println("squrl:" + url);

        // The panel label always shows whole hours, even in minute mode.
        timeShowView.setText(DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:00") + " ~ "
                + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00"));
        // With an empty layerUrl this stays empty, which tells the background step to skip the
        // feature request.
        String u = layerUrl.replace("@zoom@", zoomLevel + "");

        new JsonRequestTask().setCallback(new TaskCallback() {
            private ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... args) {
                String url1 = (String) args[0];
                String url2 = (String) args[1];
                // Row 0 is the station response and row 1 the feature response, each read as a
                // status and a body.
                String[][] responses = new String[2][2];

                responses[0] = JsonRequestTask.parseResponse(BZCXActivity.this,
                        url1);
                if (!url2.equals("")) {
                    responses[1] = JsonRequestTask.parseResponse(
                            BZCXActivity.this,
                            url2);
                } else {
                    // An empty status for the skipped feature request fails the "success" check,
                    // so features stay empty and the plain drawing branch runs.
                    responses[1][0] = "";
                    responses[1][1] = "";
                }
                return responses;
            }

            @Override
            public void onProgress(Object... progress) {
            }

            @Override
            public void onStart() {
                progressDialog = createLoadingDialog();
                progressDialog.show();

            }

            @Override
            public void onResult(Object result) {

                String[][] responses = (String[][]) result;
                progressDialog.dismiss();
                String status = responses[0][0];
                JSONArray stations = new JSONArray();
                if (status.equals("success")) {
                    try {
                        // The same body is parsed twice: as JSON for drawing and the list, and
                        // through Gson into StationItem[] for the favourite selector. If either
                        // parse throws, stations is reset to empty and the error dialog offers a
                        // retry.
                        stations = new JSONArray(responses[0][1]);
                        Gson gson = new Gson();
                        skArray = gson.fromJson(responses[0][1], StationItem[].class);
                    } catch (Exception e) {
                        stations = new JSONArray();
                        titleDataView.setText(R.string.dataparseerror);
                        AlertDialog alertDialog = showAlert(
                                getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        queryData();
                                    }
                                });
                        alertDialog
                                .setButton(
                                        getString(net.synero.shzh.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        alertDialog.show();
                    }
                } else if (status.equals("nodata")) {
                    // 站索引无数据
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            BZCXActivity.this);
                    builder.setTitle(net.synero.shzh.R.string.tishi);
                    String msg = getString(
                            net.synero.shzh.R.string.time_nodate,
                            DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm"),
                            DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
                    builder.setMessage(msg);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The no-data notice closes itself after 4000 ms unless the activity has been
                    // destroyed by then.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isDestroyed()) dialog.dismiss();
                        }
                    }, 4000);
                    titleDataView.setText(R.string.nodata);
                } else {
                    // Any other status is shown with its body as the message, and the positive
                    // button retries the whole query.
                    AlertDialog alertDialog = showAlert(responses[0][1],
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    queryData();
                                }
                            });
                    alertDialog
                            .setButton(
                                    getString(net.synero.shzh.R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                    alertDialog.show();

                }
                // Stored even when empty after a failure, so the drawing below clears old markers
                // and the list.
                stationArray = stations;

                status = responses[1][0];
                JSONArray features = new JSONArray();
                if (status.equals("success")) {
                    try {
                        features = new JSONArray(responses[1][1]);
                    } catch (Exception e) {
                        features = new JSONArray();
                        titleDataView.setText(R.string.dataparseerror);
                        AlertDialog alertDialog = showAlert(
                                getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        queryData();
                                    }
                                });
                        alertDialog
                                .setButton(
                                        getString(net.synero.shzh.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        alertDialog.show();
                    }
                }

                // With features, showFeatureStations draws stations with labels and moveToStations
                // centres the camera. Without features, the branch below does the same counting,
                // drawing and centring inline, with no labels.
                if (features.length() != 0) {
                    for (int i = 0; i < features.length(); i++) {
                        JSONObject ste = features.optJSONObject(i);
                        String featureID = ste.optString("FeatureID");
                        featureMap.put(featureID.trim(), ste);
                    }

                    showFeatureStations(stationArray);

                    moveToStations(stationArray);
                    SqItemAdapter adapter = new SqItemAdapter(BZCXActivity.this,
                            stationArray, addvcd_tmp);

                    stationList.setAdapter(adapter);
                } else {
                    int count = stationArray.length();

                    aMap.clear();
                    initMapOverlays();

                    double minY = Double.MAX_VALUE, minX = Double.MAX_VALUE;
                    double maxY = Double.MIN_VALUE, maxX = Double.MIN_VALUE;
                    int overCount = 0;
                    int warnCount = 0;

                    for (int i = 0; i < count; i++) {
                        JSONObject station = stationArray.optJSONObject(i);

                        // Unlike addStationMarker, the bounding box here uses only LGTD/LTTD, so
                        // an adjusted ALGTD/ALTTD position does not move the centre.
                        double lon = station.optDouble("LGTD", 0);
                        double lat = station.optDouble("LTTD", 0);

                        String type = station.optString("TYPE", "");

                        double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
                        double z = station.optDouble("Z", Double.MAX_VALUE);

                        if (type.equals("hd")) {
                            if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
                                warnCount++;
                            }

                        } else if (type.equals("sk")) {
                            if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
                                overCount++;
                            }
                        } else if (type.equals("zb")) {
                            if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
                                warnCount++;
                            }

                        }

                        if (lat != 0 && lon != 0) {
                            minY = Math.min(minY, lat);
                            minX = Math.min(minX, lon);
                            maxY = Math.max(maxY, lat);
                            maxX = Math.max(maxX, lon);
                        }
                        alarmFlag = z >= wrz;

                        addStationMarker(station);
                    }
                    titleDataView.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
                            count, warnCount, overCount)));

                    // 中心居中显示
                    double centerX = 0, centerY = 0;
                    // Same centring rule as moveToStations: a configured APPEXT X/Y wins over the
                    // bounding-box midpoint.
                    int scale = defaultZoom;
                    try {
                        JSONObject appextNode = appInfo.optJSONObject("APPEXT");
                        centerX = appextNode.optDouble("X", 0);
                        centerY = appextNode.optDouble("Y", 0);
                        scale = appextNode.optInt("SCALE", scale);
                    } catch (Exception e) {

                    }

                    // 系统函数初始化坐标第一个参数才是纬度
                    if (centerX != 0.0 && centerY != 0.0) {
                        moveCameraTo(centerY, centerX, scale);
                    } else if (minY != Double.MAX_VALUE && minX != Double.MAX_VALUE
                            && maxY != Double.MIN_VALUE && maxX != Double.MIN_VALUE) {
                        moveCameraTo((minY + maxY)/2, (minX + maxX)/2, scale);
                    }

                    SqItemAdapter adapter = new SqItemAdapter(BZCXActivity.this,
                            stationArray, addvcd_tmp);
                    // The list is rebuilt in both branches, so rows always match the stations last
                    // stored.
                    stationList.setAdapter(adapter);
                }
            }
        }).execute(new String[]{url, u});
    }

    /**
     * Builds the bubble for a tapped marker from the station JSON set in addStationMarker, with Z
     * rounded to two decimals. Label markers carry the same JSON, so tapping either marker gives
     * the same bubble.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = View.inflate(this, R.layout.overlay_popup, null);
        JSONObject station = (JSONObject) marker.getObject();

        TextView nameTv = (TextView) view.findViewById(R.id.map_bubbleTitle);
        StringBuffer text = new StringBuffer();

        String strZ = JsonUtils.getFormattedDouble(station, "Z", "#0.00");
        final String stationName = station.optString("STNM", "");
        final String stationCode = station.optString("STCD", "");
        final double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
        final String sqType = station.optString("TYPE", "");
        text.append("站名:").append(stationName).append("\n");

        if (!TextUtils.isEmpty(strZ)) {
            text.append("水位:").append(strZ).append("(米)");
        }

        nameTv.setText(text.toString());

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BZCXActivity.this, BZCXDetailActivity.class);
                // Unlike the list click, the times here are always to the minute, whatever
                // showMinChoice says.
                intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
                intent.putExtra("startTime", DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:00"));
                intent.putExtra("stnm", stationName);
                intent.putExtra("stcd", stationCode);
                intent.putExtra("sqType", sqType);
                intent.putExtra("wrz", wrz);
                intent.putExtra("app", getAppNode(appInfo, 0));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow supplies the entire bubble.
        return null;
    }

    /**
     * 获取用户选择的站信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only collectEnabled and RESULT_OK gate this; requestCode is not checked, and cancelling
        // the selector keeps the current map.
        if (collectEnabled && resultCode == RESULT_OK) {
            List<StationItem> selStationItems = (List<StationItem>) data.getExtras()
                    .getSerializable("SKArraySelected");
            // Replaces every marker with only the selected stations. The list, the title counts
            // and stationArray stay as the last query left them.
            aMap.clear();
            initMapOverlays();
            for (int i = 0; i < selStationItems.size(); i++) {
                StationItem si = selStationItems.get(i);
                try {
                    // Converts each StationItem back to JSON through Gson so addStationMarker can
                    // read it. The keys it sees are whatever Gson produces for StationItem.
                    JSONObject stations1 = new JSONObject(
                            new Gson().toJson(si));
                    // Computed only for the log line below. When waterLevel is 0.0 the result is
                    // warningLevel >= Double.MAX_VALUE.
                    boolean stretchLevel = si.waterLevel == 0.0 ? si.warningLevel >= Double.MAX_VALUE
                            : si.warningLevel >= si.waterLevel;

                    // Reloaded from preferences for each item, so a marker is hidden unless its
                    // station name is saved as a favourite.
                    concernStations = (HashMap) concernPrefs
                            .getAll();

                    addStationMarker(stations1);

                    Log.i(tag, i + "->" + si.stationName + "\r\n"
                            + stretchLevel
                            + " ->sharepre文件是否存在"
                            + concernStations.containsKey(si.stationName));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
