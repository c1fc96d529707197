/*
 * Shows rain readings for stations over a chosen time range, both as coloured markers on a map and
 * as a list in a sliding drawer. onShow inflates the layout and finds the views, and onHide relies
 * on those views when it wires the listeners, sets the default range and reads the URL template,
 * so onShow must run first. onMapReady, refresh, the confirm button and the retry buttons in the
 * alerts all call queryData. queryData fills the template with startTime and endTime, fetches the
 * data in the background and in onResult redraws the markers, the maximum-rain title, the camera
 * and the list. startTime and endTime are also passed to the detail screen from both the list rows
 * and the marker bubbles.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.AutoRefreshBaseBDMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 雨情信息查询
 */
public class YQCXActivity extends AutoRefreshBaseBDMapActivity {

	/**
	 * Panel holding the begin and end edits. The setting button shows it; cancel, confirm and
	 * opening the drawer hide it.
	 */
	LinearLayout timeLayout; // 时间设置布局

	private SlidingDrawer drawer; // 滑动控件

	private TextView timeShowView; // 时间显示
	/**
	 * Shows the maximum-rain summary or a status text. Its left drawable switches between up and
	 * down arrows as the drawer closes and opens.
	 */
	TextView titleDataView; // 最大雨量信息及抽屉箭头
	EditText beginEdit; // 开始日期
	EditText endEdit; // 结束日期
	private Button timeConfirmButton; // 确认
	private Button timeCancelButton; // 取消
	ListView detailList;
	private Button range1Button; // 最近1小时
	private Button range3Button; // 最近3小时
	private Button range6Button; // 最近6小时
	private Button range9Button; // 最近9小时
	private Button range12Button; // 最近12小时
	private Button range24Button; // 最近24小时

	/**
	 * The query range shared by queryData, the range buttons and both detail intents. It is first
	 * set in onHide.
	 */
	Date startTime;// 开始日期
	Date endTime;// 结束日期

	View legendView;// 图例显示
	ImageView legendToggle;// 图例切换显示

	private String apiUrl;
	/**
	 * Created in onHide for both date edits. The confirm listener asks it whether the typed range
	 * is valid.
	 */
	DateRangeWatcher dateFocusListener;

	/** 点击按钮：确定 */
	private OnClickListener timeConfirmListener = new OnClickListener() { // 确认
		@Override
		public void onClick(View v) {
            // When the range is invalid, nothing is stored or queried and the panel stays open.
            if (!YQCXActivity.this.dateFocusListener.isValid())
                return;

            String begintime = beginEdit.getText().toString();
            String endtime = endEdit.getText().toString();

			// The edits hold minutes only, so ":00" adds the seconds the pattern needs. For
			// example, "08:00" is parsed as "08:00:00".
			startTime = DateUtil.parseDate(begintime + ":00", "yyyy-MM-dd HH:mm:ss", null);
			endTime = DateUtil.parseDate(endtime + ":00", "yyyy-MM-dd HH:mm:ss", null);

            // The query starts with the new times before the panel is hidden.
            queryData();

            timeLayout.setVisibility(View.GONE);
        }
	};

