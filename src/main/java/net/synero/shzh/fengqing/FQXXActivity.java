/*
 * Shows wind stations on an AMap map and in a sliding list for a chosen time window, and opens a
 * detail screen for a picked station. onShow looks up the views, and onHide uses those views to
 * wire listeners, set a default window and read the URL template from appInfo. onMapReady then
 * runs the first query. query fills the template and fetches JSON in the background, and onResult
 * redraws markers, moves the camera and replaces the list adapter. startDate and endDate are the
 * shared window: the confirm button changes them, and query, the info window and list clicks read
 * them.
 */
package net.synero.shzh.fengqing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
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

import com.amap.api.maps2d.AMap;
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

public class FQXXActivity extends BaseBaiduMapActivity implements
		AMap.OnMarkerClickListener {

	private SlidingDrawer listDrawer;// 底部竖列滑动
	LinearLayout timeLayout; // 时间选择框

	private TextView timeText;// 顶端时间text
	TextView titleText;// 顶端状态text
	TextView addvcdText;

	EditText beginEdit;
	EditText endEdit;
	private Button confirmButton;// 时间选择框 确认按钮
	private Button cancelButton;// 时间选择框 取消按钮

	/**
	 * Checks the begin and end fields as a pair on focus change; confirmListener applies a new
	 * window only when isValid() is true.
	 */
	DateRangeWatcher rangeChecker;
	ListView listView;
	private RadioGroup typeGroup;

	/**
	 * Start of the current query window; set in onHide and on confirm, and read by query and both
	 * detail-screen launches.
	 */
	Date startDate;
	Date endDate;

	private String urlTemplate;
	private OnClickListener confirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (rangeChecker.isValid()) {
				String startStr = beginEdit.getText().toString();
				String endStr = endEdit.getText().toString();

				// The fields hold minute precision ("yyyy-MM-dd HH:mm"), so ":00" is appended to
				// match the seconds pattern, e.g. text ending "08:00" becomes "08:00:00".
				startDate = DateUtil.parseDate(startStr + ":00",
						"yyyy-MM-dd HH:mm:ss", null);
				endDate = DateUtil.parseDate(endStr + ":00", "yyyy-MM-dd HH:mm:ss",
						null);
				// Queries with the new window and then hides the panel; on invalid input nothing
				// changes and the panel stays open.
				query();
				timeLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shared by the cancel button and the title-bar setting button: cancel hides the time panel
	 * and setting shows it, and any other id is ignored.
	 */
	private OnClickListener visibilityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Swaps the title arrow and hint text to match the drawer state.
	 */
	private OnDrawerCloseListener drawerCloseListener = new OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
			FQXXActivity.this.titleText.setText("点击展开列表");
		}
	};

	private OnDrawerOpenListener drawerOpenListener = new OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			// Opening the list also hides the time panel so the two don't overlap.
			FQXXActivity.this.timeLayout.setVisibility(View.GONE);
			FQXXActivity.this.titleText.setText("点击收缩列表");
		}
	};

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		// Only inflates the layout and finds views; onHide attaches listeners and values to these
		// fields, so it depends on this having run.
		setContentView(R.layout.fengqing_main);

		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeText = (TextView) findViewById(R.id.yq_time_show);
		titleText = (TextView) findViewById(R.id.title_data_show);

		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		listView = (ListView) findViewById(R.id.yq_sddetail_list);
		listDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) findViewById(R.id.rgType);
		addvcdText = (TextView) findViewById(R.id.tvAddvcd);
	}

	@Override
	public final void onHide() {
		// 设置标题
		setTitle2(this.appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_time_set);

		rangeChecker = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(rangeChecker);
		endEdit.setOnFocusChangeListener(rangeChecker);

		settingButton.setOnClickListener(visibilityListener);

		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(visibilityListener);

		listDrawer.setOnDrawerCloseListener(drawerCloseListener);
		listDrawer.setOnDrawerOpenListener(drawerOpenListener);

		listView.setOnItemClickListener(itemClickListener);
		// Changing the sort choice re-runs the query so the URL's @o@ value and the list header
		// follow it.
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				query();
			}
		});

		Calendar cal = Calendar.getInstance();

		String sTime;
		String eTime;
		// 组织起始结束时间
		if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar c0 = Calendar.getInstance();
			// Only the hour is set; the "HH:00" format drops the leftover minutes, giving 08:00.
			c0.set(Calendar.HOUR_OF_DAY, 8);
			sTime = DateUtil.formatDate(c0.getTime(), "yyyy-MM-dd HH:00");
			cal.add(Calendar.HOUR_OF_DAY, 1);
			eTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		} else {
			// eTime is formatted before cal is reset to 08:00 of the previous day, so this order
			// matters.
			cal.add(Calendar.HOUR_OF_DAY, 1);
			eTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			sTime = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		}

		// Parsed the same way as on confirm, so the Date fields and the text fields agree.
		startDate = DateUtil.parseDate(sTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endDate = DateUtil.parseDate(eTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(sTime);
		endEdit.setText(eTime);
		// 组织检索URL Template
		urlTemplate = this.appInfo.optString("APPURL");
	}

	@Override
	public final void onMapReady() {
		// The first query waits for the map because onResult draws markers on aMap.
		query();
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.overlay_popup, null);

		// The station object was attached to the marker with setObject in onResult.
		JSONObject node = (JSONObject) marker.getObject();

		StringBuffer buf = new StringBuffer();

		// Values that come back blank are skipped below, so a station missing a field shows no
		// line for it.
		String power = JsonUtils.getFormattedDouble(node, "WNDPWR", "#0.#");// 风力
		String speed = JsonUtils.getFormattedDouble(node, "WNDV", "#0.#");// 风速

		String flowDir = node.optString("WNDDIR", "");// 风向
		final String stationName = node.optString("STNM", "");
		final String stationCode = node.optString("STCD", "");

		buf.append("站名:").append(stationName).append("\n");
		if (StringUtils.isNotBlank(power)) {
			buf.append("风力:").append(power).append("\n");
		}
		if (StringUtils.isNotBlank(speed)) {
			buf.append("风速:").append(speed).append("\n");
		}
		if (StringUtils.isNotBlank(flowDir)) {
			buf.append("风向:").append(flowDir);
		}

		TextView title = (TextView) infoContent
				.findViewById(R.id.map_bubbleTitle);
		title.setText(buf.toString());

		// Tapping the bubble opens the detail screen for this station with the current window; the
		// name and code are captured as finals for this listener.
		infoContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FQXXActivity.this,
						FQXXDetailActivity.class);

				// Seconds are always sent as 00 in the extras.
				intent.putExtra("startTime",
						DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("endTime",
						DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stationName);
				intent.putExtra("stcd", stationCode);
				intent.putExtra("app", getAppNode(appInfo, 0));

				startActivity(intent);
			}
		});

		return infoContent;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// The row's tag holds the station JSONObject for that row.
			JSONObject node = (JSONObject) arg1.getTag();
			Intent intent = new Intent(FQXXActivity.this,
					FQXXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", node.optString("STCD", ""));
			intent.putExtra("stnm", node.optString("STNM", ""));

			intent.putExtra("startTime",
					DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
			intent.putExtra("endTime",
					DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));

			startActivity(intent);
		}
	};

	final void query() {
		// The sorter comes from the checked button; it stays empty when neither matches, which
		// still replaces @o@ and falls back to the addvnm header.
		int checkId = typeGroup.getCheckedRadioButtonId();
		String sorter = "";
		switch (checkId) {
		case R.id.rbAddvnm:
			sorter = "ADDVNM";
			break;
		case R.id.rbBsnm:
			sorter = "BSNM";
			break;
		}

		// Each time is formatted to seconds and URL-encoded, so the space becomes "+" and each
		// colon becomes "%3A" before substitution.
		String url = this.urlTemplate
				.replace(
						"@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startDate,
								"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endDate,
								"yyyy-MM-dd HH:mm:ss"))).replace("@o@", sorter);

		timeText.setText(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm") + " ~ "
				+ DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));

		// Final copy of the sorter so the callback can use it for the header and adapter.
		final String o = sorter;

		
		new JsonRequestTask().setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {

				// execute(url) passes the URL as the only parameter.
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(FQXXActivity.this, url);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... params) {
			}

			@Override
			public void onResult(Object result) {

				// results[0] is the status ("success", "nodata" or other), and results[1] is the
				// JSON text or the error message.
				String[] results = (String[]) result;
				progressDialog.dismiss();

				String msg = results[0];
				// Starts empty so the non-success branches still clear the markers and list below.
				JSONArray arr = new JSONArray();

				if (msg.equals("success")) {
					// 查询成功
					try {
						arr = new JSONArray(results[1]);

					} catch (Exception e) {
                        // On a parse failure the list stays empty and the alert's positive button
                        // retries by calling query again.
                        arr = new JSONArray();
                        titleText.setText(R.string.dataparseerror);
                        AlertDialog dialog1 =showAlert(getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        query();
                                    }
                                });
                        dialog1.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        dialog1.show();
					}

				} else if (msg.equals("nodata")) {
					// 查询成功但没有数据
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FQXXActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate,
							DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm")));

					// The no-data notice closes itself after 4000 ms; the isDestroyed check skips
					// dismissing once the activity is gone.
					final AlertDialog dialog = builder.create();
					dialog.show();
					Handler timer = new Handler();
					timer.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000); // 4秒后消失
					titleText.setText(R.string.nodata);

				} else {
					// 查询异常
					titleText.setText(results[1]);
					// Error path: results[1] is shown in the title and in an alert whose positive
					// button retries the query.
					AlertDialog dialog1 =showAlert(results[1],
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    query();
                                }
                            });
                    dialog1.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    dialog1.show();
				}

				// Cleared on every result so markers from the previous window never remain.
				aMap.clear();

				// 绘制站点图标
				if (arr != null) {
					int len = arr.length();

					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject node = arr.optJSONObject(i);

							node.optDouble("DRP", 0);
							// Prefers ALGTD/ALTTD, falls back to LGTD/LTTD, and uses
							// Double.MAX_VALUE when both are missing; a marker is still added in
							// that case.
							double lon = node
									.optDouble("ALGTD", node.optDouble("LGTD", Double.MAX_VALUE));
							double lat = node
									.optDouble("ALTTD",
											node.optDouble("LTTD", Double.MAX_VALUE));

							LatLng latlng = new LatLng(lat, lon);

							MarkerOptions option = new MarkerOptions()
									.position(latlng)
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.rqcyan))
									.title("");

							Marker marker = (Marker) (aMap
									.addMarker(option));
							// Stores the station JSON on the marker so getInfoWindow can build its
							// bubble.
							marker.setObject(node);
						}
						titleText.setText("点击或上滑可展开列表");
					}
					
					
					// 移动地图到合适位置
					double left = Double.MAX_VALUE;
					double right = Double.MAX_VALUE;
					double top = Double.MIN_VALUE;
					double bottom = Double.MIN_VALUE;

					for (int i = 0; i < len; i++) {
						JSONObject node = arr.optJSONObject(i);

						double lon = node.optDouble("LGTD", 0);
						double lat = node.optDouble("LTTD", 0);
						if (lat != 0 && lon != 0) {
							left = Math.min(left, lat);
							right = Math.min(right, lon);
							top = Math.max(top, lat);
							bottom = Math.max(bottom, lon);
						}
					}
					
					double x=0;
					double y=0;
					int scale=defaultZoom;
					try{
						// APPEXT X/Y give a fixed center that overrides the station bounds; if
						// APPEXT is absent, the exception is caught and x, y stay 0 with scale at
						// defaultZoom.
						JSONObject ext=appInfo.optJSONObject("APPEXT");
						x=ext.optDouble("X",0);
						y=ext.optDouble("Y",0);
						scale=ext.optInt("SCALE",scale);
						
					}catch(Exception exception){
					}
					
					if(x!=0&&y!=0){
						// X is passed as longitude and Y as latitude; when neither a configured
						// center nor any usable station coordinate exists, the camera does not
						// move.
						moveCameraTo(y, x, scale);
					}else if(left!=Double.MAX_VALUE&&right!=Double.MAX_VALUE&&top!=Double.MIN_VALUE&&bottom!=Double.MIN_VALUE){
						double avgLat=(left+top)/2;
						double avgLon=(bottom+right)/2;
						moveCameraTo(avgLat, avgLon, scale);
					}
				
				}

				// The header label follows the sorter, and an empty sorter uses the addvnm label.
				if (o.equals("ADDVNM")) {
					addvcdText.setText(R.string.addvnm);
				} else if (o.equals("BSNM")) {

					addvcdText.setText(R.string.bsnm);
				} else {
					addvcdText.setText(R.string.addvnm);
				}

                // A new adapter on every result replaces the list contents, and it receives the
                // same sorter used in the URL.
                FengqingItemAdapter adapter = new FengqingItemAdapter(FQXXActivity.this, arr, o);
                listView.setAdapter(adapter);

			}
        }).execute(url);



	}

}
