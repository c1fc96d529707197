/*
 * Shows stations on an AMap 2D map, each with an icon picked by its DRP value, plus a station
 * list, a summary line and a user-set time range. onShow finds the views, and onHide, which uses
 * those views, wires the listeners, picks a default range and reads the URL templates. onMapReady
 * installs a camera listener and makes the first loadData call. loadData fills the time and zoom
 * placeholders and fetches station data and legend data in a background task; onResult then draws
 * markers, labels and the summary and recenters the map. startTime, endTime, stationData,
 * zoomLevel, averageRain and addvnmInfo are shared state read by the listeners, popups and later
 * loads.
 */
package net.synero.shzh.yqcx.tiantai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.route.AssetRouteOverlay;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.WhichADDVNM;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.YQJsonData;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * aMap, appInfo, settingButton, defaultZoom, moveCameraTo and the alert helpers come from the base
 * class and are not assigned here.
 */
@SuppressWarnings({ "rawtypes", "deprecation" })
public class YQCXActivity extends BaseBaiduMapActivity {

	private RadioGroup headerGroup;
	// Value-label markers created by the camera listener once zoom passes SHOWSCALE. Each redraw
	// clears this list together with aMap, so labels are rebuilt after every load.
	private ArrayList<Marker> scaleLabels = new ArrayList<Marker>();
	DateRangeWatcher timeFieldFocusListener;
	// Templates from the app config: queryUrl holds @startTime@ and @endTime@ placeholders, and
	// layerUrl holds @zoom@. Both are filled in fresh by every loadData call.
	private String queryUrl, layerUrl;
	private SlidingDrawer timeRangeDrawer;
	LinearLayout timePanel;
	private TextView timeShowText;
	TextView dataSummaryText;
	// The current query range. It is set by onHide, the confirm button and the hour buttons, and
	// read by loadData and the detail intents.
	Date startTime, endTime;
	EditText beginEdit, endEdit;
	private Button timeSetOkButton, timeSetCancelButton;
	ListView detailList;
	View layerPanel;
	ImageView layerToggleImage;
	// Last camera zoom. It is substituted into the legend URL, so the legend request follows the
	// map scale at the time of each load.
	double zoomLevel;
	// Last loaded station array. A failed or empty load replaces it with an empty array rather
	// than keeping old data.
	JSONArray stationData;
	// Maps a trimmed FeatureID to its legend object. It is filled and emptied within a single
	// onResult.
	HashMap stationFeatureMap;
	private Button btn1Button;
	private Button btn3Button;
	private Button btn6Button;
	private Button btn9Button;
	private Button btn12Button;
	private Button btn24Button;

	// Mean DRP over the averageStationCodes stations, rounded to one decimal. It is zero when none
	// of those stations is present.
	double averageRain = 0;
	// Stays null until a station load parses successfully. While it is null, the optional average
	// line and the alternate detail screen stay off.
	WhichADDVNM addvnmInfo = null;
	// Only stations whose STCD matches one of these codes count toward averageRain.
	String[] averageStationCodes = { "70428400", "2536", "70430000",
			"70430200", "70430402", "70430600", "70430802", "70431002",
			"70431400", "70733000", "1544", "3171", "3170", "3570", "5373",
			"5382", "6943", "6944", "6945", "5381" };

	@Override
	public final void onShow() {
		// The layout must be set before any findViewById call, or every lookup below returns null.
		setContentView(R.layout.yq_main);

		timePanel = (LinearLayout) findViewById(R.id.rlTime);
		timeShowText = (TextView) findViewById(R.id.yq_time_show);
		dataSummaryText = (TextView) findViewById(R.id.title_data_show); // 数据
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		timeSetOkButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeSetCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		timeRangeDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);

		btn1Button = (Button) findViewById(R.id.btn1);
		btn3Button = (Button) findViewById(R.id.btn3);
		btn6Button = (Button) findViewById(R.id.btn6);
		btn9Button = (Button) findViewById(R.id.btn9);
		btn12Button = (Button) findViewById(R.id.btn12);
		btn24Button = (Button) findViewById(R.id.btn24);

