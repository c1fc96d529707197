/*
 * Shows water-level stations on a map and in a slide-out list for a chosen end time. onHide wires
 * the listeners, sets the default end time to the next full hour and reads the URL template from
 * appInfo. loadData needs both of these values, and onMapReady triggers its first run. loadData
 * puts the encoded end time into the template and fetches JSON on a background task. Its result
 * handler then clears the map, adds one marker per station, counts stations over warning, moves
 * the camera and refills the list. Each marker keeps its station record for the popup built by
 * getInfoWindow. Both list clicks and popup clicks open SQCXDetailActivity with the station code,
 * name, warning levels and end time.
 */
package net.synero.shzh.sqcx.dali;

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

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXActivity extends BaseBaiduMapActivity {

	LinearLayout timePanel;
	/** 查询时间 */
	private TextView timeText;
	/** 标题 */
	TextView titleText;
	/** 结束时间 */
	EditText endTimeInput;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * 水情站列表
	 */
	ListView stationList;
	/**
	 * 抽屉
	 */
	private SlidingDrawer drawer;
	/**
	 * 结束时间
	 */
	Date endTime;

	/**
	 * 取数url
	 */
	private String dataUrlTemplate;

	/**
	 * The input holds yyyy-MM-dd HH:mm text, so ":00" is appended to match the pattern with
	 * seconds; for example "… 08:00" is parsed as "… 08:00:00". The data is then reloaded for that
	 * time.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		public void onClick(View v) {
			String endTimeStr = endTimeInput.getText().toString();
			endTime = DateUtil.parseDate(endTimeStr + ":00",
					"yyyy-MM-dd HH:mm:ss", (Date) null);
			loadData();
			timePanel.setVisibility(View.GONE);
		}
	};

	/**
	 * Shared by the settings button, which shows the time panel, and the panel's cancel button,
	 * which hides it.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timePanel.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timePanel.setVisibility(View.VISIBLE);
			}
		}
	};

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		public void onDrawerClosed() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};

	/**
	 * Opening the list drawer flips the title arrow and also closes the time panel.
	 */
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		public void onDrawerOpened() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			timePanel.setVisibility(View.GONE);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the station record that the row carries as its tag. Missing warning levels are
			// sent as Double.MAX_VALUE, and the end time is truncated to the whole hour.
			JSONObject json = (JSONObject) view.getTag();
			Intent detailPage = new Intent(SQCXActivity.this,
					SQCXDetailActivity.class);
			detailPage.putExtra("app", getAppNode(appInfo, 0));
			detailPage.putExtra("stcd", json.optString("STCD", ""));
			detailPage.putExtra("stnm", json.optString("STNM", ""));
			detailPage.putExtra("wrz", json.optDouble("WRZ", Double.MAX_VALUE));
			detailPage.putExtra("wrz2",
					json.optDouble("WRZ2", Double.MAX_VALUE));
			detailPage.putExtra("endTime",
					DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
			startActivity(detailPage);
		}
	};

	void loadData() {
		// The formatted time holds a space and colons, so it is URL-encoded before going into the
		// query. The single-argument encode uses the platform default charset.
		String encodedEndTime = URLEncoder.encode(DateUtil.formatDate(endTime,
				"yyyy-MM-dd HH:mm:ss"));
		// Every @endTime@ placeholder in the template is replaced.
		String remoteUrl = dataUrlTemplate.replace("@endTime@", encodedEndTime);
		timeText.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		new JsonRequestTask().setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// params are the arguments given to execute, so element 0 is remoteUrl.
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(SQCXActivity.this, url);
			}

			@Override
			public void onStart() {
				// 弹出loading
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object obj) {
				// Element 0 is a status, either "success", "nodata" or anything else, and element
				// 1 is the JSON text or an error message.
				String[] results = (String[]) obj;
				// 关闭loading
				progressDialog.dismiss();
				String result = results[0];
				// Starts empty so that the nodata and error paths still clear the map, set the
				// counts to zero and install an empty list.
				JSONArray stationList = new JSONArray();
				if (result.equals("success")) {
					try {
						stationList = new JSONArray(results[1]);
					} catch (Exception e) {
						stationList = new JSONArray();
						// On a parse error the alert's confirm button retries by calling loadData
						// again, while cancel only closes it.
						titleText.setText(R.string.dataparseerror);
						final AlertDialog dlg = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loadData();
									}
								});
						dlg.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						dlg.show();
					}
				} else if (result.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SQCXActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.sqnodata));
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					(new Handler()).postDelayed(new Runnable() {
						public void run() {
							if (!isDestroyed()) alertDialog.dismiss();
						}
					}, 4000);
					titleText.setText(R.string.nodata);
				} else {
					// For any other status, element 1 is shown as the message, with a retry button
					// that reloads.
					final AlertDialog dlg = showAlert(results[1],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadData();
								}
							});
					dlg.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dlg.show();
					titleText.setText(results[1]);
				}

				int count = stationList.length();

				// 清除现有显示
				aMap.clear();

				// 计算经度纬度的上下限
				double minLatitude = Double.MAX_VALUE;
				double minLongitude = Double.MAX_VALUE;
				double maxLatitude = Double.MIN_VALUE;
				double maxLongitude = Double.MIN_VALUE;

				// 超警个数统计
				int exceedWarnCount = 0;

				// A station counts as over warning when the inner level Z reaches WRZ, or when the
				// outer level Z2 reaches WRZ2. For example, Z 10.2 with WRZ 10.0 counts, and so
				// does a missing Z with Z2 8.5 and WRZ2 8.0.
				for (int i = 0; i < count; i++) {
					JSONObject json = stationList.optJSONObject(i);
					double longitude = json.optDouble("LGTD", 0D);
					double latitude = json.optDouble("LTTD", 0D);
					// 测站警戒水位
					double wrz = json.optDouble("WRZ", Double.MAX_VALUE);
					// 测站实测水位
					double z = json.optDouble("Z", Double.MAX_VALUE);
					// 洪警线
					double hjx = json.optDouble("WRZ2", Double.MAX_VALUE);
					// 现外江水位
					double zhj = json.optDouble("Z2", Double.MAX_VALUE);

					// 累加超警个数
					if ((wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz)
							|| (hjx != Double.MAX_VALUE
									&& zhj != Double.MAX_VALUE && zhj >= hjx)) {
						exceedWarnCount++;
					}

					// Stations with a zero latitude or longitude are left out of the bounds but
					// still get a marker.
					if (latitude != 0 && longitude != 0) {
						// 计算经度纬度上下限
						minLatitude = Math.min(minLatitude, latitude);
						minLongitude = Math.min(minLongitude, longitude);
						maxLatitude = Math.max(maxLatitude, latitude);
						maxLongitude = Math.max(maxLongitude, longitude);
					}

					// Marker colour looks only at the inner level, so a station counted only
					// through Z2 and WRZ2 still shows cyan.
					boolean highlight = (wrz != Double.MAX_VALUE
							&& z != Double.MAX_VALUE && z >= wrz) ? true : false;

					int iconId = highlight ? R.drawable.rqred
							: R.drawable.rqcyan;
					// Markers use ALGTD and ALTTD when present and fall back to LGTD and LTTD,
					// while the bounds above use only LGTD and LTTD.
					double marker_longitude = json.optDouble("ALGTD",
							json.optDouble("LGTD", Double.MAX_VALUE));
					double marker_latitude = json.optDouble("ALTTD",
							json.optDouble("LTTD", Double.MAX_VALUE));

					LatLng latLng = new LatLng(marker_latitude,
							marker_longitude);
					MarkerOptions ops = new MarkerOptions().position(latLng)
							.icon(BitmapDescriptorFactory.fromResource(iconId))
							.title("");
					ops.anchor(0.5f, 0.5f);
					Marker marker = aMap.addMarker(ops);
					// getInfoWindow reads this record back to build the popup.
					marker.setObject(json);
				}

				// 显示超警个数
				String infoTextFormat = "共%s个站,超警<font color='#FFF601'>%s</font>个";
				// With 12 stations and 3 over warning this reads "共12个站,超警3个", with the 3 in
				// yellow.
				String infoText = String.format(infoTextFormat, count,
						exceedWarnCount);
				titleText.setText(Html.fromHtml(infoText));

				// 默认地图中心
				double mapCenterLongitude = 0D;
				double mapCenterLatitude = 0D;
				int mapCenterZoom = defaultZoom;
				// If APPEXT is absent, optJSONObject gives null and the following call throws; the
				// catch then keeps the zero centre and the default zoom.
				try {
					JSONObject ext = appInfo.optJSONObject("APPEXT");
					mapCenterLongitude = ext.optDouble("X", 0D);
					mapCenterLatitude = ext.optDouble("Y", 0D);
					mapCenterZoom = ext.optInt("SCALE", mapCenterZoom);
				} catch (Exception e) {
				}

				// A configured centre wins over the station bounds; otherwise the camera goes to
				// the middle of the bounds, e.g. latitudes 25.0 to 26.0 give 25.5.
				if (mapCenterLongitude != 0 && mapCenterLatitude != 0) {
					moveCameraTo(mapCenterLatitude, mapCenterLongitude,
							mapCenterZoom);
				} else {
					// The bounds are still at their start values when no station had nonzero
					// coordinates, and then the camera is not moved.
					if (minLatitude != Double.MAX_VALUE
							&& minLongitude != Double.MAX_VALUE
							&& maxLatitude != Double.MIN_VALUE
							&& maxLongitude != Double.MIN_VALUE) {
						moveCameraTo((minLatitude + maxLatitude) / 2,
								(minLongitude + maxLongitude) / 2,
								mapCenterZoom);
					}
				}

				// A new adapter is built on every load, which replaces the previous list contents.
				DaliItemAdapter adapter = new DaliItemAdapter(SQCXActivity.this,
						stationList);
				SQCXActivity.this.stationList.setAdapter(adapter);
			}

			@Override
			public void onProgress(Object... params) {
			}
		}).execute(remoteUrl);
	}

	/**
	 * Binds the layout's views to the fields; onHide and loadData use these fields, so this must
	 * run first.
	 */
	@Override
	public void onShow() {
		setContentView(R.layout.sq_main_dali);
		// 选择时间面板
		timePanel = (LinearLayout) findViewById(R.id.rlTime);
		// 查询时间
		timeText = (TextView) findViewById(R.id.yq_time_show);
		// 标题
		titleText = (TextView) findViewById(R.id.title_data_show);
		endTimeInput = (EditText) findViewById(R.id.editEnd);
		// 设置 完成 按钮
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		// 设置 取消 按钮
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		// 水情站列表
		stationList = (ListView) findViewById(R.id.yq_sddetail_list);
		// 抽屉
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		// 地图
		mapView = (MapView) findViewById(R.id.yq_map);
	}

	/**
	 * Sets up the title bar and every listener, then sets the default end time and the data URL
	 * template.
	 */
	@Override
	public void onHide() {
		// 设置标题
		setTitle2(appInfo.optString("APPNAME"));
		// 显示返回按钮
		showBackButton();
		// 显示设置按钮
		showSettingButton();
		// 设置按钮样式
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// 结束时间输入框焦点事件响应
		endTimeInput.setOnFocusChangeListener(new DateRangeWatcher(this));
		// 设置按钮事件响应
		settingButton.setOnClickListener(buttonListener);
		// 查询时间面板确定按钮事件响应
		confirmButton.setOnClickListener(confirmListener);
		// 查询时间面板取消按钮事件响应
		cancelButton.setOnClickListener(buttonListener);
		// 抽屉关闭事件响应
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		// 抽屉打开事件响应
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		// 水情站列表点击事件
		stationList.setOnItemClickListener(itemClickListener);
		// 取数时间
		Calendar cal = Calendar.getInstance();
		// Rounds up to the next full hour; for example 14:37 becomes 15:00.
		cal.add(Calendar.HOUR_OF_DAY, 1);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// The time is formatted and parsed again so the input text and endTime hold the same
		// whole-hour value.
		String endTimeStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		endTime = DateUtil.parseDate(endTimeStr + ":00","yyyy-MM-dd HH:mm:ss", (Date) null);
		endTimeInput.setText(endTimeStr);
		// 取数url
		dataUrlTemplate = appInfo.optString("APPURL");
	}

	/**
	 * The first load waits for the map because the result handler clears the map and adds markers
	 * to it.
	 */
	@Override
	public void onMapReady() {
		loadData();
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View convertView = View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);
		// 获取测站信息
		JSONObject info = (JSONObject) marker.getObject();
		StringBuffer sbName = new StringBuffer();
		JsonUtils.getFormattedDouble(info, "Z", "#0.00");
		// 内江水位
		double z1 = info.optDouble("Z", Double.MAX_VALUE);

		// 警戒水位
		double wrz = info.optDouble("WRZ", Double.MAX_VALUE);
		// 测站名称
		final String stnm = info.optString("STNM", "");
		// 测站编码
		final String stcd = info.optString("STCD", "");
		// 外江警戒水位
		double heightDesign = info.optDouble("WRZ2", Double.MAX_VALUE);
		// 外江水位
		double z2 = info.optDouble("Z2", Double.MAX_VALUE);
		// 测站类型
		info.optString("TYPE", "");

		sbName.append("站名:").append(stnm);

		// 内江水位 单位 米
		String znj = z1 != Double.MAX_VALUE ? NumberFormatUtils
				.formatWithPattern(Double.valueOf(z1), "#0.00")
				+ "(米)"
				: "";

		// 外江水位 单位 米
		String zwj = z2 != Double.MAX_VALUE ? NumberFormatUtils
				.formatWithPattern(Double.valueOf(z2), "#0.00") + "(米)"
				: "";
		String wjzj = heightDesign != Double.MAX_VALUE ? NumberFormatUtils
				.formatWithPattern(Double.valueOf(heightDesign), "#0.00")
				+ "(米)"
				: "";

		sbName.append("\n内江水位:").append(znj);
		sbName.append("\n外江水位:").append(zwj);
		sbName.append("\n外江警戒:").append(wjzj);

		TextView textViewName = (TextView) convertView
				.findViewById(R.id.map_bubbleTitle);
		textViewName.setText(sbName.toString());

		// A tap on the popup opens the detail page with the same extras that a list click sends.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SQCXActivity.this,
						SQCXDetailActivity.class);
				intent.putExtra("endTime",
						DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
				intent.putExtra("stnm", stnm);
				intent.putExtra("stcd", stcd);
				intent.putExtra("wrz", wrz);
				intent.putExtra("wrz2", heightDesign);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});
		return convertView;
	}

}
