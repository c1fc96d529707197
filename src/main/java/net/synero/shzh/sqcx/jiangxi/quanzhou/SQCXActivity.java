/*
 * Shows water-level stations for a chosen time range as map markers and as a list in a sliding
 * drawer, and opens SQCXDetailActivity for a tapped station. onShow looks up the views, and onHide
 * wires the listeners, fills in the default range and reads the query URL template from appInfo.
 * onMapReady then calls queryData, which fills in the template and runs a JsonRequestTask; its
 * callback redraws the markers, the summary title and the list adapter. startTime and endTime are
 * shared by queryData, the no-data message and both routes into the detail screen, and only onHide
 * and the confirm button assign them.
 */
package net.synero.shzh.sqcx.jiangxi.quanzhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mapView, aMap, appInfo, settingButton and defaultZoom are not declared here, so they come from
 * BaseBaiduMapActivity, as do the hooks overridden below.
 */
public class SQCXActivity extends BaseBaiduMapActivity {
	LinearLayout timeLayout;
	private TextView timeShowView;
	TextView titleView7;
	EditText beginTimeEdit,endTimeEdit;
	ListView listView;
	private SlidingDrawer drawer;
	private Button confirmButton,cancelButton;
	private RadioGroup typeGroup;
	TextView addvcdView;
	/**
	 * The query range: both ends are sent in the request URL and passed to the detail screen.
	 */
	Date startTime,endTime;
	DateRangeWatcher timeRangeChecker;
	private String queryUrl;
	
	/**
	 * Only looks up views. onHide dereferences each of them, so it has to run after this.
	 */
	@Override
	public final void onShow() {
		setContentView(R.layout.sq_main_jx);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
        timeShowView = (TextView) findViewById(R.id.yq_time_show);
        titleView7 = (TextView) findViewById(R.id.title_data_show);
        beginTimeEdit = (EditText) findViewById(R.id.editBegin);
        endTimeEdit = (EditText) findViewById(R.id.editEnd);
        
        confirmButton = (Button) this.findViewById(R.id.time_set_wc_btn);
        cancelButton = (Button) this.findViewById(R.id.time_set_qx_btn);
        listView = (ListView) this.findViewById(R.id.yq_sddetail_list);
        drawer = (SlidingDrawer) this.findViewById(R.id.sdList);
        mapView = (MapView) findViewById(R.id.yq_map);	
        typeGroup = (RadioGroup) findViewById(R.id.rgType);
        addvcdView = (TextView) findViewById(R.id.tvAddvcd);
	}

