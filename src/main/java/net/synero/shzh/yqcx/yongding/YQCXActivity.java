/*
 * Shows rainfall stations on an AMap 2D map for a chosen time range, with a slide-up list and a
 * summary line. onShow looks up the views and onHide wires the listeners and sets the default
 * range, so onShow must run first. Once the map is ready, one background request draws the
 * polyline overlay from APPEXT.MAP and queryData fetches the stations. queryData rebuilds the
 * paired station and label markers, the summary, the camera position and the list adapter.
 * Info-window and list clicks open YQCXDetailActivity with the current range, and camera moves
 * show or hide the labels at zoom 12.
 */
package net.synero.shzh.yqcx.yongding;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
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
import net.synero.shzh.sqcx.yongding.PolylineOverlay;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXActivity extends BaseBaiduMapActivity implements
		OnCameraChangeListener {

	/**
	 * Built in onMapReady from the JSON fetched from APPEXT.MAP; it is still null until that
	 * request returns.
	 */
	PolylineOverlay sqcxLoader;

	private SlidingDrawer drawer;
	/** 时间段输入界面 */
	LinearLayout timeLayout;
	/** 查询时间显示 */
	private TextView timeShowView;

	/**
	 * Header line above the list; queryData writes the station summary or an error text here.
	 */
	TextView titleDataView;
	/** 开始时间输入框 */
	EditText beginEdit;
	/** 结束时间输入框 */
	EditText endEdit;
	/** 完成按钮 */
	private Button okButton;
	/** 取消按钮 */
	private Button cancelButton;
	/** 数据列表控件 */
	ListView detailList;

	/** 起始时间 */
	Date beginTime;
	/** 结束时间 */
	Date endTime;

	DateRangeWatcher focusHelper;

	/** 数据获取的url,含有@startTime@,@endTime@,@o@ */
	private String urlTemplate;

	/** 类型选择(行政区划/流域) */
	private RadioGroup typeGroup;

	/**
	 * Column heading whose text queryData sets to match the grouping key chosen in typeGroup.
	 */
	TextView addvcdView;

	int lastZoom = 0;

	/**
	 * Zoom level at which the text labels appear; onCameraChangeFinish shows labels at this zoom
	 * or above and hides them below it.
	 */
	private final int zoomThreshold = 12;

	/**
	 * Icon markers, one per station. They are added in step with labelMarkers, so both lists
	 * always have the same size and order.
	 */
	ArrayList<Marker> stationMarkers = new ArrayList<Marker>();

	/**
	 * Text label markers, one per station, at the same index as the matching icon marker.
	 */
	ArrayList<Marker> labelMarkers = new ArrayList<Marker>();

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		// Every view lookup below must happen before onHide, which dereferences these fields.
		this.setContentView(R.layout.yq_main_jx);// 设置页面布局
		this.timeLayout = (LinearLayout) findViewById(R.id.rlTime);// 时间段布局界面
		this.timeShowView = (TextView) findViewById(R.id.yq_time_show);// 查询时间显示控件
		this.titleDataView = (TextView) findViewById(R.id.title_data_show);// 表头数据显示
		this.beginEdit = (EditText) findViewById(R.id.editBegin);// 开始时间输入框
		this.endEdit = (EditText) findViewById(R.id.editEnd);// 结束时间输入框
		this.okButton = (Button) findViewById(R.id.time_set_wc_btn);// 完成btn
		this.cancelButton = (Button) findViewById(R.id.time_set_qx_btn);// 取消btn
		this.detailList = (ListView) findViewById(R.id.yq_sddetail_list);// 雨情详细数据列表
		this.drawer = (SlidingDrawer) findViewById(R.id.sdList);// 上拉手势下拉隐藏列表
		this.mapView = (MapView) findViewById(R.id.yq_map);
		this.typeGroup = (RadioGroup) findViewById(R.id.rgType);
		this.addvcdView = (TextView) findViewById(R.id.tvAddvcd);
	}

	@Override
	public final void onHide() {
		this.setTitle2(appInfo.optString("APPNAME"));
		this.showBackButton();
		this.showSettingButton();
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_time_set);// 时间段选择
		// 设置焦点切换
		this.focusHelper = new DateRangeWatcher(this, beginEdit, endEdit);
		this.beginEdit.setOnFocusChangeListener(this.focusHelper);
		this.endEdit.setOnFocusChangeListener(this.focusHelper);

		// ---监听器
		this.settingButton.setOnClickListener(toggleListener);// 显示/隐藏时间选择对话界面
		this.okButton.setOnClickListener(okListener);// 确定时间段完成，查询数据
		this.cancelButton.setOnClickListener(toggleListener);// 取消选择
		this.drawer.setOnDrawerCloseListener(this.drawerCloseListener);
		this.drawer.setOnDrawerOpenListener(this.drawerOpenListener);
		this.detailList.setOnItemClickListener(this.itemClickListener);
		// 设置查询时间范围
		Calendar cal = Calendar.getInstance();
		String s1, s2;
		if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar cal2 = Calendar.getInstance();
			cal2.set(Calendar.HOUR_OF_DAY, 8);
			cal2.add(Calendar.DAY_OF_MONTH, -1);
			s1 = DateUtil.formatDate(cal2.getTime(), "yyyy-MM-dd HH:00");
			// From noon onward the end is rounded up to the next full hour. The "HH:00" format
			// drops the minutes that cal2 and cal still carry.
			cal.add(Calendar.HOUR_OF_DAY, 1);// 当前小时+1
			s2 = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		} else {
			s2 = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			s1 = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");

		}

		// The edit fields hold minute precision, so ":00" seconds are appended to match the parse
		// pattern. okListener parses the edited text the same way.
		beginTime = DateUtil.parseDate(s1 + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(s2 + ":00", "yyyy-MM-dd HH:mm:ss", null);

		beginEdit.setText(s1);
		endEdit.setText(s2);

		// 得到数据获取URL
		urlTemplate = appInfo.optString("APPURL");

	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves getInfoWindow to supply the whole bubble.
		return null;
	}

	/**
	 * Builds the bubble for either marker type, because queryData attaches the station JSONObject
	 * to both icon and label markers.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View viewCache = View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);
		JSONObject station = (JSONObject) marker.getObject();
		StringBuffer sb = new StringBuffer();
		String drpValue = JsonUtils
				.getFormattedDouble(station, "DRP", "#0.0");
		final String stnm = station.optString("STNM", "");
		final String stcd = station.optString("STCD", "");
		sb.append("站名:").append(stnm).append("\n");
		// When the station has no DRP value, the bubble shows only the name.
		if (StringUtils.isNotBlank(drpValue)) {
			sb.append("雨量:").append(drpValue).append("(毫米)");
		}
		((TextView) viewCache.findViewById(R.id.map_bubbleTitle)).setText(sb
				.toString());

		// Tapping the bubble opens the detail page. It reads beginTime and endTime at click time,
		// so a range changed after the bubble was built is still used.
		viewCache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
				i.putExtra("startTime", DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:00"));
				i.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				i.putExtra("stnm", stnm);
				i.putExtra("stcd", stcd);
				i.putExtra("app", YQCXActivity.getAppNode(appInfo, 0));
				startActivity(i);
			}
		});

		return viewCache;
	}

	/**
	 * Starts two independent requests, the overlay fetch and queryData. Their results may arrive
	 * in either order.
	 */
	@Override
	public final void onMapReady() {
		aMap.setOnCameraChangeListener(this);
		JSONObject appExt = appInfo.optJSONObject("APPEXT");
		// Without APPEXT the task runs with an empty URL.
		String url = appExt == null ? "" : appExt.optString("MAP", "");

		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public Object runInBackground(Object... params) {
				String url = (String) params[0];
				return JsonRequestTask.parseResponse(YQCXActivity.this, url);
			}

			@Override
			public void onResult(Object result) {
				// parseResponse yields a status string at index 0 and the payload at index 1. On
				// any other status or a parse failure, the overlay is built from an empty object.
				String[] resArray = (String[]) result;
				String action = resArray[0];
				JSONObject data = new JSONObject();
				if (action.equals("success")) {
					try {
						data = new JSONObject(resArray[1]);
					} catch (Exception ex) {
						data = new JSONObject();
					}
				}
				sqcxLoader = new PolylineOverlay(aMap, data);
				sqcxLoader.drawPolylines();

			}

			@Override
			public void onProgress(Object... values) {
			}
		});

		task.execute(url);
		queryData();
	}

	/**
	 * Used only by onCameraChangeFinish; the icon markers stay visible at every zoom.
	 */
	private void setLabelsVisible(boolean visible) {
		int count = labelMarkers.size();
		for (int i = 0; i < count; i++) {
			Marker m = labelMarkers.get(i);
			m.setVisible(visible);
		}
	}

	/**
	 * Can run again from okListener and from the retry buttons of its own error dialogs. Each run
	 * clears and rebuilds all markers and the list.
	 */
	final void queryData() {
		String type = "";
		// If neither radio button is checked, the type stays empty, "@o@" is replaced by an empty
		// string, and the heading falls back to the ADDVNM text.
		switch (typeGroup.getCheckedRadioButtonId()) {
		case R.id.rbBsnm:
			type = "BSNM";
			break;
		case R.id.rbAddvnm:
			type = "ADDVNM";
			break;
		}
		// 请求查询日期范围
		String url = urlTemplate
				.replace(
						"@startTime@",
						URLEncoder.encode(DateUtil.formatDate(beginTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss"))).replace("@o@", type);
		timeShowView.setText(DateUtil.formatDate(this.beginTime, "yyyy-MM-dd HH:mm")
				+ " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

		// 解析执行URL,返回数据
		final String valueKey = type;
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				// INITIAL THE PROGRESS
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				String url = (String) params[0];
				return JsonRequestTask.parseResponse(YQCXActivity.this, url);
			}

			@Override
			public void onResult(Object result) {
				String[] resArray = (String[]) result;
				// The loading dialog is dismissed before the status is inspected, so it closes on
				// success, no data and error alike.
				this.progressDialog.dismiss();
				String action = resArray[0];
				JSONArray data = new JSONArray();
				// On "success" the payload must be a JSON array. If it is not, the header shows
				// the parse-error text and a dialog offers a retry that calls queryData again.
				if (action.equals("success")) {
					try {
						data = new JSONArray(resArray[1]);
					} catch (Exception ex) {
						data = new JSONArray();
						titleDataView.setText(R.string.dataparseerror);
						final String errMsg = getString(R.string.dataparseerror);
						AlertDialog alert = showAlert(errMsg,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										queryData();
									}
								});
						alert.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alert.show();
					}
				} else if (action.equals("nodata")) {
					// With no data, a notice naming the range closes itself after 4000 ms, unless
					// the activity is already destroyed by then.
					AlertDialog.Builder adb = new AlertDialog.Builder(
							YQCXActivity.this);
					adb.setTitle(R.string.tishi);
					adb.setMessage(getString(R.string.time_nodate,
							DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
					final AlertDialog ad = adb.create();
					ad.show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) ad.dismiss();
						}
					}, 4000);
					titleDataView.setText(R.string.nodata);
				} else {
					// For any other status, index 1 is treated as a message, shown in the header
					// and in a dialog with retry and cancel.
					titleDataView.setText(resArray[1]);
					AlertDialog alert = showAlert(resArray[1],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									queryData();
								}
							});
					alert.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.show();
				}

				// Reached in every case. After no data or an error, data is an empty array, so the
				// old markers are removed and the list is emptied.
				JSONObject jObj = null;
				int plen = data.length();
				int removeCount = stationMarkers.size();
				// Indexing labelMarkers with the stationMarkers count relies on the two lists
				// being filled in pairs.
				for (int i = 0; i < removeCount; i++) {
					stationMarkers.get(i).remove();
					labelMarkers.get(i).remove();
				}
				stationMarkers.clear();
				labelMarkers.clear();
				if (plen > 0) {
					int drpCount = 0;
					JSONObject maxStation = null;
					double maxyl = 0;
					for (int i = 0; i < plen; i++) {
						jObj = data.optJSONObject(i);
						double drp = jObj.optDouble("DRP", 0);
						// A station replaces the maximum only if its value is strictly greater, so
						// on a tie the first station in the array is kept. Missing DRP counts as 0
						// and never qualifies.
						if (drp > maxyl && drp != 0) {
							maxyl = drp;
							maxStation = jObj;
						}
						// Counts every non-zero DRP value.
						if (drp != 0) {
							drpCount += 1;
						}
						// Icon buckets use upper bounds included: 0 or below gives yq_0, and up to
						// 10, 25, 50, 100 and 250 give yq_1 to yq_5. For example, 30 mm falls in
						// the over-25 bucket and gets yq_3.
						int id = R.drawable.yq_0;
						if (drp > 0 && drp <= 10) {
							id = R.drawable.yq_1;
						} else if (drp > 10 && drp <= 25) {
							id = R.drawable.yq_2;
						} else if (drp > 25 && drp <= 50) {
							id = R.drawable.yq_3;
						} else if (drp > 50 && drp <= 100) {
							id = R.drawable.yq_4;
						} else if (drp > 100 && drp <= 250) {
							id = R.drawable.yq_5;
						} else if (drp > 250) {
							id = R.drawable.yq_6;
						}
						BitmapDescriptor icon = BitmapDescriptorFactory
								.fromResource(id);
						// Prefers ALGTD/ALTTD, falls back to LGTD/LTTD, and uses Double.MAX_VALUE
						// when both are absent.
						double x = jObj.optDouble("ALGTD",
								jObj.optDouble("LGTD", Double.MAX_VALUE));
						double y = jObj.optDouble("ALTTD",
								jObj.optDouble("LTTD", Double.MAX_VALUE));
						LatLng pt = new LatLng(y, x);
						MarkerOptions option = new MarkerOptions().position(pt)
								.icon(icon).title("");
						// Centres the icon on the station point.
						option.anchor(0.5f, 0.5f);
						Marker station = (Marker) aMap.addMarker(option);
						station.setObject(jObj);
						stationMarkers.add(station);

						// Recomputes the same coordinates as above, so both markers of a pair
						// share one position.
						x = jObj.optDouble("ALGTD",
								jObj.optDouble("LGTD", Double.MAX_VALUE));
						y = jObj.optDouble("ALTTD",
								jObj.optDouble("LTTD", Double.MAX_VALUE));
						// The label shows whole millimetres ("#0"), while the info bubble shows
						// one decimal.
						String drpValue = JsonUtils.getFormattedDouble(jObj,
								"DRP", "#0");
						String data1 = jObj.optString("STNM", "");
						StringBuffer sb = new StringBuffer();
						sb.append(data1).append("\n");
						if (StringUtils.isNotBlank(drpValue)) {
							sb.append(drpValue).append("(毫米)");
						}
						pt = new LatLng(y, x);
						MarkerOptions option2 = new MarkerOptions().position(pt);
						TextView textView = new TextView(YQCXActivity.this);
						textView.setTextColor(Color.BLUE);
						textView.setText(sb.toString());
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						option2.icon(BitmapDescriptorFactory.fromView(textView));
						// A vertical anchor of 1.1 puts the bottom of the text slightly above the
						// point, so the label sits over the centred icon instead of covering it.
						option2.anchor(0.5f, 1.1f);
						Marker station2 = (Marker) aMap.addMarker(option2);
						station2.setObject(jObj);
						labelMarkers.add(station2);
					}
					// For example, 20 stations with 5 non-zero values give "共有20个站，有5个降雨站点，",
					// followed by the maximum-station sentence.
					String data1 = "共有" + plen + "个站，有" + drpCount + "个降雨站点，";
					if (maxStation != null) {
						String adnm = JsonUtils.getTrimmedString(maxStation,
								"ADDVNM");

						// The district name is left out when it is "-".
						titleDataView.setText(new StringBuffer(data1)
								.append(getString(
										R.string.maxyl,
										adnm.equals("-") ? "" : adnm,
										JsonUtils.getTrimmedString(maxStation,
												"STNM"),
										JsonUtils.getFormattedDouble(
												maxStation, "DRP", "#"))));
					} else {
						titleDataView.setText(R.string.nomaxyl);
					}
				}
				// The bounds use only LGTD/LTTD. Any station with a zero coordinate is skipped,
				// and the sentinels stay unchanged when no station qualifies.
				double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = Double.MIN_VALUE, maxY = Double.MIN_VALUE;
				for (int i = 0; i < plen; i++) {
					jObj = data.optJSONObject(i);
					double x = jObj.optDouble("LGTD", 0),
							y = jObj.optDouble("LTTD", 0);
					if (y != 0 && x != 0) {
						minY = Math.min(minY, y);
						minX = Math.min(minX, x);
						maxY = Math.max(maxY, y);
						maxX = Math.max(maxX, x);
					}
				}

				double centerX = 0, centerY = 0;
				int zoom = defaultZoom;
				// If APPEXT is missing, the NullPointerException is caught, the centre stays at 0
				// and zoom stays at defaultZoom.
				try {
					JSONObject defaultLocation = appInfo
							.optJSONObject("APPEXT");
					centerX = defaultLocation.optDouble("X", 0);
					centerY = defaultLocation.optDouble("Y", 0);
					zoom = defaultLocation.optInt("SCALE", zoom);
				} catch (Exception ex) {
				}
				// A configured X/Y centre wins over the data. Otherwise the camera centres on the
				// bounding box, for example longitudes 116.0 to 117.0 give 116.5, and it moves
				// only when at least one station had coordinates.
				if (centerX != 0 && centerY != 0) {
					moveCameraTo(centerY, centerX, zoom);
				} else if (minY != Double.MAX_VALUE
						&& minX != Double.MAX_VALUE
						&& maxY != Double.MIN_VALUE
						&& maxX != Double.MIN_VALUE) {
					moveCameraTo((minY + maxY) / 2, (maxX + minX) / 2, zoom);
				}

				if (valueKey.equals("ADDVNM")) {
					addvcdView.setText(R.string.addvnm);
				} else if (valueKey.equals("BSNM")) {
					addvcdView.setText(R.string.bsnm);
				} else {
					addvcdView.setText(R.string.addvnm);
				}
				// The adapter receives the same grouping key, so the list matches the heading set
				// above.
				StationRainAdapter adapter = new StationRainAdapter(
						YQCXActivity.this, data, valueKey);
				detailList.setAdapter(adapter);
			}

			@Override
			public void onProgress(Object... values) {

			}
		});
		task.execute(new String[] { url });
	}

	/**
	 * Does nothing while the watcher reports the range invalid. The panel stays open so the user
	 * can correct it.
	 */
	private OnClickListener okListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (focusHelper.isValid()) {
				String s1 = beginEdit.getText().toString(), s2 = endEdit
						.getText().toString();
				beginTime = DateUtil.parseDate(s1 + ":00", "yyyy-MM-dd HH:mm:ss", null);
				endTime = DateUtil.parseDate(s2 + ":00", "yyyy-MM-dd HH:mm:ss", null);
				queryData();
				timeLayout.setVisibility(View.GONE);
			}
		}
	};

	/** 显示/隐藏时间段输入界面 */
	private OnClickListener toggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by the setting button and the cancel button and told apart by view id. Clicks
			// from any other view change nothing.
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/** 列表拉动手柄关闭监听事件 */
	private OnDrawerCloseListener drawerCloseListener = new OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			titleDataView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};

	private OnDrawerOpenListener drawerOpenListener = new OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleDataView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			// Opening the list also hides the time panel.
			timeLayout.setVisibility(View.GONE);
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Relies on the row view carrying its station JSONObject as its tag. The extras are
			// the same as in the info-window click.
			JSONObject jObj = (JSONObject) view.getTag();
			Intent i = new Intent(YQCXActivity.this, YQCXDetailActivity.class);

			i.putExtra("app", YQCXActivity.getAppNode(appInfo, 0));
			i.putExtra("stcd", jObj.optString("STCD", ""));
			i.putExtra("stnm", jObj.optString("STNM", ""));
			i.putExtra("startTime",
					DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:00"));
			i.putExtra("endTime",
					DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
			startActivity(i);
		}

	};

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Labels follow the zoom only when a camera move finishes. Labels created by a later query
		// keep their default visibility until the next move.
		if (position.zoom >= zoomThreshold) {
			this.setLabelsVisible(true);
		} else {
			this.setLabelsVisible(false);
		}
	}

}
