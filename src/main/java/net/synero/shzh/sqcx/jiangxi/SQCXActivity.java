/*
 * Shows water-level stations as AMap markers and in a filterable list inside a sliding drawer,
 * both for a chosen time range. onShow binds the views and onHide reads the APPEXT flags, wires
 * listeners and sets the initial range; onHide uses views bound in onShow, so onShow must run
 * first. onMapReady then calls requestData, which fetches the station summary and, if configured,
 * a zoom-dependent layer in one background task. Layer rows are stored in stationMap, which
 * updateConcernStations uses to add text labels and then empties. Search results arrive through
 * EventBus, and choices from the concern selector come back through onActivityResult.
 */
package net.synero.shzh.sqcx.jiangxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import de.greenrobot.event.EventBus;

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
import net.synero.shzh.common.NamedValueMap;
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

public class SQCXActivity extends BaseBaiduMapActivity {
    TextView titleDataText;
    ListView detailList;
    private SlidingDrawer listDrawer;
    private RadioGroup typeGroup;
    LinearLayout timeLayout;
    EditText searchEdit;
    private View searchView;
    EditText beginEdit;
    EditText endEdit;
    private TextView addvcdText;
    private TextView timeShowText;
    private Button timeOkButton;
    private Button timeCancelButton;
    private Button concernButton;
    private String appUrl;
    String layerUrl;
    double zoomLevel;
    /**
     * Layer rows keyed by trimmed FeatureID, filled by loadLayerForZoom and requestData;
     * updateConcernStations only checks which keys exist and clears the map after each redraw.
     */
    HashMap stationMap;
    /**
     * Latest summary rows from requestData; replaced by an empty array when a request fails or
     * returns nothing.
     */
    JSONArray stationArray;
    /**
     * Query range as parsed Dates; set in onHide and whenever the time panel is confirmed.
     */
    Date startTime;
    Date endTime;
    /**
     * Set to null while a result is applied so that clearing the search box filters nothing, then
     * rebuilt from the new stationArray.
     */
    SqFilterAdapter adapter;
    DateRangeWatcher focusListener;
    private final int requestCode = 999;
    /**
     * Same summary payload as stationArray, deserialized by Gson; passed to the concern selector
     * as its starting list.
     */
    StationItem[] concernStations;
    /**
     * From APPEXT SHOW_MINCHOCE; picks minute precision over hour precision for the range edits
     * and the detail-screen times.
     */
    boolean showMinChoice;
    private Boolean lastOverWarning = true;
    private SharedPreferences prefs;
    /**
     * Snapshot of the concern preferences; a marker whose STNM is not a key is hidden, and while
     * this is null (collecting disabled) every marker is shown.
     */
    private HashMap concernedStations;
    private boolean collectEnabled = false;
    private boolean searchEnabled = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (collectEnabled) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                List list = (List) bundle.getSerializable("SKArraySelected");
                // clear() removes every marker and overlay, so initMapOverlays must restore the
                // base overlays before station markers are added.
                aMap.clear();
                initMapOverlays();
                int ls = list.size();
                for (int n = 0; n < ls; n++) {
                    StationItem s = (StationItem) list.get(n);
                    try {
                        // Each StationItem is turned into JSON so addStationMarker can read the
                        // same keys it reads from server rows.
                        JSONObject js = new JSONObject(new Gson().toJson(s));
                        // A waterLevel (WRZ) of 0 is treated as no reading. The marker is red only if
                        // warningLevel (Z) itself is Double.MAX_VALUE; otherwise it is red when
                        // warningLevel >= waterLevel.
                        Boolean isOverWarning = s.waterLevel == 0 ?
                                s.warningLevel >= Double.MAX_VALUE :
                                s.warningLevel >= s.waterLevel;
                        // Preferences are re-read on every pass so the visibility filter in
                        // addStationMarker matches what the selector stored.
                        concernedStations = (HashMap) prefs.getAll();
                        addStationMarker(js, isOverWarning);
                        Log.i(tag, n + "->" + s.stationName + "\r\n" + isOverWarning
                                + " ->sharepre文件是否存在"
                                + concernedStations.containsKey(s.stationName));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private View.OnClickListener timeOkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Acts only when DateRangeWatcher reports a valid range; otherwise the panel stays
            // open and nothing is requested.
            if (focusListener.isValid()) {
                String beginTimeStr = beginEdit.getText().toString();
                String endTimeStr = endEdit.getText().toString();
                // The edits hold values without seconds, so ":00" is appended before parsing, for
                // example "08:30" becomes "08:30:00".
                startTime = DateUtil.parseDate(beginTimeStr + ":00", "yyyy-MM-dd HH:mm:ss", null);
                endTime = DateUtil.parseDate(endTimeStr + ":00", "yyyy-MM-dd HH:mm:ss", null);
                requestData();
                // The panel is hidden right after the request starts; the result arrives later
                // through the task callback.
                timeLayout.setVisibility(View.GONE);
            }
        }

    };
    private View.OnClickListener timeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the cancel button and the toolbar setting button share this listener and are
            // told apart by view id.
            if (v.getId() == R.id.time_set_qx_btn) { // 取消时间设置
                timeLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.ibSetting) {  //设置时间
                timeLayout.setVisibility(View.VISIBLE);
            }

        }
    };
    private View.OnClickListener concernClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.concern_sk_selector) {
                // The current concernStations are copied into an ArrayList under "SKarray"; if
                // none are loaded yet, an empty list is sent.
                Intent intent = new Intent(SQCXActivity.this, ConcernSKSelectorActivity.class);
                Bundle bundle = new Bundle();
                final ArrayList list = new ArrayList();
                if (concernStations != null) {
                    for (StationItem station : concernStations) {
                        list.add(station);
                    }
                }
                bundle.putSerializable("SKarray", list);
                intent.putExtras(bundle);
                // The selector's reply is handled in onActivityResult.
                startActivityForResult(intent, requestCode);
            }
        }
    };
    private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

        @Override
        public void onDrawerClosed() {
            titleDataText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
        }
    };
    private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

        @Override
        public void onDrawerOpened() {
            // Opening the list also hides the time panel so the two do not overlap.
            titleDataText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
            timeLayout.setVisibility(View.GONE);
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The row view's tag holds its JSON row, so the detail screen gets the station's own
            // fields.
            JSONObject json = (JSONObject) arg1.getTag();
            try {
                // json.get throws when STCD is absent, which lands in the catch; rows with STCD
                // "1000" open nothing.
                if (!"1000".equals(json.get("STCD"))) {
                    Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
                    intent.putExtra("app", getAppNode(appInfo, 0));
                    intent.putExtra("stcd", json.optString("STCD", ""));
                    intent.putExtra("stnm", json.optString("STNM", ""));
                    intent.putExtra("sqType", json.optString("TYPE", ""));
                    // A missing WRZ is passed on as Double.MAX_VALUE.
                    intent.putExtra("wrz", json.optDouble("WRZ", Double.MAX_VALUE));
                    // With minute precision, 08:37 is sent as "08:37:00"; with hour precision it
                    // is sent as "08:00:00".
                    intent.putExtra("endTime", showMinChoice ? //精度到分钟
                                    DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"):
                                    DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
                    intent.putExtra("startTime", showMinChoice ? //精度到分钟
                                    DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"):
                                    DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00:00"));
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Adds one round icon marker, red when over warning and cyan otherwise, and attaches the row
     * so getInfoWindow can read it.
     */
    private void addStationMarker(JSONObject js, boolean isOverWarning) {
        int imgId = isOverWarning ? R.drawable.rqred : R.drawable.rqcyan;
        // ALGTD/ALTTD take priority over LGTD/LTTD; if both pairs are missing the position becomes
        // Double.MAX_VALUE.
        double stnLong = js.optDouble("ALGTD", js.optDouble("LGTD", Double.MAX_VALUE));
        double stnLat = js.optDouble("ALTTD", js.optDouble("LTTD", Double.MAX_VALUE));
        String stnm = js.optString("STNM");
        LatLng point = new LatLng(stnLat, stnLong);
        MarkerOptions markerOpt = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(imgId)).title("");
        markerOpt.anchor(0.5f, 0.5f);//图片中心点为定位点
        // The marker is still added even when it is hidden, so its row stays attached to the map.
        if (concernedStations != null && !concernedStations.containsKey(stnm)) {
            markerOpt.visible(false);
        }
        aMap.addMarker(markerOpt)
                .setObject(js);
    }

    /**
     * Redraws every row as a marker, counts over-limit stations for the title, and recentres the
     * camera.
     */
    private void updateStations(final JSONArray stationArray) {
        int stationLen = stationArray.length();
        aMap.clear();
        initMapOverlays();

        // The bounds start at sentinels; rows whose latitude or longitude is 0 never change them.
        double latitudeMin = Double.MAX_VALUE;
        double longitudeMin = Double.MAX_VALUE;
        double latitudeMax = Double.MIN_VALUE;
        double longitudeMax = Double.MIN_VALUE;
        double lati, longi;
        int fullCount = 0;
        int overWaterCount = 0;
        String stype;
        double wrz;
        double level;
        for (int n = 0; n < stationLen; ++n) {
            JSONObject js = stationArray.optJSONObject(n);
            longi = js.optDouble("LGTD", 0d);
            lati = js.optDouble("LTTD", 0d);
            stype = js.optString("TYPE", "");
            wrz = js.optDouble("WRZ", Double.MAX_VALUE); // 警戒（汛限）水位
            level = js.optDouble("Z", Double.MAX_VALUE); // 水位
            // Types hd and zb count toward the over-warning total, and sk counts toward the
            // over-flood-limit total; both Z and WRZ must be present, for example sk with Z 25.3
            // and WRZ 25.0 adds one.
            if (stype.equals("hd") &&
                    wrz != Double.MAX_VALUE && level != Double.MAX_VALUE) {
                if (level >= wrz) fullCount += 1;
            } else if (stype.equals("sk") &&
                    wrz != Double.MAX_VALUE && level != Double.MAX_VALUE) {
                if (level >= wrz) overWaterCount += 1;
            } else if (stype.equals("zb") &&
                    wrz != Double.MAX_VALUE && level != Double.MAX_VALUE) {
                if (level >= wrz) fullCount += 1;
            }

            if (lati != 0 && longi != 0) {
                latitudeMin = Math.min(latitudeMin, lati);
                longitudeMin = Math.min(longitudeMin, longi);
                latitudeMax = Math.max(latitudeMax, lati);
                longitudeMax = Math.max(longitudeMax, longi);
            }

            // Missing values default to Double.MAX_VALUE; a row lacking Z or WRZ is drawn cyan.
            Boolean isOverWarning = level != Double.MAX_VALUE && level >= wrz;
            lastOverWarning = isOverWarning;
            addStationMarker(js, isOverWarning);
        }
        // The total counts every row, including rows without coordinates.
        titleDataText.setText(Html.fromHtml(
                String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
                        stationLen, fullCount, overWaterCount
                )));

        double centerX = 0, centerY = 0;
        int zoom = defaultZoom;
        // The catch also covers a missing APPEXT, which leaves the centre at 0 and the zoom at
        // defaultZoom.
        try {
            JSONObject appExt = appInfo.optJSONObject("APPEXT");
            centerX = appExt.optDouble("X", 0d);
            centerY = appExt.optDouble("Y", 0d);
            zoom = appExt.optInt("SCALE", zoom);
        } catch (Exception e) {
        }
        if (centerX != 0 && centerY != 0) { // 如果app扩展值里没有设置视图中心, 则使用站点位置计算中心
            // X is longitude and Y is latitude, because moveCameraTo takes latitude first, as in
            // the bounding-box call below.
            moveCameraTo(centerY, centerX, zoom);
        } else if ((latitudeMin != Double.MAX_VALUE && longitudeMin != Double.MAX_VALUE)
                && (latitudeMax != Double.MIN_VALUE && longitudeMax != Double.MIN_VALUE)) {
            // Centres on the midpoint of the bounding box, for example latitudes 28 and 30 give
            // 29.
            moveCameraTo((latitudeMin + latitudeMax) / 2, (longitudeMin + longitudeMax) / 2, zoom);
        }
    }

    @Override
    public final void onOpen() {
        // Registers for onEventMainThread search messages; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads only the layer rows for a new zoom level and redraws labels over the current
     * stationArray.
     */
    protected final void loadLayerForZoom(float zoomLevel) {
        // The float zoom is inserted as text, for example 12.0 becomes "12.0".
        final String url = layerUrl.replace("@zoom@", zoomLevel + "");

        new JsonRequestTask().setCallback(new TaskCallback() {
            ProgressDialog progress;

            @Override
            public Object runInBackground(Object... params) {
                String[] urls = (String[]) params;
                // parseResponse yields a status code in element 0 and the payload in element 1.
                return JsonRequestTask.parseResponse(SQCXActivity.this, urls[0]);
            }

            @Override
            public void onStart() {
                progress = createLoadingDialog();
                progress.show();
            }

            @Override
            public void onProgress(Object... progress) {
            }

            @Override
            public void onResult(Object data) {
                String[] result = (String[]) data;
                progress.dismiss();
                String code = result[0];
                JSONArray newStationArray = new JSONArray();
                // Only "success" is parsed; any other code leaves the array empty with no alert,
                // and the map is still redrawn without labels.
                if (code.equals("success")) {
                    try {
                        newStationArray = new JSONArray(result[1]);
                    } catch (Exception e) {
                        newStationArray = new JSONArray();
                        titleDataText.setText(R.string.dataparseerror);

                        AlertDialog dialog = showAlert(
                                getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestData();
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
                }
                for (int n = 0; n < newStationArray.length(); ++n) {
                    JSONObject js = newStationArray.optJSONObject(n);
                    String stcd = js.optString("FeatureID");
                    stationMap.put(stcd.trim(), js);
                }
                // The redraw uses the field stationArray, not the layer rows; the layer rows only
                // decide which stations get labels.
                updateConcernStations(stationArray);
            }
        }).execute(new String[]{url});
    }

    final void requestData() {
        // The radio choice picks the grouping key; if neither button is checked the key is empty.
        int typeId = typeGroup.getCheckedRadioButtonId();
        String tag = "";
        switch (typeId) {
            case R.id.rbAddvnm:
                tag = "ADDVNM";
                break;

            case R.id.rbBsnm:
                tag = "BSNM";
                break;
        }
        final String fTag = tag;
        String startTimeStr = DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss");
        // Fills the URL template placeholders for the time range, grouping key and area id; the
        // times are URL-encoded because they contain a space and colons.
        String url = appUrl.replace("@startTime@", URLEncoder.encode(startTimeStr))
                .replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")))
                .replace("@o@", tag)
                .replace("@area@", ShzhCommon.getAreaId(this));
        System.out.println("squrl:" + url);
        // The shown range is always truncated to the hour, whatever precision the edits use.
        timeShowText.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00")
                + " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00"));

        // The layer URL uses the current zoomLevel; when layerUrl is empty, lUrl is empty and the
        // layer request is skipped.
        String lUrl = layerUrl.replace("@zoom@", zoomLevel + "");
        new JsonRequestTask().setCallback(new TaskCallback() {
            ProgressDialog progress;

            @Override
            public Object runInBackground(Object... params) {
                String[] urls = (String[]) params;
                String u = urls[0];
                String lu = urls[1];

                // Both inner arrays are allocated up front so a skipped layer request still leaves
                // empty strings in result[1].
                String[][] result = new String[2][2];
                result[0] = JsonRequestTask.parseResponse(SQCXActivity.this, u);
                if (!lu.equals("")) {
                    result[1] = JsonRequestTask.parseResponse(SQCXActivity.this, lu);
                } else {
                    result[1][0] = "";
                    result[1][1] = "";
                }
                return result;
            }

            @Override
            public void onStart() {
                progress = createLoadingDialog();
                progress.show();
            }

            @Override
            public void onProgress(Object... progress) {
            }

            @Override
            public void onResult(Object data) {
                String[][] result = (String[][]) data;
                progress.dismiss();
                String code = result[0][0];
                JSONArray newStationArray = new JSONArray();
                // The same payload is parsed twice: as a JSONArray for the map and list, and as
                // StationItem[] for the concern selector.
                if (code.equals("success")) {
                    try {
                        newStationArray = new JSONArray(result[0][1]);
                        Gson gs = new Gson();
                        concernStations = gs.fromJson(result[0][1], StationItem[].class);
                    } catch (Exception e) {
                        newStationArray = new JSONArray();
                        titleDataText.setText(R.string.dataparseerror);

                        AlertDialog dialog = showAlert(
                                getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestData();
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
                } else if (code.equals("nodata")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SQCXActivity.this);
                    dialog.setTitle(R.string.tishi)
                            .setMessage(getString(R.string.time_nodate,
                                    DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
                                    DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
                    final AlertDialog dialog1 = dialog.create();
                    dialog1.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isDestroyed()) dialog1.dismiss();
                        }
                    }, 4000);

                    titleDataText.setText(R.string.nodata);
                } else {
                    AlertDialog dialog = showAlert(
                            result[0][1], new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestData();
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
                // stationArray is replaced even on failure, so the list and map then show nothing.
                stationArray = newStationArray;
                // The adapter is nulled before the search text is cleared so the watcher does not
                // filter the old adapter.
                adapter = null;
                searchEdit.setText("");

                String code1 = result[1][0];
                JSONArray newStationArray1 = new JSONArray();
                // If the layer was skipped its code is empty, so this branch is not taken and
                // newStationArray1 stays empty.
                if (code1.equals("success")) {
                    try {
                        newStationArray1 = new JSONArray(result[1][1]);
                    } catch (Exception e) {
                        newStationArray1 = new JSONArray();
                        titleDataText.setText(R.string.dataparseerror);

                        AlertDialog dialog = showAlert(
                                getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestData();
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
                }

                // With layer rows, the markers are redrawn with labels and the camera is fitted
                // separately; without them, updateStations draws and fits in one step.
                if (newStationArray1.length() != 0) {
                    //最新水位
                    for (int n = 0; n < newStationArray1.length(); ++n) {
                        JSONObject js = newStationArray1.optJSONObject(n);
                        String stcd = js.optString("FeatureID");
                        stationMap.put(stcd.trim(), js);
                    }
                    //更新覆盖物
                    updateConcernStations(stationArray);
                    fitMapBounds(stationArray);
                    adapter = new SqFilterAdapter(SQCXActivity.this, stationArray, fTag);
                    detailList.setAdapter(adapter);
                } else {
                    updateStations(stationArray);
                    adapter = new SqFilterAdapter(SQCXActivity.this, stationArray, fTag);
                    detailList.setAdapter(adapter);
                }
            }
        }).execute(new String[]{url, lUrl});
    }

    @Override
    public final void onClose() {

    }

    @Override
    public final void onShow() {
        // Only binds views; listeners and data setup happen in onHide.
        setContentView(R.layout.sq_main_jx);

        timeLayout = (LinearLayout) findViewById(R.id.rlTime);
        timeShowText = (TextView) findViewById(R.id.yq_time_show);
        titleDataText = (TextView) findViewById(R.id.title_data_show);
        endEdit = (EditText) findViewById(R.id.editEnd);
        timeOkButton = (Button) findViewById(R.id.time_set_wc_btn);
        timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
        detailList = (ListView) findViewById(R.id.yq_sddetail_list);
        listDrawer = (SlidingDrawer) findViewById(R.id.sdList);
        mapView = (MapView) findViewById(R.id.yq_map);
        typeGroup = (RadioGroup) findViewById(R.id.rgType);
        addvcdText = (TextView) findViewById(R.id.tvAddvcd);
        beginEdit = (EditText) findViewById(R.id.editBegin);
        concernButton = (Button) findViewById(R.id.concern_sk_selector);
        detailList.setTextFilterEnabled(true);
        searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
        searchView = findViewById(R.id.tempsearch);
    }

    @Override
    public final void onHide() {
        // APPEXT may be absent, in which case all three flags stay false and the concern button
        // and search view keep their layout visibility.
        setTitle2(appInfo.optString("APPNAME"));
        JSONObject appExt = appInfo.optJSONObject("APPEXT");
        if (appExt != null) {
            showMinChoice = appExt.optBoolean("SHOW_MINCHOCE", false);
            collectEnabled = appExt.optBoolean("COLLECT", false);
            searchEnabled = appExt.optBoolean("SEARCH", false);
        }
        if (collectEnabled) {
            concernButton.setVisibility(View.VISIBLE);
        }
        if (searchEnabled) {
            searchView.setVisibility(View.VISIBLE);
        }
        showBackButton();
        this.showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_time_set);
        // The watcher checks the range entered in both edits and uses the same precision flag.
        focusListener = new DateRangeWatcher(SQCXActivity.this, beginEdit, endEdit, showMinChoice);
        beginEdit.setOnFocusChangeListener(focusListener);
        endEdit.setOnFocusChangeListener(focusListener);

        settingButton.setOnClickListener(timeToggleListener);
        timeOkButton.setOnClickListener(timeOkListener);
        timeCancelButton.setOnClickListener(timeToggleListener);
        concernButton.setOnClickListener(concernClickListener);
        listDrawer.setOnDrawerCloseListener(drawerCloseListener);
        listDrawer.setOnDrawerOpenListener(drawerOpenListener);
        detailList.setOnItemClickListener(itemClickListener);

        // 初始化时间,结束时间为当前时间+1小时, 开始时间为结束时间-1天,
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, 1); // 加一个小时
        String endTimeStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm"); // 分钟精度结束时间.
        String endTimeStr2 = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00"); // 小时精度结束时间.

        cal.add(Calendar.DAY_OF_MONTH, -1); // 减一天
        String startTimeStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm"); // 分钟精度开始时间.
        String startTimeStr2 = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00"); // 小时精度开始时间.

        // The query range is now+1h back one day; for example at 08:37 it runs from 09:37 the
        // previous day to 09:37.
        startTime = DateUtil.parseDate(startTimeStr + ":00", "yyyy-MM-dd HH:mm:ss", null);
        endTime = DateUtil.parseDate(endTimeStr + ":00", "yyyy-MM-dd HH:mm:ss", null);

        // The values shown in minute mode are re-derived from the current time, so at 08:37 the
        // edits show 08:37 on both days.
        cal.add(Calendar.DAY_OF_MONTH, 1); // 加回一天并减一小时, 界面显示的结束时间为当前时间
        cal.add(Calendar.HOUR_OF_DAY, -1);
        endTimeStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm"); // 分钟精度界面显示时间

        cal.add(Calendar.DAY_OF_MONTH, -1); // 减一天, 界面上显示的时间
        startTimeStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm"); // 分钟精度界面显示时间

        // In hour mode the edits show the +1h hour values, so at 08:37 they read 09:00 on both
        // days.
        beginEdit.setText(showMinChoice ? startTimeStr : startTimeStr2);
        endEdit.setText(showMinChoice ? endTimeStr : endTimeStr2);
        appUrl = appInfo.optString("APPURL");

        // optString gives "" when LayerUrl is missing, which turns off layer loading in onMapReady
        // and requestData.
        layerUrl = appExt != null ? appExt.optString("LayerUrl") : "";

        stationArray = new JSONArray();//存放简表站数据（包含本地或者最新）
        stationMap = new HashMap();

        if (collectEnabled) {
            // Mode 0 is MODE_PRIVATE; this file holds the concern choices that addStationMarker
            // filters by.
            prefs = getSharedPreferences("SKConcernInSharedPreferences", 0);
            concernedStations = (HashMap) prefs.getAll();
        }
        // The watcher does nothing until requestData has built an adapter.
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setHint(R.string.searchbzdname);
    }

    @Override
    public View getInfoContents(final Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Builds the bubble from the row attached to the tapped marker; label markers from
        // updateConcernStations carry the same row, so they show the same bubble.
        View pop = View.inflate(SQCXActivity.this, R.layout.overlay_popup, null);

        final JSONObject station = (JSONObject) marker.getObject();

        TextView textName = (TextView) pop.findViewById(R.id.map_bubbleTitle);
        StringBuffer ts = new StringBuffer();

        // Z is formatted with two decimals; when it is empty the water-level line is left out.
        String water = JsonUtils.getFormattedDouble(station, "Z", "#0.00");
        final String stnm = station.optString("STNM", "");
        final String stcd = station.optString("STCD", "");
        station.optDouble("Z", Double.MAX_VALUE);
        final double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
        final String type = station.optString("TYPE", "");
        ts.append("站名:").append(stnm).append("\n");

        if (!TextUtils.isEmpty(water)) {
            ts.append("水位:").append(water).append("(米)");
        }

        textName.setText(ts.toString());

        // Tapping the bubble opens the detail screen with minute-precision times, whatever
        // showMinChoice is set to.
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
                intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
                intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
                intent.putExtra("stnm", stnm);
                intent.putExtra("stcd", stcd);
                intent.putExtra("sqType", type);
                intent.putExtra("wrz", wrz);
                intent.putExtra("app", getAppNode(appInfo, 0));
                startActivity(intent);
            }
        });

        return pop;
    }

    @Override
    public final void onMapReady() {
        // Records the starting zoom so that only a real zoom change triggers a layer reload.
        zoomLevel = aMap.getCameraPosition().zoom; // 初始化缩放级别.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Panning alone keeps the zoom equal and loads nothing.
                if (zoomLevel != cameraPosition.zoom) { // 缩放级别有改变
                    if (!layerUrl.equals("")) { // 配置了图层地址时按新缩放级别加载
                        loadLayerForZoom(cameraPosition.zoom);
                        System.out.println("zoom:" + cameraPosition.zoom);
                    }
                }
                zoomLevel = cameraPosition.zoom;
            }
        });
        // The first data load waits for the map, since drawing needs aMap.
        requestData();
    }

    /**
     * Like updateStations it redraws all rows and refreshes the title counts, but it does not move
     * the camera and adds a text label above each station whose STCD is a key in stationMap.
     */
    final void updateConcernStations(final JSONArray stationArray) {
        int stationLen = stationArray.length();
        aMap.clear();
        initMapOverlays();
        int fullCount = 0;
        int overWaterCount = 0;
        String stype;
        double wrz;
        double level;
        for (int n = 0; n < stationLen; ++n) {
            JSONObject js = stationArray.optJSONObject(n);
            stype = js.optString("TYPE", "");
            wrz = js.optDouble("WRZ", Double.MAX_VALUE); // 警戒（汛限）水位
            level = js.optDouble("Z", Double.MAX_VALUE); // 水位
            if (stype.equals("hd") &&
                    wrz != Double.MAX_VALUE && level != Double.MAX_VALUE) {
                if (level >= wrz) fullCount += 1;
            } else if (stype.equals("sk") &&
                    wrz != Double.MAX_VALUE && level != Double.MAX_VALUE) {
                if (level >= wrz) overWaterCount += 1;
            } else if (stype.equals("zb") &&
                    wrz != Double.MAX_VALUE && level != Double.MAX_VALUE) {
                if (level >= wrz) fullCount += 1;
            }

            String stcd = js.optString("STCD");
            // The STCD is used untrimmed, while stationMap keys are trimmed FeatureIDs.
            if (stationMap.containsKey(stcd)) {
                addStationMarker(js, level != Double.MAX_VALUE && level >= wrz);

                double stnLong = js.optDouble("ALGTD", js.optDouble("LGTD", Double.MAX_VALUE));
                double stnLat = js.optDouble("ALTTD", js.optDouble("LTTD", Double.MAX_VALUE));
                StringBuffer markerTitle = new StringBuffer();
                // The label uses the summary row's own Z with one decimal, not the layer row's
                // values.
                String water = JsonUtils.getFormattedDouble(js, "Z", "#0.0");
                String stnm = js.optString("STNM", "");
                markerTitle.append("站名:").append(stnm).append("\n");

                if (StringUtils.isNotBlank(water)) {
                    markerTitle.append("水位:").append(water).append("(米)\n");
                }

                LatLng point = new LatLng(stnLat, stnLong);
                MarkerOptions textMarkerOpt = new MarkerOptions().position(point);

                String tempMarkerTitle = markerTitle.toString();
                TextView tv = new TextView(SQCXActivity.this);
                tv.setBackgroundColor(Color.argb(200, 115, 179, 146));
                tv.setTextColor(Color.WHITE);
                tv.setText(tempMarkerTitle);
                tv.setPadding(2, 2, 2, 2);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textMarkerOpt = textMarkerOpt.icon(BitmapDescriptorFactory.fromView(tv));
                // A vertical anchor of 1.1 puts the label just above the centred icon marker.
                textMarkerOpt.anchor(0.5f, 1.1f);
                aMap.addMarker(textMarkerOpt)
                        .setObject(js);
            } else {
                addStationMarker(js, level != Double.MAX_VALUE && level >= wrz);
            }
        }
        // Emptied so that only a later layer load adds labels again; search results drawn
        // afterward get no labels until then.
        stationMap.clear();
        titleDataText.setText(Html.fromHtml(
                String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
                        stationLen, fullCount, overWaterCount
                )));
    }

    /**
     * Centres the camera on the APPEXT X/Y point if it is set, otherwise on the midpoint of all
     * rows with non-zero coordinates.
     */
    protected final void fitMapBounds(final JSONArray stationArray) {
        double latitudeMin = Double.MAX_VALUE;
        double longitudeMin = Double.MAX_VALUE;
        double latitudeMax = Double.MIN_VALUE;
        double longitudeMax = Double.MIN_VALUE;
        double lati, longi;
        for (int n = 0; n < stationArray.length(); ++n) {
            JSONObject js = stationArray.optJSONObject(n);
            longi = js.optDouble("LGTD", 0d);
            lati = js.optDouble("LTTD", 0d);
            if (lati != 0 && longi != 0) {
                latitudeMin = Math.min(latitudeMin, lati);
                longitudeMin = Math.min(longitudeMin, longi);
                latitudeMax = Math.max(latitudeMax, lati);
                longitudeMax = Math.max(longitudeMax, longi);
            }
        }

        double centerX = 0, centerY = 0;
        int zoom = defaultZoom;
        try {
            JSONObject appExt = appInfo.optJSONObject("APPEXT");
            centerX = appExt.optDouble("X", 0d);
            centerY = appExt.optDouble("Y", 0d);
            zoom = appExt.optInt("SCALE", zoom);
        } catch (Exception e) {
        }
        if (centerX != 0 && centerY != 0) { // 如果app扩展值里没有设置视图中心, 则使用站点位置计算中心
            moveCameraTo(centerY, centerX, zoom);
        } else if ((latitudeMin != Double.MAX_VALUE && longitudeMin != Double.MAX_VALUE)
                && (latitudeMax != Double.MIN_VALUE && longitudeMax != Double.MIN_VALUE)) {
            moveCameraTo((latitudeMin + latitudeMax) / 2,
                    (longitudeMin + longitudeMax) / 2,
                    zoom);
        }
    }

    /**
     * Runs on the main thread for each posted NamedValueMap; only MSG_SQ_SEARCH is handled.
     */
    public void onEventMainThread(NamedValueMap msg) {
        if (msg.getName().equals("MSG_SQ_SEARCH")) {
            JSONArray array = (JSONArray) msg.get("SEARCH");
            // An empty result goes through updateStations, which clears the markers and sets the
            // title to zero stations.
            if (array.length() == 0) {
                updateStations(array);
            } else {
                updateConcernStations(array);
                fitMapBounds(array);
            }
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters the list by the typed text.
            if (adapter != null) {
                adapter.getFilter().filter(s);
            }
        }
    };
}