	/** 点击上部右侧按钮：时间设置和取消 */
	private OnClickListener timeSetListener = new OnClickListener() { // 顶部时间设置监听器
		public void onClick(View v) {
			// Shared by the cancel button and the title-bar setting button. Cancel only hides the
			// panel, so the stored times keep their last confirmed values while the edits keep
			// whatever was typed.
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);

			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}

		}
	};

	/** 抽屉关闭 */
	private OnDrawerCloseListener drawerCloseListener = new OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			titleDataView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};

	/** 抽屉打开 */
	private OnDrawerOpenListener drawerOpenListener = new OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			// Opening the drawer also closes the time panel.
			titleDataView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			timeLayout.setVisibility(View.GONE);
		}
	};

    /** 地图上的图例点击事件 */
    private OnClickListener legendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle icon shows the close image while the legend is visible and the legend
            // image while it is hidden.
            if (legendView.getVisibility() == View.GONE) {
                legendView.setVisibility(View.VISIBLE);
                legendToggle.setImageResource(R.drawable.tuli_close);
            } else {
                legendView.setVisibility(View.GONE);
                legendToggle.setImageResource(R.drawable.btn_tl);
            }
        }
    };

    /** 快捷时间段，设置时间范围 */
	private OnClickListener rangeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Any id not matched below keeps the 1-hour default.
            int hours = 1;
            if (id == R.id.btn1) {
                hours = 1;
            } else if (id == R.id.btn3) {
                hours = 3;
            } else if (id == R.id.btn6) {
                hours = 6;
            } else if (id == R.id.btn9) {
                hours = 9;
            } else if (id == R.id.btn12) {
                hours = 12;
            } else if (id == R.id.btn24) {
                hours = 24;
            }

            Calendar beforeTime = Calendar.getInstance();
            // Copies endTime's fields into a Calendar with zero seconds. Date.getYear counts from
            // 1900, hence the +1900. The milliseconds left in the Calendar are dropped by the
            // hour-only formatting below.
            beforeTime
                    .set(endTime.getYear() + 1900, endTime.getMonth(), endTime.getDate(),
                            endTime.getHours(), endTime.getMinutes(), 0);
            // The Calendar rolls the day when needed. For example, an end of 02:00 with 3 hours
            // gives 23:00 on the day before.
            beforeTime.add(Calendar.HOUR_OF_DAY, -hours);
            startTime = beforeTime.getTime();

            String begin = DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00");
            // Both ends are rounded down to the whole hour. Example: end 14:37 becomes 14:00, and
            // with 3 hours the start is 11:00. A query only runs after Confirm.
            String end = DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00");;
            // Parsing the rounded strings back makes the stored Dates match exactly what the edits
            // show.
            startTime = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
            endTime = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
            beginEdit.setText(begin);
            endEdit.setText(end);
        }
    };

    /** 站点列表事件 */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on each row view carrying its station JSONObject as its tag.
            JSONObject station = (JSONObject) view.getTag();
            Intent intent = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
            intent.putExtra("app", getAppNode(appInfo, 0));
            intent.putExtra("stcd", station.optString("STCD", ""));
            intent.putExtra("stnm", station.optString("STNM", ""));
            // The detail screen receives the same range that queryData last used, with seconds
            // fixed at zero.
            intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
            intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));

            startActivity(intent);
        }
    };

    @Override
	public final void onMapReady() {
        // The first load waits for the map, because onResult draws markers through aMap.
        queryData();
	}

    @Override
	public final void onOpen() {
	}

    @Override
	public final void onShow() {
        // Only inflates the layout and finds the views. mapView is assigned here for the base
        // class to use.
        setContentView(R.layout.yq_main);

		// 初始化控件
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);

		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		titleDataView = (TextView) findViewById(R.id.title_data_show);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		timeConfirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
        drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);

        range1Button = (Button) findViewById(R.id.btn1);
        range3Button = (Button) findViewById(R.id.btn3);
        range6Button = (Button) findViewById(R.id.btn6);
        range9Button = (Button) findViewById(R.id.btn9);
        range12Button = (Button) findViewById(R.id.btn12);
		range24Button = (Button) findViewById(R.id.btn24);

        legendView = findViewById(R.id.tuli);
        legendToggle = (ImageView) findViewById(R.id.ivtuli_btn);
    }

    @Override
	public final void onHide() {
        // Uses the views found in onShow to set up the title bar, the listeners and the default
        // time range.
        setTitle2(appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_time_set);

		// 给时间控件注册焦点监听
        dateFocusListener = new DateRangeWatcher(this, beginEdit, endEdit);
        beginEdit.setOnFocusChangeListener(dateFocusListener);
        endEdit.setOnFocusChangeListener(dateFocusListener);

		// 给上部右侧按钮添加点击事件监听器：时间设置和取消
		settingButton.setOnClickListener(timeSetListener);

		// 给时间选择框的确认按钮添加点击事件监听器
        timeConfirmButton.setOnClickListener(timeConfirmListener);

		// 给时间选择框的取消按钮添加点击事件监听器
        timeCancelButton.setOnClickListener(timeSetListener);

		// 初始化抽屉
        drawer.setOnDrawerCloseListener(drawerCloseListener);
        drawer.setOnDrawerOpenListener(drawerOpenListener);

		// 设置时间
        range1Button.setOnClickListener(rangeClickListener);
        range3Button.setOnClickListener(rangeClickListener);
        range6Button.setOnClickListener(rangeClickListener);
        range9Button.setOnClickListener(rangeClickListener);
        range12Button.setOnClickListener(rangeClickListener);
		range24Button.setOnClickListener(rangeClickListener);

        detailList.setOnItemClickListener(listItemClickListener);

        legendToggle.setOnClickListener(legendClickListener);


        String begin, end;
        Calendar beginTimeCal, endTimeCal;
        // Default range: at 12:00 or later it runs from 08:00 today to the next whole hour. For
        // example, at 15:20 the range is 08:00 to 16:00. Before noon it starts at 08:00 yesterday,
        // so at 09:20 the range is yesterday 08:00 to 10:00.
        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (curHour >= 12) {
            endTimeCal = Calendar.getInstance();
            beginTimeCal = Calendar.getInstance();
            beginTimeCal.set(Calendar.HOUR_OF_DAY, 8);
            // 开始时间
            begin = DateUtil.formatDate(beginTimeCal.getTime(), "yyyy-MM-dd HH:00");
            // 结束时间
            endTimeCal.add(Calendar.HOUR_OF_DAY, 1);
            // At 23:xx the one-hour step carries the end into 00:00 of the next day.
            end = DateUtil.formatDate(endTimeCal.getTime(), "yyyy-MM-dd HH:00");
        } else {
            endTimeCal = Calendar.getInstance();
            endTimeCal.add(Calendar.HOUR_OF_DAY, 1); // 比当前时间小时大一
            end = DateUtil.formatDate(endTimeCal.getTime(), "yyyy-MM-dd HH:00");

            endTimeCal.set(Calendar.HOUR_OF_DAY, 8);// 设置8点
            endTimeCal.set(Calendar.MINUTE, 0);
            endTimeCal.set(Calendar.SECOND, 0);
            endTimeCal.set(Calendar.MILLISECOND, 0);
            // The hour is set to 08:00 first and then the day is stepped back, which gives 08:00
            // on the previous day.
            endTimeCal.add(Calendar.DAY_OF_YEAR, -1);
            begin = DateUtil.formatDate(endTimeCal.getTime(), "yyyy-MM-dd HH:00");
        }

        startTime = DateUtil.parseDate(begin + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
        endTime = DateUtil.parseDate(end + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
        // The edits show the same hour-aligned strings the stored Dates came from.
        beginEdit.setText(begin);
        endEdit.setText(end);

        apiUrl = appInfo.optString("APPURL");

	}

    @Override
    public final void onClose() {

    }

    @Override
    public final void refresh() {
        // Reruns the query with the current range. The range itself is not moved forward.
        Log.d(tag, "自动刷新数据！！！");
        queryData();
    }

    @Override
    public View getInfoContents(Marker marker) {
		// Returning null leaves all bubble content to getInfoWindow.
		return null;
	}

    @Override
    public View getInfoWindow(Marker marker) {
        View view = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
        // The marker's object is the station JSONObject that onResult attached with setObject.
        JSONObject station = (JSONObject) marker.getObject();

        StringBuffer nameBuffer = new StringBuffer();

        String drp = JsonUtils.getFormattedDouble(station, "DRP", "#0.0");
        String stnm = station.optString("STNM", "");
        String stcd = station.optString("STCD", "");
        nameBuffer.append("站名:").append(stnm).append("\n");
        // The rain line is left out when the formatted DRP is blank, so the bubble then shows only
        // the name.
        if (StringUtils.isNotBlank(drp)) {
            nameBuffer.append("雨量:").append(drp).append("(毫米)");
        }

        TextView infoText = (TextView) view.findViewById(R.id.map_bubbleTitle);
        infoText.setText(nameBuffer.toString());

        // The station name and code are captured now, while the times are read only when the
        // bubble is clicked.
        view.setOnClickListener(new InfoWindowOnClickL(stnm, stcd));
        return view;
    }

    /** 小气泡点击 */
    final class InfoWindowOnClickL implements OnClickListener {
        private final String stationName;
        private final String stationCode;

        public InfoWindowOnClickL(String stnm, String stcd) {
            this.stationName = stnm;
            this.stationCode = stcd;
        }

        public void onClick(View v) {
            Intent intent = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
            // These read the current startTime and endTime, so a range changed after the bubble
            // opened is what gets sent.
            intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
            intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
            intent.putExtra("stnm", stationName);
            intent.putExtra("stcd", stationCode);
            intent.putExtra("app", getAppNode(appInfo, 0));

            startActivity(intent);
        }

    };

    /** 根据时间查询服务 */
    final void queryData() {
        // 拼接最终URL
        String apiFinalUrl = apiUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

        // The range label is updated before the request finishes.
        timeShowView.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm") + " ~ "
                + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

        JsonRequestTask task = new JsonRequestTask();
        task.setCallback(new TaskCallback() {
            // Created in onStart and dismissed in onResult, so onStart must run before onResult.
            ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... params) {
                // url[0] is the filled URL passed to execute.
                String[] url = (String[]) params;
                return JsonRequestTask.parseResponse(YQCXActivity.this, url[0]);
            }

            @Override
            public void onProgress(Object... values) {

            }

            @Override
            public void onResult(Object result) {
                // data[0] is a status: "success", "nodata" or anything else. data[1] holds either
                // the JSON array text or an error message.
                String[] data = (String[]) result;
                progressDialog.dismiss();
                String stat = data[0];
                // Starts empty, so the nodata and error paths still clear the map and empty the
                // list below.
                JSONArray stations = new JSONArray();
                if (stat.equals("success")) {
                    try {
                        // If parsing fails, stations is reset to empty, the title shows the parse
                        // error and the alert's positive button runs queryData again.
                        stations = new JSONArray(data[1]);
                    } catch (Exception e) {
                        stations = new JSONArray();
                        titleDataView.setText(R.string.dataparseerror);
                        AlertDialog dialog = showAlert(getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        queryData();
                                    }
                                });
                        dialog.setButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        dialog.show();
                    }

                } else if (stat.equals("nodata")) {
                    // The no-data tip closes itself after 4000 ms, unless the activity has been
                    // destroyed by then.
                    final AlertDialog.Builder tip = new AlertDialog.Builder(YQCXActivity.this);
                    tip.setTitle(R.string.tishi);
                    tip.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
                            DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));

                    final AlertDialog dialog = tip.create();
                    dialog.show();

                    // 使提示框延迟4秒后自动消失
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isDestroyed()) dialog.dismiss();
                        }
                    }, 4000);
                    titleDataView.setText(R.string.nodata);

                } else {
                    // Any other status shows data[1] as the message, and the positive button
                    // retries.
                    AlertDialog dialog = showAlert(data[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            queryData();
                        }
                    });
                    dialog.setButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    dialog.show();
                }

                // Runs after every branch. With an empty array the markers are cleared, and the
                // title keeps its status text because the size check below skips the summary.
                int size = stations.length();
                aMap.clear(); // 清除所有Marker等覆盖物
                double maxRain = 0.0;
                JSONObject station = null;
                JSONObject maxStationObject = null;
                if (size > 0) {

                    for (int i = 0; i < size; i++) {
                        station = stations.optJSONObject(i);
                        // 最大雨量及其属性
                        double stationRain = station.optDouble("DRP", 0.0);
                        // The comparison is strict and maxRain starts at 0, so only positive rain
                        // counts and the first of several equal maxima is kept.
                        if (stationRain > maxRain && stationRain != 0.0) {
                            maxRain = stationRain;
                            maxStationObject = station;
                        }

                        //雨量信息
                        int iconId = R.drawable.yq_0;
                        // Buckets go by upper bound inclusive. For example, 10.0 gets yq_1 and
                        // 25.1 gets yq_3, while 0 or less keeps yq_0.
                        if (stationRain > 0 && stationRain <= 10) {
                            iconId = R.drawable.yq_1;
                        } else if (stationRain > 10 && stationRain <= 25) {
                            iconId = R.drawable.yq_2;
                        } else if (stationRain > 25 && stationRain <= 50) {
                            iconId = R.drawable.yq_3;
                        } else if (stationRain > 50 && stationRain <= 100) {
                            iconId = R.drawable.yq_4;
                        } else if (stationRain > 100 && stationRain <= 250) {
                            iconId = R.drawable.yq_5;
                        } else if (stationRain > 250) {
                            iconId = R.drawable.yq_6;
                        }
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(iconId);

                        // Marker图标显示的地理位置
                        double lon = station.optDouble("ALGTD", station.optDouble("LGTD", Double.MAX_VALUE));
                        double lat = station.optDouble("ALTTD", station.optDouble("LTTD", Double.MAX_VALUE));
                        com.amap.api.maps2d.model.LatLng markerPos = new com.amap.api.maps2d.model.LatLng(
                                lat, lon);

                        // 图标的地理位置
                        MarkerOptions markerOptions = new MarkerOptions().position(
                                markerPos).icon(bitmapDescriptor).title(
                                "");
                        // Centres the icon on the station position.
                        markerOptions.anchor(0.5f, 0.5f);


                        // 在地图上添加Marker，并显示
                        Marker marker = aMap.addMarker(markerOptions);
                        // getInfoWindow reads this station back when the bubble opens.
                        marker.setObject(station);
                    }

                    // Stays null when no station has positive rain, which leads to the nomaxyl
                    // text.
                    if (maxStationObject != null) {
                        String addvnm = JsonUtils.getTrimmedString(maxStationObject, "ADDVNM");
                        // An ADDVNM of "-" is shown as empty text.
                        titleDataView.setText(getString(R.string.maxyl, addvnm.equals("-") ? "" : addvnm,
                                JsonUtils.getTrimmedString(maxStationObject, "STNM"),
                                JsonUtils.getFormattedDouble(maxStationObject, "DRP", "#0.0")));
                    } else {
                        titleDataView.setText(R.string.nomaxyl);
                    }

                }

                // The bounds use only LGTD and LTTD, and skip any station with a zero coordinate.
                // These starting values let the check below tell whether any station was counted.
                double tmpMinLat = Double.MAX_VALUE;
                double tmpMinLon = Double.MAX_VALUE;
                double tmpMaxLat = Double.MIN_VALUE;
                double tmpMaxLon = Double.MIN_VALUE;

                double lon, lat;
                for (int i = 0; i < size; i++) {
                    station = stations.optJSONObject(i);
                    lon = station.optDouble("LGTD", 0.0);
                    lat = station.optDouble("LTTD", 0.0);

                    // 排除掉两种情况
                    if (lat == 0.0 || lon == 0.0) {
                        continue;
                    }

                    // 判断最大最小
                    tmpMinLat = Math.min(tmpMinLat, lat);
                    tmpMinLon = Math.min(tmpMinLon, lon);
                    tmpMaxLat = Math.max(tmpMaxLat, lat);
                    tmpMaxLon = Math.max(tmpMaxLon, lon);
                }

                double configX = 0;
                double configY = 0;
                int configScale = defaultZoom;
                JSONObject appExt;
                // optJSONObject gives null when APPEXT is absent. The call on it then throws, the
                // catch ignores it, and the defaults stay in place.
                try {
                    appExt = appInfo.optJSONObject("APPEXT");
                    configX = appExt.optDouble("X", 0);
                    configY = appExt.optDouble("Y", 0);
                    configScale = appExt.optInt("SCALE", configScale);
                } catch (Exception e) {
                    // ignore
                }

                // The configured view wins when both X and Y are non-zero. Y is passed as the
                // latitude and X as the longitude.
                if (configX != 0 && configY != 0) {
                    moveCameraTo((configY), (configX), configScale);
                } else {
                    // When no station was counted, the camera stays where it was.
                    if (tmpMinLat == Double.MAX_VALUE || tmpMinLon == Double.MAX_VALUE
                            || tmpMaxLat == Double.MIN_VALUE || tmpMaxLon == Double.MIN_VALUE) {
                        // 保持上次的地图位置
                    } else {
                        // 默认居中到数据中心点
                        double minLat = tmpMinLat;
                        double minLon = tmpMinLon;
                        double maxLat = tmpMaxLat;
                        double maxLon = tmpMaxLon;
                        // Centre of the bounding box. For example, latitudes 30.0 and 30.4 give
                        // 30.2. The zoom is SCALE from APPEXT, or defaultZoom when it is not set.
                        double centerLatitude = (minLat + maxLat) / 2.0;
                        double centerLongitude = (maxLon + minLon) / 2.0;
                        moveCameraTo(centerLatitude, centerLongitude,configScale);
                    }
                }

                // The list is rebuilt on every result, even when it is empty.
                StationAdapter stationAdapter = new StationAdapter(YQCXActivity.this, stations);
                detailList.setAdapter(stationAdapter);
            }

            @Override
            public void onStart() {
                // The loading dialog is shown before the background fetch starts.
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

        }).execute(apiFinalUrl);
    }

}
