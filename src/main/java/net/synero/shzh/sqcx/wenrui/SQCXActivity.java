/*
 * Shows water-level stations on a map and in a sliding-drawer list for one end hour. onHide wires
 * the listeners, sets the default end time and reads the APPURL template. onMapReady runs the
 * first queryData, which fills the template, fetches JSON in a background task and hands the
 * result to bindStations (map markers and title counts) and to a list adapter. Tapping a list row
 * or a marker popup opens SQCXDetailActivity with the station code, name and warning levels, plus
 * the shared endTime.
 */
package net.synero.shzh.sqcx.wenrui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.HashMap;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXActivity extends BaseBaiduMapActivity {
	private SlidingDrawer drawer;
	/**
	 * End of the query period. onHide and the OK button set it, and queryData and both detail
	 * launches read it.
	 */
	Date endTime;
	/**
	 * When non-null, bindStations hides markers whose station name is not a key; when null, all
	 * markers show.
	 */
	HashMap stationFilter;
	TextView titleView9;
	ListView detailList;
	EditText endTimeEdit;
	LinearLayout timePanel;

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		public final void onClick(View v) {
			String _endTime = SQCXActivity.this.endTimeEdit.getText().toString();
			// The edit text holds "yyyy-MM-dd HH:mm", so ":00" is added to match the seconds in
			// the parse pattern before the query runs again.
			SQCXActivity.this.endTime = DateUtil.parseDate(_endTime + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
			SQCXActivity.this.queryData();
			timePanel.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener toggleClickListener = new View.OnClickListener() {
		public final void onClick(View v) {
			// The cancel button and the top setting button share this listener and are told apart
			// by view id: cancel hides the time panel, setting shows it.
			if (v.getId() == R.id.time_set_qx_btn)
				timePanel.setVisibility(View.GONE);
			else if (v.getId() == R.id.ibSetting)
				timePanel.setVisibility(View.VISIBLE);
		}
	};
	private TextView timeShow;
	private Button timeOkButton;
	private Button timeCancelButton;
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		public final void onDrawerClosed() {
			SQCXActivity.this.titleView9.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Expects the row view's tag to be the station JSONObject.
			JSONObject item = (JSONObject) view.getTag();
			Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
			intent.putExtra("app", SQCXActivity.buildAppExtra(SQCXActivity.this.appInfo));
			intent.putExtra("stcd", item.optString("STCD", ""));
			intent.putExtra("stnm", item.optString("STNM", ""));
			// Missing warning levels are passed as Double.MAX_VALUE, the same marker for a missing
			// value used in this activity.
			intent.putExtra("wrz", item.optDouble("WRZ", Double.MAX_VALUE));
			intent.putExtra("wrz2", item.optDouble("WRZ2", Double.MAX_VALUE));
			// Minutes are zeroed here ("HH:00:00"), while the marker popup sends "HH:mm:00".
			intent.putExtra("endTime", DateUtil.formatDate(SQCXActivity.this.endTime, "yyyy-MM-dd HH:00:00"));
			SQCXActivity.this.startActivity(intent);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		public final void onDrawerOpened() {
			// Opening the drawer flips the title arrow and hides the time panel so the two do not
			// overlap.
			SQCXActivity.this.titleView9.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			timePanel.setVisibility(View.GONE);
		}
	};
	private boolean dataLoaded = false;
	private String url;

	@Override
	public final void onOpen() {
	
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		// Inflates the layout and looks up views. onHide uses these fields, so it depends on this
		// having run first.
		setContentView(R.layout.sq_main_wenrui);
		timePanel = (LinearLayout) findViewById(R.id.rlTime);
		timeShow = (TextView)findViewById(R.id.yq_time_show);
		titleView9 = (TextView) findViewById(R.id.title_data_show);
		endTimeEdit = (EditText) findViewById(R.id.editEnd);
		timeOkButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		endTimeEdit.setOnFocusChangeListener(new DateRangeWatcher(this));
		settingButton.setOnClickListener(this.toggleClickListener);
		timeOkButton.setOnClickListener(this.okClickListener);
		timeCancelButton.setOnClickListener(this.toggleClickListener);
		drawer.setOnDrawerCloseListener(this.drawerCloseListener);
		drawer.setOnDrawerOpenListener(this.drawerOpenListener);
		detailList.setOnItemClickListener(this.itemClickListener);
		// The default end is the next whole hour: at 14:37 it adds one hour to get 15:37, then
		// zeroes minutes, seconds and milliseconds, giving 15:00.
		Calendar defaultCalendar = Calendar.getInstance();
		defaultCalendar.add(Calendar.HOUR_OF_DAY, 1);
		defaultCalendar.set(Calendar.MINUTE, 0);
		defaultCalendar.set(Calendar.SECOND, 0);
		defaultCalendar.set(Calendar.MILLISECOND, 0);
		String formatedTime = DateUtil.formatDate(defaultCalendar.getTime(), "yyyy-MM-dd HH:00");
		// Formatted and parsed again with ":00" appended, so endTime matches the text shown in the
		// edit box exactly.
		endTime = DateUtil.parseDate(formatedTime + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
		endTimeEdit.setText(formatedTime);
		url = appInfo.optString("APPURL");
	}

	static String buildAppExtra(JSONObject appRequest) {
		return getAppNode(appRequest, 0);
	}

	final void queryData() {
		// replace swaps every occurrence of the placeholder for the URL-encoded "yyyy-MM-dd
		// HH:mm:ss" time. The single-argument URLEncoder.encode uses the platform default charset.
		String queryUrl = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
		timeShow.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public final Object runInBackground(Object... super_params) {
				// execute is given a String[], so the varargs array casts back to it, and urls[0]
				// is queryUrl.
				String[] urls = (String[]) super_params;
				return JsonRequestTask.parseResponse(SQCXActivity.this, urls[0]);
			}

			@Override
			public final void onStart() {
				progressDialog = SQCXActivity.this.createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public final void onResult(Object super_result) {
				// result holds the status in [0] and the payload in [1]: JSON text on "success",
				// or a message for other statuses.
				String[] result = (String[]) super_result;
				progressDialog.dismiss();
				String status = result[0];
				// Stays empty unless parsing succeeds. bindStations and the adapter still run in
				// every branch, clearing old markers and rows and rewriting the title with the
				// counts.
				JSONArray allStations = new JSONArray();
				if (status.equals("success")) {
					try {
						allStations = new JSONArray(result[1]);
					} catch (Exception ex) {
						allStations = new JSONArray();
						titleView9.setText(R.string.dataparseerror);
						SQCXActivity.showMessageDialog(SQCXActivity.this, getString(R.string.dataparseerror));
					}
				} else if (status.equals("nodata")) {
					SQCXActivity.showNoDataDialog(SQCXActivity.this);
					titleView9.setText(R.string.nodata);
				} else {
					// This dialog's positive button runs queryData again, so any failure status
					// can be retried.
					SQCXActivity.showMessageDialog(SQCXActivity.this, result[1]);
					titleView9.setText(result[1]);
				}
				SQCXActivity.bindStations(SQCXActivity.this, allStations);
				WenruiItemAdapter itemAdapter = new WenruiItemAdapter(SQCXActivity.this, allStations);
				detailList.setAdapter(itemAdapter);
			}

			@Override
			public final void onProgress(Object... super_progress) {
			}

		}).execute(new String[] { queryUrl });
	}

	@Override
	public void onMapReady() {
		// The first query waits until the map is ready because bindStations draws on aMap.
		queryData();
	}

	static void showNoDataDialog(SQCXActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tishi);
		builder.setMessage(activity.getString(R.string.sqnodata));
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The dialog closes itself after 4000 ms, but only if the activity has not been destroyed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!activity.isDestroyed()) dialog.dismiss();
			}
		}, 4000);
	}

	/**
	 * Alert with a retry action (queryData) and a cancel button that only dismisses.
	 */
	static void showMessageDialog(final SQCXActivity activity, String message) {
		AlertDialog busyDialog = activity.showAlert(message, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
				activity.queryData();
			}
		});
		busyDialog.setButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
				paramDialogInterface.dismiss();
			}
		});
		busyDialog.show();
	}

	static void bindStations(SQCXActivity activity, JSONArray jsonArray) {
		int stationCount = jsonArray.length();
		// Clears previous markers and restores the base overlays before the new markers are added.
		activity.aMap.clear();
		activity.initMapOverlays();
		double minLgtd = Double.MAX_VALUE;
		double minLttd = Double.MAX_VALUE;
		// Double.MIN_VALUE is the smallest positive double, not the most negative one, so the max
		// bounds grow only from positive coordinates.
		double maxLgtd = Double.MIN_VALUE;
		double maxLttd = Double.MIN_VALUE;
		int warnCount = 0;
		double lgtd;
		for (int i = 0; i < stationCount; i++) {
			JSONObject station = jsonArray.optJSONObject(i);
			lgtd = station.optDouble("LGTD", 0.0);
			double lttd = station.optDouble("LTTD", 0.0);
			// Double.MAX_VALUE marks a missing value
			double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
			double wRz = station.optDouble("Z", Double.MAX_VALUE);
			
			double wrz2 = station.optDouble("WRZ2", Double.MAX_VALUE);
			double wRz2 = station.optDouble("Z2", Double.MAX_VALUE);
			
			// A station counts as warned if either its inner pair (Z against WRZ) or its outer
			// pair (Z2 against WRZ2) is at or above the level. For example, Z=2.5, WRZ=3.0, Z2=3.1
			// and WRZ2=3.0 counts.
			if ((wrz != Double.MAX_VALUE && wRz != Double.MAX_VALUE && wRz >= wrz) || (wrz2 != Double.MAX_VALUE && wRz2 != Double.MAX_VALUE && wRz2 >= wrz2))
				warnCount++;
			// Stations with a zero latitude or longitude stay out of the bounding box.
			if (lttd != 0.0 && lgtd != 0.0) {
				minLgtd = Math.min(minLgtd, lgtd);
				minLttd = Math.min(minLttd, lttd);
				maxLgtd = Math.max(maxLgtd, lgtd);
				maxLttd = Math.max(maxLttd, lttd);
			}
			// The icon checks only the inner pair, so the example station above is counted but
			// keeps the cyan icon.
			boolean isWarned = wrz != Double.MAX_VALUE && wRz != Double.MAX_VALUE && wRz >= wrz;
			int iconRes = isWarned ? R.drawable.rqred : R.drawable.rqcyan;
			
			// Position prefers ALGTD/ALTTD and falls back to LGTD/LTTD; if both are missing, the
			// value is Double.MAX_VALUE.
			double _lgtd = station.optDouble("ALGTD", station.optDouble("LGTD", Double.MAX_VALUE));
			double _lttd = station.optDouble("ALTTD", station.optDouble("LTTD", Double.MAX_VALUE));
			// The filter is keyed by station name (STNM), not by station code.
			String stcd = station.optString("STNM");
			LatLng point = new LatLng(_lttd, _lgtd);
			MarkerOptions marker = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(iconRes)).title("");
			marker.anchor(0.5F, 0.5F);
			if (activity.stationFilter != null && !activity.stationFilter.containsKey(stcd))
				marker.visible(false);
			// Attaching the station record lets getInfoWindow read it back from the marker.
			activity.aMap.addMarker(marker).setObject(station);
		}
		activity.titleView9.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个", new Object[] { Integer.valueOf(stationCount), Integer.valueOf(warnCount) })));
	
		JSONObject ext;
		double x = 0;
		double y = 0;
		int scale = defaultZoom;
		try
		{
		    // optJSONObject returns null when APPEXT is absent, so ext.optDouble throws. The catch
		    // then leaves x, y and scale at their defaults.
		    ext = activity.appInfo.optJSONObject("APPEXT");
		    x = ext.optDouble("X", 0.0);
		    y = ext.optDouble("Y", 0.0);
		    scale = ext.optInt("SCALE", scale);
		}
		catch (Exception localException) {
		
		}
		// Camera priority: the configured APPEXT centre first, then the centre of the station
		// bounding box, otherwise the camera is not moved. For example, latitudes 30.1 to 30.5
		// centre on 30.3.
		if ((x != 0.0) && (y != 0.0))
		{
			// Y is passed as the latitude and X as the longitude.
			activity.moveCameraTo(y, x, scale);
		}
		else if ((minLgtd == Double.MAX_VALUE) || (minLttd == Double.MAX_VALUE) || (maxLgtd == Double.MIN_VALUE) || (maxLttd == Double.MIN_VALUE))
		{
			return;
		}
		else 
		{
			activity.moveCameraTo((maxLttd + minLttd) / 2, (maxLgtd + minLgtd) / 2, scale);
		}
	}



	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh popup is inflated per marker; a missing level shows the label with an empty
		// value.
		View markerView = View.inflate(getApplicationContext(),  R.layout.overlay_popup, null);
		JSONObject obj = (JSONObject) marker.getObject();
		StringBuffer ss = new StringBuffer();
		final String stationName = obj.optString("STNM", "");
		final String stationCode = obj.optString("STCD", "");
		double z = obj.optDouble("Z", Double.MAX_VALUE);
		double z2 = obj.optDouble("Z2", Double.MAX_VALUE);
		final double warnZ = obj.optDouble("WRZ", Double.MAX_VALUE);
		final double warnZ2 = obj.optDouble("WRZ2", Double.MAX_VALUE);

		String stationType = obj.optString("TYPE", "");
		ss.append("站名:").append(stationName);
		ss.append("\n"+"闸内水位:").append(z != Double.MAX_VALUE ? "" + NumberFormatUtils.formatWithPattern(z, "#0.00") + "(米)" : "");
		ss.append("\n"+"闸内警戒:").append(warnZ != Double.MAX_VALUE ? "" + NumberFormatUtils.formatWithPattern(warnZ, "#0.00") + "(米)"
					: "");
		ss.append("\n"+"闸外水位:").append(z2 != Double.MAX_VALUE ? "" + NumberFormatUtils.formatWithPattern(z2, "#0.00") + "(米)" : "");
		ss.append("\n"+"闸外警戒:").append(warnZ2 != Double.MAX_VALUE ? "" + NumberFormatUtils.formatWithPattern(warnZ2, "#0.00") + "(米)"
				: "");
		
		String.format("::%s,%s,%s,%s", stationName, stationCode, Double.valueOf(warnZ), Double.valueOf(warnZ2));
		((TextView) markerView.findViewById(R.id.map_bubbleTitle)).setText(ss.toString());
		// Clicking the popup opens the detail screen for this marker's station, with endTime
		// keeping its minutes.
		markerView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
				intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stationName);
				intent.putExtra("stcd", stationCode);
				intent.putExtra("wrz", warnZ);
				intent.putExtra("wrz2", warnZ2);
				intent.putExtra("app", SQCXActivity.buildAppExtra(appInfo));
				startActivity(intent);
			}
		});
		return markerView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
