/*
 * Shows station readings for a chosen time window as markers on an AMap map and as a list in a
 * sliding drawer. onShow binds the views and onHide fills in the default window, wires the
 * listeners and reads the optional SHOWCONTRL display settings; onMapReady then runs the first
 * query. queryData fills the APPURL template with the window and grouping type and fetches JSON in
 * the background through JsonRequestTask. onResult then rebuilds the markers, the camera position
 * and the list adapter. startDate and endDate are shared by the query, its messages and both
 * routes into XQXXDetailActivity, the list tap and the marker popup tap.
 */
package net.synero.shzh.xianqingxx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQXXActivity extends BaseBaiduMapActivity {

    LinearLayout timeLayout;// 时间层
    EditText beginEdit, endEdit;

    private Button confirmButton;// 查询
    private Button cancelButton;// 取消
    private TextView timeShow, titleView15;

    ListView detailList;

    private SlidingDrawer drawer;

    /**
     * Set in onHide for the default window and replaced on each confirmed edit; queryData and both
     * detail launches read them.
     */
    Date startDate, endDate;// 开始时间、结束时间
    private RadioGroup typeGroup;
    private String requestUrl;

    TextView addvcdView;
    DateRangeWatcher focusListener;
    /**
     * Stays null unless getAppExt returns an object holding SHOWCONTRL; when present, popups add a
     * line built from showKey, showName and showUnit, and the adapter receives it too.
     */
    JSONObject showControl = null;
    private String showKey = "";
    private String showName = "";
    private String showUnit = "";

    @Override
    public void onShow() {
        setContentView(R.layout.xianqingxx_main);

        timeLayout = (LinearLayout) findViewById(R.id.rlTime);

        timeShow = (TextView) findViewById(R.id.yq_time_show);
        titleView15 = (TextView) findViewById(R.id.title_data_show);
        beginEdit = (EditText) findViewById(R.id.editBegin);
        endEdit = (EditText) findViewById(R.id.editEnd);

        confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
        cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
        // 显示数据列表
        detailList = (ListView) findViewById(R.id.yq_sddetail_list);
        // 列表拉抽屉
        drawer = (SlidingDrawer) findViewById(R.id.sdList);

        mapView = (MapView) findViewById(R.id.yq_map);
        typeGroup = (RadioGroup) findViewById(R.id.rgType);
        addvcdView = (TextView) findViewById(R.id.tvAddvcd);
    }

    @Override
    public void onHide() {
        // Uses views bound in onShow, so onShow must have run first or these calls hit null
        // fields.
        setTitle2(appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_time_set);

        // One watcher serves both edits; its isValid result decides whether the confirm button
        // applies the typed window.
        focusListener = new DateRangeWatcher(this, beginEdit, endEdit);
        beginEdit.setOnFocusChangeListener(focusListener);
        endEdit.setOnFocusChangeListener(focusListener);

        // The settings button and the cancel button share one listener, which tells them apart by
        // view id.
        settingButton.setOnClickListener(toggleClickListener);

        confirmButton.setOnClickListener(confirmClickListener);
        cancelButton.setOnClickListener(toggleClickListener);

        drawer.setOnDrawerCloseListener(drawerCloseListener);
        drawer.setOnDrawerOpenListener(drawerOpenListener);

        detailList.setOnItemClickListener(itemClickListener);

        // Default window: at or after noon it runs from today 08:00 to the next whole hour (14:25
        // gives 08:00 to 15:00); before noon it runs from yesterday 08:00 (09:40 gives yesterday
        // 08:00 to 10:00).
        Calendar cal = Calendar.getInstance();
        String begin;
        String end;
        if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 8);
            // c keeps the current minutes, but the HH:00 pattern drops them, so begin still reads
            // 08:00.
            begin = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
            cal.add(Calendar.HOUR_OF_DAY, 1);
            end = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
        } else {
            cal.add(Calendar.HOUR_OF_DAY, 1);
            end = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DAY_OF_YEAR, -1);
            begin = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
        }
        // Appending ":00" turns "yyyy-MM-dd HH:00" into a full seconds value that matches the
        // parse pattern.
        startDate = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
        endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
        beginEdit.setText(begin);
        endEdit.setText(end);
        // The template holds @startTime@, @endTime@ and @o@, which queryData substitutes.
        requestUrl = appInfo.optString("APPURL");
        JSONObject exts = getAppExt();
        if (exts != null) {
            showControl = exts.optJSONObject("SHOWCONTRL");
            TextView tvZ = (TextView) findViewById(R.id.tvZ);
            if (showControl != null) {
                showKey = showControl.optString("KEY");
                showName = showControl.optString("NAME");
                showUnit = showControl.optString("DATA_UNIT", "");
                // The tvZ label keeps its layout text unless NAME is non-blank.
                if (StringUtils.isNotBlank(showName)) {
                    tvZ.setText(showName);
                }
            }
        }
    }

    // 显示或隐藏时间设置层
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.time_set_qx_btn) {
                timeLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.ibSetting) {
                timeLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reparses the dates only after the watcher's isValid() passes, then queries and closes the
     * time panel; on failure nothing changes.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (focusListener.isValid()) {
                String begin = beginEdit.getText().toString();
                String end = endEdit.getText().toString();
                startDate = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
                endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
                // startDate and endDate must be updated before this call, because queryData
                // formats them into the URL and the time label.
                queryData();
                timeLayout.setVisibility(View.GONE);
            }
        }

    };

    private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

        @Override
        public void onDrawerClosed() {
            titleView15.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up,
                    0, 0, 0);
            titleView15.setText("点击展开列表");
        }

    };

    private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

        @Override
        public void onDrawerOpened() {
            titleView15.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down,
                    0, 0, 0);
            timeLayout.setVisibility(View.GONE);
            titleView15.setText("点击收缩列表");
        }
    };

    /**
     * Builds the request URL from the current window and the checked radio button, then starts the
     * background fetch; results are applied in onResult, which also offers this method again as a
     * retry.
     */
    final void queryData() {
        int checkedRadioButtonId = typeGroup.getCheckedRadioButtonId();
        String resultType = "";
        // With neither radio button checked, resultType stays empty, @o@ is replaced by nothing,
        // and the label later falls back to addvnm.
        switch (checkedRadioButtonId) {
            case R.id.rbBsnm:
                resultType = "BSNM";
                break;
            case R.id.rbAddvnm:
                resultType = "ADDVNM";
                break;
        }
        // Each timestamp is URL-encoded because it contains a space and colons.
        String extrUrl = requestUrl
                .replace("@startTime@",
                        URLEncoder.encode(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss")))
                .replace("@o@", resultType);
        timeShow.setText(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm") + " ~ "
                + DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));
        final String finalResultType = resultType;
        JsonRequestTask task = new JsonRequestTask();
        task.setCallback(new TaskCallback() {

            ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... params) {

                // Reads back the single URL handed to execute below as the first element.
                String urlStr = ((String[]) params)[0];
                return JsonRequestTask.parseResponse(XQXXActivity.this, urlStr);
            }

            @Override
            public void onStart() {
                // 显示加载框
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onResult(Object result) {
                // 隐藏加载框
                progressDialog.dismiss();
                String[] ret = (String[]) result;
                String status = ret[0];
                // results starts empty, so every non-success path still clears the map and sets an
                // empty adapter below.
                JSONArray results = new JSONArray();

                // 解析结果
                if (status.equals("success")) {
                    try {
                        // ret[1] is expected to be a JSON array text of station rows when the
                        // status is success.
                        results = new JSONArray(ret[1]);
                    } catch (Exception e) {
                        results = new JSONArray();
                        titleView15.setText(R.string.dataparseerror);
                        AlertDialog dialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The positive button reruns the whole query with the same window.
                                queryData();
                            }
                        });
                        dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else if (status.equals("nodata")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(XQXXActivity.this);
                    builder.setTitle(R.string.tishi);
                    String message = getString(R.string.time_nodate,
                            DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm"),
                            DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));
                    builder.setMessage(message);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Handler handler = new Handler();
                    // 4秒后弹出框自动消失
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The check avoids dismissing a dialog after the activity has been
                            // destroyed during the 4000 ms delay.
                            if (!isDestroyed()) dialog.dismiss();
                        }
                    }, 4000);
                    titleView15.setText(R.string.nodata);
                } else {
                    // For statuses other than success and nodata, ret[1] is shown as the message
                    // and also offered with a retry.
                    titleView15.setText(ret[1]);
                    AlertDialog dialog = showAlert(ret[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            queryData();
                        }
                    });
                    dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }

                int count = results.length();
                // Old markers are removed before the new set is drawn, including when there are no
                // results.
                aMap.clear();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = results.optJSONObject(i);
                        obj.optDouble("DRP", 0);
                        // Position prefers ALTTD and ALGTD, falls back to LTTD and LGTD, and uses
                        // Double.MAX_VALUE when neither is present.
                        LatLng latLng = new LatLng(obj.optDouble("ALTTD", obj.optDouble("LTTD", Double.MAX_VALUE)),
                                obj.optDouble("ALGTD", obj.optDouble("LGTD", Double.MAX_VALUE)));
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.rqcyan)).title("");
                        // Centers the icon on the point instead of hanging it above it.
                        markerOptions.anchor(0.5f, 0.5f);
                        Marker marker = aMap.addMarker(markerOptions);
                        // getInfoWindow reads the row back from the marker.
                        marker.setObject(obj);
                    }
                    titleView15.setText("点击或上滑可展开列表");
                }
                // The centre is the midpoint of the LTTD and LGTD extremes over rows where both
                // are non-zero; rows at latitudes 30 and 32 and longitudes 120 and 122 give (31,
                // 121).
                double minLng = Double.MAX_VALUE;
                double minLat = Double.MAX_VALUE;
                double maxLng = Double.MIN_VALUE;
                double maxLat = Double.MIN_VALUE;
                for (int i = 0; i < count; i++) {
                    JSONObject obj = results.optJSONObject(i);
                    double lng = obj.optDouble("LGTD", 0);
                    double lat = obj.optDouble("LTTD", 0);
                    if (lat != 0 && lng != 0) {
                        minLng = Math.min(minLng, lng);
                        minLat = Math.min(minLat, lat);
                        maxLng = Math.max(maxLng, lng);
                        maxLat = Math.max(maxLat, lat);
                    }
                }

                double x = 0, y = 0;
                int scale = defaultZoom;

                // If APPEXT is absent, the optDouble call throws and the catch keeps x and y at 0
                // and scale at defaultZoom.
                try {
                    JSONObject ext = appInfo.optJSONObject("APPEXT");
                    x = ext.optDouble("X", 0);
                    y = ext.optDouble("Y", 0);
                    scale = ext.optInt("SCALE", scale);
                } catch (Exception e) {

                }

                // A non-zero configured X and Y take precedence over the data centre, with Y
                // passed where the fallback passes latitude; with neither, the camera is not
                // moved.
                if (x != 0 && y != 0)
                    moveCameraTo(y, x, scale);
                else if (minLat != Double.MAX_VALUE && minLng != Double.MAX_VALUE
                        && maxLat != Double.MIN_VALUE && maxLng != Double.MIN_VALUE)
                    moveCameraTo((minLat + maxLat) / 2, (minLng + maxLng) / 2, scale);
                if (finalResultType.equals("ADDVNM")) {
                    addvcdView.setText(R.string.addvnm);
                } else if (finalResultType.equals("BSNM")) {
                    addvcdView.setText(R.string.bsnm);
                } else {
                    addvcdView.setText(R.string.addvnm);
                }
                // The adapter gets the same results and type, so the list matches the markers
                // after each query.
                XianqingxxItemAdapter adapter = new XianqingxxItemAdapter(
                        XQXXActivity.this, results, finalResultType);
                adapter.setShowControl(showControl);
                detailList.setAdapter(adapter);
            }

            @Override
            public void onProgress(Object... progress) {

            }

        }).execute(extrUrl);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Expects each row view's tag to hold that station's JSONObject.
            JSONObject obj = (JSONObject) view.getTag();
            // 跳转到详情页面
            Intent intent = new Intent(XQXXActivity.this,
                    XQXXDetailActivity.class);

            String app = getAppNode(appInfo, 0);
            intent.putExtra("app", app);
            intent.putExtra("stcd", obj.optString("STCD", ""));
            intent.putExtra("stnm", obj.optString("STNM", ""));
            intent.putExtra("startTime", DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));// 传递开始时间给详情
            intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));// 传递结束时间给详情
            startActivity(intent);
        }
    };


    /**
     * Returning null here leaves all popup drawing to getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // The popup shows the station name, then salinity only if SALT formats to non-blank text,
        // then the configured field only if both its value and showName are non-blank.
        View infoWindow = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
        JSONObject obj = (JSONObject) marker.getObject();
        final StringBuffer sb = new StringBuffer();

        final String salt = JsonUtils.getFormattedDouble(obj, "SALT", "#0.#");
        final String stnm = obj.optString("STNM", "");
        final String stcd = obj.optString("STCD", "");

        sb.append("站名:" + stnm).append("\n");
        if (StringUtils.isNotBlank(salt))
            sb.append("盐度:" + salt).append("\n");
        if (showControl != null) {
            String value = JsonUtils.getFormattedDouble(obj, showKey, "#0.#");
            if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(showName)) {
                sb.append(showName + ":" + value + showUnit);
            }

        }
        TextView title = (TextView) infoWindow.findViewById(R.id.map_bubbleTitle);
        title.setText(sb.toString());
        // Tapping the popup opens the same detail screen as a list tap, with the window formatted
        // to the whole hour.
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XQXXActivity.this, XQXXDetailActivity.class);
                intent.putExtra("startTime", DateUtil.formatDate(startDate, "yyyy-MM-dd HH:00:00"));// 传递开始时间给详情
                intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00:00"));// 传递结束时间给详情
                intent.putExtra("stnm", stnm);
                intent.putExtra("stcd", stcd);
                String app = getAppNode(appInfo, 0);
                intent.putExtra("app", app);
                startActivity(intent);
            }
        });
        return infoWindow;

    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onMapReady() {
        // The first query runs here because onResult draws on aMap.
        queryData();
    }
}
