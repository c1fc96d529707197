/*
 * Shows rain-gauge readings for a chosen area and time window, both as coloured markers on an AMap
 * map and as a paged list in a sliding drawer. onShow finds the views, and onHide wires the
 * listeners, fills the default window and reads the URL template. onMapReady then applies the
 * stored region and fetches page 0. loadData fills the URL template and runs a JsonRequestTask;
 * its callback appends rows to dataList (shared with the list adapter), adds markers, updates the
 * title and recentres the map. Changing the window calls resetList before reloading, and loadState
 * gates every request.
 */
package net.synero.shzh.yqcx.taizhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.slidingmenu.lib.SlidingMenu;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.SlidingBaiduMapActivity;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the list scroll listener itself so that onScroll can request further pages. The map
 * popup and map-ready hooks are overrides supplied through the base class.
 */
public class YQCXActivity extends SlidingBaiduMapActivity implements
		AbsListView.OnScrollListener {
	private final String tag6 = getClass().getSimpleName();
	private LinearLayout timeLayout;
	private TextView timeShow;
	private Button timeSetButton, timeCancelButton, groupButton;
	private RadioGroup typeGroup;
	private SlidingMenu slidingMenu;
	TextView dataTitle;
	EditText beginEdit, endEdit, stationEdit;

	SlidingDrawer drawer;
	ListView detailList;

	View selectBoxView;
	String stationKeyword = "";
	/**
	 * Request gate. 1 means a fetch is allowed, 2 means a request is running, and 3 means the last
	 * page has been handled. loadData does nothing unless the value is 1, and onScroll only pages
	 * at 3.
	 */
	int loadState = 1;
	/**
	 * Largest nonzero DRP seen since the last resetList, across all pages. The title only changes
	 * when a page contains a station that beats it.
	 */
	double maxRain = 0;
	JsonRequestTask httpTask;

	ProgressBar footerProgress;
	/**
	 * Accumulates the rows of every page. The adapter holds this same array, so appending to it
	 * and then calling notifyDataSetChanged refreshes the list.
	 */
	JSONArray dataList;
	RainItemAdapter adapter;
	DateRangeWatcher dateFocusListener;

	int pageIndex;
	/**
	 * Row total reported by the server in TOTAL. While it is 0, onScroll never requests another
	 * page.
	 */
	int totalCount;

	// cx参数
	private String url;
	/**
	 * After applyRegion, cityName carries a trailing comma when it is non-empty, because it is
	 * used as a prefix in message texts.
	 */
	String cityCode, basinName, cityName;
	private int level;
	Date startDate, endDate;

	@Override
	public void onOpen() {

	}

	/**
	 * Stores the region used by the next loadData and clears the current results. An empty name
	 * stays empty, while a name such as "X" becomes "X,". The caller must call loadData
	 * afterwards; this method does not fetch.
	 */
	public void applyRegion(String cityName, int level, String cityCode,
			String basinName) {
		this.cityCode = cityCode;
		this.basinName = basinName;
		this.level = level;
		this.cityName = cityName.equals("") ? "" : (cityName + ",");
		this.resetList();
	}

	/**
	 * Cancels any running request so that a late result cannot append to the new list. It then
	 * clears the markers and counters and gives the list a fresh array and adapter. loadState
	 * returns to 1, so the next loadData can run.
	 */
	void resetList() {
		if (httpTask != null) {
			httpTask.cancel(true);
			httpTask = null;
		}
		this.loadState = 1;
		this.aMap.clear();
		this.pageIndex = 0;
		this.totalCount = 0;
		this.maxRain = 0;
		this.dataList = new JSONArray();
		// A footer is added before setAdapter and removed right away. This makes the ListView wrap
		// the adapter, so the paging spinner can be added later; older Android versions reject
		// footers added after setAdapter.
		this.detailList.addFooterView(footerProgress);
		this.adapter = new RainItemAdapter(this, dataList);
		this.detailList.setAdapter(adapter);
		this.detailList.removeFooterView(footerProgress);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// The region panel view is attached as the sliding view before setContentView sets the
		// main layout. The type radio group is hidden on this screen.
		selectBoxView = View.inflate(this,
				R.layout.yq_selectbox_taizhou, null);
		this.attachSlidingView(selectBoxView);
		setContentView(R.layout.yq_main_taizhou);
		slidingMenu = getSlidingMenu();
		slidingMenu.f();
		slidingMenu.a(1);
		toggleSlidingMenu();
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShow = (TextView) findViewById(R.id.yq_time_show);
		dataTitle = (TextView) findViewById(R.id.title_data_show);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		stationEdit = (EditText) findViewById(R.id.edtStnm);
		timeSetButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);

		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) findViewById(R.id.rgType);
		groupButton = (Button) findViewById(R.id.btnGroup);
		footerProgress = new ProgressBar(this);
		typeGroup.setVisibility(View.GONE);
	}

	@Override
	public void onHide() {
		// 地区Panel
		new RainRegionPanel(this, selectBoxView);

		// 标题
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();

		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		// The region comes from saved preferences here; onMapReady later passes it through
		// applyRegion.
		cityCode = ShzhCommon.getPrefString(this, "KEY_CITY_SELCET_ID");
		cityName = ShzhCommon
				.getPrefString(this, "KEY_CITY_SELCET_NAME");
		Log.d(tag6, "adcd:" + cityCode + "  acnm:" + cityName);
		dateFocusListener = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(dateFocusListener);
		endEdit.setOnFocusChangeListener(dateFocusListener);
		settingButton.setOnClickListener(timeClickListener);
		timeSetButton.setOnClickListener(timeConfirmListener);
		timeCancelButton.setOnClickListener(timeClickListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		detailList.setOnItemClickListener(itemClickListener);
		detailList.setOnScrollListener(this);
		groupButton.setOnClickListener(groupClickListener);

		// Builds the default window from 08:00 to the next whole hour. At 14:35 it runs from today
		// 08:00 to 15:00. At 09:20 it runs from yesterday 08:00 to 10:00, because the window would
		// otherwise be under two hours. The "HH:00" pattern drops the minutes.
		String start;
		String end;
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			start = DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:00");
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		} else {
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			start = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		}

		// The edit texts hold minutes only, so ":00" is appended to match the seconds in the parse
		// pattern.
		startDate = DateUtil.parseDate(start + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(start);
		endEdit.setText(end);
		this.url = appInfo.optString("APPURL");
		Toast.makeText(this, "点击底部蓝色文字栏，可以查看站点地图", Toast.LENGTH_LONG).show();
	}

	/**
	 * Acts only when the DateRangeWatcher accepts both dates. It takes the new window and station
	 * keyword, restarts from page 0 and hides the time panel.
	 */
	private View.OnClickListener timeConfirmListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (dateFocusListener.isValid()) {
				String strStartDate = beginEdit.getText().toString();
				String strEndDate = endEdit.getText().toString();
				startDate = DateUtil.parseDate(strStartDate + ":00",
						"yyyy-MM-dd HH:mm:ss", null);
				endDate = DateUtil.parseDate(strEndDate + ":00",
						"yyyy-MM-dd HH:mm:ss", null);
				stationKeyword = stationEdit.getText().toString();
				resetList();
				loadData();
				timeLayout.setVisibility(View.GONE);
			}
		}
	};
	// onclick事件
	private View.OnClickListener timeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves two buttons: the cancel button hides the time panel and the
			// settings button shows it.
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
			YQCXActivity.this.slidingMenu
					.a(1);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			// Opening the drawer hides the time panel so that it does not cover the list.
			timeLayout.setVisibility(View.GONE);
			YQCXActivity.this.slidingMenu
					.a(2);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// Rows without a JSONObject tag, such as the progress footer, are ignored.
			JSONObject item = (JSONObject) view.getTag();
			if (item == null)
				return;
			Intent intent = new Intent(YQCXActivity.this,
					YQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", item.optString("STCD", ""));
			intent.putExtra("stnm", item.optString("STNM", ""));
			// The detail screen receives the same window as the list query, with seconds fixed to
			// 00.
			intent.putExtra("startTime",
					DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
			intent.putExtra("endTime",
					DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
			YQCXActivity.this.startActivity(intent);
		}
	};
	private View.OnClickListener groupClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			getSlidingMenu().a();
		}
	};

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// Builds the bubble from the station JSONObject that loadData stored on the marker.
		// Tapping the bubble opens the same detail screen as a list tap.
		final View widget = View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);
		final JSONObject item = (JSONObject) marker.getObject();
		StringBuffer buf = new StringBuffer();
		String drpText = JsonUtils.getFormattedDouble(item, "DRP", "#0.0");
		final String stationName = item.optString("STNM", "");
		final String stationCode = item.optString("STCD", "");
		buf.append("站名:").append(stationName).append("\n");
		// The rain line is skipped when DRP yields blank text.
		if (StringUtils.isNotBlank(drpText)) {
			buf.append("雨量:").append(drpText).append("(毫米)");
		}
		((TextView) widget.findViewById(R.id.map_bubbleTitle)).setText(buf
				.toString());
		widget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YQCXActivity.this,
						YQCXDetailActivity.class);
				intent.putExtra("startTime",
						DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("endTime",
						DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stationName);
				intent.putExtra("stcd", stationCode);
				intent.putExtra("app", getAppNode(appInfo, 0));
				YQCXActivity.this.startActivity(intent);
			}
		});
		return widget;
	}

	@Override
	public void onMapReady() {
		// The first load happens only once the map exists, because loadData adds markers to aMap.
		// The region is applied at level 0 with no basin.
		applyRegion(cityName, 0, cityCode, "");
		loadData();
	}

	@Override
	public void onBackPressed() {
		// 0 is the value of View.VISIBLE, so Back first closes an open date picker and only
		// otherwise leaves the screen.
		if (this.dateFocusListener.pickerVisibility() == 0)
			this.dateFocusListener.hidePicker();
		else
			super.onBackPressed();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fetches the next page when the server total exceeds the rows shown, the last page has
		// finished, and the last row is visible. For example, with TOTAL 45 and 20 rows loaded at
		// loadState 3, scrolling to the end loads pageIndex 1.
		if (this.totalCount != 0 && this.totalCount > totalItemCount
				&& loadState == 3
				&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
			this.loadState = 1;
			this.pageIndex++;
			this.loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void loadData() {
		if (loadState == 1) {
			// Fills the server URL template. The dates, station keyword and basin are URL-encoded,
			// while cityCode, level and page are inserted as they are.
			String querySQL = url.replace("@startTime@",
					URLEncoder.encode(DateUtil.formatDate(startDate,
							"yyyy-MM-dd HH:mm:ss")));
			querySQL = querySQL.replace("@endTime@",
					URLEncoder.encode(DateUtil.formatDate(endDate,
							"yyyy-MM-dd HH:mm:ss")));
			querySQL = querySQL.replace("@stnm@",
					URLEncoder.encode(this.stationKeyword));
			querySQL = querySQL.replace("@adcd@", cityCode);
			querySQL = querySQL.replace("@lv@", level + "");
			querySQL = querySQL.replace("@bsnm@",
					URLEncoder.encode(basinName));
			querySQL = querySQL.replace("@p@", pageIndex + "");
			Log.d(tag6, "url:" + querySQL);
			this.timeShow.setText(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm")
					+ " ~ " + DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));
			// Set before the task starts, so repeated scroll events or calls cannot start a second
			// request.
			this.loadState = 2;
			httpTask = new JsonRequestTask()
					.setCallback(new TaskCallback() {
						ProgressDialog progressDialog;

						@Override
						public Object runInBackground(Object... params) {
							// args[0] is the URL passed to execute below.
							String[] args = (String[]) params;
							return JsonRequestTask.parseResponse(YQCXActivity.this,
									args[0]);
						}

						@Override
						public void onStart() {
							// The dialog is created in every case so that onResult can dismiss it.
							// Later pages show the list footer spinner instead.
							progressDialog = createLoadingDialog();
							if (pageIndex > 0) {
								detailList.addFooterView(footerProgress);
							} else {
								progressDialog.show();
							}
						}

						@Override
						public void onProgress(Object... result) {
						}

						@Override
						public void onResult(Object retObj) {
							String[] result = (String[]) retObj;
							// Dismissed first, whatever the outcome.
							progressDialog.dismiss();
							String loadStatus = result[0];
							JSONObject json = new JSONObject();
							// A body that fails to parse leaves json empty and offers a retry.
							// Retry sets loadState back to 1 because by then the handler will have
							// set it to 3.
							if (loadStatus.equals("success")) {
								try {
									json = new JSONObject(result[1]);
								} catch (Exception e) {
									dataTitle
											.setText(R.string.dataparseerror);
									AlertDialog dialog = showAlert(
											getString(R.string.dataparseerror),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													loadState = 1;
													loadData();
												}
											});
									dialog.setButton(
											getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									dialog.show();
								}
								// When TOTAL is 0, a notice naming the region and window is shown
								// and closed after 4 seconds. The isDestroyed check skips the
								// dismissal if the activity has already ended.
								totalCount = json.optInt("TOTAL", 0);
								if (totalCount == 0) { // 0条数据
									AlertDialog.Builder builder = new AlertDialog.Builder(
											YQCXActivity.this);
									builder.setTitle(R.string.tishi);
									builder.setMessage(cityName
											+ getString(
													R.string.time_nodate,
													DateUtil.formatDate(startDate,
															"yyyy-MM-dd HH:mm"),
													DateUtil.formatDate(endDate,
															"yyyy-MM-dd HH:mm")));
									final AlertDialog dialog = builder
											.create();
									dialog.show();
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!isDestroyed()) dialog.dismiss();
										}
									}, 4000);
									dataTitle.setText(R.string.nodata);
								}
							} else if (loadStatus.equals("nodata")) { // 0条数据
								AlertDialog.Builder builder = new AlertDialog.Builder(
										YQCXActivity.this);
								builder.setTitle(R.string.tishi);
								builder.setMessage(cityName
										+ getString(
												R.string.time_nodate,
												DateUtil.formatDate(startDate,
														"yyyy-MM-dd HH:mm"),
												DateUtil.formatDate(endDate,
														"yyyy-MM-dd HH:mm")));
								final AlertDialog dialog = builder.create();
								dialog.show();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!isDestroyed()) dialog.dismiss();
									}
								}, 4000);
								dataTitle.setText(R.string.nodata);
							} else {
								dataTitle.setText(result[1]);
								AlertDialog dialog = showAlert(
										result[1],
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												loadState = 1;
												loadData();
											}
										});
								dialog.setButton(
										getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								dialog.show();
							}
							// This part runs for every status. When nothing was parsed, LIST is
							// absent and nCount is 0, so only the title, camera and footer steps
							// have effect.
							totalCount = json.optInt("TOTAL", 0);
							JSONArray list = json.optJSONArray("LIST");
							JsonUtils.appendArray(dataList, list);
							int nCount = list == null ? 0 : list.length();
							// Later pages add to the markers that are already on the map.
							if (pageIndex == 0) {
								aMap.clear();
							}
							JSONObject maxObj = null;
							if (nCount > 0) {
								for (int i = 0; i < nCount; ++i) {
									JSONObject item = list.optJSONObject(i);
									double drp = item.optDouble("DRP", 0);
									// Ties and zero readings never replace the current maximum, so
									// maxObj stays null on a page that does not raise it.
									if (drp > maxRain && drp != 0) {
										maxRain = drp;
										maxObj = item;
									}
									// Picks the marker icon by rainfall band in millimetres: 30
									// falls in (25, 50] and gets yq_3, while anything below 0.1
									// keeps yq_0.
									int markerId = R.drawable.yq_0;
									if (drp >= 0.1 && drp <= 10) {
										markerId = R.drawable.yq_1;
									} else if (drp > 10 && drp <= 25) {
										markerId = R.drawable.yq_2;
									} else if (drp > 25 && drp <= 50) {
										markerId = R.drawable.yq_3;
									} else if (drp > 50 && drp <= 100) {
										markerId = R.drawable.yq_4;
									} else if (drp > 100 && drp <= 250) {
										markerId = R.drawable.yq_5;
									} else if (drp > 250) {
										markerId = R.drawable.yq_6;
									}
									BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
											.fromResource(markerId);
									// ALGTD and ALTTD are used when present, then LGTD and LTTD,
									// then Double.MAX_VALUE.
									final double longitude = item.optDouble(
											"ALGTD",
											item.optDouble("LGTD",
													Double.MAX_VALUE));
									final double latitude = item.optDouble(
											"ALTTD",
											item.optDouble("LTTD",
													Double.MAX_VALUE));
									// 添加标记
									final LatLng station = new LatLng(latitude,
											longitude);
									final MarkerOptions markerOptions = new MarkerOptions()
											.position(station)
											.icon(bitmapDescriptor).title("");
									markerOptions.anchor(0.5f, 0.5f);
									// The row is stored on the marker so that getInfoWindow can
									// read the station from it.
									Marker marker = aMap.addMarker(markerOptions);
									marker.setObject(item);
								}
							}
							// The title shows the top station only when this page raised the
							// maximum, and the empty-list text only when nothing has been loaded.
							if (maxObj != null && dataList.length() > 0) {
								String sadvnm = JsonUtils.getTrimmedString(
										maxObj, "ADDVNM");
								dataTitle.setText(getString(
										R.string.maxyl_taizhou, sadvnm.equals("-") ? "" : sadvnm,
										JsonUtils.getTrimmedString(maxObj,
												"STNM"), JsonUtils
												.getFormattedDouble(maxObj,
														"DRP", "#0.0"), cityName,
										totalCount));
							} else if (dataList.length() == 0) {
								dataTitle.setText(getString(
										R.string.nomaxyl_sheng,
										cityName));
							}

							// The bounds use only LGTD and LTTD, and any station with a zero
							// coordinate is skipped.
							double minLgtd = Double.MAX_VALUE;
							double minLttd = Double.MAX_VALUE;
							double maxLgtd = Double.MIN_VALUE;
							double maxLttd = Double.MIN_VALUE;
							for (int i = 0; i < nCount; ++i) {
								JSONObject o = list.optJSONObject(i);
								double lgtd = o.optDouble("LGTD", 0);
								double lttd = o.optDouble("LTTD", 0);
								if (lttd == 0 || lgtd == 0)
									continue;
								minLgtd = Math.min(minLgtd, lgtd);
								minLttd = Math.min(minLttd, lttd);
								maxLgtd = Math.max(maxLgtd, lgtd);
								maxLttd = Math.max(maxLttd, lttd);
							}
							double x = 0;
							double y = 0;
							// Camera settings from APPEXT override the data bounds. If APPEXT is
							// absent, the exception inside the try is swallowed and the defaults
							// stay.
							int scale = defaultZoom;
							try {
								JSONObject areaExt = appInfo
										.optJSONObject("APPEXT");
								x = areaExt.optDouble("X", 0);
								y = areaExt.optDouble("Y", 0);
								scale = areaExt.optInt("SCALE", scale);
							} catch (Exception ex) {
							}
							// A fixed centre needs both X and Y to be nonzero. Otherwise the
							// camera centres on the midpoint of the station bounds, if any were
							// found.
							if (x != 0 && y != 0) {
								moveCameraTo(y, x, scale);
							} else if (minLgtd != Double.MAX_VALUE
									&& minLttd != Double.MAX_VALUE
									&& maxLgtd != Double.MIN_VALUE
									&& maxLttd != Double.MIN_VALUE) {
								moveCameraTo((minLttd + maxLttd) / 2.0,
										(minLgtd + maxLgtd) / 2.0, scale);
							}
							adapter.notifyDataSetChanged();
							// Removes the spinner that onStart added for later pages.
							if (pageIndex > 0) {
								detailList.removeFooterView(footerProgress);
							}
							// Marks the page as handled, which lets onScroll request the next
							// page.
							loadState = 3;
						}
					});
			// The filled URL becomes args[0] in runInBackground.
			httpTask.execute(querySQL);
		}
	}

}
