/*
 * Shows water-level stations for a chosen time range on a map and in a sliding list, using a URL
 * template read from appInfo to fetch JSON. onShow binds the views. onHide wires the listeners,
 * fills in a default range and stores the template. loadData then runs when the map is ready, on
 * auto refresh, on a confirmed time range and on retry. Each response becomes red or cyan markers,
 * warning counts in the title, a camera move and a list adapter. The startTime and endTime fields
 * hold the shared query range, and both the list and the marker popups pass them on to
 * SQCXDetailActivity.
 */
package net.synero.shzh.sqcx.hangzhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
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
import net.synero.shzh.common.AutoRefreshBaseBDMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.sqcx.SqItemAdapter;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses aMap, mapView, appInfo, defaultZoom, settingButton and tag from
 * AutoRefreshBaseBDMapActivity, and overrides its lifecycle, refresh and info-window hooks.
 */
public class SQCXActivity extends AutoRefreshBaseBDMapActivity {


	/**
	 * The time selection panel is shown by the setting button and hidden by cancel, by an accepted
	 * confirm and by opening the result drawer.
	 */
	LinearLayout timePanel;
    /**
     * Holds the range last sent by loadData, in yyyy-MM-dd HH:mm form.
     */
    private TextView timeRangeText;
    /**
     * Shows the station and warning summary, or a status message.
     */
    TextView titleText;
    EditText endTimeInput;
    EditText beginTimeInput;
    private Button confirmButton;
    private Button cancelButton;
    ListView resultList;
    private SlidingDrawer resultDrawer;
    /**
     * This is the query range read by loadData and by both detail launchers. onHide sets it, and
     * so does the confirm handler once the watcher reports a valid range.
     */
    Date startTime;
    Date endTime;
    private String requestUrl;
    /**
     * Created in onHide and attached as the focus listener of both inputs; the confirm handler
     * asks it whether the typed range is valid.
     */
    DateRangeWatcher timeRangeValidator;


