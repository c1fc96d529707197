/*
 * Shows rainfall stations for a query window as map markers and as a list in a sliding drawer.
 * onShow binds views, onHide wires listeners, sets the default window and reads the URL template,
 * and onMapReady runs the first queryData; each step uses fields set by the one before. queryData
 * fills the template and starts a JsonRequestTask whose callback calls the static helpers here to
 * draw markers, set titles and labels and show dialogs, while the numbered listener classes read
 * and write the package-private fields.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.app.AlertDialog;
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
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.JsonRequestTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 暴雨查询主界面
 */
public class YQCXActivity extends BaseBaiduMapActivity {
	private SlidingDrawer drawer;
	private Button setOkButton;
	private Button setCancelButton;
	ListView detailList;

	LinearLayout timeLayout;
	private TextView timeShowView;
	TextView titleDataView;// 显示标题
	TextView typeLabel;

	EditText beginEdit;
	EditText endEdit;
	/**
	 * Created in onHide and set to watch focus changes on both edit fields; the OK handler queries
	 * only when it reports the range valid.
	 */
	DateRangeWatcher dateRangeValidator;

	/**
	 * Set from text with seconds fixed at 00, in onHide and by the OK handler; read by queryData,
	 * the detail intents and the no-data dialog.
	 */
	Date startTime;// 查询开始时间
	Date endTime;// 查询结束时间

	private RadioGroup typeGroup;

	private String urlTemplate; // 请求URL模板

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	private final String logTag = YQCXActivity.class.getSimpleName();

	/**
	 * Only inflates the layout and looks up views; onHide and queryData dereference these fields,
	 * so this has to run first.
	 */
	@Override
	public final void onShow() {
		setContentView(R.layout.yq_main_jx);

		this.timeLayout = (LinearLayout) this.findViewById(R.id.rlTime);
		this.timeShowView = (TextView) this.findViewById(R.id.yq_time_show);
		this.titleDataView = (TextView) this.findViewById(R.id.title_data_show);
		this.beginEdit = (EditText) this.findViewById(R.id.editBegin);
		this.endEdit = (EditText) this.findViewById(R.id.editEnd);
		this.setOkButton = (Button) this.findViewById(R.id.time_set_wc_btn);
		this.setCancelButton = (Button) this.findViewById(R.id.time_set_qx_btn);

		this.detailList = (ListView) this.findViewById(R.id.yq_sddetail_list);
		this.drawer = (SlidingDrawer) this.findViewById(R.id.sdList);
		this.mapView = (MapView) this.findViewById(R.id.yq_map);
		this.typeGroup = (RadioGroup) this.findViewById(R.id.rgType);
		this.typeLabel = (TextView) this.findViewById(R.id.tvAddvcd);
	}

