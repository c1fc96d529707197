/*
 * Shows water-level stations on a map for a chosen time range and lists them in a sliding drawer.
 * onShow binds the layout's views. onHide wires the listeners, computes the default range and
 * reads the query URL template from appInfo. onMapReady loads a polyline overlay and runs the
 * first station query. queryStations fills the URL template and fetches a JSON array in the
 * background, then replaces the station and label markers, counts stations at or above their WRZ
 * value, recenters the camera and rebinds the list adapter. Tapping a marker popup or a list row
 * opens SQCXDetailActivity for that station with the current range, and camera moves toggle label
 * visibility by zoom.
 */
package net.synero.shzh.sqcx.yongding;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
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

import java.net.URLEncoder;
import java.util.ArrayList;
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

public class SQCXActivity extends BaseBaiduMapActivity implements AMap.OnCameraChangeListener {

	LinearLayout timePanel;

	DateRangeWatcher rangeWatcher;

	private TextView timeText;

	TextView titleText;

	EditText endInput;

	private Button confirmButton;

	private Button cancelButton;

	ListView detailList;

	private SlidingDrawer listDrawer;

	private String queryUrl;

	Date startDate;

	Date endDate;

	private RadioGroup typeGroup;

	TextView addvcdText;

	EditText beginInput;

	/**
	 * stationMarkers and labelMarkers are filled in step, one icon marker and one text marker per
	 * station, so index k in both lists refers to the same station; the removal loop in
	 * queryStations relies on this.
	 */
	ArrayList stationMarkers = new ArrayList();
	ArrayList labelMarkers = new ArrayList();

	PolylineOverlay stationOverlay;

	int counter = 0;

	/**
	 * Zoom level at or above which the text label markers are shown.
	 */
	private final int zoomThreshold = 12;

	/**
	 * Applies only to the text labels; station icons stay visible at any zoom.
	 */
	private void setLabelsVisible(boolean visible) {
		int c = labelMarkers.size();
		for (int i = 0; i < c; i++) {
			((Marker) labelMarkers.get(i)).setVisible(visible);
		}
	}

