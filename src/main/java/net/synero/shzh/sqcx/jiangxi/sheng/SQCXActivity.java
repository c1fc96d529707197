/*
 * Shows water-level stations for a chosen time range as map markers and as a paged list, fetched
 * as JSON from the URL template in the app's APPURL. onShow finds the views, onHide wires the
 * listeners and fills in default times, and onMapReady or the time confirm button clear state
 * through resetList before calling requestData. Each response page is appended to listData, which
 * the list adapter also holds; its rows become markers and add to the two alert counters shown in
 * the title. loadState gates the flow: 1 allows a request, 2 marks one in flight, and 3 lets
 * scrolling fetch the next page.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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

import com.amap.api.maps2d.MapView;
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
import net.synero.shzh.common.SlidingBaiduMapActivity;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXActivity extends SlidingBaiduMapActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Total station count reported by the server in TOTAL; while it is 0, onScroll never asks for
	 * more pages.
	 */
	int totalCount = 0;
	int pageIndex = 0;

	/**
	 * 1 means a request may start, 2 means one is running, 3 means a page has arrived; requestData
	 * runs only in state 1.
	 */
	int loadState = 1;

	/**
	 * 超警和超汛限个数
	 */
	int warnCount = 0;
	/**
	 * warnCount grows for hd and zb stations and overLimitCount for sk stations whose Z is at or
	 * above WRZ.
	 */
	int overLimitCount = 0;

	/**
	 * Either empty or the area name followed by a comma, so it can be prefixed directly to the
	 * title and the no-data message.
	 */
	String areaName = "";

	private String chaoParam = "";

	private String adcdParam = "";

	private String bsnmParam = "";
	/**
	 * Kept so resetList can cancel a running request before the list is rebuilt.
	 */
	private JsonRequestTask loadTask;

	TextView titleDataView;
	ListView detailList;
	private SlidingDrawer drawer;
	EditText beginEdit;
	EditText endEdit;
	private Button timeConfirmButton;
	private Button timeCancelButton;
	LinearLayout timeLayout;
	private TextView timeShow;
	private Button groupButton;

	private RadioGroup typeGroup;

	/**
	 * 时间日期选择框验证
	 */
	DateRangeWatcher validator;

	Date startDate;
	Date endDate;

	/**
	 * The same array instance is given to the adapter, so appending to it and calling
	 * notifyDataSetChanged shows the new rows.
	 */
	JSONArray listData;

	StationListAdapter adapter;

	private String urlTemplate;

	/**
	 * Spinner added as a list footer only while page 2 onwards is loading.
	 */
	ProgressBar footerProgress;

	SlidingMenu slidingMenu;

	private View selectBoxView;

	/**
	 * Handler for the time confirm button: on a valid range it parses both fields with seconds
	 * appended, clears the list and map, reloads from page 0, and hides the time panel.
	 */
	private View.OnClickListener onMarkerClick = new View.OnClickListener() {
		public void onClick(View button) {
			if (validator.isValid()) {
				String start = beginEdit.getText().toString();
				String end = endEdit.getText().toString();
				startDate = DateUtil.parseDate(start + ":00", "yyyy-MM-dd HH:mm:ss",
						null);
				endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss",
						null);
				resetList();
				requestData();
				/** 时间日期框摘除 */
				timeLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shared by the cancel button, which hides the time panel, and the setting button, which shows
	 * it.
	 */
	private View.OnClickListener onTimeButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			if (button.getId() == R.id.time_set_qx_btn) {
				/** 时间日期框摘除 */
				timeLayout.setVisibility(View.GONE);
			} else if (button.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private SlidingDrawer.OnDrawerCloseListener onDrawerClose = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			slidingMenu.a(1);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener onDrawerOpen = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			/** 时间日期框摘除 */
			timeLayout.setVisibility(View.GONE);
			slidingMenu.a(2);
		}
	};
	private View.OnClickListener onGroupClick = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			getSlidingMenu().a();
		}
	};

	/**
	 * Returning null here leaves the whole bubble to getInfoWindow.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Builds the marker bubble from the station JSON stored on the marker by onResult; tapping the
	 * bubble opens the detail screen for that station.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View contents = View.inflate(this, R.layout.overlay_popup, null);
		JSONObject station = (JSONObject) marker.getObject();
		StringBuffer sb = new StringBuffer();
		String z = JsonUtils.getFormattedDouble(station, "Z", "#0.00");
		final String stationName = station.optString("STNM", "");
		final String stationCode = station.optString("STCD", "");
		final double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
		final String sqType = station.optString("TYPE", "");
		final double hourZ = station.optDouble("Z", Double.MAX_VALUE);
		sb.append("站名:").append(stationName).append("\n");
		// The water-level line is left out when Z is missing and the formatter returns an empty
		// string.
		if (!TextUtils.isEmpty(z)) {
			sb.append("水位:").append(z).append("(米)");
		}
		((TextView) contents.findViewById(R.id.map_bubbleTitle)).setText(sb.toString());
		// Passes the current range with seconds forced to 00; WRZ defaults to Double.MAX_VALUE
		// when absent.
		contents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent stcdList = new Intent(SQCXActivity.this,
						SQCXDetailActivity.class);
				stcdList.putExtra("endTime",
						DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
				stcdList.putExtra("startTime",
						DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
				stcdList.putExtra("stnm", stationName);
				stcdList.putExtra("stcd", stationCode);
				stcdList.putExtra("sqType", sqType);
				stcdList.putExtra("wrz", wrz);
				stcdList.putExtra("app", getAppNode(appInfo, 0));
				startActivity(stcdList);
			}
		});

		return contents;
	}

	/**
	 * Inflates the side panel and main layout and looks up every view; onHide and requestData use
	 * these fields, so this must run first.
	 */
	@Override
	public final void onShow() {
		selectBoxView = View.inflate(this, R.layout.sq_selectbox, null);
		attachSlidingView(selectBoxView);
		setContentView(R.layout.sq_main_jx_sheng);
		slidingMenu = getSlidingMenu();
		slidingMenu.f();
		slidingMenu.a(1);
		toggleSlidingMenu();

		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShow = (TextView) findViewById(R.id.yq_time_show);
		titleDataView = (TextView) findViewById(R.id.title_data_show);
		endEdit = (EditText) findViewById(R.id.editEnd);
		timeConfirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) findViewById(R.id.rgType);
		groupButton = (Button) findViewById(R.id.btnGroup);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		
		typeGroup.setVisibility(View.GONE);

		// Created here but attached to the list only around page loads, by resetList and by
		// onStart.
		footerProgress = new ProgressBar(this);
	}

	/**
	 * Wires the listeners, sets the default time range and reads urlTemplate, which requestData
	 * needs before the first request.
	 */
	@Override
	public final void onHide() {
		SoilQueryPanel selectView = new SoilQueryPanel(this, selectBoxView);
		setTitle2(appInfo.optString("APPNAME"));
		super.showBackButton();
		super.showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		validator = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(validator);
		endEdit.setOnFocusChangeListener(validator);

		settingButton.setOnClickListener(onTimeButtonClick);
		timeConfirmButton.setOnClickListener(onMarkerClick);
		timeCancelButton.setOnClickListener(onTimeButtonClick);
		drawer.setOnDrawerCloseListener(onDrawerClose);
		drawer.setOnDrawerOpenListener(onDrawerOpen);
		groupButton.setOnClickListener(onGroupClick);
		detailList.setOnItemClickListener(onItemClick);
		detailList.setOnScrollListener(this);

		String start = "";
		String end = "";

		// Default range, with end the next whole hour: at 14:35 it is today 08:00 to today 15:00;
		// at 09:20 it is yesterday 08:00 to today 10:00. At 23:xx the end rolls over to tomorrow
		// 00:00.
		Calendar rightNow = Calendar.getInstance();
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		if (hour >= 12) {
			Calendar beginCal = Calendar.getInstance();
			beginCal.set(Calendar.HOUR_OF_DAY, 8);
			start = DateUtil.formatDate(beginCal.getTime(), "yyyy-MM-dd HH:00");
			rightNow.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(rightNow.getTime(), "yyyy-MM-dd HH:00");
		} else {
			rightNow.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(rightNow.getTime(), "yyyy-MM-dd HH:00");

			rightNow.set(Calendar.HOUR_OF_DAY, 8);
			rightNow.set(Calendar.MINUTE, 0);
			rightNow.set(Calendar.SECOND, 0);
			rightNow.set(Calendar.MILLISECOND, 0);
			rightNow.add(Calendar.DAY_OF_YEAR, -1);

			start = DateUtil.formatDate(rightNow.getTime(), "yyyy-MM-dd HH:00");
		}

		// The fields hold only minutes, so ":00" is appended to match the seconds pattern.
		startDate = DateUtil.parseDate(start + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
		// 初始化的时间显示在编辑框中
		beginEdit.setText(start);
		endEdit.setText(end);

		urlTemplate = appInfo.optString("APPURL");
	}

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	/**
	 * The first load covers the whole province, with every filter left empty.
	 */
	@Override
	public final void onMapReady() {
		setQueryParams(getString(R.string.sheng), "", "", "");
		requestData();

	}

	/**
	 * Cancels any running request and returns paging, counters, markers and list to their empty
	 * state, leaving loadState at 1 so requestData can run.
	 */
	final void resetList() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadState = 1;

		warnCount = 0;
		overLimitCount = 0;

		aMap.clear();

		pageIndex = 0;
		totalCount = 0;

		listData = new JSONArray();
		// Adding a footer before setAdapter makes the ListView wrap the adapter for headers and
		// footers, which lets onStart add the spinner again later; it is removed at once so the
		// empty list shows no spinner.
		detailList.addFooterView(footerProgress);
		adapter = new StationListAdapter(this, listData);
		detailList.setAdapter(adapter);
		detailList.removeFooterView(footerProgress);
	}

	/**
	 * Rows whose view has no JSONObject tag, such as the progress footer, are ignored; other rows
	 * open the detail screen with the current range on whole hours.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject item = (JSONObject) view.getTag();
			if (item == null)
				return;
			Intent stcdList = new Intent(SQCXActivity.this,
					SQCXDetailActivity.class);
			stcdList.putExtra("app", getAppNode(appInfo, 0));
			stcdList.putExtra("stcd", item.optString("STCD", ""));
			stcdList.putExtra("stnm", item.optString("STNM", ""));
			stcdList.putExtra("sqType", item.optString("TYPE", ""));
			stcdList.putExtra("wrz", item.optDouble("WRZ", Double.MAX_VALUE));
			stcdList.putExtra("endTime",
					DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00:00"));
			stcdList.putExtra("startTime",
					DateUtil.formatDate(startDate, "yyyy-MM-dd HH:00:00"));
			startActivity(stcdList);
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Fetches the next page when a page has finished loading, more stations exist than rows shown,
	 * and the last row is visible; e.g. with TOTAL 45 and 20 rows, first 12 plus 8 visible gives
	 * 20, so page 1 is requested.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalCount != 0 && totalCount > totalItemCount) {
			if (loadState == 3) {
				int last = firstVisibleItem + visibleItemCount;
				if (last == totalItemCount) {
					loadState = 1;
					pageIndex++;
					requestData();
				}
			}
		}
	}

	/**
	 * Stores the filters and clears the list; the caller must then call requestData to load page
	 * 0.
	 */
	public final void setQueryParams(String cityName, String chao, String adcd,
			String bsnm) {
		this.chaoParam = chao;
		this.adcdParam = adcd;
		this.bsnmParam = bsnm;

		this.areaName = cityName.equals("") ? "" : cityName + ",";
		resetList();
	}

	/**
	 * Does nothing unless loadState is 1, which stops duplicate requests during a load or repeated
	 * scroll events.
	 */
	public final void requestData() {
		if (loadState == 1) {
			// Only the two times are URL-encoded; the filters and page number are inserted as they
			// are.
			String url = urlTemplate
					.replace("@startTime@",
							URLEncoder.encode(DateUtil.formatDate(startDate,
									"yyyy-MM-dd HH:mm:ss")))
					.replace("@endTime@",
							URLEncoder.encode(DateUtil.formatDate(endDate,
									"yyyy-MM-dd HH:mm:ss")))
					.replace("@adcd@", this.adcdParam)
					.replace("@chao@", this.chaoParam)
					.replace("@bsnm@", this.bsnmParam)
					.replace("@p@", pageIndex + "");
			timeShow.setText(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm")
					+ " ~ " + DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));
			// Set before the task starts, so scroll events during the load cannot trigger another
			// request.
			loadState = 2;
			loadTask = new JsonRequestTask().setCallback(new TaskCallback() {
				ProgressDialog progressDialog;

				@Override
				public Object runInBackground(Object... args) {
					String[] params = (String[]) args;
					return JsonRequestTask.parseResponse(SQCXActivity.this,
							params[0]);
				}

				@Override
				public void onStart() {
					// Page 0 shows a modal progress dialog; later pages show the footer spinner in
					// the list.
					progressDialog = createLoadingDialog();
					if (pageIndex > 0) {
						detailList.addFooterView(footerProgress);
					} else {
						progressDialog.show();
					}
				}

				@Override
				public void onProgress(Object... values) {

				}

				@Override
				public void onResult(Object result) {
					// Element 0 is the state (success, nodata or other) and element 1 is the JSON
					// text or the error message.
					String[] callbackInfo = (String[]) result;
					progressDialog.dismiss();
					String state = callbackInfo[0];
					JSONObject body = new JSONObject();
					if (state.equals("success")) {
						try {
							// If parsing fails, body stays empty and a dialog offers a retry,
							// which resets loadState to 1 before calling requestData again.
							body = new JSONObject(callbackInfo[1]);
						} catch (Exception e) {
							body = new JSONObject();
							titleDataView.setText(R.string.dataparseerror);
							AlertDialog errorDialog = showAlert(getString(R.string.dataparseerror),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int v) {
											loadState = 1;
											requestData();
										}
									});
							errorDialog.setButton(
											getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
												}
											});
							errorDialog.show();
						}

						totalCount = body.optInt("TOTAL", 0);

						// The no-data message closes itself after 4000 ms unless the activity has
						// already been destroyed.
						if (totalCount == 0) {
							final AlertDialog dialog = new AlertDialog.Builder(
									SQCXActivity.this)
									.setTitle(R.string.tishi)
									.setMessage(
											areaName
													+ getString(
															R.string.time_nodate,
															DateUtil.formatDate(
																	startDate,
																	"yyyy-MM-dd HH:mm"),
															DateUtil.formatDate(
																	endDate,
																	"yyyy-MM-dd HH:mm")))
									.create();
							dialog.show();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isDestroyed()) dialog.dismiss();
								}
							}, 4000);
							titleDataView.setText(R.string.nodata);
						}
					} else if (state.equals("nodata")) {
						final AlertDialog dialog = new AlertDialog.Builder(
								SQCXActivity.this)
								.setTitle(R.string.tishi)
								.setMessage(
										areaName
												+ getString(
														R.string.time_nodate,
														DateUtil.formatDate(
																startDate,
																"yyyy-MM-dd HH:mm"),
														DateUtil.formatDate(
																endDate,
																"yyyy-MM-dd HH:mm")))
								.create();
						dialog.show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isDestroyed()) dialog.dismiss();
							}
						}, 4000);
						titleDataView.setText(R.string.nodata);
					} else {
						// For any other state, the message is shown in a dialog with retry and
						// cancel buttons and in the title bar.
						AlertDialog errorDialog = showAlert(callbackInfo[1],
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int v) {

										loadState = 1;
										requestData();
									}
								});
						errorDialog.setButton(
										getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										});
						errorDialog.show();
						titleDataView.setText(callbackInfo[1]);
					}

					// Each page is appended to listData for the list and its markers are added to
					// the map, which is cleared on the first page only. The title and the warn
					// counters cover every page loaded until resetList.
					JSONArray rainList = body.optJSONArray("LIST");
					JsonUtils.appendArray(listData, rainList);

					// Bounding box of the stations on this page, used to centre the camera when
					// APPEXT gives no centre.
					double minLng = Double.MAX_VALUE;
					double minLat = Double.MAX_VALUE;
					double maxLng = Double.MIN_VALUE;
					double maxLat = Double.MIN_VALUE;

					int rows = rainList == null ? 0 : rainList.length();

					// Only page 0 clears the map, so markers from earlier pages remain while
					// paging.
					if (pageIndex == 0) {
						aMap.clear();
						initMapOverlays();
					}
					for (int i = 0; i < rows; i++) {
						JSONObject item = rainList.optJSONObject(i);
						double lon = item.optDouble("LGTD", 0.0);
						double lat = item.optDouble("LTTD", 0.0);
						String type = item.optString("TYPE", "");
						double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
						double z = item.optDouble("Z", Double.MAX_VALUE);

						// A station is counted only when both Z and WRZ are present, since a
						// missing value is read as Double.MAX_VALUE.
						if (type.equals("hd") && wrz != Double.MAX_VALUE
								&& z != Double.MAX_VALUE) {
							if (z >= wrz) {
								warnCount++;
							}
						} else if (type.equals("sk") && wrz != Double.MAX_VALUE
								&& z != Double.MAX_VALUE) {
							if (z >= wrz) {
								overLimitCount++;
							}
						} else if (type.equals("zb") && wrz != Double.MAX_VALUE
								&& z != Double.MAX_VALUE) {
							if (z >= wrz) {
								warnCount++;
							}
						}

						// Stations with a 0 coordinate are left out of the bounding box but still
						// get a marker.
						if (lat != 0 && lon != 0) {
							minLng = Math.min(minLng, lon);
							maxLng = Math.max(maxLng, lon);
							minLat = Math.min(minLat, lat);
							maxLat = Math.max(maxLat, lat);
						}
						int imgResource = R.drawable.rqcyan;
						// Red when the level reaches WRZ; with WRZ missing (Double.MAX_VALUE) the
						// marker stays cyan unless Z equals that value too.
						if (z != Double.MAX_VALUE && z >= wrz) {
							imgResource = R.drawable.rqred;
						}

						// The marker uses ALGTD/ALTTD when present and falls back to LGTD/LTTD,
						// while the bounding box uses only LGTD/LTTD.
						double lng = item.optDouble("ALGTD",
								item.optDouble("LGTD", Double.MAX_VALUE));
						double lati = item.optDouble("ALTTD",
								item.optDouble("LTTD", Double.MAX_VALUE));
						LatLng pos = new LatLng(lati, lng);
						MarkerOptions options = new MarkerOptions().position(
								pos).icon(
								BitmapDescriptorFactory
										.fromResource(imgResource)).title("");
						options.anchor(0.5f, 0.5f);
						Marker baseMakrer = aMap.addMarker(options);
						baseMakrer.setObject(item);

					}

					// The station count is the number of rows loaded so far, not TOTAL.
					titleDataView
							.setText(Html
									.fromHtml(String
											.format("地图展示,%s共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
													areaName,
													listData.length(),
													warnCount, overLimitCount)));

					double centerX = 0;
					double centerY = 0;
					int scale = defaultZoom;
					// If APPEXT is missing, card is null and the exception is swallowed, leaving
					// the centre at 0 so the bounding box is used.
					try {
						JSONObject card = appInfo.optJSONObject("APPEXT");
						centerX = card.optDouble("X", 0.0);
						centerY = card.optDouble("Y", 0.0);
						scale = card.optInt("SCALE", scale);
					} catch (Exception e) {
					}
					// moveCameraTo takes latitude first, as the bounding-box branch shows, so
					// APPEXT Y goes in the latitude slot.
					if (centerX != 0 && centerY != 0) {
						moveCameraTo(centerY, centerX, scale);
					} else if (minLng != Double.MAX_VALUE
							&& minLat != Double.MAX_VALUE
							&& maxLng != Double.MIN_VALUE
							&& maxLat != Double.MIN_VALUE) {
						// Despite the names, cy is the mean longitude and cx the mean latitude.
						double cy = (minLng + maxLng) / 2;
						double cx = (minLat + maxLat) / 2;

						moveCameraTo(cx, cy, scale);

					}

					adapter.notifyDataSetChanged();
					if (pageIndex > 0) {
						detailList.removeFooterView(footerProgress);
					}
					// Reached after every outcome, including errors, so scrolling can later
					// request another page.
					loadState = 3;
				}
			});
			// The URL becomes params[0] in runInBackground.
			loadTask.execute(url);
		}
	}

}