	@Override
	public final void onHide() {
		 setTitle2(appInfo.optString("APPNAME"));
        showBackButton();
        showSettingButton();
        settingButton.setText("");
        settingButton.setBackgroundResource(R.drawable.btn_time_set);
        
        // One DateRangeWatcher watches focus changes on both edits, and confirmListener asks its
        // isValid before it applies the range.
        timeRangeChecker = new DateRangeWatcher(this, beginTimeEdit, endTimeEdit);
        beginTimeEdit.setOnFocusChangeListener(timeRangeChecker);
        endTimeEdit.setOnFocusChangeListener(timeRangeChecker);

        // The settings and cancel buttons share one listener, which branches on the clicked view's
        // id.
        settingButton.setOnClickListener(timeToggleListener);
        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(timeToggleListener);

        drawer.setOnDrawerCloseListener(drawerCloseListener);
        drawer.setOnDrawerOpenListener(drawerOpenListener);

        listView.setOnItemClickListener(itemClickListener);
        
        //获取当前时间
        Calendar c = Calendar.getInstance();
        String week = "";
        String now = ""; 
        // Example: at 14:35 the start is today 08:00, and the end is 15:35 printed with the
        // "HH:00" pattern, which gives 15:00.
        if (c.get(Calendar.HOUR_OF_DAY) >= 12) {//如果不早于当日12点,从当天8点开始,至当前时间的下一个整点
        	Calendar sc = Calendar.getInstance();
        	sc.set(Calendar.HOUR_OF_DAY, 8);
        	now = DateUtil.formatDate(sc.getTime(), "yyyy-MM-dd HH:00");
        	c.add(Calendar.HOUR_OF_DAY, 1);
        	week = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
        } else {//如果早于当日12点,从前一天的8点开始,至当前时间的下一个整点
        	c.add(Calendar.HOUR_OF_DAY, 1);
        	week = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
        	c.set(Calendar.HOUR_OF_DAY, 8);
        	c.set(Calendar.MINUTE, 0);
        	c.set(Calendar.SECOND, 0);
        	c.set(Calendar.MILLISECOND, 0);
        	c.add(Calendar.DAY_OF_YEAR, -1);
        	now = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
        }
        
        // The range strings end in "HH:00", so appending ":00" lets them parse with a seconds
        // pattern. Both bounds are therefore whole hours.
        startTime = DateUtil.parseDate(now + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
        endTime = DateUtil.parseDate(week + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
        
        beginTimeEdit.setText(now);
        endTimeEdit.setText(week);
        
        // Must be set before queryData runs, because queryData calls replace on it.
        queryUrl = appInfo.optString("APPURL");
	}
	

	@Override
	public final void onOpen() {


	}

	@Override
	public final void onClose() {
		
	}

	@Override
	public final void onMapReady() {
		// The first query waits for the map, since onResult draws markers on aMap.
		queryData();
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		View popup = View.inflate(this, R.layout.overlay_popup, null);
        // The station JSON that onResult attached to the marker with setObject.
        final JSONObject object = (JSONObject)marker.getObject();

        TextView stnmView = (TextView) popup.findViewById(R.id.map_bubbleTitle);

        StringBuffer sb = new StringBuffer();
        
        // Z is formatted to two decimals, and the water-level line is added only when that result
        // is non-empty.
        String z = JsonUtils.getFormattedDouble(object, "Z", "#0.00");
        final String stnm = object.optString("STNM", "");
        final String stcd = object.optString("STCD", "");
        final double sz = object.optDouble("Z", Double.MAX_VALUE);
        final double wrz = object.optDouble("WRZ", Double.MAX_VALUE);
        final String type = object.optString("TYPE", "");
        
        sb.append("站名:").append(stnm).append("\n");
        if (!TextUtils.isEmpty(z)) {
        	sb.append("水位:").append(z).append("(米)");
        }
        
        stnmView.setText(sb.toString());
        
        // Tapping the bubble opens the detail screen. Here the times keep their minutes and only
        // the seconds are zeroed, while the list route truncates to the hour. wrz is
        // Double.MAX_VALUE when the station has no WRZ.
        popup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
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
        return popup;
	}

	/**
	 * Builds the callback for one request. queryType is captured so that onResult can choose the
	 * list heading and adapter mode for the query that produced the data.
	 */
	private TaskCallback createQueryCallback(final String queryType) {
		return new TaskCallback() {
		ProgressDialog progressDialog;
		
		@Override
		public void onStart() {
			progressDialog = createLoadingDialog();
			progressDialog.show();
		}

		@Override
		public void onProgress(Object... values) {

		}

		@Override
		public Object runInBackground(Object... params) {
			// params are the arguments passed to execute in queryData, so ps[0] is the filled-in
			// request URL.
			String[] ps = (String[])params;
			return JsonRequestTask.parseResponse(SQCXActivity.this, ps[0]);
		}

		@Override
		public void onResult(Object result) {
			// data[0] is a status key ("success", "nodata" or anything else), and data[1] is the
			// JSON text or an error message.
			String[] data = (String[])result;
			progressDialog.dismiss();
			String key = data[0];
			// Starts empty so that every non-success branch still falls through and clears the map
			// and list, which then show zero stations.
			JSONArray jsonArray = new JSONArray();
			if (key.equals("success")) {
				try {
					jsonArray = new JSONArray(data[1]);
				} catch (Exception e) {
					jsonArray = new JSONArray();
					titleView7.setText(R.string.dataparseerror);
					// Choosing OK re-runs queryData with the current range and type, and cancel
					// only closes the dialog.
					AlertDialog errorAlert = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							queryData();
						}
					});
					errorAlert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					errorAlert.show();
				}
			} else if (key.equals("nodata")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SQCXActivity.this);
				builder.setTitle(R.string.tishi);
				builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
				final AlertDialog dialog = builder.create();
				dialog.show();
		        // The no-data notice closes itself after 4000 ms, but only if the activity has not
		        // been destroyed by then.
		        new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed()) dialog.dismiss();
					}
				}, 4000);
				titleView7.setText(R.string.nodata);
			} else {
				// Any status other than the two above is shown as an error, with data[1] used as
				// the message and as the title text.
				AlertDialog errorAlert = showAlert(data[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						queryData();
					}
				});
				errorAlert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				errorAlert.show();
				titleView7.setText(data[1]);
			}
			
			int size = jsonArray.length();
			// Removes the previous query's markers before the new ones are added.
			aMap.clear();

			// The bounding box grows only for stations whose LTTD and LGTD are both non-zero, so
			// missing coordinates (defaulted to 0) do not pull the centre.
			double minLTTD = Double.MAX_VALUE, minLGTD = Double.MAX_VALUE, maxLTTD = Double.MIN_VALUE, maxLGTD = Double.MIN_VALUE;
			int warningCount = 0;
			int limitCount = 0;
			for (int i = 0; i < size; i++) {
				JSONObject node = jsonArray.optJSONObject(i);

				double lgtd = node.optDouble("LGTD", 0);
				double lttd = node.optDouble("LTTD", 0);
				String type = node.optString("TYPE", "");
				
				double wrz = node.optDouble("WRZ", Double.MAX_VALUE);
				double sz = node.optDouble("Z", Double.MAX_VALUE);
				
				// A level counts only when both Z and WRZ are present. Example: Z 12.5 and WRZ
				// 12.0 add one to warningCount for "hd" or "zb" stations, and one to limitCount
				// for "sk". Other types are never counted.
				if (type.equals("hd") && wrz != Double.MAX_VALUE && sz != Double.MAX_VALUE) {
					if (sz >= wrz)
						warningCount++;
				} else if (type.equals("sk") && wrz != Double.MAX_VALUE && sz != Double.MAX_VALUE) {
					if (sz >= wrz)
						limitCount++;
				} else if (type.equals("zb") && wrz != Double.MAX_VALUE && sz != Double.MAX_VALUE) {
					if (sz >= wrz)
						warningCount++;
				}
				
				if (lttd != 0 && lgtd != 0) {
					minLTTD = Math.min(minLTTD, lttd);
					minLGTD = Math.min(minLGTD, lgtd);
					maxLTTD = Math.max(maxLTTD, lttd);
					maxLGTD = Math.max(maxLGTD, lgtd);
				}
				
				// Double.MAX_VALUE stands for a missing WRZ or Z. With no WRZ, any real level is
				// below the sentinel and gets the cyan icon. With a Z but no WRZ... with no Z, the
				// icon is cyan.
				int iconId = sz != Double.MAX_VALUE && sz >= wrz ? R.drawable.rqred : R.drawable.rqcyan;
				// The marker position prefers ALGTD/ALTTD and falls back to LGTD/LTTD. LatLng
				// takes latitude first.
				double alg = node.optDouble("ALGTD", node.optDouble("LGTD", Double.MAX_VALUE));
				double alt = node.optDouble("ALTTD", node.optDouble("LTTD", Double.MAX_VALUE));
				LatLng point = new LatLng(alt, alg);
				MarkerOptions options = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(iconId)).title("");
				options.anchor(0.5f, 0.5f);
				Marker overlay = (Marker)aMap.addMarker(options);
				// Lets getInfoWindow read this station back from the marker.
				overlay.setObject(node);
			}
			// Summary line showing the station total, the over-warning count in yellow and the
			// over-limit count in orange. size counts every row, including rows without
			// coordinates.
			titleView7.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", size, warningCount, limitCount)));
			double x = 0, y = 0;
			int scale = defaultZoom;
			try {
				// If APPEXT is absent, optJSONObject returns null and the next call throws. The
				// empty catch then leaves x and y at 0, so the fallback below is used.
				JSONObject position = appInfo.optJSONObject("APPEXT");
				x = position.optDouble("X", 0);
				y = position.optDouble("Y", 0);
				scale = position.optInt("SCALE", scale);
			} catch (Exception e) {

			}
			if (x != 0 && y != 0) {
				// Y is passed first, in the same slot that the latitude centre takes below.
				moveCameraTo(y, x, scale);
			} else {
				// Example: latitudes from 25.0 to 27.0 and longitudes from 117.0 to 119.0 centre
				// the map on 26.0, 118.0 at the configured or default zoom.
				if (minLTTD != Double.MAX_VALUE && minLGTD != Double.MAX_VALUE && maxLTTD != Double.MIN_VALUE && maxLGTD != Double.MIN_VALUE) {
					double centerX = (minLTTD + maxLTTD)/2;
					double centerY = (minLGTD + maxLGTD)/2;
					moveCameraTo(centerX, centerY, scale);
				}
			}
			// An empty queryType, when no radio button is checked, gets the same heading as
			// ADDVNM.
			if (queryType.equals("ADDVNM")) {
				addvcdView.setText(R.string.addvnm);
			} else if (queryType.equals("BSNM")) {
				addvcdView.setText(R.string.bsnm);
			} else {
				addvcdView.setText(R.string.addvnm);
			}
			// The list is rebuilt from the same array as the markers, so it is empty after an
			// error or no-data reply.
			StationAdapter adapter = new StationAdapter(SQCXActivity.this, jsonArray, queryType);
			listView.setAdapter(adapter);
		}
		
		};
	}
	
	final void queryData() {
		String type = "";
		switch(typeGroup.getCheckedRadioButtonId()) {
		case R.id.rbAddvnm:
			type = "ADDVNM";
			break;
		case R.id.rbBsnm:
			type = "BSNM";
			break;
		}
		final String queryType = type;
		// The times are URL-encoded because of their space and colons; for example "08:00:00"
		// becomes "08%3A00%3A00" and the space becomes "+". The type string is inserted as is.
		String actionUrl = queryUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"))).replace("@o@", type);

		timeShowView.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm") + " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		
		// Each call starts a new task with a new callback, so a retry from an error dialog runs
		// the full request again.
		new JsonRequestTask().setCallback(createQueryCallback(queryType)).execute(actionUrl);
	}

	private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing changes unless the watcher reports a valid range. The edits hold "yyyy-MM-dd
            // HH:mm", so ":00" is appended before parsing, as in onHide.
            if(timeRangeChecker.isValid()){
                String startTimeStr = beginTimeEdit.getText().toString();
                String endTimeStr = endTimeEdit.getText().toString();

                startTime = DateUtil.parseDate(startTimeStr + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
                endTime = DateUtil.parseDate(endTimeStr + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null);

                queryData();

                // The panel is hidden only after the query has been started. An invalid range
                // leaves it open.
                timeLayout.setVisibility(View.GONE);
            }
        }
    };
	
	private View.OnClickListener timeToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel hides the time panel and the ibSetting view shows it. Any other view id does
			// nothing.
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}

		}
	};
	
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			// The arrow beside the title points up when the drawer is closed and down when it is
			// open.
			titleView7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleView7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			// Opening the list also hides the time panel, so the two do not overlap.
			timeLayout.setVisibility(View.GONE);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Expects the row view's tag to hold the station JSONObject, not the adapter item at
			// position.
			JSONObject node = (JSONObject)view.getTag();
			Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", node.optString("STCD", ""));
			intent.putExtra("stnm", node.optString("STNM", ""));
			intent.putExtra("sqType", node.optString("TYPE", ""));
			intent.putExtra("wrz", node.optDouble("WRZ", Double.MAX_VALUE));
			// Unlike the map popup, this route truncates both times to the whole hour.
			intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
			intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00:00"));
			startActivity(intent);
		}

	};
}