	/**
	 * Re-reads typeGroup, startDate and endDate on each call, so the retry buttons and
	 * confirmClickListener can call it again after changing them; queryUrl must already have been
	 * set by onHide.
	 */
	final void queryStations() {
		String type = "";
		// If neither button is checked, type stays empty and @o@ is replaced with an empty string.
		switch (typeGroup.getCheckedRadioButtonId()) {
			case R.id.rbAddvnm:
				type = "ADDVNM";
				break;
			case R.id.rbBsnm:
				type = "BSNM";
				break;
		}
		final String t = type;
		// queryUrl is a template: @startTime@ and @endTime@ become URL-encoded "yyyy-MM-dd
		// HH:mm:ss" strings, and @o@ becomes the grouping type.
		String url = queryUrl
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss")))
				.replace("@o@", t);
		timeText.setText(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm") + " ~ "
				+ DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));
		new JsonRequestTask().setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// The single URL passed to execute arrives as params[0]; the result is a String
				// array holding the status and then the payload, as onResult reads it.
				return JsonRequestTask.parseResponse(SQCXActivity.this, ((String[]) params)[0]);
			}

			@Override
			public void onProgress(Object... progresses) {
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				String[] arr = (String[]) (result);

				progressDialog.dismiss();

				String status = arr[0];
				JSONArray array = new JSONArray();
				// Only "success" yields stations; every other path leaves array empty, so the code
				// below still clears the old markers and shows zero counts.
				if (status.equals("success")) {
					try {
						array = new JSONArray(arr[1]);
					} catch (Exception err) {
						array = new JSONArray();
						titleText.setText(R.string.dataparseerror);
						// On a parse failure the dialog listener retries by calling queryStations
						// again, and the cancel button only closes the dialog.
						final AlertDialog alert = showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface ds, int id) {
										queryStations();
									}
								});
						alert.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface ds, int id) {
										alert.dismiss();
									}
								});
						alert.show();
					}

				} else if (status.equals("nodata")) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(SQCXActivity.this);
					dialog.setTitle(R.string.tishi);
					dialog.setMessage(getString(R.string.time_nodate,
							DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm")));
					final AlertDialog d = dialog.create();
					d.show();
					// The no-data notice closes itself after 4000 ms; the isDestroyed check avoids
					// dismissing a dialog whose activity has gone.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isDestroyed()) d.dismiss();
						}
					}, 4000);
					titleText.setText(R.string.nodata);
				} else {
					// Any other status treats arr[1] as the message to show, with the same retry
					// and cancel buttons as the parse-failure case.
					final AlertDialog alert = showAlert(arr[1],
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface ds, int id) {
									queryStations();
								}
							});
					alert.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface ds, int id) {
									alert.dismiss();
								}
							});
					alert.show();
					titleText.setText(arr[1]);
				}
				int count = array.length();
				int istl = 0;
				int iwrl = 0;

				// Removes the previous query's markers from the map before the lists are cleared,
				// so repeated queries do not stack markers.
				int markerCount = stationMarkers.size();
				for (int k = 0; k < markerCount; k++) {
					Marker marker = (Marker) stationMarkers.get(k);
					marker.remove();
					marker = (Marker) labelMarkers.get(k);
					marker.remove();
				}
				stationMarkers.clear();
				labelMarkers.clear();

				// Bounding box of real coordinates, used for centering; it keeps its start values
				// when no station has both LGTD and LTTD nonzero.
				double minX = Double.MAX_VALUE;
				double minY = Double.MAX_VALUE;
				double maxX = Double.MIN_VALUE;
				double maxY = Double.MIN_VALUE;
				MarkerOptions mo = null;
				for (int j = 0; j < count; j++) {
					JSONObject station = array.optJSONObject(j);

					double x = station.optDouble("LGTD", 0);
					double y = station.optDouble("LTTD", 0);

					String type = station.optString("TYPE", "");
					// A missing WRZ or Z defaults to Double.MAX_VALUE, which marks it absent: such
					// a station is never counted and never drawn red.
					double WRZ = station.optDouble("WRZ", Double.MAX_VALUE);
					double Z = station.optDouble("Z", Double.MAX_VALUE);
					// hd and zb stations at or above WRZ count into iwrl, and sk stations into
					// istl. For example, type sk with Z 101.2 and WRZ 100 adds one to istl. Any
					// other TYPE is not counted.
					if (type.equals("hd") && WRZ != Double.MAX_VALUE && Z != Double.MAX_VALUE) {
						if (Z >= WRZ) {
							iwrl++;
						}
					} else if (type.equals("sk") && WRZ != Double.MAX_VALUE && Z != Double.MAX_VALUE) {
						if (Z >= WRZ) {
							istl++;
						}
					} else if (type.equals("zb") && WRZ != Double.MAX_VALUE && Z != Double.MAX_VALUE) {
						if (Z >= WRZ) {
							iwrl++;
						}
					}

					// A zero on either axis is treated as no position and kept out of the box.
					if (y != 0 && x != 0) {
						minX = Math.min(minX, x);
						minY = Math.min(minY, y);
						maxX = Math.max(maxX, x);
						maxY = Math.max(maxY, y);
					}

					int drawableId = R.drawable.rqcyan;
					if (Z != Double.MAX_VALUE && WRZ != Double.MAX_VALUE && Z >= WRZ) {
						drawableId = R.drawable.rqred;
					}
					// The marker uses ALGTD and ALTTD when present, otherwise LGTD and LTTD;
					// LatLng takes latitude first, hence aLttd before aLgtd.
					double aLgtd = station.optDouble("ALGTD",
							station.optDouble("LGTD", Double.MAX_VALUE));
					double aLttd = station.optDouble("ALTTD",
							station.optDouble("LTTD", Double.MAX_VALUE));
					LatLng md = new LatLng(aLttd, aLgtd);
					mo = new MarkerOptions().position(md)
							.icon(BitmapDescriptorFactory.fromResource(drawableId)).title("");
					// Centers the icon on the station point.
					mo.anchor(0.5f, 0.5f);
					Marker marker = (Marker) aMap.addMarker(mo);
					// Both markers carry the station JSONObject, so getInfoWindow can build its
					// popup from either one.
					marker.setObject(station);
					stationMarkers.add(marker);

					// Recomputed with the same fallbacks, so the label sits on the same point as
					// the icon.
					aLgtd = station.optDouble("ALGTD", station.optDouble("LGTD", Double.MAX_VALUE));
					aLttd = station.optDouble("ALTTD", station.optDouble("LTTD", Double.MAX_VALUE));

					String waterLevel = JsonUtils.getFormattedDouble(station, "Z", "#0.00");
					String stnm = station.optString("STNM", "");
					StringBuilder title = new StringBuilder();
					title.append(stnm).append('\n');

					// Stations without a usable Z get a label with the name only.
					if (org.apache.commons.lang3.StringUtils.isNotBlank(waterLevel)) {
						title.append(waterLevel).append("(米)");
					}

					LatLng labelPoint = new LatLng(aLttd, aLgtd);
					mo = new MarkerOptions().position(labelPoint);

					TextView ot = new TextView(SQCXActivity.this);
					ot.setTextColor(Color.BLUE);
					ot.setText(title.toString());
					ot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

					// The label is a TextView rendered to a bitmap; an anchor y of 1.1 puts its
					// bottom edge slightly above the point, so the text sits over the icon.
					mo = mo.icon(BitmapDescriptorFactory.fromView(ot));
					mo.anchor(0.5f, 1.1f);
					marker = aMap.addMarker(mo);
					marker.setObject(station);
					labelMarkers.add(marker);
				}

				// Summary title with the station total, iwrl and istl, each count colored through
				// HTML font tags that Html.fromHtml renders.
				String title = "共" + count + "个站,超警<font color='#FFF601'>" + iwrl
						+ "</font>个,超汛限<font color='#FF9C27'>" + istl + "</font>个";
				titleText.setText(Html.fromHtml(title));
				//设置地图中心
				double x = 0, y = 0;
				int scale = defaultZoom;
				// If APPEXT is missing, appExt is null and the resulting exception is swallowed,
				// leaving x and y at zero and scale at defaultZoom.
				try {
					JSONObject appExt = appInfo.optJSONObject("APPEXT");
					x = appExt.optDouble("X", 0);
					y = appExt.optDouble("Y", 0);
					scale = appExt.optInt("SCALE", defaultZoom);
				} catch (Exception e) {
				}

				// A center configured in APPEXT wins. Otherwise the camera goes to the midpoint of
				// the station box; for example, longitudes 115 to 117 and latitudes 25 to 27 give
				// latitude 26 and longitude 116. With neither, the camera is not moved.
				if (x != 0 && y != 0) {
					moveCameraTo(y, x, scale);
				} else if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE
						&& maxX != Double.MIN_VALUE && maxY != Double.MIN_VALUE) {
					moveCameraTo((minY + maxY) / 2, (minX + maxX) / 2, scale);
				}

				if (t.equals("BSNM")) {
					addvcdText.setText(R.string.bsnm);
				} else {
					addvcdText.setText(R.string.addvnm);
				}
				// The adapter gets the same array and type, so the rows follow the chosen grouping
				// and an empty result empties the list.
				StationAdapter adapter = new StationAdapter(SQCXActivity.this, array, t);
				detailList.setAdapter(adapter);
			}
		}).execute(new String[] { url });
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	/**
	 * Only inflates sq_main_jx and looks up its views; the listeners and state that use these
	 * fields are set in onHide.
	 */
	@Override
	public final void onShow() {
		setContentView(R.layout.sq_main_jx);

		timePanel = (LinearLayout) findViewById(R.id.rlTime);
		timeText = (TextView) findViewById(R.id.yq_time_show);
		titleText = (TextView) findViewById(R.id.title_data_show);
		endInput = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);

		listDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) findViewById(R.id.rgType);
		addvcdText = (TextView) findViewById(R.id.tvAddvcd);
		beginInput = (EditText) findViewById(R.id.editBegin);
	}

	/**
	 * Sets up the title bar, the listeners, the default time range and queryUrl; queryStations
	 * depends on the dates and the URL set here.
	 */
	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		rangeWatcher = new DateRangeWatcher(this, beginInput, endInput);
		beginInput.setOnFocusChangeListener(rangeWatcher);
		endInput.setOnFocusChangeListener(rangeWatcher);

		settingButton.setOnClickListener(toggleClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(toggleClickListener);

		listDrawer.setOnDrawerCloseListener(drawerCloseListener);
		listDrawer.setOnDrawerOpenListener(drawerOpenListener);

		detailList.setOnItemClickListener(itemClickListener);

		String beginTime = null;
		String endTime = null;
		//根据时间点设置时间
		Calendar calendar = Calendar.getInstance();
		// The default range starts at 08:00 on the previous day. From noon on, it ends at the next
		// full hour, so 14:35 gives an end of 15:00. Before noon, it ends at the current full
		// hour, so 09:20 gives 09:00.
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			beginTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			endTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		} else {
			endTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			beginTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		}

		// The strings are in "yyyy-MM-dd HH:mm" form, so ":00" is appended to parse them with
		// seconds; the same strings fill the two inputs.
		startDate = DateUtil.parseDate(beginTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endDate = DateUtil.parseDate(endTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
		beginInput.setText(beginTime);
		endInput.setText(endTime);

		this.queryUrl = appInfo.optString("APPURL");
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Builds the popup from the station JSONObject stored on the marker and shows the name, plus
	 * the level when Z formats. Clicking the popup opens SQCXDetailActivity with the station's
	 * STNM, STCD, TYPE and WRZ, and the current range truncated to the hour.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View view = View.inflate(this.getApplicationContext(), R.layout.overlay_popup, null);

		JSONObject obj = (JSONObject) (marker.getObject());

		StringBuffer title = new StringBuffer();
		String formattedDouble = JsonUtils.getFormattedDouble(obj, "Z", "#0.00");
		String stnm = obj.optString("STNM", "");
		String stcd = obj.optString("STCD", "");
		// wrz stays Double.MAX_VALUE when WRZ is absent, the same absence marker used in
		// queryStations.
		final double wrz = obj.optDouble("WRZ", Double.MAX_VALUE);
		String sqType = obj.optString("TYPE", "");

		title.append("站名:").append(stnm).append("\n");
		if (org.apache.commons.lang3.StringUtils.isNotBlank(formattedDouble)) {
			title.append("水位:").append(formattedDouble).append("(米)");
		}

		TextView stationTitle = (TextView) view.findViewById(R.id.map_bubbleTitle);
		stationTitle.setText(title.toString());

		final String stationName = stnm;
		final String stationCode = stcd;
		final String sqTypeCode = sqType;

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
				intent.putExtra("startTime", DateUtil.formatDate(startDate, "yyyy-MM-dd HH:00:00"));
				intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00:00"));
				intent.putExtra("stnm", stationName);
				intent.putExtra("stcd", stationCode);
				intent.putExtra("sqType", sqTypeCode);
				intent.putExtra("wrz", wrz);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Applies the edited range only when rangeWatcher reports the inputs valid; otherwise the
	 * panel stays open and nothing is queried.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View me) {
			if (rangeWatcher.isValid()) {
				String begin = beginInput.getText().toString();
				String end = endInput.getText().toString();
				startDate = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
				endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
				queryStations();
				timePanel.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shared by the setting and cancel buttons and told apart by view id: cancel hides the time
	 * panel, ibSetting shows it, and other ids do nothing.
	 */
	private View.OnClickListener toggleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View me) {
			if (me.getId() == R.id.time_set_qx_btn) {
				timePanel.setVisibility(View.GONE);
			} else if (me.getId() == R.id.ibSetting) {
				timePanel.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Swaps the arrow drawable on titleText to match the closed drawer.
	 */
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};

	/**
	 * Opening the list also hides the time panel so the two do not overlap.
	 */
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			timePanel.setVisibility(View.GONE);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
			// Relies on each row view's tag holding that row's station JSONObject; sends the same
			// extras as the popup click.
			JSONObject station = (JSONObject) view.getTag();
			Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", station.optString("STCD", ""));
			intent.putExtra("stnm", station.optString("STNM", ""));
			intent.putExtra("sqType", station.optString("TYPE", ""));
			intent.putExtra("wrz", station.optDouble("WRZ", Double.MAX_VALUE));
			intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00:00"));
			intent.putExtra("startTime", DateUtil.formatDate(startDate, "yyyy-MM-dd HH:00:00"));
			startActivity(intent);

		}
	};

	/**
	 * The two requests run asynchronously and independently: the overlay fetch uses APPEXT MAP,
	 * and queryStations starts right after without waiting for it.
	 */
	@Override
	public final void onMapReady() {
		aMap.setOnCameraChangeListener(this);
		// A missing APPEXT gives an empty map URL, since optJSONObject returns null.
		JSONObject appExt = appInfo.optJSONObject("APPEXT");
		String mapUrl = appExt == null ? "" : appExt.optString("MAP", "");
		new JsonRequestTask().setCallback(new TaskCallback() {

			@Override
			public Object runInBackground(Object... params) {
				return JsonRequestTask.parseResponse(SQCXActivity.this, ((String[]) params)[0]);
			}

			@Override
			public void onProgress(Object... progresses) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(Object result) {
				String[] arr = (String[]) (result);
				String status = arr[0];

				JSONObject stationObj = new JSONObject();
				// A failed or unparsable response still builds the overlay, from an empty
				// JSONObject.
				if (status.equals("success")) {
					try {
						stationObj = new JSONObject(arr[1]);
					} catch (Exception err) {
						stationObj = new JSONObject();
					}

				}
				stationOverlay = new PolylineOverlay(aMap, stationObj);
				stationOverlay.drawPolylines();
			}
		}).execute(new String[] { mapUrl });
		queryStations();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// station labels are only shown when zoomed in far enough
		float zoom = cameraPosition.zoom;
		// For example, zoom 11.5 hides the labels and zoom 12 shows them.
		if (zoom >= zoomThreshold) {
			setLabelsVisible(true);
		} else {
			setLabelsVisible(false);
		}
	}
}
