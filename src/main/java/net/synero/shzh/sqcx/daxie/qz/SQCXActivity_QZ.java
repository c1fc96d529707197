/*
 * Shows water-level stations on an AMap map and in a slide-out list for one chosen end time, and
 * opens a station detail screen from either view. The base class calls the lifecycle hooks: onShow
 * binds the views, and onHide wires the listeners and sets the default time and the URL template.
 * onMapReady triggers the first loadData, which puts the end time into the configured URL and
 * fetches a JSON array in the background. It then redraws the markers, centres the camera and
 * rebuilds the list adapter. The endTime field is shared state: onHide and the confirm button
 * write it, and loadData and both detail launchers read it.
 */
package net.synero.shzh.sqcx.daxie.qz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class SQCXActivity_QZ extends BaseBaiduMapActivity {

	/** “时间选择”部分 */
	LinearLayout timePanel; // 时间选择面板
	private TextView timeText; // 时间文本
	TextView titleText; // 面板标题
	EditText endTimeEdit; // 结束时间输入框
	private Button confirmButton, cancelButton; // 完成按钮、取消按钮

	/** “数据详情”部分 */
	ListView detailList;
	private SlidingDrawer drawer;

	/**
	 * Read by loadData and by both detail launchers, so onHide or the confirm button has to set it
	 * before any of them runs.
	 */
	Date endTime ;

	private String urlTemplate;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		// No listeners are attached here; onHide does that and relies on these fields already
		// being bound.
		this.setContentView(R.layout.sq_main_dx_qz);
		this.timePanel = (LinearLayout) this.findViewById(R.id.rlTime); // 时间选择面板
		this.timeText = (TextView) this.findViewById(R.id.yq_time_show); // 时间文本
		this.titleText = (TextView) this.findViewById(R.id.title_data_show);
		this.endTimeEdit = (EditText) this.findViewById(R.id.editEnd); // 结束时间输入框

		this.confirmButton = (Button) this.findViewById(R.id.time_set_wc_btn);
		this.cancelButton = (Button) this.findViewById(R.id.time_set_qx_btn);

		this.detailList = (ListView) this.findViewById(R.id.yq_sddetail_list);

		this.drawer = (SlidingDrawer) this.findViewById(R.id.sdList);
		this.mapView = (MapView) this.findViewById(R.id.yq_map);
	}

	@Override
	public final void onHide() {
		setTitle2(this.appInfo.optString("APPNAME"));// 设置标题栏
		this.showBackButton();
		this.showSettingButton();// 显示标题栏上的设置按钮
		// Clearing the text leaves the time-set drawable as the button's only face. toggleListener
		// recognises this button by R.id.ibSetting and uses it to open the time panel.
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_time_set);

		this.endTimeEdit.setOnFocusChangeListener(new DateRangeWatcher(this));

		this.settingButton.setOnClickListener(toggleListener);
		this.confirmButton.setOnClickListener(confirmListener);
		this.cancelButton.setOnClickListener(toggleListener);

		this.drawer.setOnDrawerCloseListener(drawerCloseListener);
		this.drawer.setOnDrawerOpenListener(drawerOpenListener);

		this.detailList.setOnItemClickListener(itemClickListener);

		// 设置时间
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		String timeString = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		// The text is parsed again with ":00" appended, so endTime matches what the edit box
		// shows, the same way the confirm button parses edited text.
		endTime = DateUtil.parseDate( timeString + ":00", "yyyy-MM-dd HH:mm:ss", null );

		this.endTimeEdit.setText(timeString);
		this.urlTemplate = this.appInfo.optString("APPURL");
	}

	@Override
	public final void onMapReady() {
		this.loadData();
	}

	final void loadData() {
		String url = urlTemplate;
		// The formatted time contains a space and colons, so it is URL-encoded. The server
		// receives seconds, while the header text below shows only minutes.
		url = url.replace("@endTime@",
				URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

		this.timeText.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

		new JsonRequestTask().setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String str = (String) params[0];
				return JsonRequestTask.parseResponse(SQCXActivity_QZ.this, str);
			}

			@Override
			public void onStart() {
				// 显示取数进度
				progressDialog = SQCXActivity_QZ.this.createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... values) {
			}

			@Override
			public final void onResult(Object result) {
				// The background result is a two-element array. parts[0] is "success" or an error
				// status, and parts[1] holds either the JSON array text or the message to display.
				// The loading dialog is dismissed before branching, so it closes on every outcome.
				String[] parts = (String[]) result;
				progressDialog.dismiss();
				String errorMsg = parts[0]; // 错误信息
				JSONArray stationList = new JSONArray(); // 返回站点列表

				// Both failure branches leave stationList empty, so the code below still clears
				// the map and installs an empty list. The alert's positive button calls loadData
				// again with the same endTime, and Cancel only closes the dialog.
				if (errorMsg.equals("success")) { // 成功连接
					try {
						stationList = new JSONArray(parts[1]);
					} catch (Exception ex) {
						stationList = new JSONArray();
						titleText.setText(R.string.dataparseerror);

						AlertDialog alert = SQCXActivity_QZ.this.showAlert(
								SQCXActivity_QZ.this.getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										loadData();// 继续取数
									}
								});
						alert.setButton(SQCXActivity_QZ.this.getString(
								R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss(); // 取消
									}
								});
						alert.show();
					}

				} else { // 未成功连接
					titleText.setText(parts[1]);
					// 弹出重新连接提示
					AlertDialog alert = SQCXActivity_QZ.this.showAlert(
							parts[1],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									loadData();// 继续取数
								}
							});
					alert.setButton(SQCXActivity_QZ.this.getString(
							R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss(); // 取消
								}
							});
					alert.show();
				}

				int len = stationList.length();

				// 更新地图
				aMap.clear();
				JSONObject station;
				LatLng location;
				// Despite the names, minx/maxx collect latitude (LTTD) and miny/maxy collect
				// longitude (LGTD). A station whose LGTD or LTTD is 0 or absent is left out of the
				// bounds but still gets a marker.
				double minx=Double.MAX_VALUE, miny=Double.MAX_VALUE, maxx=Double.MIN_VALUE, maxy=Double.MIN_VALUE;
				for (int i = 0; i < len; i++) {
					station = stationList.optJSONObject(i);
					double x = station.optDouble("LGTD", 0);
					double y = station.optDouble("LTTD", 0);
					
					// Example: Z 3.2 with WRZ 3.0 gives a red marker, and Z 2.8 gives cyan. With
					// WRZ absent, the test z >= MAX_VALUE fails for any real level, so that marker
					// is cyan too.
					double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
					double z = station.optDouble("Z", Double.MAX_VALUE);
					
					if (x != 0 && y != 0) {
						minx = Math.min(minx, y);
						miny = Math.min(miny, x);
						maxx = Math.max(maxx, y);
						maxy = Math.max(maxy, x);
					}
					// A missing Z or WRZ defaults to Double.MAX_VALUE; such a station gets cyan.
					int resVal = z != Double.MAX_VALUE && z >= wrz ? R.drawable.rqred : R.drawable.rqcyan;

					// The marker is placed at ALGTD/ALTTD when present and falls back to
					// LGTD/LTTD. So the drawn position can differ from the coordinates used for
					// the bounds.
					x = station.optDouble("ALGTD",station.optDouble("LGTD", Double.MAX_VALUE));
					y = station.optDouble("ALTTD",station.optDouble("LTTD", Double.MAX_VALUE));
					location = new LatLng(y, x);
					MarkerOptions options = new MarkerOptions()
							.position(location)
							.icon(BitmapDescriptorFactory.fromResource(resVal))
							.title("");
					options.anchor(0.5f, 0.5f);
					Marker marker = aMap.addMarker(options);
					// Attaching the station JSON lets getInfoWindow read its fields when this
					// marker is tapped.
					marker.setObject(station);
				}

				titleText.setText(String.format("共%s个站", len));

				double x = 0, y = 0;
				int scale = defaultZoom;
				// A configured APPEXT centre takes priority over the station bounds. If APPEXT is
				// absent, optJSONObject gives null and the catch leaves x and y at 0, so the
				// bounds are used instead.
				try {
					JSONObject extNode = appInfo.optJSONObject("APPEXT");
					x = extNode.optDouble("X", 0);
					y = extNode.optDouble("Y", 0);
					scale = extNode.optInt("SCALE", scale);
				}catch(Exception ex){
				}
				// Both calls pass the latitude-side value first: Y from APPEXT, or the midpoint of
				// minx and maxx (latitudes 30 and 32 give 31). If no station had usable
				// coordinates, the camera is not moved.
				if (x!=0 && y!=0){
					moveCameraTo(y, x, scale);
				}else if(minx!=Double.MAX_VALUE && miny!=Double.MAX_VALUE && maxx!=Double.MIN_VALUE && maxy!=Double.MIN_VALUE){
					// 未配置中心点时以所有站点范围的中心定位
					moveCameraTo((minx+maxx)/2, (miny+maxy)/2, scale);
				}
				// 更新站点列表
				StationItemAdapter adapter = new StationItemAdapter(SQCXActivity_QZ.this, stationList);
				detailList.setAdapter(adapter);
			}

		}).execute(url);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The bubble shows the station name, then the water level (Z) and the tide level (TDZ) in
		// metres. Each level is added only when its formatted value is non-empty.
		View view = View.inflate(this.getApplicationContext(),R.layout.overlay_popup, null);
		final JSONObject attrs = (JSONObject)marker.getObject();
		StringBuffer sb = new StringBuffer();
		String addvnm = attrs.optString("ADDVNM", "");
		final String z = JsonUtils.getFormattedDouble(attrs, "Z", "#0.00");
		final String tdz = JsonUtils.getFormattedDouble(attrs, "TDZ", "#0.00");
		final String stnm = attrs.optString("STNM", "");
		final String stcd = attrs.optString("STCD", "");
		
		double zval = attrs.optDouble("Z", Double.MAX_VALUE);
		double wzrval = attrs.optDouble("WRZ", Double.MAX_VALUE);
		String type = attrs.optString("TYPE", "");
		sb.append("站名:").append( stnm);
		if( StringUtils.isNotEmpty(z)) {
			sb.append("\n水位:").append( z)
			.append("(米)");
		}
		if( StringUtils.isNotEmpty(tdz)){
			sb.append("\n潮位:").append( tdz)
			.append("(米)");
		}
		String title = String.format("::%s,%s", stnm, stcd);

		((TextView) view.findViewById(R.id.map_bubbleTitle)).setText(sb.toString());
		
		// Tapping the bubble opens the detail screen with endTime kept to the minute, whereas the
		// list path truncates it to the hour.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View popuView) {
				Intent intent = new Intent(SQCXActivity_QZ.this,
						SQCXDetailActivity_QZ.class);
				intent.putExtra("endTime", DateUtil.formatDate( endTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stnm);
				intent.putExtra("stcd", stcd);
				// wrz is passed as a double and is Double.MAX_VALUE when the station has no WRZ,
				// the same as in the list click path.
				intent.putExtra("wrz", wzrval);
				intent.putExtra("sqType", type);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Only getInfoWindow builds marker content; this method supplies none.
		return null;
	}

	private View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			// 设置时间
            String timeString = endTimeEdit.getText().toString();
            // Appending ":00" lets text such as "14:30" in the edit box parse with the HH:mm:ss
            // pattern. loadData returns once the request is started, so the panel hides while the
            // data is still loading.
            endTime = DateUtil.parseDate(timeString + ":00", "yyyy-MM-dd HH:mm:ss", null);
			loadData();
			timePanel.setVisibility(View.GONE);
		}
	};

	// 点击设置显示和取消按钮
	private View.OnClickListener toggleListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			// The cancel button and the title-bar setting button share this listener and are told
			// apart by view id. Any other view is ignored.
			if (v.getId() == R.id.time_set_qx_btn) {
				timePanel.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timePanel.setVisibility(View.VISIBLE);
			}
		}
	};

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public final void onDrawerClosed() {
			// The title arrow points up while the list drawer is closed and down while it is open.
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public final void onDrawerOpened() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			// Opening the station list also hides the time panel.
			timePanel.setVisibility(View.GONE);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView parent, View v, int pos, long id) {
			// 打开站点详情
			JSONObject station = (JSONObject) v.getTag();
			Intent intent = new Intent(SQCXActivity_QZ.this,
					SQCXDetailActivity_QZ.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", station.optString("STCD", ""));
			intent.putExtra("stnm", station.optString("STNM", ""));
			intent.putExtra("sqType", station.optString("TYPE", ""));
			intent.putExtra("wrz", station.optDouble("WRZ", Double.MAX_VALUE));
			intent.putExtra("endTime", DateUtil.formatDate( endTime, "yyyy-MM-dd HH:00:00"));
			startActivity(intent);
		}
	};

}