		headerGroup = (RadioGroup) findViewById(R.id.rgHeader);
		layerPanel = findViewById(R.id.tuli);
		layerToggleImage = (ImageView) findViewById(R.id.ivtuli_btn);
	}

	@Override
	public final void onHide() {
		// This method dereferences the views found in onShow, so it only works after onShow has
		// run.
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		timeFieldFocusListener = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(timeFieldFocusListener);
		endEdit.setOnFocusChangeListener(timeFieldFocusListener);
		settingButton.setOnClickListener(timeButtonListener);
		timeSetOkButton.setOnClickListener(onTimeConfirmListener);
		timeSetCancelButton.setOnClickListener(timeButtonListener);
		timeRangeDrawer.setOnDrawerCloseListener(drawerCloseListener);
		timeRangeDrawer.setOnDrawerOpenListener(drawerOpenListener);

		btn1Button.setOnClickListener(queryRangeListener);
		btn3Button.setOnClickListener(queryRangeListener);
		btn6Button.setOnClickListener(queryRangeListener);
		btn9Button.setOnClickListener(queryRangeListener);
		btn12Button.setOnClickListener(queryRangeListener);
		btn24Button.setOnClickListener(queryRangeListener);
		headerGroup.setVisibility(View.GONE);

		detailList.setOnItemClickListener(stationClickListener);
		layerToggleImage.setOnClickListener(layerToggleListener);

		// At 14:35 the range becomes today 08:00 to 15:00. At 09:20 it becomes yesterday 08:00 to
		// today 10:00. The end is always the next whole hour.
		Calendar nowCal = Calendar.getInstance();

		String beginTime = "";
		String endTime = "";

		// 12:00之前开始时间取前一天8:00，否则取当天8:00
		// 结束时间取当前时间后一小时
		if (nowCal.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar startCal = Calendar.getInstance();
			startCal.set(Calendar.HOUR_OF_DAY, 8);

			beginTime = DateUtil.formatDate(startCal.getTime(), "yyyy-MM-dd HH:00");

			nowCal.add(Calendar.HOUR_OF_DAY, 1);
			endTime = DateUtil.formatDate(nowCal.getTime(), "yyyy-MM-dd HH:00");
		} else {
			nowCal.add(Calendar.HOUR_OF_DAY, 1);
			endTime = DateUtil.formatDate(nowCal.getTime(), "yyyy-MM-dd HH:00");

			nowCal.set(Calendar.HOUR_OF_DAY, 8);
			nowCal.set(Calendar.MINUTE, 0);
			nowCal.set(Calendar.SECOND, 0);
			nowCal.set(Calendar.MILLISECOND, 0);

			nowCal.add(Calendar.DAY_OF_YEAR, -1);
			beginTime = DateUtil.formatDate(nowCal.getTime(), "yyyy-MM-dd HH:00");
		}

		// The boxes show minute precision, while the Date fields carry the parsed full timestamps
		// that loadData formats.
		startTime = DateUtil.parseDate(beginTime + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
		this.endTime = DateUtil.parseDate(endTime + ":00:00", "yyyy-MM-dd HH:mm:ss", null);

		beginEdit.setText(beginTime);
		endEdit.setText(endTime);

		queryUrl = appInfo.optString("APPURL");
		JSONObject ext = getAppExt();
		// With no extension config, layerUrl is "". The legend URL then stays empty, and
		// runInBackground skips the second request.
		layerUrl = ext != null ? ext.optString("LayerUrl") : "";
		stationData = new JSONArray();
		stationFeatureMap = new HashMap();
	}

	// Requires startTime, endTime and both URL templates to be set, so it must not run before
	// onHide.
	final void loadData() {

		String queryUrl2;

		// Each time is formatted with seconds and URL-encoded, so the space becomes "+" and each
		// colon becomes "%3A".
		queryUrl2 = queryUrl
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(
						startTime, "yyyy-MM-dd HH:mm:ss")));
		queryUrl2 = queryUrl2.replace("@endTime@",
				URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

		timeShowText.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm")
				+ " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

		// 加载主数据和图例数据
		String queryUrl3 = layerUrl.replace("@zoom@", zoomLevel + "");

		// zoomLevel is a double, so a zoom of 12 is inserted as "12.0".
		System.out.println("layerUrl:" + queryUrl3);
		new JsonRequestTask().setCallback(
				new TaskCallback() {
					ProgressDialog progressDialog;

					@Override
					public String[][] runInBackground(Object... params) {
						// execute receives a single String[], which arrives here as the varargs
						// array: index 0 is the station URL and index 1 is the legend URL.
						String[] urls = (String[]) params;
						String[][] resultJsons = new String[2][2];
						resultJsons[0] = JsonRequestTask.parseResponse(YQCXActivity.this,
								urls[0]);
						// Each result pair is {status, body}. When there is no legend URL, the
						// preallocated second pair is filled with empty strings so onResult sees a
						// status that matches none of its cases.
						if (!urls[1].equals(""))
							resultJsons[1] = JsonRequestTask.parseResponse(YQCXActivity.this,
									urls[1]);
						else {
							resultJsons[1][0] = "";
							resultJsons[1][1] = "";
						}

						return resultJsons;
					}

					@Override
					public void onStart() {
						progressDialog = createLoadingDialog();
						progressDialog.show();
					}

					@Override
					public void onProgress(Object... params) {

					}

					@SuppressWarnings("unchecked")
					@Override
					public void onResult(Object result) {
						// The status is "success", "nodata" or anything else. In the last case the
						// body is shown as the error message, with a retry that calls loadData
						// again.
						String[][] resultJsons = (String[][]) result;
						progressDialog.dismiss();

						String statusString = resultJsons[0][0];
						JSONArray ja = new JSONArray();
						// 主数据加载，显示站点对象
						if (statusString.equals("success")) {
							try {
								ja = new JSONArray(resultJsons[0][1]);

								int i, j = 0;
								double avgyl = 0;
								Gson gs = new Gson();
								YQJsonData[] data = gs.fromJson(resultJsons[0][1],
										YQJsonData[].class);
								List list = Arrays.asList(averageStationCodes);

								// Example: if three listed stations report 3.0, 4.0 and 6.0, the
								// sum is 13.0 and j is 3, giving 4.333, which is stored as 4.3.
								if (data != null && data.length != 0) {
									for (i = 0; i < data.length; i++) {
										if (list.contains(data[i].STCD)) {
											avgyl += data[i].DRP;
											j++;
										}
									}
									// When no listed station is present, j is 0 and 0/0 yields
									// NaN. The check below replaces that NaN with 0.
									avgyl = avgyl / j;
									if (j == 0)
										avgyl = 0;
								}

								// Locale.US keeps "." as the decimal mark, so parseDouble can read
								// the formatted text back.
								averageRain = Double.parseDouble(String.format(
										Locale.US, "%.1f", avgyl));

								String appExtJson = getAppExt().toString();
								gs = new Gson();
								// The extension JSON is parsed for the SHOW_AVG_DRP and
								// SHOW_DETAIL_BUTTON flags. If this throws, the catch below also
								// leaves ja empty.
								addvnmInfo = gs.fromJson(appExtJson, WhichADDVNM.class);

							} catch (Exception ex) {
								// On a parse failure the summary shows an error, and the dialog
								// offers a full reload or a cancel.
								ja = new JSONArray();
								dataSummaryText
										.setText(R.string.dataparseerror);
								AlertDialog sab = showAlert(
										getString(R.string.dataparseerror),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												loadData();
											}
										});
								sab.setButton(
										getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								sab.show();
							}
						} else if (statusString.equals("nodata")) {

							final AlertDialog myDialog;
							AlertDialog.Builder mybuilder = new AlertDialog.Builder(
									YQCXActivity.this);

							mybuilder.setTitle(R.string.tishi);
							mybuilder.setMessage(getString(R.string.time_nodate,
									DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
									DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
							myDialog = mybuilder.create();
							// The range shown in this message comes from the fields, not from the
							// edit boxes.
							myDialog.show();

							// 定时器关闭对话框
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// The delayed dismiss fires after 4000 ms. It is skipped once
									// the activity is destroyed, so the dialog is never dismissed
									// on a dead window.
									if (!isDestroyed()) myDialog.dismiss();
								}
							}, 4000); // 4秒后关闭对话框
							dataSummaryText.setText(R.string.nodata);
						} else {
							AlertDialog sab = showAlert(
									resultJsons[0][1],
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											loadData();
										}
									});
							sab.setButton(
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							sab.show();
						}

						// This assignment runs on every branch, so after nodata or an error the
						// map and list are redrawn as empty.
						stationData = ja;
						// 图例加载
						String statusStringL = resultJsons[1][0];
						JSONArray jal = new JSONArray();

						if (statusStringL.equals("success")) {
							try {
								jal = new JSONArray(resultJsons[1][1]);
							} catch (Exception ex) {
								jal = new JSONArray();
								dataSummaryText
										.setText(R.string.dataparseerror);
								AlertDialog sab = showAlert(
										getString(R.string.dataparseerror),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												loadData();
											}
										});
								sab.setButton(
										getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								sab.show();
							}

						} else if (statusStringL.equals("nodata")) {
							// 图例无数据时不做处理
						}

						// Without legend objects, the plain path draws only icons and returns
						// early, so fitMapToStations is not called on this path.
						if (jal.length() == 0) {
							showStations(stationData);

							StationListAdapter stationListAdapter = new StationListAdapter(
									YQCXActivity.this, stationData);
							detailList.setAdapter(stationListAdapter);
							return;
						}
						JSONObject jo;
						Object id;
						// Keys are trimmed FeatureID strings. A later lookup matches only when a
						// station's STCD equals the trimmed id exactly.
						for (int i = 0; i < jal.length(); i++) {
							jo = jal.optJSONObject(i);
							id = jo.optString("FeatureID");
							stationFeatureMap.put(id.toString().trim(), jo);
						}

						int L = stationData.length();
						double maxyl = 0;
						JSONObject maxylfeature = null;
						// Clearing the map also drops the value labels, so scaleLabels is emptied
						// to stay in step with it.
						aMap.clear();
						scaleLabels.clear();
						showLoading();
						String stcdString;
						double yl;
						if (L > 0) {
							for (int i = 0; i < L; i++) {
								jo = stationData.optJSONObject(i);
								yl = jo.optDouble("DRP", 0);
								// A strict ">" keeps the first station when several tie for the
								// maximum, and an all-zero set leaves maxylfeature null.
								if ((yl > maxyl) && (yl != 0)) {
									maxyl = yl;
									maxylfeature = jo;
								}
								stcdString = jo.optString("STCD");
								// Stations that have a legend entry get a value label on top of
								// their icon. All other stations get only the icon.
								if (stationFeatureMap
										.containsKey(stcdString)) {
									addStationMarker(jo, yl);
									// 这边需要额外加个站点值的label
									addStationLabel(jo);
								}

								else
									addStationMarker(jo, yl);
							}
							// The map is emptied after drawing, so the next load cannot match
							// against stale FeatureIDs.
							stationFeatureMap.clear();
							if (maxylfeature != null) {

								String ADDVNM = JsonUtils.getTrimmedString(
										maxylfeature, "ADDVNM");
								StringBuilder summaryBuilder = new StringBuilder(
										getString(
												R.string.maxyl,
												ADDVNM.equals("-") ? "" : ADDVNM //
												,
												JsonUtils.getTrimmedString(
														maxylfeature, "STNM"), //
												JsonUtils.getFormattedDouble(
														maxylfeature, "DRP",
														"#0.0")));
								// On this path the average is appended without checking
								// SHOW_AVG_DRP and without the separator that showStations adds.
								summaryBuilder
										.append(getString(R.string.avgyl,
												averageRain));

								dataSummaryText.setText(summaryBuilder
										.toString());
							} else
								dataSummaryText.setText(R.string.nomaxyl);
						}

						fitMapToStations(stationData);

						StationListAdapter stationListAdapter = new StationListAdapter(
								YQCXActivity.this, stationData);
						detailList.setAdapter(stationListAdapter);
						return;
					}
				}).execute(new String[] { queryUrl2, queryUrl3 });
	}

	// Despite its name, this draws an AssetRouteOverlay onto aMap. Because it is called after each
	// aMap.clear, the overlay survives redraws.
	final void showLoading() {
		new AssetRouteOverlay(this, aMap).scheduleDraw();
	}

	private void addStationMarker(JSONObject jo, double yl) {
		// The buckets are (0,10], (10,25], (25,50], (50,100], (100,250] and above 250. For
		// example, 37.5 maps to yq_3, while 0, negative values and NaN all map to yq_0.
		int drawable;
		if (yl == 0)
			drawable = R.drawable.yq_0;
		else if (yl > 0 && yl <= 10)
			drawable = R.drawable.yq_1;
		else if (yl > 10 && yl <= 25)
			drawable = R.drawable.yq_2;
		else if (yl > 25 && yl <= 50)
			drawable = R.drawable.yq_3;
		else if (yl > 50 && yl <= 100)
			drawable = R.drawable.yq_4;
		else if (yl > 100 && yl <= 250)
			drawable = R.drawable.yq_5;
		else if (yl > 250)
			drawable = R.drawable.yq_6;
		else
			drawable = R.drawable.yq_0;

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(drawable);

		// The A-prefixed coordinates win over LGTD and LTTD when present. If neither is present,
		// Double.MAX_VALUE is used.
		double lng = jo.optDouble("ALGTD", jo.optDouble("LGTD", Double.MAX_VALUE));
		double lat = jo.optDouble("ALTTD", jo.optDouble("LTTD", Double.MAX_VALUE));
		LatLng ll = new LatLng(lat, lng);
		MarkerOptions mo = new MarkerOptions().position(ll).icon(bitmap)
				.title("");
		// Anchoring at (0.5, 0.5) centers the icon on the station point.
		mo.anchor(0.5f, 0.5f);
		Marker mk = aMap.addMarker(mo);
		// The station object is attached so that getInfoWindow can build the popup from it.
		mk.setObject(jo);

	}

	// Renders "STNM" plus a newline plus the value in mm into a TextView bitmap. The mm part is
	// dropped when the formatted DRP is blank. The marker is returned so callers can store it.
	private Marker addStationLabel(JSONObject jo) {
		double lng = jo.optDouble("ALGTD", jo.optDouble("LGTD", Double.MAX_VALUE));
		double lat = jo.optDouble("ALTTD", jo.optDouble("LTTD", Double.MAX_VALUE));

		StringBuffer sb = new StringBuffer();

		String tv = JsonUtils.getFormattedDouble(jo, "DRP", "#0.0");

		sb.append(jo.optString("STNM", "")).append("\n");
		if (StringUtils.isNotBlank(tv))
			sb.append(tv).append("mm");
		String popupLabel = sb.toString();

		LatLng ll = new LatLng(lat, lng);
		MarkerOptions mo = new MarkerOptions().position(ll);

		final String popupLabelFinal = popupLabel;
		TextView textContentView = new TextView(this);
		textContentView.setBackgroundColor(Color.argb(200, 115, 179, 146));
		textContentView.setTextColor(Color.WHITE);
		textContentView.setText(popupLabelFinal);
		textContentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		BitmapDescriptor bd = BitmapDescriptorFactory.fromView(textContentView);

		mo.icon(bd);
		// A y-anchor of 1.2 places the station point below the bitmap's bottom edge, so the label
		// floats just above the icon.
		mo.anchor(0.5f, 1.2f);
		Marker mk = aMap.addMarker(mo);
		mk.setObject(jo);
		return mk;
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	// Centers the map on the configured APPEXT X/Y when both are nonzero; otherwise it centers on
	// the midpoint of the stations' bounding box. Example: longitudes 120.1 and 120.5 center at
	// 120.3.
	protected final void fitMapToStations(JSONArray stationArray) {
		// 调整站点

		double minx = Double.MAX_VALUE, maxx = Double.MIN_VALUE, miny = Double.MAX_VALUE, maxy = Double.MIN_VALUE;
		JSONObject station;

		for (int i = 0; i < stationArray.length(); i++) {
			station = stationArray.optJSONObject(i);
			// Only LGTD/LTTD count here, not the A-prefixed fields. Any station with a zero
			// coordinate is left out of the box.
			double lng = station.optDouble("LGTD", 0);
			double lat = station.optDouble("LTTD", 0);
			if (lat != 0 && lng != 0) {
				miny = Math.min(miny, lat);
				minx = Math.min(minx, lng);
				maxy = Math.max(maxy, lat);
				maxx = Math.max(maxx, lng);
			}
		}

		double cx = 0, cy = 0;
		int zoom = defaultZoom;
		// If APPEXT is missing, the null dereference lands in the catch. cx and cy then stay 0 and
		// zoom stays at defaultZoom, so the box fallback is used.
		try {
			JSONObject appExt = appInfo.optJSONObject("APPEXT");
			cx = appExt.optDouble("X", 0);
			cy = appExt.optDouble("Y", 0);
			zoom = appExt.optInt("SCALE", zoom);
		} catch (Exception ex) {
			// 手动捕捉空指异常
		}

		// Both calls pass latitude before longitude. Y and the lat midpoint go first.
		if (cx != 0 && cy != 0) {
			moveCameraTo(cy, cx, zoom);
		} else if (minx != Double.MAX_VALUE && miny != Double.MAX_VALUE
				&& maxx != Double.MIN_VALUE && maxy != Double.MIN_VALUE) {
			moveCameraTo((miny + maxy) / 2, (minx + maxx) / 2,
					zoom);
		}
	}

	// Used when no legend data arrived: it draws icons only, writes the summary, then recenters
	// using the same rules as fitMapToStations.
	private void showStations(JSONArray stationArray) {
		// 调整站点
		int L = stationArray.length();
		double maxyl = 0;
		JSONObject maxylfeature = null;

		aMap.clear();
		scaleLabels.clear();
		showLoading();
		JSONObject jo;
		double yl;
		if (L > 0) {
			for (int i = 0; i < L; i++) {
				jo = stationArray.optJSONObject(i);
				yl = jo.optDouble("DRP", 0);
				if ((yl > maxyl) && (yl != 0)) {
					maxyl = yl;
					maxylfeature = jo;
				}

				addStationMarker(jo, yl); // 添加标记

			}
			if (maxylfeature != null) {
				String ADDVNM = JsonUtils.getTrimmedString(maxylfeature,
						"ADDVNM");
				StringBuilder summaryBuilder = new StringBuilder(
						getString(
								R.string.maxyl,
								ADDVNM.equals("-") ? "" : ADDVNM //
								,
								JsonUtils.getTrimmedString(maxylfeature,
										"STNM"), //
								JsonUtils.getFormattedDouble(maxylfeature,
										"DRP", "#0.0")));
				// The average line is added only when the extension config sets SHOW_AVG_DRP to
				// true.
				if (addvnmInfo != null && addvnmInfo.SHOW_AVG_DRP != null
						&& addvnmInfo.SHOW_AVG_DRP) {
					summaryBuilder.append(";\r\n");
					summaryBuilder.append(getString(R.string.avgyl,
							averageRain));
				}

				dataSummaryText.setText(summaryBuilder.toString());
			} else
				dataSummaryText.setText(R.string.nomaxyl);
		}

		// 地图居中。
		// 尝试使用预定义的中心点，如果不存在或出错，则把中心点置为所有站点范围的中心
		double minx = Double.MAX_VALUE, maxx = Double.MIN_VALUE, miny = Double.MAX_VALUE, maxy = Double.MIN_VALUE;
		for (int i = 0; i < L; i++) {
			jo = stationArray.optJSONObject(i);
			double lng = jo.optDouble("LGTD", 0);
			double lat = jo.optDouble("LTTD", 0);
			if (lat != 0 && lng != 0) {
				miny = Math.min(miny, lat);
				minx = Math.min(minx, lng);
				maxy = Math.max(maxy, lat);
				maxx = Math.max(maxx, lng);
			}
		}

		double cx = 0, cy = 0;
		int zoom = defaultZoom;
		try {
			JSONObject appExt = appInfo.optJSONObject("APPEXT");
			cx = appExt.optDouble("X", 0);
			cy = appExt.optDouble("Y", 0);
			zoom = appExt.optInt("SCALE", zoom);
		} catch (Exception ex) {
			// 手动捕捉空指异常
		}

		if (cx != 0 && cy != 0) {
			moveCameraTo(cy, cx, zoom);
		} else if (minx != Double.MAX_VALUE && miny != Double.MAX_VALUE
				&& maxx != Double.MIN_VALUE && maxy != Double.MIN_VALUE) {
			moveCameraTo((miny + maxy) / 2, (maxx + minx) / 2,
					zoom);
		}
	}

	// The boxes hold "yyyy-MM-dd HH:mm", so ":00" supplies the seconds. Nothing happens if the
	// watcher reports the pair as invalid.
	private View.OnClickListener onTimeConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 如果设置的值合法，则加载数据
			if (timeFieldFocusListener.isValid()) {
				String sTime = beginEdit.getText().toString();
				String eTime = endEdit.getText().toString();
				startTime = DateUtil.parseDate(sTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
				endTime = DateUtil.parseDate(eTime + ":00", "yyyy-MM-dd HH:mm:ss", null);

				loadData();
				timePanel.setVisibility(View.GONE);
			}
		}
	};

	// Shared by the title-bar setting button, which opens the time panel, and the cancel button,
	// which hides it. Clicks from other ids are ignored.
	private View.OnClickListener timeButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timePanel.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timePanel.setVisibility(View.VISIBLE);
			}
		}
	};

	// Opening the drawer flips the arrow icon and hides the time panel, so the two panels are
	// never shown together. Closing the drawer only flips the arrow back.
	@SuppressWarnings("deprecation")
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			dataSummaryText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};
	@SuppressWarnings("deprecation")
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			dataSummaryText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			timePanel.setVisibility(View.GONE);
		}
	};

	// Sets the range to end at endTime and start the chosen number of hours earlier. It does not
	// query: the new values go into the fields and boxes, and the confirm button re-reads the
	// boxes before loading.
	private View.OnClickListener queryRangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int hour = 1;
			if (v.getId() == R.id.btn1) {
				hour = 1;
			} else if (v.getId() == R.id.btn3) {
				hour = 3;
			} else if (v.getId() == R.id.btn6) {
				hour = 6;
			} else if (v.getId() == R.id.btn9) {
				hour = 9;
			} else if (v.getId() == R.id.btn12) {
				hour = 12;
			} else if (v.getId() == R.id.btn24) {
				hour = 24;
			}

			Calendar cal = Calendar.getInstance();

			// The deprecated Date getters count years from 1900 and months from 0, which matches
			// Calendar.set's expected month index.
			cal.set(1900 + endTime.getYear(), endTime.getMonth(),
					endTime.getDate(), endTime.getHours(),
					endTime.getMinutes(), 0);

			// Calendar handles rollover here: an end of 00:00 with the 3-hour button gives 21:00
			// on the previous day.
			cal.add(Calendar.HOUR_OF_DAY, -hour);
			startTime=cal.getTime();

			String beginTime = DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00");
			// Both ends are rounded down to the full hour.
			String overTime = DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00");

			startTime = DateUtil.parseDate(beginTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
			endTime = DateUtil.parseDate(overTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
			// 更新控件文本
			beginEdit.setText(beginTime);
			endEdit.setText(overTime);

		}
	};

	private AdapterView.OnItemClickListener stationClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row view's tag must hold the station JSONObject. optString keeps missing fields
			// as "" in the extras.
			JSONObject station = (JSONObject) view.getTag();
			Intent intent;
			// The jiangxi.sheng detail screen is used only when SHOW_DETAIL_BUTTON is exactly
			// true. A null config or a null or false flag selects the local screen.
			if (addvnmInfo == null || addvnmInfo.SHOW_DETAIL_BUTTON == null
					|| addvnmInfo.SHOW_DETAIL_BUTTON == false)
				intent = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
			else
				intent = new Intent(YQCXActivity.this,
						net.synero.shzh.yqcx.jiangxi.sheng.YQCXDetailActivity.class);

			// The times are formatted with ":00" seconds so the detail screen receives the same
			// text pattern from both entry points.
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", station.optString("STCD", ""));
			intent.putExtra("stnm", station.optString("STNM", ""));
			intent.putExtra("startTime",
					DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
			intent.putExtra("endTime",
					DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
			startActivity(intent);
		}
	};

	// Shows or hides the legend panel and swaps the toggle icon to match.
	private View.OnClickListener layerToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 切换图例面板的显示状态
			if (layerPanel.getVisibility() == View.GONE) {
				layerPanel.setVisibility(View.VISIBLE);
				layerToggleImage.setImageResource(R.drawable.tuli_close);
			} else {
				layerPanel.setVisibility(View.GONE);
				layerToggleImage.setImageResource(R.drawable.btn_tl);
			}
		}
	};

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here lets getInfoWindow supply the whole popup frame.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Each marker added in this class carries its station JSONObject, which is what makes the
		// cast below work.
		View view = View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);

		JSONObject station = (JSONObject) marker.getObject();

		StringBuffer sb = new StringBuffer();

		String tv = JsonUtils.getFormattedDouble(station, "DRP", "#0.0");

		final String stationName = station.optString("STNM", "");
		final String stationCode = station.optString("STCD", "");

		sb.append(stationName).append("\n");
		if (StringUtils.isNotBlank(tv))
			sb.append(tv).append("mm");
		String popupLabel = sb.toString();

		TextView labelText = (TextView) view.findViewById(R.id.map_bubbleTitle);
		labelText.setText(popupLabel);
		// A tap on the popup always opens the local detail screen, ignoring SHOW_DETAIL_BUTTON,
		// and passes the same extras as the list.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YQCXActivity.this,
						YQCXDetailActivity.class);
				intent.putExtra("startTime",
						DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("endTime",
						DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stationName);
				intent.putExtra("stcd", stationCode);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public final void onMapReady() {

		CameraPosition mapPosition = aMap.getCameraPosition();
		// The zoom is captured before the first load, so the initial legend URL uses the starting
		// camera zoom.
		zoomLevel = mapPosition.zoom;
		aMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition position) {

				// Above SHOWSCALE every station gets a value label, added once and shown or hidden
				// on later camera changes.
				int showScale = getAppExt().optInt("SHOWSCALE");
				// optInt gives 0 when SHOWSCALE is absent, so labels then appear at any zoom above
				// 0.
				if (position.zoom > showScale && scaleLabels.isEmpty() && stationData != null) {
					int L = stationData.length();
					for (int i = 0; i < L; i++) {
						scaleLabels.add(addStationLabel(stationData.optJSONObject(i)));
					}
				}
				for (Marker label : scaleLabels) {
					label.setVisible(position.zoom > showScale);
				}

				// This stored zoom is used only by the next loadData call; a camera change alone
				// does not refetch.
				zoomLevel = position.zoom;

			}

			@Override
			public void onCameraChange(CameraPosition position) {
			}
		});
		// The first fetch starts here, after the camera listener is in place.
		loadData();
	}
}
