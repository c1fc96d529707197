/*
 * Shows rain-gauge stations for a chosen region and time range, both as map markers and as a paged
 * list inside a sliding drawer. onShow inflates the layouts and looks up the views; onHide wires
 * the listeners, fills in the default time window and reads the URL template. onMapReady sets the
 * default region and loads the first page. loadPage fills the template, runs a JsonRequestTask,
 * and in onResult appends the page to the shared resultList, adds one marker per station, updates
 * the title with the wettest station and moves the camera. queryState lets only one request run at
 * a time, and resetList clears the map, the list and the counters before a new query starts.
 */
package net.synero.shzh.yqcx.jiangxi.sheng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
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
import net.synero.shzh.common.SlidingBaiduMapActivity;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own list scroll listener so that reaching the bottom of the loaded rows can trigger
 * the next page.
 */
public class YQCXActivity extends SlidingBaiduMapActivity implements AbsListView.OnScrollListener {

	SlidingMenu slidingMenu;
	private Button groupButton;

	private String regionCode;
	private String basinName;
	private int level;
	String selectedNames;
	private View selectBox;

	private JsonRequestTask queryTask;
	// 1：可查询，2：查询中，3：本页加载完成
	int queryState = 1;
	int pageIndex;
	/**
	 * Copied from the response's TOTAL; while it is 0, onScroll never requests another page.
	 */
	int totalCount = 0;
	/**
	 * Grows across pages and is the same array the adapter was built on, so appending to it and
	 * calling notifyDataSetChanged refreshes the list.
	 */
	JSONArray resultList;
	ProgressBar progressBar;
	YqItemAdapter resultAdapter;
	private RadioGroup typeGroup;
	private SlidingDrawer drawer;
	LinearLayout timeLayout;
	private TextView timeShow;
	TextView dataTitle;
	EditText beginEdit, endEdit;
	private Button confirmButton, cancelButton;
	ListView detailList;

	/**
	 * The start and end times go into the request URL and the time label, and are passed on to the
	 * detail screen.
	 */
	Date startTime;
	Date endTime;
	private String queryUrl;
	DateRangeWatcher focusListener;

	/**
	 * Kept across pages and reset only in resetList, so a later page changes the wettest station
	 * only if it holds a strictly larger value.
	 */
	double maxRain = 0;// 最大雨量

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		// The selector box is inflated and attached before setContentView; onHide later hands the
		// same view to SelectorPanel.
		selectBox = View.inflate(this, R.layout.yq_selectbox, null);
		this.attachSlidingView(selectBox);
		this.setContentView(R.layout.yq_main_jx_sheng);
		slidingMenu = this.getSlidingMenu();
		slidingMenu.f();
		slidingMenu.a(1);
		this.toggleSlidingMenu();