	/**
	 * Sets up the title bar, listeners, default time window and request template, using the views
	 * bound in onShow.
	 */
	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));

		this.showBackButton();

		this.showSettingButton();
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_time_set);

		this.dateRangeValidator = new DateRangeWatcher(this, beginEdit, endEdit);
		this.beginEdit.setOnFocusChangeListener(dateRangeValidator);
		this.endEdit.setOnFocusChangeListener(dateRangeValidator);

		// The setting and cancel buttons share one listener that tells them apart by view id.
		this.settingButton.setOnClickListener(this.clickListener);
		this.setOkButton.setOnClickListener(this.setButtonListener);
		this.setCancelButton.setOnClickListener(this.clickListener);

		this.drawer.setOnDrawerCloseListener(this.drawerCloseListener);
		this.drawer.setOnDrawerOpenListener(this.drawerOpenListener);
		this.detailList.setOnItemClickListener(this.itemClickListener);

		String currentHour = "";
		String beforHour = "";
		// The default window ends at the current whole hour and starts at 08:00, today's from noon
		// on and the previous day's before noon. At 14:35 the fields read 08:00 today to 14:00; at
		// 09:20 they read 08:00 yesterday to 09:00.
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 12) {
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.set(Calendar.HOUR_OF_DAY, 8);
			Date tmpStartTime = tmpCal.getTime();
			beforHour = DateUtil.formatDate(tmpStartTime, "yyyy-MM-dd HH:00");

			calendar.add(Calendar.HOUR_OF_DAY, 0);
			Date tmpEndTime = calendar.getTime();
			currentHour = DateUtil.formatDate(tmpEndTime, "yyyy-MM-dd HH:00");
		} else {
			calendar.add(Calendar.HOUR_OF_DAY, 0);
			Date tmpEndTime = calendar.getTime();
			currentHour = DateUtil.formatDate(tmpEndTime, "yyyy-MM-dd HH:00");

			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_YEAR, -1); // 前一天
			Date tmpStartTime = calendar.getTime();
			beforHour = DateUtil.formatDate(tmpStartTime, "yyyy-MM-dd HH:00");
		}
		startTime = DateUtil.parseDate(beforHour + ":00", "yyyy-MM-dd HH:mm:ss",
				null);
		endTime = DateUtil.parseDate(currentHour + ":00", "yyyy-MM-dd HH:mm:ss",
				null);
		this.beginEdit.setText(beforHour);
		this.endEdit.setText(currentHour);

		urlTemplate = appInfo.optString("APPURL");
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * 取appInfo的第0个节点
	 */
	static String getFirstAppNode(JSONObject appInfo) {
		return getAppNode(appInfo, 0);
	}

	/**
	 * Builds the popup for a tapped station marker from the JSONObject attached in showStations;
	 * the rain line is added only when DRP formats to non-blank text, and tapping the popup opens
	 * the detail screen.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		View view = View.inflate(this.getApplicationContext(),
				R.layout.overlay_popup, null);
		JSONObject jsonObj = (JSONObject) marker.getObject();

		StringBuffer msg = new StringBuffer();
		String drp = JsonUtils.getFormattedDouble(jsonObj, "DRP", "#0.0");
		String stnm = jsonObj.optString("STNM", "");
		String stcd = jsonObj.optString("STCD", "");

		msg.append("站名:").append(stnm).append("\n");
		if (StringUtils.isNotBlank(drp)) {
			msg.append("雨量:").append(drp).append("(毫米)").append("\n");
		}

		TextView tvMsg = (TextView) view.findViewById(R.id.map_bubbleTitle);
		tvMsg.setText(msg.toString());
		// 提示框中点击事件监听
		view.setOnClickListener(new YQCXActivity$2(this, stnm, stcd));

		return view;
	}

	private View.OnClickListener setButtonListener = new YQCXActivity$1(this);

	private View.OnClickListener clickListener = new YQCXActivity$3(this);

	@Override
	public final void onMapReady() {
		queryData();
	}

	final void queryData() {
		int checkedRadioButtonId = typeGroup.getCheckedRadioButtonId();
		String typeKey = "";
		// typeKey stays empty when neither radio button is checked, so @o@ is replaced with
		// nothing.
		switch (checkedRadioButtonId) {
		case R.id.rbAddvnm:
			typeKey = "ADDVNM";
			break;
		case R.id.rbBsnm:
			typeKey = "BSNM";
			break;
		}
		// @startTime@--开始时间   @endTime@--结束时间   @o@--ADDVNM/BSNM   @area@--区域
		String requestUrl = urlTemplate
				.replace(
						"@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@o@", typeKey)
				.replace("@area@",
						URLEncoder.encode(ShzhCommon.getAreaId(this)));

		timeShowView.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm")
				+ " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		// A new task is started on each call; its callback keeps typeKey so the result can set the
		// matching type label and list adapter.
		new JsonRequestTask().setCallback(new YQCXActivity$7(this, typeKey))
				.execute(requestUrl); // 请求url
	}

	/**
	 * 显示出错提示框,确定时重新查询
	 */
	static void showRetryDialog(YQCXActivity activity, String message) {
		// The listener passed to showAlert reruns queryData; the added cancel button only
		// dismisses.
		AlertDialog dialog = activity.showAlert(message,
				new YQCXActivity$9(activity));
		dialog.setButton(activity.getString(R.string.cancel),
				new YQCXActivity$10(activity));
		dialog.show();
	}

	// 创建站点图标--设置数据
	static void showStations(YQCXActivity activity, JSONArray jsonArray) {
		// Clears all markers, adds one per station with an icon chosen by DRP, writes the wettest
		// station to the title and moves the camera. A null array does nothing; an empty one
		// clears the map and leaves the title as it was.
		if (jsonArray != null) {
			int stationCount = jsonArray.length();
			double normalMaxRain = 0.0; // 最大值(一般)
			JSONObject normalMaxRainObj = null; // 最大值所在站点(一般最大值)

			activity.aMap.clear();
			// 有查询到站点设置对应的圖片
			if (stationCount > 0) {
				for (int i = 0; i < stationCount; i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					double drp = object.optDouble("DRP", 0.0);
					// Only a strictly larger nonzero DRP replaces the maximum, so on a tie the
					// earlier station wins, and DRP at or below 0 never counts.
					if (drp > normalMaxRain && drp != 0.0) {
						normalMaxRain = drp;
						normalMaxRainObj = object;
					}
					// Icon bands by DRP: at or below 0 gives yq_0, then 10, 25, 50, 100 and 250
					// bound yq_1 to yq_5, and above 250 gives yq_6; 30.0 gets yq_3.
					int drawable = R.drawable.yq_0;
					if (drp > 0.0 && drp <= 10.0) {
						drawable = R.drawable.yq_1;

					} else if (drp > 10.0 && drp <= 25.0) {
						drawable = R.drawable.yq_2;

					} else if (drp > 25.0 && drp <= 50.0) {
						drawable = R.drawable.yq_3;

					} else if (drp > 50.0 && drp <= 100.0) {
						drawable = R.drawable.yq_4;

					} else if (drp > 100 && drp <= 250) {
						drawable = R.drawable.yq_5;

					} else if (drp > 250.0) {
						drawable = R.drawable.yq_6;
					}
					BitmapDescriptor descriptor = BitmapDescriptorFactory
							.fromResource(drawable);
					// 添加站点图标
					double lngLgtd = object.optDouble("ALGTD",
							object.optDouble("LGTD", Double.MAX_VALUE)); // 经度
					// Marker position prefers ALTTD/ALGTD and falls back to LTTD/LGTD, while the
					// camera bounds below read only LTTD/LGTD.
					double latLttd = object.optDouble("ALTTD",
							object.optDouble("LTTD", Double.MAX_VALUE)); // 纬度
					LatLng latLng = new LatLng(latLttd, lngLgtd);
					MarkerOptions markerOpt = new MarkerOptions();
					markerOpt.position(latLng).icon(descriptor).title("");
					markerOpt.anchor(0.5f, 0.5f);
					// The record is attached to the marker so getInfoWindow can read it back.
					Marker marker = activity.aMap.addMarker(markerOpt);
					// 关联坐标数据对象
					marker.setObject(object);
				}

				// 显示一般的雨量
				if (normalMaxRainObj != null) {
					String maxRainAddvnm = JsonUtils.getTrimmedString(
							normalMaxRainObj, "ADDVNM");
					// An ADDVNM of "-" is shown as empty in the title.
					if (maxRainAddvnm.equals("-"))
						maxRainAddvnm = "";
					String maxRainStnm = JsonUtils.getTrimmedString(
							normalMaxRainObj, "STNM");
					String maxRainDrp = JsonUtils.getFormattedDouble(
							normalMaxRainObj, "DRP", "#0.0");
					activity.titleDataView.setText(activity.getString(
							R.string.maxyl, maxRainAddvnm, maxRainStnm,
							maxRainDrp));
				} else {
					// Reached when stations exist but none has DRP above 0.
					activity.titleDataView.setText(R.string.nomaxyl);
				}
			}

			// 自动缩放地图显示区域
			double minLatitude = Double.MAX_VALUE; // 站点最小纬度
			double minLongitude = Double.MAX_VALUE; // 站点最小经度
			double maxLatitude = Double.MIN_VALUE; // 站点最大纬度
			double maxLongitude = Double.MIN_VALUE; // 站点最大经度
			// Bounding box over stations whose LTTD and LGTD are both nonzero; a missing
			// coordinate reads as 0 and is skipped.
			for (int i = 0; i < stationCount; i++) {
				JSONObject station = jsonArray.optJSONObject(i);

				double longitude = station.optDouble("LGTD", 0); // 经度
				double latitude = station.optDouble("LTTD", 0); // 纬度

				if (latitude != 0 && longitude != 0) {
					minLatitude = Math.min(minLatitude, latitude);
					minLongitude = Math.min(minLongitude, longitude);
					maxLatitude = Math.max(maxLatitude, latitude);
					maxLongitude = Math.max(maxLongitude, longitude);
				}
			}
			double centerX = 0.0; // 地图显示中心点X坐标
			double centerY = 0.0; // 地图显示中心点Y坐标
			int zoom = defaultZoom; // 地图显示缩放比例

			// With no APPEXT, optJSONObject returns null and the next call throws; the catch
			// leaves the center at 0 and the zoom at defaultZoom.
			try {
				JSONObject appExt = activity.appInfo.optJSONObject("APPEXT");
				centerX = appExt.optDouble("X", 0);
				centerY = appExt.optDouble("Y", 0);
				zoom = appExt.optInt("SCALE", zoom);

			} catch (Exception e) {
			}
			// A configured X/Y center wins over the station bounds; Y is passed as latitude and X
			// as longitude.
			if (centerX != 0 && centerY != 0) {
				activity.moveCameraTo(centerY, centerX, zoom);

			} else if (minLatitude != Double.MAX_VALUE && // 防溢出
					minLongitude != Double.MAX_VALUE
					&& maxLatitude != Double.MIN_VALUE
					&& maxLongitude != Double.MIN_VALUE) {
				// Otherwise the camera goes to the box midpoint: latitudes 27.0 and 28.0 put the
				// center at 27.5.
				activity.moveCameraTo((minLatitude + maxLatitude) / 2,
						(minLongitude + maxLongitude) / 2, zoom);
			}
		}
	}

	static void updateTypeLabel(YQCXActivity activity, String typeKey) {
		// Only "BSNM" selects the tributary label; "ADDVNM", an empty key or anything else gets
		// the town label.
		if (!typeKey.equals("ADDVNM") && typeKey.equals("BSNM")) {// 支流
			activity.typeLabel.setText(R.string.bsnm);
		} else {// 乡镇
			activity.typeLabel.setText(R.string.addvnm);
		}
	}

	/**
	 * 无数据提示,4秒后自动关闭
	 */
	static void showNoDataDialog(YQCXActivity activity) {
		// Names the queried window in the message, then posts the dismiss task after 4000 ms on a
		// Handler for the calling thread's looper.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tishi);
		builder.setMessage(activity.getString(R.string.time_nodate,
				DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm")));

		AlertDialog dialog = builder.create();
		dialog.show();
		Handler handler = new Handler();
		handler.postDelayed(new YQCXActivity$8(activity, dialog), 4000);
	}

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new YQCXActivity$4(this);

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new YQCXActivity$5(this);

	// 暴雨查询结果列表
	private AdapterView.OnItemClickListener itemClickListener = new YQCXActivity$6(this);

}
