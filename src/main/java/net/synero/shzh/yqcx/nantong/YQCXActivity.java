/*
 * Shows station rainfall for a chosen time range as map markers and in a sliding list. onHide sets
 * the default range, fills the edit fields and wires listeners onto the views that onShow looked
 * up, so onShow must come first. onMapReady then calls loadData, which fills the APPURL template
 * and fetches JSON in a background task. Its onResult redraws the markers, moves the camera and
 * replaces the list adapter. startTime and endTime are shared by loadData, the confirm button and
 * both routes (list row and marker popup) to YQCXDetailActivity.
 */
package net.synero.shzh.yqcx.nantong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXActivity extends BaseBaiduMapActivity {

	// 时间组件
	LinearLayout timeLayout;
	private TextView timeShow;
	TextView titleDataShow;
	EditText editBegin;
	EditText editEnd;
	private Button timeSetOkButton;
	private Button timeSetCancelButton;
	// 抽屉组件
	ListView detailList;

	/**
	 * The current query range. It is set in onHide, replaced by the confirm button, and read by
	 * loadData and the detail intents.
	 */
	Date startTime;
	Date endTime;

	private String dataUrl;

	private SlidingDrawer drawer;

	private RadioGroup typeGroup;

	TextView addvcdTitle;
	
	
	/**
	 * Created in onHide over the two edit fields. The confirm button only queries when the watcher
	 * reports the range as valid.
	 */
	DateRangeWatcher timeWatcher;

	// 时间按钮监听
	private View.OnClickListener timeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ( timeWatcher.isValid() ) {
				String beginTimeString = editBegin.getText().toString();
				String endTimeString = editEnd.getText().toString();
				
				// The fields hold minute precision, so ":00" is appended to match the seconds
				// pattern; 14:00 parses as 14:00:00.
				startTime = DateUtil.parseDate(beginTimeString + ":00",
						"yyyy-MM-dd HH:mm:ss", null);
				endTime = DateUtil.parseDate(endTimeString + ":00",
						"yyyy-MM-dd HH:mm:ss", null);

				loadData();

				// The panel hides only after a valid range has started a query; an invalid range
				// leaves it open.
				timeLayout.setVisibility(View.GONE);
			}
		}

	};

	private View.OnClickListener toggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shared by the cancel button and the setting button, told apart by view id. The
			// setting button only shows the panel and never hides it.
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
			titleDataShow
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}

	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleDataShow
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			// Opening the list also hides the time panel.
			timeLayout.setVisibility(View.GONE);
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Relies on the adapter tagging each row with its JSONObject. A missing STCD or STNM
			// is passed on as an empty string.
			final JSONObject item = (JSONObject) view.getTag();
			
			Intent intent = new Intent(YQCXActivity.this,
					YQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", item.optString("STCD", ""));
			intent.putExtra("stnm", item.optString("STNM", ""));
			// The seconds are written as a literal 00.
			intent.putExtra("startTime", DateUtil.formatDate(startTime,
					"yyyy-MM-dd HH:mm:00"));
			intent.putExtra("endTime", DateUtil.formatDate(endTime,
					"yyyy-MM-dd HH:mm:00"));
			startActivity(intent);
			
		}

	};

	/**
	 * Builds the request from the current range and grouping choice and runs it asynchronously.
	 * Everything that depends on the response happens in onResult.
	 */
	void loadData() {
		final String o;
		int selId = typeGroup.getCheckedRadioButtonId();
		// If neither rbAddvnm nor rbBsnm is checked, o is empty. The same o later picks the list
		// column title and is handed to the adapter.
		switch (selId) {
		case R.id.rbAddvnm:
			o = "ADDVNM";
			break;
		case R.id.rbBsnm:
			o = "BSNM";
			break;
		default:
			o = "";
			break;
		}

		// The single-argument URLEncoder.encode turns each space into + and each colon into %3A.
		// The @o@ value is inserted unencoded.
		String url = dataUrl
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(
						startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss"))).replace("@o@", o);

		timeShow.setText(new StringBuilder()
				.append(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"))
				.append(" ~ ")
				.append(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")).toString());

		new JsonRequestTask().setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String url = (String) params[0];
				// Runs off the UI thread. onResult reads the result as a two-element String array
				// of status and content.
				return JsonRequestTask.parseResponse(YQCXActivity.this, url);
			}

			@Override
			public void onProgress(Object... values) {

			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				String[] state_content = (String[]) result;
				// The loading dialog is dismissed first, so it closes whatever the status is.
				progressDialog.dismiss();
				// 加载数据
				JSONArray data = new JSONArray();
				if (state_content[0].equals("success")) {
					try {
						// data starts as an empty array, so every non-success branch still clears
						// the map and installs an empty list below.
						data = new JSONArray(state_content[1]);
					} catch (Exception e) {
						data = new JSONArray();
						// A body that fails to parse is treated as no rows. The alert's positive
						// button reruns loadData, and the cancel button only closes it.
						titleDataShow.setText(R.string.dataparseerror);
						AlertDialog alertDialog = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadData();
									}

								});
						alertDialog.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}

								});
						alertDialog.show();
					}
				} else if (state_content[0].equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							YQCXActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate,
							DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
					final AlertDialog dialog = builder.create();
					dialog.show();
					// Closes the no-data notice after 4000 ms, but skips the dismiss once the
					// activity is destroyed.
					new Handler().postDelayed(new Runnable() {
						// 4秒后自动关闭提示
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000);
					titleDataShow.setText(R.string.nodata);

				} else {
					// Any other status carries its message in the second element; the message is
					// shown in the title and in a retry alert.
					titleDataShow.setText(state_content[1]);
					AlertDialog alertDialog = showAlert(state_content[1],
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadData();
								}

							});
					alertDialog.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
					alertDialog.show();

				}

				if (data == null) {
					return;
				}

				// Old markers are removed on every response, including an empty one.
				int size = data.length();

				// 添加数据覆盖物
				aMap.clear();
				// 最多雨量
				if (size > 0) {
					// 最大雨量
					double maxYl = 0d;
					// Tracks the station with the largest positive DRP. Only a strictly larger
					// value replaces it, so on a tie the earlier station wins. With no positive
					// value the title shows nomaxyl.
					JSONObject maxYlStcd = null;
					for (int i = 0; i < size; i++) {
						JSONObject item = data.optJSONObject(i);
						double temp = item.optDouble("DRP", 0d);

						if (temp > maxYl && temp != 0) {
							maxYl = temp;
							maxYlStcd = item;
						}

						BitmapDescriptor icon;
						
						// Icon bands: values above 0.1 and below 25 use yq_3, 25 up to below 50
						// use rqpink, 50 or more yq_6, and 0 to 0.1 yq_0.
						if(temp > 0.1 && temp < 25)
						{
							icon = BitmapDescriptorFactory.fromResource(R.drawable.yq_3);
						}
						else if(temp >= 25 && temp < 50)
						{
							icon = BitmapDescriptorFactory.fromResource(R.drawable.rqpink);
						}
						else if(temp >= 50)
						{
							icon = BitmapDescriptorFactory.fromResource(R.drawable.yq_6);
						}
						else
						{
							// Exactly 0.1, zero, negative or missing DRP (read as 0) all land
							// here.
							icon = BitmapDescriptorFactory.fromResource(R.drawable.yq_0);
						}

						// The marker position prefers ALGTD and ALTTD, falls back to LGTD and
						// LTTD, and uses Double.MAX_VALUE when both are missing.
						double lgtd = item.optDouble("ALGTD", item.optDouble(
								"LGTD", Double.MAX_VALUE));
						double lttd = item.optDouble("ALTTD", item.optDouble(
								"LTTD", Double.MAX_VALUE));

						LatLng latlng = new LatLng(lttd, lgtd);

						MarkerOptions market = new MarkerOptions().position(
								latlng).icon(icon).title("");
						market.anchor(0.5f, 0.5f);
						// The record is attached to the marker so getInfoWindow can read it back.
						aMap.addMarker(market).setObject(item);
					}
					if (maxYlStcd != null) {
						String addvnm = JsonUtils.getTrimmedString(maxYlStcd,
								"ADDVNM");

						// A region name of "-" is shown as empty.
						titleDataShow.setText(getString(R.string.maxyl,
								addvnm.equals("-") ? "" : addvnm,
								JsonUtils.getTrimmedString(maxYlStcd, "STNM"),
								JsonUtils.getFormattedDouble(maxYlStcd, "DRP",
										"#0.0")));
					} else {
						titleDataShow.setText(R.string.nomaxyl);
					}
				}

				// The extent uses only LGTD and LTTD, and skips records where either is zero. If
				// no record is left, the sentinels stay in place and the midpoint move below is
				// skipped.
				double westLgtd = Double.MAX_VALUE;
				double northLttd = Double.MAX_VALUE;
				double eastLgtd = Double.MIN_VALUE;
				double southLttd = Double.MIN_VALUE;

				for (int i = 0; i < size; i++) {
					JSONObject item = data.optJSONObject(i);

					double lgtd = item.optDouble("LGTD", 0);
					double lttd = item.optDouble("LTTD", 0);

					if (lttd == 0 || lgtd == 0)
						continue;

					northLttd = Math.min(northLttd, lttd);
					westLgtd = Math.min(westLgtd, lgtd);
					southLttd = Math.max(southLttd, lttd);
					eastLgtd = Math.max(eastLgtd, lgtd);
				}

				// 缩放到数据的中心地址
				double x = 0, y = 0;
				int zoom = defaultZoom;
				try {
					// A missing APPEXT makes optDouble throw, and the catch swallows it. That
					// leaves x and y at 0 and zoom at defaultZoom.
					JSONObject appExt = appInfo.optJSONObject("APPEXT");
					x = appExt.optDouble("X", 0);
					y = appExt.optDouble("Y", 0);
					zoom = appExt.optInt("SCALE", zoom);
				} catch (Exception e) {
				}

				// A configured X/Y takes priority over the data extent, with Y as latitude and X
				// as longitude. Otherwise the camera moves to the midpoint, so latitudes from 31.0
				// to 32.0 centre on 31.5.
				if (x != 0 && y != 0) {
					moveCameraTo(y, x, zoom);
				} else if (westLgtd != Double.MAX_VALUE
						&& northLttd != Double.MAX_VALUE
						&& eastLgtd != Double.MIN_VALUE
						&& southLttd != Double.MIN_VALUE) {
					moveCameraTo((northLttd + southLttd) / 2,
							(eastLgtd + westLgtd) / 2, zoom);
				}

				// The title is bsnm only for BSNM; ADDVNM and the empty value both use addvnm.
				if (!o.equals("ADDVNM")) {
					if (o.equals("BSNM")) {
						addvcdTitle.setText(R.string.bsnm);
					} else {
						addvcdTitle.setText(R.string.addvnm);
					}
				} else {
					addvcdTitle.setText(R.string.addvnm);
				}

				// The adapter receives the grouping value o along with the rows.
				YqItemAdapter adapter = new YqItemAdapter(YQCXActivity.this,
						data, o);
				detailList.setAdapter(adapter);

			}

		}).execute(url);
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onShow() {
		// Only looks up views here. Listeners and defaults are attached in onHide, which relies on
		// these fields.
		setContentView(R.layout.yq_main_jx);
		// 设置组件
		// 详细时间
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);

		timeShow = (TextView) findViewById(R.id.yq_time_show);
		
		titleDataShow = (TextView) findViewById(R.id.title_data_show);
		editBegin = (EditText) findViewById(R.id.editBegin);

		editEnd = (EditText) findViewById(R.id.editEnd);

		timeSetOkButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeSetCancelButton = (Button) findViewById(R.id.time_set_qx_btn);

		//设置组件
		// 详细信息
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);

		// 抽屉
		drawer = (SlidingDrawer) findViewById(R.id.sdList);

		// 地图
		mapView = (MapView) findViewById(R.id.yq_map);

		typeGroup = (RadioGroup) findViewById(R.id.rgType);

		addvcdTitle = (TextView) findViewById(R.id.tvAddvcd);
		
		System.out.println("--------------------------------this is nantong");
	}

	@Override
	public void onHide() {
		// 设置标题与设置事件

		setTitle2(appInfo.optString("APPNAME"));

		showBackButton();

		showSettingButton();

		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_time_set);
		
		// Focus changes on either edit field go to the watcher.
		timeWatcher = new DateRangeWatcher(this, editBegin, editEnd);
		
		editBegin.setOnFocusChangeListener(timeWatcher);
		editEnd.setOnFocusChangeListener(timeWatcher);

		this.settingButton.setOnClickListener(toggleListener);
		timeSetOkButton.setOnClickListener(timeButtonListener);
		timeSetCancelButton.setOnClickListener(toggleListener);

		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);

		detailList.setOnItemClickListener(itemClickListener);

		Calendar nowC = Calendar.getInstance();
		
		String beginTimeString, endTimeString;
		
		// From 12:00 on, the default range starts at 08:00 today; before that, it starts at 08:00
		// yesterday. Both end at the next whole hour, so 14:35 gives today 08:00 to 15:00 and
		// 09:20 gives yesterday 08:00 to 10:00.
		if(nowC.get(Calendar.HOUR_OF_DAY) >= 12)
		{
			//从当天的08时开始，到当前时间+1小时
			Calendar beginC = Calendar.getInstance();
			beginC.set(Calendar.HOUR_OF_DAY, 8);
			// The HH:00 pattern drops the minutes, so only the hour needs setting.
			beginTimeString = DateUtil.formatDate(beginC.getTime() , "yyyy-MM-dd HH:00");			
			// At 23:xx, adding an hour moves the end to 00:00 of the next day.
			nowC.add(Calendar.HOUR_OF_DAY, 1);
			endTimeString = DateUtil.formatDate(nowC.getTime() , "yyyy-MM-dd HH:00");
		}
		else
		{
			//结束为当前时间+1小时, 开始为前一天08时
			nowC.add(Calendar.HOUR_OF_DAY, 1);
			endTimeString = DateUtil.formatDate(nowC.getTime() , "yyyy-MM-dd HH:00");
			
			// The hour here was below 12, so adding one never changed the day. Going back one day
			// therefore lands on yesterday.
			nowC.set(Calendar.HOUR_OF_DAY, 8);
			nowC.set(Calendar.MINUTE, 0);
			nowC.set(Calendar.SECOND, 0);
			nowC.set(Calendar.MILLISECOND, 0);
			
			nowC.add(Calendar.DAY_OF_YEAR, -1);
			beginTimeString = DateUtil.formatDate(nowC.getTime(), "yyyy-MM-dd HH:00");
		}
		
		startTime = DateUtil.parseDate(beginTimeString + ":00",
				"yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(endTimeString + ":00", "yyyy-MM-dd HH:mm:ss",
				null);

		editBegin.setText(beginTimeString);
		editEnd.setText(endTimeString);

		// Read here and used by loadData, so onHide must run before the first loadData from
		// onMapReady.
		dataUrl = appInfo.optString("APPURL");
	}

	//点击显示弹出窗
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	// 自定义泡沙效果加载
	@Override
	public View getInfoWindow(Marker marker) {
		// Builds the marker popup from the record attached in loadData. Clicking the popup opens
		// the detail screen with the same extras as a list row click.
		View layout = View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);
		final JSONObject item = (JSONObject) marker.getObject();

		StringBuffer mess = new StringBuffer();
		final String drp = JsonUtils.getFormattedDouble(item, "DRP", "#0.0");
		final String stnm = item.optString("STNM", "");
		final String stcd = item.optString("STCD", "");

		mess.append("站名:").append(stnm).append("\n");
		// The rainfall line is left out when the formatted DRP is blank.
		if (StringUtils.isNotBlank(drp))
			mess.append("雨量:").append(drp).append("(毫米)\n");

		TextView bubbleTitle = (TextView) layout
				.findViewById(R.id.map_bubbleTitle);
		bubbleTitle.setText(mess.toString());

		// 点中启动查询
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YQCXActivity.this,
						YQCXDetailActivity.class);
				intent.putExtra("startTime", DateUtil.formatDate(startTime,
						"yyyy-MM-dd HH:mm:00"));
				intent.putExtra("endTime", DateUtil.formatDate(endTime,
						"yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stnm);
				intent.putExtra("stcd", stcd);

				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);

			}
		});

		return layout;
	}

	@Override
	public void onMapReady() {
		// The first query runs once the map is ready, so markers can be added to aMap.
		loadData();
	}

}