		this.timeLayout = (LinearLayout) this.findViewById(R.id.rlTime);
		this.timeShow = (TextView) this.findViewById(R.id.yq_time_show);
		this.dataTitle = (TextView) this.findViewById(R.id.title_data_show);
		this.beginEdit = (EditText) this.findViewById(R.id.editBegin);
		this.endEdit = (EditText) this.findViewById(R.id.editEnd);
		this.confirmButton = (Button) this.findViewById(R.id.time_set_wc_btn);
		this.cancelButton = (Button) this.findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) this.findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) this.findViewById(R.id.sdList);
		mapView = (MapView) this.findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) this.findViewById(R.id.rgType);
		this.groupButton = (Button) this.findViewById(R.id.btnGroup);

		// One ProgressBar instance is reused as the list footer both during paging and in
		// resetList.
		progressBar = new ProgressBar(this);

		typeGroup.setVisibility(View.GONE);

		System.out.println("----------------------------------------------------------jiangxi.sheng");
	}

	@Override
	public final void onHide() {
		new SelectorPanel(this, this.selectBox);

		this.setTitle2(appInfo.optString("APPNAME"));
		this.showBackButton();
		this.showSettingButton();

		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// 初始化开始结束时间
		focusListener = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(focusListener);
		endEdit.setOnFocusChangeListener(focusListener);
		settingButton.setOnClickListener(timeToggleListener);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(timeToggleListener);

		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		detailList.setOnItemClickListener(itemClickListener);
		detailList.setOnScrollListener(this);
		groupButton.setOnClickListener(groupClickListener);

		String start, end;

		// Example: at 15:20 a day's window runs from 08:00 today to 16:00 today; at 09:40 it runs
		// from 08:00 yesterday to 10:00 today.
		Calendar cal = Calendar.getInstance();
		// 中午十二点后，开始为今天8点，结束为未来1小时
		if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar startCal = Calendar.getInstance();
			startCal.set(Calendar.HOUR_OF_DAY, 8);
			// Minutes are not cleared on startCal, but the HH:00 pattern drops them anyway.
			start = DateUtil.formatDate(startCal.getTime(), "yyyy-MM-dd HH:00");
			cal.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		} else {
			// end = 当前时间 + 1小时
			cal.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
			// start = 昨天8点
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			start = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		}

		// The ":00" suffix supplies the seconds that the yyyy-MM-dd HH:mm:ss pattern expects.
		startTime = DateUtil.parseDate(start + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(start);
		endEdit.setText(end);

		// loadPage substitutes placeholders into this string, so it must be read before the first
		// load.
		queryUrl = appInfo.optString("APPURL");
	}

	@Override
	public View getInfoWindow(final Marker marker) {

		final View bubbleView = View.inflate(this.getApplicationContext(), R.layout.overlay_popup, null);

		// The marker's object is the station JSON attached in loadPage.
		JSONObject jsonObj = (JSONObject) marker.getObject();
		StringBuffer contents = new StringBuffer();
		String drp = JsonUtils.getFormattedDouble(jsonObj, "DRP", "#0.0");
		final String stnm = jsonObj.optString("STNM", "");
		final String stcd = jsonObj.optString("STCD", "");
		contents.append("站名:").append(stnm).append("\n");
		// The rainfall line is left out when DRP gives a blank string.
		if (StringUtils.isNotBlank(drp)) {
			contents.append("雨量:").append(drp).append("(毫米)").append("\n");
		}

		TextView titleView = (TextView) bubbleView.findViewById(R.id.map_bubbleTitle);
		titleView.setText(contents.toString());

		// Tapping the bubble opens the detail screen for this station, using the time range
		// current at the moment of the tap.
		bubbleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
				intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stnm);
				intent.putExtra("stcd", stcd);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});

		return bubbleView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public final void onMapReady() {
		// Default query: the province label, level 0, and empty region code and basin name.
		this.setQueryParams(this.getString(R.string.sheng), 0, "", "");
		this.loadPage();
	}

	public final void setQueryParams(String selectedNames, int level, String regionCode, String basinName) {
		this.regionCode = regionCode;
		this.basinName = basinName;
		this.level = level;
		// A trailing comma is added so the names can be placed directly in front of the messages;
		// an empty selection stays empty.
		this.selectedNames = selectedNames.equals("") ? "" : selectedNames + ",";
		// This only clears the old state; callers must call loadPage afterwards.
		this.resetList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.totalCount == 0) {
			return;
		}
		// The next page loads only when rows remain on the server, the last page has finished
		// (state 3) and the last row is visible. Example: TOTAL 45 with 20 rows loaded, and rows
		// 12 to 19 visible: 12 + 8 = 20, so page 1 is requested.
		if (this.totalCount > totalItemCount && this.queryState == 3) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// The state goes back to 1 first, because loadPage does nothing in any other
				// state.
				this.queryState = 1;
				this.pageIndex++;
				this.loadPage();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private View.OnClickListener groupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			YQCXActivity.this.getSlidingMenu().a();
		}
	};

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Nothing happens until DateRangeWatcher reports a valid range; the panel then stays
			// open.
			if (focusListener.isValid()) {
				// 从界面上取得时间
				String beginTime = beginEdit.getText().toString();
				String endTime = endEdit.getText().toString();
				startTime = DateUtil.parseDate(beginTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
				YQCXActivity.this.endTime = DateUtil.parseDate(endTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
				// resetList cancels any running task and sets the state to 1, so the following
				// loadPage is not skipped.
				YQCXActivity.this.resetList();
				YQCXActivity.this.loadPage();
				timeLayout.setVisibility(View.GONE);// 隐藏弹窗
			}
		}
	};

	private View.OnClickListener timeToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Shared by the setting and cancel buttons and told apart by view id: cancel hides the
			// time panel and ibSetting shows it.
			if (view.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (view.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			slidingMenu.a(1);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			// Opening the drawer hides the time panel so that the two do not overlap.
			timeLayout.setVisibility(View.GONE);
			slidingMenu.a(2);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows with no JSON tag are ignored.
			JSONObject jsonObj = (JSONObject) view.getTag();
			if (jsonObj == null)
				return;
			Intent intent = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(YQCXActivity.this.appInfo, 0));
			intent.putExtra("stcd", jsonObj.optString("STCD", ""));
			intent.putExtra("stnm", jsonObj.optString("STNM", ""));
			intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
			intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
			startActivity(intent);
		}
	};

	public final void loadPage() {
		// Guards against overlapping requests: only state 1 may start one.
		if (this.queryState != 1) {
			return;
		}
		String url = queryUrl;
		url = url.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")));
		url = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
		url = url.replace("@adcd@", regionCode);
		url = url.replace("@lv@", level + "");
		url = url.replace("@bsnm@", URLEncoder.encode(basinName));
		url = url.replace("@p@", pageIndex + "");

		timeShow.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm") + " ~ "
				+ DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

		// Set before execute so that scrolling or repeated calls are ignored until onResult sets
		// 3.
		this.queryState = 2;

		this.queryTask = new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog dlg;

			@Override
			public Object runInBackground(Object... params) {
				// params[0] is the URL passed to execute; the code treats the result as a String
				// array whose element 0 holds the status and element 1 holds the body or the
				// message.
				return JsonRequestTask.parseResponse(YQCXActivity.this, (String) params[0]);
			}

			@Override
			public void onStart() {
				dlg = YQCXActivity.this.createLoadingDialog();
				// The dialog is created on every page but shown only for page 0; onResult
				// dismisses it in either case.
				if (pageIndex > 0) {
					detailList.addFooterView(progressBar);
				} else {
					dlg.show();
				}
			}

			@Override
			public void onResult(Object result) {
				String[] resultList = ((String[]) result);
				dlg.dismiss();
				JSONObject queryObj = new JSONObject();
				// Three outcomes: success, nodata, or any other status, which is shown as an error
				// with a retry.
				if (resultList[0].equals("success")) {
					// If parsing fails, queryObj stays empty, so TOTAL reads 0 and the no-data
					// dialog also appears after the error alert.
					try {
						queryObj = new JSONObject(resultList[1]);
					} catch (Exception e) {
						final String errorMessage = getString(R.string.dataparseerror);
						dataTitle.setText(R.string.dataparseerror);
						AlertDialog alert = YQCXActivity.this.showAlert(errorMessage,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Retry reloads the same pageIndex with the same
										// parameters.
										queryState = 1;
										loadPage(); // reload
									}
								});
						alert.setButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.show();
					}
					totalCount = queryObj.optInt("TOTAL", 0);
					if (totalCount == 0) {
						final AlertDialog.Builder dialog = new AlertDialog.Builder(YQCXActivity.this);
						dialog.setTitle(R.string.tishi);
						dialog.setMessage(selectedNames
								+ YQCXActivity.this.getString(R.string.time_nodate,
										DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
										DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
						final AlertDialog alert = dialog.create();
						alert.show();
						final Handler handler = new Handler();
						final Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// The no-data notice closes itself after 4 seconds unless the
								// activity is already gone.
								if (!isDestroyed()) alert.dismiss();// when the task active then close
												// the dialog
							}
						};
						handler.postDelayed(runnable, 4000); // after 4 second
																// (or 4000 milliseconds),
																// the
																// task will
																// be active.
						dataTitle.setText(R.string.nodata);
					}
				} else if (resultList[0].equals("nodata")) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(YQCXActivity.this);
					dialog.setTitle(R.string.tishi);
					dialog.setMessage(selectedNames
							+ YQCXActivity.this.getString(R.string.time_nodate,
									DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
									DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
					final AlertDialog alert = dialog.create();
					alert.show();
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							alert.dismiss();// when the task active then close
											// the dialog
						}
					};
					handler.postDelayed(runnable, 4000); // after 4 second (or 4000
															// milliseconds), the task
															// will be active.
					dataTitle.setText(R.string.nodata);
				} else {
					dataTitle.setText(resultList[1]);
					AlertDialog alert = showAlert(resultList[1], new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							queryState = 1;
							loadPage(); // reload
						}
					});
					alert.setButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();
				}
				// Read again after the branches; for nodata or an error, queryObj is empty, which
				// leaves totalCount at 0 and stops paging.
				totalCount = queryObj.optInt("TOTAL", 0);
				JSONArray resultArray = queryObj.optJSONArray("LIST");
				JsonUtils.appendArray(YQCXActivity.this.resultList, resultArray);
				// Only the first page clears the markers and calls initMapOverlays; later pages
				// add to the ones already shown.
				if (pageIndex == 0) {
					aMap.clear();
					initMapOverlays();
				}
				JSONObject max_jo = null;

				int arraySize = resultArray == null ? 0 : resultArray.length();
				// 遍历当前页数据，添加MapOverLay
				if (arraySize > 0) {
					for (int i = 0; i < arraySize; i++) {
						JSONObject jsonObj = resultArray.optJSONObject(i);
						double drp = jsonObj.optDouble("DRP", 0);
						if (drp > maxRain && drp != 0) {
							maxRain = drp;
							max_jo = jsonObj;
						}
						// Rainfall classes have inclusive upper bounds: 10 gives yq_1, 30 gives
						// yq_3, 300 gives yq_6, and 0 or a negative value keeps yq_0.
						int iconResId = R.drawable.yq_0;
						if (drp > 0 && drp <= 10) {
							iconResId = R.drawable.yq_1;

						} else if (drp > 10 && drp <= 25) {
							iconResId = R.drawable.yq_2;

						} else if (drp > 25 && drp <= 50) {
							iconResId = R.drawable.yq_3;

						} else if (drp > 50 && drp <= 100) {
							iconResId = R.drawable.yq_4;

						} else if (drp > 100 && drp <= 250) {
							iconResId = R.drawable.yq_5;

						} else if (drp > 250) {
							iconResId = R.drawable.yq_6;

						}

						BitmapDescriptor iconStyle = BitmapDescriptorFactory.fromResource(iconResId);
						// ALGTD/ALTTD are preferred, with LGTD/LTTD as the fallback and
						// Double.MAX_VALUE when both are absent.
						double longitude = jsonObj.optDouble("ALGTD", jsonObj.optDouble("LGTD", Double.MAX_VALUE));
						double latitude = jsonObj.optDouble("ALTTD", jsonObj.optDouble("LTTD", Double.MAX_VALUE));
						LatLng point = new LatLng(latitude, longitude);

						MarkerOptions markerOption = new MarkerOptions().position(point).icon(iconStyle).title("");
						markerOption.anchor(0.5f, 0.5f);
						Marker marker = aMap.addMarker(markerOption);
						// The JSON attached here is what getInfoWindow reads back.
						marker.setObject(jsonObj);
					}
				}

				// The title changes only when this page produced a new maximum; otherwise the
				// previous title stays.
				if (max_jo != null && YQCXActivity.this.resultList.length() > 0) {
					String addvnm = JsonUtils.getTrimmedString(max_jo, "ADDVNM");
					if (addvnm.equals("-")) {
						addvnm = "";
					}
					String loc = addvnm;
					String stnm = JsonUtils.getTrimmedString(max_jo, "STNM");
					String rain = JsonUtils.getFormattedDouble(max_jo, "DRP", "#0.0");
					String time_title = getString(R.string.maxyl_sheng, loc, stnm, rain, selectedNames);
					dataTitle.setText(time_title);
				} else if (YQCXActivity.this.resultList.length() == 0) {
					dataTitle.setText(getString(R.string.nomaxyl_sheng, selectedNames));
				}

				// The bounding box covers this page only, uses LGTD/LTTD, and skips points where
				// either value is 0; values still equal to their sentinels mean no usable point
				// was found.
				double left = Double.MAX_VALUE;
				double top = Double.MAX_VALUE;
				double right = Double.MIN_VALUE;
				double bottom = Double.MIN_VALUE;

				for (int i = 0; i < arraySize; i++) {
					JSONObject jsonObj = resultArray.optJSONObject(i);

					double x = jsonObj.optDouble("LGTD", 0);
					double y = jsonObj.optDouble("LTTD", 0);
					if (y == 0 || x == 0)
						continue;
					left = (left < x) ? left : x;
					top = (top < y) ? top : y;
					right = right > x ? right : x;
					bottom = bottom > y ? bottom : y;
				}

				// 有高级模式,使用高级模式的缩放 和 x, y。
				double x = 0.0;
				double y = 0.0;
				int zoom = defaultZoom;
				// A missing APPEXT makes optJSONObject return null, and the exception is
				// swallowed, leaving x and y at 0 and the zoom at defaultZoom.
				try {
					JSONObject extObject = appInfo.optJSONObject("APPEXT");
					x = extObject.optDouble("X", 0.0);
					y = extObject.optDouble("Y", 0.0);
					zoom = extObject.optInt("SCALE", zoom);
				} catch (Exception e) {
				}

				// Fixed APPEXT coordinates take precedence; otherwise the camera goes to the
				// centre of the box, latitude first. Example: longitudes 115 to 117 and latitudes
				// 27 to 29 give the point (28, 116).
				if (x != 0.0 && y != 0.0) {
					YQCXActivity.this.moveCameraTo(y, x, zoom);
				} else if (left != Double.MAX_VALUE && top != Double.MAX_VALUE && right != Double.MIN_VALUE
						&& bottom != Double.MIN_VALUE) {
					YQCXActivity.this.moveCameraTo((top + bottom) / 2, (left + right) / 2, zoom);
				}

				resultAdapter.notifyDataSetChanged();
				if (pageIndex > 0)
					detailList.removeFooterView(progressBar);
				// Marks this page as done so that onScroll may request the next one.
				queryState = 3;
			}

			@Override
			public void onProgress(Object... values) {
			}
		});
		this.queryTask.execute(url);
	}

	final void resetList() {
		// A task still running would otherwise append results from the old query to the new list.
		if (this.queryTask != null) {
			this.queryTask.cancel(true);
			this.queryTask = null;
		}
		this.queryState = 1;

		// Markers from the previous query are removed at once, before any new data arrives.
		aMap.clear();

		this.pageIndex = 0;
		this.totalCount = 0;
		maxRain = 0;
		this.resultList = new JSONArray();
		// A footer is added before setAdapter and then removed so that the ListView wraps the
		// adapter; on older Android versions this is required before loadPage can add and remove
		// the progress footer later.
		detailList.addFooterView(progressBar);
		this.resultAdapter = new YqItemAdapter(this, resultList);
		detailList.setAdapter(resultAdapter);
		detailList.removeFooterView(progressBar);
	}
}
