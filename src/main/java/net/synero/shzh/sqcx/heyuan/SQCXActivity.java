/*
 * Shows water-level stations for a chosen end time and area as markers on an AMap map and as rows
 * in a sliding-drawer list. onShow inflates the layout and finds the views; onHide wires the
 * listeners, starts the area request through loadAreas, sets the default end time and reads the
 * request URL template. queryData fills the template from the shared endTime and the spinner's
 * tag, then its callback counts stations over their limit, redraws the markers, moves the camera
 * and rebuilds the list. Tapping a list row or a marker's info window opens SQCXDetailActivity
 * with that station's fields and the end time. onShow must run before onHide, and onHide before
 * any queryData call, because each uses fields the earlier one sets.
 */
package net.synero.shzh.sqcx.heyuan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQCXActivity extends BaseBaiduMapActivity {

    private String appUrl;
    /**
     * Header text that ends up holding the station count summary; its left arrow drawable follows
     * the drawer's open or closed state.
     */
    TextView titleDataView;
    private SlidingDrawer sliderDrawer;

    /**
     * Time-picker panel: the setting button shows it; cancel, confirm and opening the drawer hide
     * it.
     */
    LinearLayout timeLayout;
    private TextView timeShowView;
    EditText endTimeEdit;

    private Button confirmButton;
    private Button cancelButton;

    /**
     * The selected area name is kept in this spinner's tag, not read from its position; queryData
     * reads the tag.
     */
    Spinner areaSpinner;
    /**
     * Area names, filled by loadAreas; it grows after the area request returns and the adapter is
     * then notified.
     */
    List areaList;
    BaseAdapter areaAdapter;

    ListView detailList;
    /**
     * Query end time shared by queryData, the list-row click and the info-window click.
     */
    Date endTime;

    // 时间确认
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The edit box holds "yyyy-MM-dd HH:mm", so ":00" is appended to match the seconds
            // pattern before parsing.
            String inputText = endTimeEdit.getText().toString();
            endTime = DateUtil.parseDate(inputText + ":00", "yyyy-MM-dd HH:mm:ss", null);
            // Confirming re-runs the query at once with the new time and whatever area the spinner
            // tag holds.
            queryData();
            timeLayout.setVisibility(View.GONE);
        }
    };

    // 时间选择开关Listener
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the cancel button and the view with id ibSetting; the view
            // id decides whether the panel hides or shows.
            if (v.getId() == R.id.time_set_qx_btn) {
                timeLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.ibSetting) {
                timeLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    // 列表关闭Listener
    private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
        public void onDrawerClosed() {
            titleDataView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
        }
    };
    // 列表打开Listener
    private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
        public void onDrawerOpened() {
            // Opening the drawer also closes the time panel.
            titleDataView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
            timeLayout.setVisibility(View.GONE);
        }
    };

    // 查看详情列表Listener
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView arg0, View view, int position, long arg3) {
            // Each row view's tag must be the station JSONObject; the extras below are read from
            // it.
            JSONObject station = (JSONObject) view.getTag();
            Intent intent = new Intent(SQCXActivity.this,
                    SQCXDetailActivity.class);
            intent.putExtra("app", getAppNode(appInfo, 0));
            intent.putExtra("stcd", station.optString("STCD", ""));
            intent.putExtra("stnm", station.optString("STNM", ""));
            intent.putExtra("sqType", station.optString("TYPE", ""));
            // A missing WRZ is passed as Double.MAX_VALUE, the same "no limit" value the marker
            // code tests for.
            intent.putExtra("wrz", station.optDouble("WRZ", Double.MAX_VALUE));
            // Here the end time is cut to the whole hour, while the info-window path keeps minutes
            // ("HH:mm:00").
            intent.putExtra("endTime",
                    DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
            startActivity(intent);
        }
    };

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onClose() {
    }

    @Override
    public final void onShow() {
        // Only inflates the layout and looks up views; the listeners and data are set up later in
        // onHide.
        setContentView(R.layout.sq_main_heyuan);
        timeLayout = findViewById(R.id.rlTime);
        timeShowView = findViewById(R.id.yq_time_show);
        titleDataView = findViewById(R.id.title_data_show);

        endTimeEdit = findViewById(R.id.editEnd);

        confirmButton = findViewById(R.id.time_set_wc_btn);
        cancelButton = findViewById(R.id.time_set_qx_btn);
        detailList = findViewById(R.id.yq_sddetail_list);
        sliderDrawer = findViewById(R.id.sdList);
        // Assigns the map view field used by the base activity.
        mapView = findViewById(R.id.yq_map);
        areaSpinner = findViewById(R.id.sprArea);
    }

    @Override
    public final void onHide() {
        setTitle2(appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_time_set);

        endTimeEdit.setOnFocusChangeListener(new DateRangeWatcher(this));
        settingButton.setOnClickListener(toggleClickListener);
        confirmButton.setOnClickListener(confirmClickListener);
        cancelButton.setOnClickListener(toggleClickListener);
        sliderDrawer.setOnDrawerCloseListener(drawerCloseListener);
        sliderDrawer.setOnDrawerOpenListener(drawerOpenListener);
        this.detailList.setOnItemClickListener(itemClickListener);

        areaSpinner.setPrompt("请选择");
        // Returns a list holding only the all-areas entry; the remote area names are appended when
        // their request finishes.
        areaList = loadAreas();
        // getItem returns null and getItemId 0, so the selection listener below takes the area
        // name from the row view's text instead.
        areaAdapter = new BaseAdapter() {

            public int getCount() {
                return areaList.size();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return 0;
            }

            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // Builds a fresh row on every call and ignores convertView; the single TextView at
                // child index 0 is what the selection listener reads.
                LinearLayout ll = new LinearLayout(SQCXActivity.this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                TextView tv = new TextView(SQCXActivity.this);
                tv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setText(areaList.get(position).toString());
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(20);
                ll.addView(tv);
                return ll;
            }

        };
        areaSpinner.setAdapter(areaAdapter);
        // Starting the tag at the all-areas string makes the first queryData drop the area filter.
        areaSpinner.setTag(getResources().getString(R.string.hy_heyuan));
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView arg0, View view, int arg2,
                                       long arg3) {
                // The selected view is the LinearLayout built in getView; its text is copied into
                // the tag. Selecting does not re-query; the new area applies on the next confirm
                // or retry.
                LinearLayout ll = (LinearLayout) view;
                TextView tv = (TextView) ll.getChildAt(0);
                areaSpinner.setTag(tv.getText());
            }

            public void onNothingSelected(AdapterView arg0) {
            }

        });

        // 默认结束时间取下一个整点
        Calendar calendar = Calendar.getInstance();
        // Rounds up to the next whole hour: at 14:37 adding one hour gives 15:37, and zeroing
        // minutes, seconds and milliseconds gives 15:00; at 23:37 it rolls over to 00:00 of the
        // next day.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String nowTimeText = DateUtil.formatDate(calendar.getTime(),
                "yyyy-MM-dd HH:00");

        // The text is parsed back with ":00" appended so endTime and the edit box agree exactly.
        endTime = DateUtil.parseDate(nowTimeText + ":00",
                "yyyy-MM-dd HH:mm:ss", null);

        endTimeEdit.setText(nowTimeText);
        appUrl = appInfo.optString("APPURL");

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Builds a new popup each time from the station JSONObject that queryData attached to the
        // marker.
        View view = View.inflate(this, R.layout.overlay_popup, null);

        JSONObject station = (JSONObject) marker.getObject();
        StringBuffer buffer = new StringBuffer();

        String ADDVNM = station.optString("ADDVNM", "");
        String Z = JsonUtils.getFormattedDouble(station, "Z", "#0.00");
        final String STNM = station.optString("STNM", "");
        final String STCD = station.optString("STCD", "");
        double dZ = station.optDouble("Z", Double.MAX_VALUE);
        final double dWRZ = station.optDouble("WRZ", Double.MAX_VALUE);
        final String TYPE = station.optString("TYPE", "");

        buffer.append("站名:").append((STNM)).append("\n");
        // The water-level line is added only when the formatted Z is non-empty.
        if (!TextUtils.isEmpty(Z)) {
            buffer.append("水位:").append(Z).append("(米)\n");
        }

        buffer.append("地区:").append(ADDVNM);

        // The limit label depends on TYPE: "hd" gets a warning level (警戒), "sk" a flood-limit
        // level (汛限); other types, including "zb", show no limit line.
        if (TYPE.equals("hd") && dWRZ != Double.MAX_VALUE) {
            buffer.append("\n警戒:")
                    .append(NumberFormatUtils.formatWithPattern(dWRZ, "#0.00"))
                    .append("(米)");
        } else if (TYPE.equals("sk") && dWRZ != Double.MAX_VALUE) {
            buffer.append("\n汛限:")
                    .append(NumberFormatUtils.formatWithPattern(dWRZ, "#0.00"))
                    .append("(米)");
        }

        TextView pop = view.findViewById(R.id.map_bubbleTitle);
        pop.setText(buffer.toString());

        // Tapping the popup opens the detail screen with this station's values.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
                intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
                intent.putExtra("stnm", STNM);
                intent.putExtra("stcd", STCD);
                intent.putExtra("sqType", TYPE);
                intent.putExtra("wrz", dWRZ);
                intent.putExtra("app", getAppNode(appInfo, 0));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public final void onMapReady() {
        // The first query runs once the map is ready, so markers can be added to aMap.
        queryData();
    }

    final void queryData() {
        final SQCXActivity activity = this;
        // The end time is formatted with seconds and URL-encoded, so the space becomes "+" and
        // each ":" becomes "%3A" before it replaces @endTime@.
        String url = appUrl.replace("@endTime@",
                URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
        String queryArea = areaSpinner.getTag().toString();
        // The all-areas entry removes the whole "&area=@area@" segment; any other area replaces
        // @area@ with its encoded name. If the template lacks that exact segment, nothing is
        // removed.
        if (queryArea.equals(getResources().getString(R.string.hy_heyuan))) {
            url = url.replace("&area=@area@", "");
        } else {
            url = url.replace("@area@", URLEncoder.encode(queryArea));
        }
        timeShowView.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

        new JsonRequestTask()
                .setCallback(new TaskCallback() {
                    // One loading dialog per request, shown in onStart and dismissed in onResult.
                    private ProgressDialog progressDialog;

                    @Override
                    public Object runInBackground(Object... params) {
                        // Runs off the UI thread; onResult treats the result as a String array of
                        // status, then data or message.
                        return JsonRequestTask.parseResponse(activity, (String) params[0]);
                    }

                    @Override
                    public void onStart() {
                        progressDialog = createLoadingDialog();
                        progressDialog.show();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(Object result) {
                        String[] resultParams = (String[]) result;
                        progressDialog.dismiss();
                        String status = resultParams[0];

                        // The array starts empty so the nodata and error branches still fall
                        // through to clear the markers and list with zero stations.
                        JSONArray arr = new JSONArray();
                        if (status.equals("success")) {
                            try {
                                arr = new JSONArray(resultParams[1]);
                            } catch (Exception e) {
                                arr = new JSONArray();
                                // On a parse failure the alert's first button retries queryData,
                                // and the extra cancel button only closes the dialog.
                                titleDataView.setText(R.string.dataparseerror);
                                AlertDialog dialog = activity.showAlert(getString(R.string.dataparseerror),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                queryData();
                                            }
                                        });
                                dialog.setButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                arg0.dismiss();
                                            }
                                        });
                                dialog.show();
                            }
                        } else if (status.equals("nodata")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.tishi);
                            builder.setMessage(getString(R.string.sqnodata));
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                            // The no-data alert closes itself after 4000 ms unless the activity is
                            // already destroyed.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDestroyed()) dialog.dismiss();
                                }
                            }, 4000);

                            // This text, like the error texts in the other branches, is replaced
                            // by the count summary below, which runs for every status.
                            titleDataView.setText(R.string.nodata);

                        } else {
                            AlertDialog dialog = activity.showAlert(resultParams[1],
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            queryData();
                                        }
                                    });
                            dialog.setButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    });
                            dialog.show();

                            titleDataView.setText(resultParams[1]);
                        }

                        int n = arr.length();
                        // Clears the previous query's markers before the new ones are added.
                        activity.aMap.clear();
                        // cnt1 counts "hd" and "zb" stations at or over their limit, cnt2 counts
                        // "sk" stations; a station counts only when both Z and WRZ are present.
                        // Example: an "hd" station with Z 12.3 and WRZ 12.0 adds one to cnt1.
                        int cnt1 = 0, cnt2 = 0;
                        // Double.MIN_VALUE is the smallest positive double, so the maxima start
                        // just above zero.
                        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = Double.MIN_VALUE, maxY = Double.MIN_VALUE;
                        for (int i = 0; i < n; i++) {
                            JSONObject node = arr.optJSONObject(i);
                            double x = node.optDouble("LGTD", 0);
                            double y = node.optDouble("LTTD", 0);

                            String type = node.optString("TYPE", "");
                            double wrz = node.optDouble("WRZ", Double.MAX_VALUE);
                            double z = node.optDouble("Z", Double.MAX_VALUE);
                            if (type.equals("hd") && wrz != Double.MAX_VALUE && z != Double.MAX_VALUE) {
                                if (z >= wrz)
                                    cnt1++;
                            } else if (type.equals("sk") && wrz != Double.MAX_VALUE && z != Double.MAX_VALUE) {
                                if (z >= wrz)
                                    cnt2++;
                            } else if (type.equals("zb") && wrz != Double.MAX_VALUE && z != Double.MAX_VALUE) {
                                if (z >= wrz)
                                    cnt1++;
                            }

                            // Stations with a zero longitude or latitude are left out of the
                            // bounds used to centre the camera.
                            if (y != 0 && x != 0) {
                                minY = Math.min(minY, y);
                                minX = Math.min(minX, x);
                                maxY = Math.max(maxY, y);
                                maxX = Math.max(maxX, x);
                            }

                            // Both values default to MAX_VALUE; a missing Z or WRZ gives a cyan marker.
                            boolean isAlarm = z != Double.MAX_VALUE && z >= wrz;
                            // Unlike the counters, this test applies to every TYPE, so a station
                            // of any type whose Z reaches its WRZ gets the red icon.
                            int bgId = isAlarm ? R.drawable.rqred : R.drawable.rqcyan;
                            // Marker positions prefer ALGTD/ALTTD and fall back to LGTD/LTTD; the
                            // bounds above use only LGTD/LTTD.
                            double lgtd = node.optDouble("ALGTD",
                                    node.optDouble("LGTD", Double.MAX_VALUE));
                            double lttd = node.optDouble("ALTTD",
                                    node.optDouble("LTTD", Double.MAX_VALUE));
                            final LatLng point = new LatLng(lttd, lgtd);
                            //构建Marker图标
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromResource(bgId);
                            //构建MarkerOption，用于在地图上添加Marker
                            MarkerOptions option = new MarkerOptions()
                                    .position(point)
                                    .icon(bitmap)
                                    .title("");
                            // Centres the icon on the station's point.
                            option.anchor(0.5F, 0.5F);
                            Marker marker = activity.aMap.addMarker(option);
                            // Attaches the station so getInfoWindow can read its fields.
                            marker.setObject(node);
                        }
                        // With 5 stations, 2 over warning and 1 over flood limit the header reads
                        // "共5个站,超警2个,超汛限1个", with both counts coloured.
                        titleDataView.setText(Html.fromHtml(String.format(
                                "共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
                                n, cnt1, cnt2)));

                        // Fixed X, Y and SCALE from APPEXT win when both coordinates are non-zero;
                        // if APPEXT is absent, the exception is swallowed and x, y and the default
                        // zoom stay.
                        double x = 0.0, y = 0.0;
                        int nZoom = defaultZoom;
                        try {
                            JSONObject appext = activity.appInfo.optJSONObject("APPEXT");
                            x = appext.optDouble("X", 0);
                            y = appext.optDouble("Y", 0);
                            nZoom = appext.optInt("SCALE", nZoom);
                        } catch (Exception e) {
                        }

                        if ((x != 0.0) && (y != 0.0)) {
                            moveCameraTo(y, x, nZoom);
                        } else {
                            if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE
                                    && maxX != Double.MIN_VALUE && maxY != Double.MIN_VALUE) {
                                // Otherwise the camera centres on the station bounds, e.g.
                                // latitudes 23.5 and 24.5 give 24.0; if no station had
                                // coordinates, the camera does not move.
                                moveCameraTo((minY + maxY) / 2, (minX + maxX) / 2, nZoom);
                            }
                        }

                        // The list is rebuilt from the same array, so it is emptied when the
                        // request fails.
                        StationAdapter adapter = new StationAdapter(activity, arr);
                        detailList.setAdapter(adapter);
                    }

                    @Override
                    public void onProgress(Object... params) {
                    }
                })
                .execute(url);
    }

    /**
     * Builds the area list for the spinner. The first entry is always the hy_heyuan string, and
     * queryData treats that entry as "all areas". The remote areas are appended later, when the
     * request returns, so the returned list starts with only that one entry; the spinner's
     * adapter is notified then.
     */
    private List loadAreas() {
        final SQCXActivity activity = this;
        List alist = new ArrayList();
        // This first entry is the all-areas value that queryData checks for.
        alist.add(getResources().getString(R.string.hy_heyuan));
        String areasURL = "";
        try {
            // APPEXT is parsed here from its string form; if that fails, areasURL stays empty and
            // the request is still started with it.
            JSONObject AppEXTJson = new JSONObject(appInfo.optString("APPEXT"));
            areasURL = AppEXTJson.optString("AREAS");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequestTask()
                .setCallback(new TaskCallback() {
                    private ProgressDialog progressDialog;
                    @Override
                    public Object runInBackground(Object... params) {
                        return JsonRequestTask.parseResponse(activity, (String) params[0]);
                    }
                    @Override
                    public void onStart() {
                        progressDialog = createLoadingDialog();
                        progressDialog.show();
                    }
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(Object result) {
                        // Only a "success" status appends areas; any other status leaves just the
                        // all-areas entry.
                        String[] res = (String[]) result;
                        progressDialog.dismiss();
                        String status = res[0];
                        JSONArray arr = new JSONArray();
                        boolean success = status.equals("success");
                        try {
                            if (success) {
                                arr = new JSONArray(res[1]);
                                // Each element's AREA is appended in order. An exception ends the
                                // loop and is swallowed, keeping the names added so far without
                                // notifying the adapter.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject areaObject = arr.optJSONObject(i);
                                    String area = areaObject.optString("AREA");
                                    alist.add(area);
                                }
                                areaAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onProgress(Object... params) {
                    }
                })
                .execute(areasURL);
        // Returned before the request finishes; the callback mutates this same list.
        return alist;
    }

}