    /**
     * Reads the typed range into startTime and endTime, then either warns that the range is too
     * long or hides the panel and queries.
     */
    private OnClickListener confirmClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (timeRangeValidator.isValid()) {
	            String startTimeStr = beginTimeInput.getText().toString();
	            String endTimeStr = endTimeInput.getText().toString();
	            // The inputs hold minute precision (yyyy-MM-dd HH:mm), so ":00" is appended to
	            // match the seconds in the parse pattern.
	            startTime = DateUtil.parseDate(startTimeStr + ":00",
	                    "yyyy-MM-dd HH:mm:ss", null);
                endTime = DateUtil.parseDate(endTimeStr + ":00",
                        "yyyy-MM-dd HH:mm:ss", null);
                System.out.println(endTime.getTime() - startTime.getTime());
                // This divides milliseconds by 1000 and then by 100, and the limit 25920 times 100
                // seconds equals 30 days. Exactly 30 days gives 2,592,000,000 ms, then 2,592,000,
                // then 25,920, which is allowed. 30 days plus 100 s gives 25,921, which is
                // rejected. Because of the truncating long division, 30 days plus 99 s still
                // passes.
                if ((endTime.getTime() - startTime.getTime()) / 1000 / 100 > 25920) {
                	AlertDialog.Builder builder = new AlertDialog.Builder(
                			SQCXActivity.this);
                	builder.setTitle(R.string.tishi);
                	builder.setMessage("查询的时间范围不能超过30天");
                	final AlertDialog dialog = builder.create();
    				dialog.show();
    				// Dismisses the warning after 4 s. The isDestroyed check skips dismissal if
    				// the activity has gone by then.
    				new Handler().postDelayed(new Runnable() {
    					@Override
    					public void run() {
    						if (!isDestroyed()) dialog.dismiss();
    					}

    				}, 4000);
				} else {
					timePanel.setVisibility(View.GONE);
                    loadData();
				}
	            
			}
		}
	};
	/**
	 * Shared by the cancel button, which hides the panel, and the title-bar setting button, which
	 * shows it; other views are ignored.
	 */
	private OnClickListener timePanelToggleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timePanel.setVisibility(View.GONE);
			} else	if (v.getId() == R.id.ibSetting) {
				timePanel.setVisibility(View.VISIBLE);
			}
		}
	};

    /**
     * Fills the URL template with the current startTime and endTime, then runs a JsonRequestTask
     * whose callback redraws the map, title and list. It relies on onHide having set requestUrl,
     * startTime and endTime first. Each call clears and rebuilds the markers, so repeated calls do
     * not accumulate them.
     */
    final void loadData() {

        // Each time is formatted with seconds and passed through URLEncoder, so the space becomes
        // + and the colons are percent-encoded before they replace the placeholders.
        String url = requestUrl
                .replace("@startTime@",
                        URLEncoder.encode(DateUtil.formatDate(startTime,
                                "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@",
                        URLEncoder.encode(DateUtil.formatDate(endTime,
                                "yyyy-MM-dd HH:mm:ss")));

        timeRangeText.setText(new StringBuilder(String.valueOf(DateUtil.formatDate(startTime,
                "yyyy-MM-dd HH:mm"))).append(" ~ ")
                .append(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"))
                .toString());

        // A loading dialog shows while the work passed to runInBackground runs, and onResult
        // consumes its result.
        new JsonRequestTask().setCallback(new TaskCallback() {

            private ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... params) {
                // params[0] is the url passed to execute below. parseResponse turns it into the
                // result that onResult reads as a String array.
                String json = ((String[]) params)[0];
                return JsonRequestTask.parseResponse(SQCXActivity.this, json);
            }

            @Override
            public void onProgress(Object... values) {

            }

            @Override
            public void onStart() {
                // The dialog is kept in a field of this callback so that onResult can dismiss it.
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onResult(Object result) {
                // Element 0 is the status: success, nodata or anything else. Element 1 is the JSON
                // array text or a message.
                String[] resultStrings = ((String[]) result);
                progressDialog.dismiss();
                String status = resultStrings[0];
                // The array starts empty, so on nodata or an error the loop adds no markers while
                // the map is still cleared and the list reset.
                JSONArray dataArray = new JSONArray();
                if (status.equals("success")) {

                    try {
                        dataArray = new JSONArray(resultStrings[1]);
                    } catch (Exception e) {
                        // If the payload is not a JSON array, the screen stays empty and the
                        // dialog offers a retry, which calls loadData again with the same range.
                        dataArray = new JSONArray();
                        titleText.setText(R.string.dataparseerror);
                        AlertDialog dialog = showAlert(
                                getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        loadData();
                                    }
                                });
                        dialog.setButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        dialog.show();
                    }

                } else if (status.equals("nodata")) {

                	// On nodata, a message naming the queried range appears and closes itself
                	// after 4 s, as in the confirm handler.
                	AlertDialog.Builder builder = new AlertDialog.Builder(SQCXActivity.this);
        			builder.setTitle(R.string.tishi);
        			builder.setMessage(getString(R.string.time_nodate,
        					DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
        					DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
        			final AlertDialog dialog = builder.create();

        			dialog.show();
        			new Handler().postDelayed(new Runnable() {
        				@Override
        				public void run() {
        					if (!isDestroyed()) dialog.dismiss();
        				}

        			}, 4000);

                    titleText.setText(R.string.nodata);

                } else {

                    // For any other status, element 1 is shown as the message, with a retry button
                    // that reloads and a cancel button.
                    AlertDialog dialog = showAlert(resultStrings[1],
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            loadData();
                        }
                    });
                    dialog.setButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                    titleText.setText(resultStrings[1]);
                }

                final int datacount = dataArray.length();

                // These are the bounding-box sentinels. They change only when a station has both
                // coordinates nonzero, and the camera code tests for exactly that.
                double minLGTD = Double.MAX_VALUE;
                double minLTTD = Double.MAX_VALUE;
                double maxLGTD = Double.MIN_VALUE;
                double maxLTTD = Double.MIN_VALUE;

                // An hd or zb station whose Z is at or above its WRZ counts toward 超警, and an sk
                // station toward 超汛限. Other types are not counted, and a station missing either
                // value is skipped by the MAX_VALUE checks.
                int hdWarnCount = 0;
                int skWarnCount = 0;

                // Removes the markers of the previous load before adding the new ones.
                aMap.clear();

                for (int i = 0; i < datacount; i++) {
                    JSONObject station = dataArray.optJSONObject(i);

                    double lgtd = station.optDouble("LGTD", 0);
                    double lttd = station.optDouble("LTTD", 0);

                    String type = station.optString("TYPE", "");

                    double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
                    double z = station.optDouble("Z", Double.MAX_VALUE);

                    // 统计超警和超汛限
                    if (type.equals("hd")) {
                        if (wrz != Double.MAX_VALUE
                                && z != Double.MAX_VALUE) {
                            if (z >= wrz) {
                                hdWarnCount++;
                            }
                        }
                    } else if (type.equals("sk")) {
                        if (wrz != Double.MAX_VALUE
                                && z != Double.MAX_VALUE) {
                            if (z >= wrz) {
                                skWarnCount++;
                            }
                        }
                    } else if (type.equals("zb")) {
                        if (wrz != Double.MAX_VALUE
                                && z != Double.MAX_VALUE) {
                            if (z >= wrz) {
                                hdWarnCount++;
                            }
                        }
                    }

                    // 计算当前经纬度范围
                    if (lttd != 0 && lgtd != 0) {
                        minLGTD = Math.min(minLGTD, lgtd);
                        minLTTD = Math.min(minLTTD, lttd);
                        maxLGTD = Math.max(maxLGTD, lgtd);
                        maxLTTD = Math.max(maxLTTD, lttd);
                    }

                    // A missing Z or WRZ (MAX_VALUE) shows cyan.
                    boolean warn = z != Double.MAX_VALUE && z >= wrz;
                    // Unlike the counters, the colour ignores TYPE, so a station of any type with
                    // Z >= WRZ is red.
                    int stationIconId = warn ? R.drawable.rqred
                            : R.drawable.rqcyan;


                    // 添加用坐标
                    double alongitude = station.optDouble("ALGTD",
                            station.optDouble("LGTD", Double.MAX_VALUE));
                    double alatitude = station.optDouble("ALTTD",
                            station.optDouble("LTTD", Double.MAX_VALUE));

                    // The position prefers ALGTD/ALTTD and falls back to LGTD/LTTD. Unlike the
                    // bounding box, it does not skip zero coordinates.
                    LatLng point = new LatLng(alatitude, alongitude);
                    
                    MarkerOptions markerOptions = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(stationIconId)).title("");
                    markerOptions.anchor(0.5f, 0.5f);

                    Marker marker = aMap.addMarker(markerOptions);
                    // The station JSON is attached to the marker so that getInfoWindow can build
                    // the popup from it.
                    marker.setObject(station);
                    

                }
                // With 12 stations, where 2 hd/zb and 1 sk stations are at or above WRZ, this
                // reads 共12个站,超警2个,超汛限1个, with the two counts coloured.
                titleText.setText(Html.fromHtml(String.format(
                        "共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
                        datacount, hdWarnCount, skWarnCount)));
                // The camera uses a fixed centre and zoom from APPEXT when present, otherwise the
                // middle of the stations' bounding box at defaultZoom or the APPEXT SCALE.
                double x = 0.0d;
                double y = 0.0d;
                int scale = defaultZoom;
                // optJSONObject gives null when APPEXT is absent. The exception from the next call
                // is swallowed, and x and y stay 0.
                try {
                    JSONObject appExt = appInfo.optJSONObject("APPEXT");
                    x = appExt.optDouble("X", 0);
                    y = appExt.optDouble("Y", 0);
                    scale = appExt.optInt("SCALE", scale);
                } catch (Exception e) {
                }
                // X is used as longitude and Y as latitude, and both must be nonzero for the fixed
                // centre to apply.
                if (x != 0 && y != 0) {
                    moveCameraTo(y, x, scale);
                } else {
                    if (minLTTD != Double.MAX_VALUE
                            && minLGTD != Double.MAX_VALUE
                            && maxLTTD != Double.MIN_VALUE
                            && maxLGTD != Double.MIN_VALUE) {
                        // Longitudes 120.0 and 120.4, for example, give a centre longitude of
                        // 120.2; latitude is averaged the same way.
                        double lgtd = (minLGTD + maxLGTD) / 2;
                        double lttd = (minLTTD + maxLTTD) / 2;
                        moveCameraTo(lttd, lgtd, scale);
                    }
                }

                // The list shows the same array, which is empty after nodata or an error.
                SqItemAdapter adapter = new SqItemAdapter(SQCXActivity.this,
                		dataArray);
                resultList.setAdapter(adapter);

            }
        }).execute(url);

    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onShow() {

    	// Only inflates the layout and looks up views here, including the base class's mapView;
    	// listeners are attached in onHide.
    	setContentView(R.layout.sq_main_hangzhou);
    	timePanel = (LinearLayout) findViewById(R.id.rlTime);
    	timeRangeText = (TextView) findViewById(R.id.yq_time_show);
    	titleText = (TextView) findViewById(R.id.title_data_show);

		endTimeInput = (EditText) findViewById(R.id.editEnd);
		beginTimeInput = (EditText) findViewById(R.id.editBegin);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		resultList = (ListView) findViewById(R.id.yq_sddetail_list);
		resultDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		// Hides the rgType view, which nothing else in this class touches.
		findViewById(R.id.rgType).setVisibility(View.GONE);
    }

    @Override
    public void onHide() {

    	// Sets the title, turns the setting button into the time-panel toggle, wires every
    	// listener and fills in the default range. The views looked up in onShow must already
    	// exist.
    	setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
        settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		
        timeRangeValidator = new DateRangeWatcher(this, beginTimeInput,
                endTimeInput);

        beginTimeInput.setOnFocusChangeListener(timeRangeValidator);
        endTimeInput.setOnFocusChangeListener(timeRangeValidator);

		settingButton.setOnClickListener(timePanelToggleListener);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(timePanelToggleListener);
		resultDrawer.setOnDrawerCloseListener(drawerCloseListener);
		resultDrawer.setOnDrawerOpenListener(drawerOpenListener);
		resultList.setOnItemClickListener(itemClickListener);

        // The default range ends at the next whole hour. From noon on it starts at 08:00 today;
        // before noon it starts at 08:00 yesterday.
        Calendar cal = Calendar.getInstance();

        String startTimeStr;
        String endTimeStr;

        // At 14:35, for example, the start is 08:00 today, because formatting with HH:00 drops the
        // minutes, and the end is 15:00.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
            Calendar beginCal = Calendar.getInstance();
            beginCal.set(Calendar.HOUR_OF_DAY, 8);
            startTimeStr = DateUtil.formatDate(beginCal.getTime(),
                    "yyyy-MM-dd HH:00");

            cal.add(Calendar.HOUR_OF_DAY, 1);
            endTimeStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");

        } else {

            // At 09:20, for example, the end is 10:00, and the calendar is then reset to
            // 08:00:00.000 and moved back one day for the start.
            cal.add(Calendar.HOUR_OF_DAY, 1);
            endTimeStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");

            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            cal.add(Calendar.DAY_OF_YEAR, -1);
            startTimeStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
        }

        // Parsed back from the same strings, so both Dates fall on whole hours, and the inputs
        // show exactly what will be queried.
        startTime = DateUtil.parseDate(startTimeStr + ":00", "yyyy-MM-dd HH:mm:ss",
                null);
        endTime = DateUtil.parseDate(endTimeStr + ":00", "yyyy-MM-dd HH:mm:ss",
                null);

        beginTimeInput.setText(startTimeStr);
        endTimeInput.setText(endTimeStr);

        // The template stored here is what loadData fills in on every call.
        this.requestUrl = appInfo.optString("APPURL");

    }

	/**
	 * Auto refresh re-runs the query with the stored startTime and endTime, not with whatever is
	 * currently typed in the panel.
	 */
	@Override
	public void refresh() {
		 Log.d(tag, "自动刷新数据！！！");
		loadData();
	}
	
	
	
    /**
     * Points the title arrow up when the result list closes.
     */
    private OnDrawerCloseListener drawerCloseListener = new OnDrawerCloseListener() {

        @Override
        public void onDrawerClosed() {
            titleText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.title_up, 0, 0, 0);
        }
    };

    /**
     * Points the title arrow down and hides the time panel while the list is open.
     */
    private OnDrawerOpenListener drawerOpenListener = new OnDrawerOpenListener() {

        @Override
        public void onDrawerOpened() {
            titleText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.title_down, 0, 0, 0);
            timePanel.setVisibility(View.GONE);
        }
    };

    /**
     * Opens SQCXDetailActivity for the tapped station with its code, name, type, WRZ and the
     * current range.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Expects each row's tag to hold that row's station JSONObject.
            JSONObject object = (JSONObject) view.getTag();

            Intent intent = new Intent(SQCXActivity.this,
                    SQCXDetailActivity.class);

            intent.putExtra("app", getAppNode(appInfo, 0));

            intent.putExtra("stcd", object.optString("STCD", ""));
            intent.putExtra("stnm", object.optString("STNM", ""));
            intent.putExtra("sqType", object.optString("TYPE", ""));
            intent.putExtra("wrz", object.optDouble("WRZ", Double.MAX_VALUE));
            // The list sends both times truncated to the hour, while the marker popup sends
            // minutes.
            intent.putExtra("endTime",
                    DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
            intent.putExtra("startTime",
                    DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00:00"));

            SQCXActivity.this.startActivity(intent);

        }
    };
    
    
   

	/**
	 * Returns null; getInfoWindow supplies the whole popup view.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Builds a popup from the station JSON attached in onResult: the name, the level when Z
	 * formats non-empty, and the limit line for hd or sk. Tapping the popup opens
	 * SQCXDetailActivity.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {

		View popLayout = View.inflate(this, R.layout.overlay_popup, null);

		
			JSONObject station = (JSONObject) marker.getObject();
            final StringBuffer s = new StringBuffer();
            String z = JsonUtils
                    .getFormattedDouble(station, "Z", "#0.00");
            final String stationName = station.optString("STNM", "");
            final String stationCode = station.optString("STCD", "");
            station.optDouble("Z", Double.MAX_VALUE);
            final double warningLevel = station.optDouble("WRZ",
                    Double.MAX_VALUE);
            final String sqType = station.optString("TYPE", "");

            s.append("站名:").append(stationName).append("\n");

            // The level line appears only when getFormattedDouble returned a non-empty string for
            // Z.
            if (!TextUtils.isEmpty(z)) {
                s.append("水位:").append(z).append("(米)");
            }

            // Only hd and sk show their limit (警戒 and 汛限), and only when WRZ is present; zb
            // stations show just the name and level.
            if (sqType.equals("hd")) {
                if (warningLevel != Double.MAX_VALUE) {
                    s.append("\n警戒:").append(NumberFormatUtils.formatWithPattern(warningLevel, "#0.00")).append("(米)");
                }
            } else if (sqType.equals("sk")) {
                if (warningLevel != Double.MAX_VALUE) {
                    s.append("\n汛限:").append(NumberFormatUtils.formatWithPattern(warningLevel, "#0.00")).append("(米)");
                }
            }

             ((TextView)popLayout.findViewById(R.id.map_bubbleTitle)).setText(s.toString());

            // The values are captured as finals from this marker's station, while the times are
            // read from the fields when the tap happens.
            popLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	Intent intent = new Intent(SQCXActivity.this,
                    		SQCXDetailActivity.class);

                    intent.putExtra("endTime",
                    		DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
                    intent.putExtra("startTime",
                    		DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
                    intent.putExtra("stnm", stationName);
                    intent.putExtra("stcd", stationCode);
                    intent.putExtra("sqType", sqType);
                    intent.putExtra("wrz", warningLevel);

                    intent.putExtra("app", getAppNode(appInfo, 0));

                    startActivity(intent);
                }
            });

        return popLayout;

	}

	@Override
	public void onMapReady() {
		// The first load waits for the map, since onResult clears aMap, adds markers and moves the
		// camera.
		loadData();
	}


}
