/*
 * Shows water stations on a map for a chosen end time and lists them in a sliding drawer, flagging
 * each station whose level Z is at or above its warning level WRZ. onShow binds the views, and
 * onHide sets up the toolbar and listeners, the default end time and the URL template. loadData
 * reads url and endTime, so it has to run after onHide; onMapReady makes the first call.
 * Confirming a new time in the time panel reloads the data. A list row or a marker's info window
 * opens SQCXDetailActivity_SK for that station.
 */
package net.synero.shzh.sqcx.daxie.sk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class SQCXActivity_SK extends BaseBaiduMapActivity {
	LinearLayout timeLayout;
	private TextView timeShowView;
	TextView titleView6;
	EditText endTimeEdit;
	private Button confirmButton, cancelButton;
	ListView stationList;
	private SlidingDrawer drawer;
	Date endTime;
	private String url;

	final void loadData() {
		JsonRequestTask requestTask = new JsonRequestTask();
		// The placeholder @endTime@ in the APPURL template is replaced by the time at second
		// precision, URL-encoded so that the space becomes "+" and each colon becomes "%3A".
		String realUrl = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
		timeShowView.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		requestTask.setCallback(new TaskCallback() {
			// The dialog is created in onStart and dismissed in onResult, so it has to live in a
			// field of the callback.
			private ProgressDialog progressDialog;
			private final SQCXActivity_SK activity = SQCXActivity_SK.this;

			@Override
			public Object runInBackground(Object... params) {
				// params[0] is the realUrl passed to execute below.
				String s = (String) params[0];
				return JsonRequestTask.parseResponse(activity, s);
			}

			@Override
			public void onStart() {
				progressDialog = activity.createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... params) {
			}

			@Override
			public void onResult(Object result) {
				// The result is read as a two-element array: index 0 is "success" or something
				// else, and index 1 is either the JSON array text or the message to show.
				String[] results = (String[]) result;
				progressDialog.dismiss();
				JSONArray dataList = new JSONArray();
				// Any status other than "success" shows results[1] in an alert whose confirm
				// button retries loadData. The code below still runs with an empty array, so the
				// map is cleared and the counts show zero.
				if (results[0].equals("success")) {
					try {
						dataList = new JSONArray(results[1]);
					} catch (Exception e) {
						// A body that does not parse is treated as an empty list, and the title
						// and alert show the parse-error text with a retry option.
						dataList = new JSONArray();
						activity.titleView6.setText(R.string.dataparseerror);
						AlertDialog dialog = activity.showAlert(activity.getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.loadData();
							}
						});
						dialog.setButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}

				} else {
					AlertDialog dialog = activity.showAlert(results[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.loadData();
						}
					});
					dialog.setButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				int count = dataList.length();
				// The bounds start at the extreme values so that the first valid station replaces
				// them; they stay unchanged if no station has usable coordinates.
				double minLongitude = Double.MAX_VALUE, minLatitude = Double.MAX_VALUE, maxLongitude = Double.MIN_VALUE, maxLatitude = Double.MIN_VALUE;
				// Clearing first keeps a reload from stacking new markers on top of the previous
				// ones.
				activity.aMap.clear();
				int overCount = 0;
				for (int i = 0; i < count; i++) {
					JSONObject stationObject = dataList.optJSONObject(i);
					double longitude = stationObject.optDouble("LGTD", 0);
					double latitude = stationObject.optDouble("LTTD", 0);
					// A missing level or warning level defaults to Double.MAX_VALUE; such a station
					// is never counted as over.
					double levelWarning = stationObject.optDouble("WRZ", Double.MAX_VALUE);
					double level = stationObject.optDouble("Z", Double.MAX_VALUE);
					// For example, Z=12.5 with WRZ=12.0 is a warning. A missing Z is never a
					// warning, and a missing WRZ makes the test fail for any real level.
					boolean isWarning = level != Double.MAX_VALUE && level >= levelWarning;
					if (isWarning) {
						overCount++;
					}
					// A zero in either coordinate counts as absent and is left out of the bounds,
					// but a marker is still added for that station.
					if (latitude != 0.0 && longitude != 0.0) {
						minLatitude = Math.min(minLatitude, latitude);
						minLongitude = Math.min(minLongitude, longitude);
						maxLatitude = Math.max(maxLatitude, latitude);
						maxLongitude = Math.max(maxLongitude, longitude);
					}
					int resourceId = isWarning ? R.drawable.rqred : R.drawable.rqcyan;
					// The marker position prefers ALGTD/ALTTD and falls back to LGTD/LTTD, while
					// the bounds above use only LGTD/LTTD.
					double lng = stationObject.optDouble("ALGTD", stationObject.optDouble("LGTD", Double.MAX_VALUE));
					double lat = stationObject.optDouble("ALTTD", stationObject.optDouble("LTTD", Double.MAX_VALUE));
					LatLng point = new LatLng(lat, lng);
					MarkerOptions options = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(resourceId)).title("");
					options.anchor(0.5f, 0.5f);
					Marker stationUserMark = activity.aMap.addMarker(options);
					// The station JSON is attached to the marker so that getInfoWindow can read
					// its fields later.
					stationUserMark.setObject(stationObject);
				}
				// The summary reads "N stations in total, M above the flood limit", with M shown
				// in orange through the inline font tag.
				activity.titleView6.setText(Html.fromHtml(String.format("共%s个站,超汛限<font color='#FF9C27'>%s</font>个", count, overCount)));
				double centerLongitude = 0, centerLatitude = 0;
				int zoom = defaultZoom;
				// If APPEXT is missing, optJSONObject returns null and the next line throws. The
				// catch then leaves the centre at zero and keeps the default zoom.
				try {
					JSONObject appExtObject = activity.appInfo.optJSONObject("APPEXT");
					centerLongitude = appExtObject.optDouble("X", 0);
					centerLatitude = appExtObject.optDouble("Y", 0);
					zoom = appExtObject.optInt("SCALE", zoom);
				} catch (Exception e) {
				}
				// A configured centre takes precedence. Otherwise the camera moves to the midpoint
				// of the bounds, for example latitudes 30.1 and 30.5 give 30.3. If neither is
				// available, the camera stays where it is.
				if (centerLongitude != 0 && centerLatitude != 0) {
					activity.moveCameraTo(centerLatitude, centerLongitude, zoom);
				} else if (minLatitude != Double.MAX_VALUE && minLongitude != Double.MAX_VALUE && maxLatitude != Double.MIN_VALUE && maxLongitude != Double.MIN_VALUE) {
					activity.moveCameraTo((minLatitude + maxLatitude) / 2.0, (minLongitude + maxLongitude) / 2.0, zoom);
				}
				// The list gets the same array as the map, and the item click listener reads each
				// station from its row view's tag.
				StationListAdapter listAdapter = new StationListAdapter(activity, dataList);
				activity.stationList.setAdapter(listAdapter);
			}
		}).execute(realUrl);
	}

	private View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String endDate = endTimeEdit.getText().toString();
			// The edit holds "yyyy-MM-dd HH:mm", so ":00" is appended to match the seconds
			// pattern. Text that does not parse gives the null default.
			endTime = DateUtil.parseDate(endDate + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
			loadData();
			timeLayout.setVisibility(View.GONE);
		}
	};
	/**
	 * The settings button opens the time panel, and the cancel button closes it.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onShow() {
		// mapView is assigned here so that the base class can work with the map from this layout.
		setContentView(R.layout.sq_main_dx_sk);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		titleView6 = (TextView) findViewById(R.id.title_data_show);
		endTimeEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		stationList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// Focusing the end-time field is handled by DateRangeWatcher.
		endTimeEdit.setOnFocusChangeListener(new DateRangeWatcher(this));
		settingButton.setOnClickListener(buttonListener);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(buttonListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		stationList.setOnItemClickListener(itemClickListener);
		// The clock is rounded up to the next whole hour, for example 14:25 becomes 15:00, and
		// this becomes the default end time.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		String time = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		// endTime is parsed from the same text written to the edit, so the field and the query
		// start out in agreement.
		endTime = DateUtil.parseDate(time + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
		endTimeEdit.setText(time);
		// This template must contain @endTime@ for loadData to put the time into the request.
		url = appInfo.optString("APPURL");
	}

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			// The arrow icon on the summary line follows the drawer's state: up when closed, down
			// when open.
			titleView6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleView6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			// The time panel is hidden while the drawer is open.
			timeLayout.setVisibility(View.GONE);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject stationObject = (JSONObject) view.getTag();
			Intent intent = new Intent(SQCXActivity_SK.this, SQCXDetailActivity_SK.class);
			intent.putExtra(
					"app",
					getAppNode(appInfo, 0));
			intent.putExtra("stcd", stationObject.optString("STCD", ""));
			intent.putExtra("stnm", stationObject.optString("STNM", ""));
			intent.putExtra("sqType", stationObject.optString("TYPE", ""));
			// A station without WRZ passes Double.MAX_VALUE, the same sentinel used on the map.
			intent.putExtra("wrz", stationObject.optDouble("WRZ", Double.MAX_VALUE));
			// Row clicks send the end time cut to the hour, so 15:40 becomes 15:00:00, while the
			// info-window path below keeps the minutes.
			intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
			startActivity(intent);
		}
	};

	@Override
	public void onClose() {
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onMapReady() {
		// The first data load waits until the map is ready, because loadData clears and fills
		// aMap.
		loadData();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new bubble view is inflated each time a marker's info window is shown.
		View infoContent = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
		JSONObject stationObject = (JSONObject) marker.getObject();
		StringBuffer buffer = new StringBuffer();
		String town = stationObject.optString("ADDVNM", "");
		String formattedLevelString = JsonUtils.getFormattedDouble(stationObject, "Z", "#0.00");
		String formattedTdzString = JsonUtils.getFormattedDouble(stationObject, "TDZ", "#0.00");
		final String stationName = stationObject.optString("STNM", "");
		final String stationCode = stationObject.optString("STCD", "");
		double rz = stationObject.optDouble("Z", Double.MAX_VALUE);
		double wrz = stationObject.optDouble("WRZ", Double.MAX_VALUE);
		String stType = stationObject.optString("TYPE", "");
		buffer.append("站名:").append(stationName);
		// The water-level line is added only when the formatted Z is non-empty; otherwise the
		// bubble shows just the station name.
		if (StringUtils.isNotEmpty(formattedLevelString)) {
			buffer.append("\n水位:").append(formattedLevelString).append("(米)");
		}
		TextView titleLabel = (TextView) infoContent.findViewById(R.id.map_bubbleTitle);
		titleLabel.setText(buffer.toString());
		// Tapping the bubble opens the detail screen with values captured when the bubble was
		// built.
		infoContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SQCXActivity_SK.this, SQCXDetailActivity_SK.class);
				intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stationName);
				intent.putExtra("stcd", stationCode);
				intent.putExtra("wrz", wrz);
				intent.putExtra("sqType", stType);
				intent.putExtra(
						"app",
						getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});
		return infoContent;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// 如果想自定义InfoWindow的内容，此方法就可以，如果不想自定义，设置为null
		return null;
	}
}
