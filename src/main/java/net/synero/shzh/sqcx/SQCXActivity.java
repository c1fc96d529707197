/*
 * Shows the water-condition query screen on a map. onShow binds the views, onHide wires the
 * listeners and sets the initial end time and URL template, and the first query runs once the map
 * is ready. queryData puts the end time into the template and runs a JsonRequestTask; its callback
 * draws colored station markers, writes the warning counts into the title, fills the drawer list
 * and moves the camera. endTime is shared by the time panel, the query and both detail-screen
 * launches, so queryData needs onShow and onHide to have run first.
 */
package net.synero.shzh.sqcx;

import android.app.AlertDialog;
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
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.util.NumberFormatUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 水雨情主菜单
 */
public class SQCXActivity extends BaseBaiduMapActivity {

	/**
	 * Query end time: set to the next whole hour in onHide, replaced by the confirm handler, and
	 * read by queryData and the detail launches.
	 */
	Date endTime;
	LinearLayout timeLayout;
	private TextView timeText;
	TextView titleText;
	EditText endTimeEdit;
	private Button confirmButton;
	private Button cancelButton;
	private SlidingDrawer drawer;
	ListView detailList;
	private String urlTemplate;
	// 确认查询按钮
	private View.OnClickListener confirmListener = new SQCXActivity$1(this);

	// 打开、关闭查询框按钮
	private View.OnClickListener toggleListener = new SQCXActivity$3(this);

	// 抽屉关闭时事件
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SQCXActivity$4(this);

	// 抽屉打开时事件
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SQCXActivity$5(this);

	// 详情列表点击事件
	private AdapterView.OnItemClickListener itemClickListener = new SQCXActivity$6(this);

	@Override
	public final void onShow() {
		// This only binds view references; onHide then attaches the listeners and reads several of
		// these fields.
		setContentView(R.layout.sq_main);
		timeLayout=(LinearLayout)findViewById(R.id.rlTime);
		timeText = (TextView) findViewById(R.id.yq_time_show);
		titleText = (TextView) findViewById(R.id.title_data_show);
		endTimeEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		endTimeEdit.setOnFocusChangeListener(new DateRangeWatcher(this));
		settingButton.setOnClickListener(toggleListener);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(toggleListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		detailList.setOnItemClickListener(itemClickListener);
		// 初始化
		Calendar now = Calendar.getInstance();
		// 默认一小时后
		now.add(Calendar.HOUR_OF_DAY, 1);
		// 取整点
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		// Example: at 14:35, adding an hour gives 15:35 and zeroing the smaller fields gives
		// 15:00, so the field shows the date followed by 15:00; Calendar rolls the date over past
		// midnight.
		String nowTimeStr = DateUtil.formatDate(now.getTime(),
				"yyyy-MM-dd HH:00");
		// Parsing the formatted text back means endTime matches exactly what the edit field shows,
		// the same way the confirm handler parses it.
		endTime = DateUtil.parseDate(nowTimeStr + ":00",
				"yyyy-MM-dd HH:mm:ss", (Date) null);
		endTimeEdit.setText(nowTimeStr);
		urlTemplate = appInfo.optString("APPURL");
	}

	/**
	 * 从后台获取水情信息并显示
	 */
	final void queryData() {
		// The one-argument URLEncoder.encode uses the platform default charset; the space and
		// colons in the time are encoded before substitution.
		String url = urlTemplate.replace("@endTime@",
				URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
		timeText.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		JsonRequestTask task = new JsonRequestTask();
		// The request runs asynchronously, so results arrive later through SQCXActivity$7; each
		// call creates its own task and callback.
		task.setCallback(new SQCXActivity$7(this)).execute(url);
		System.out.println(url);
	}

	static String getAppNode(JSONObject app) {
		// Delegates to the inherited two-argument overload with 0; both detail launches pass the
		// result as the "app" extra.
		return getAppNode(app, 0);
	}

	// 出错提示对话框，可重试
	void showRetryDialog(String message) {
		// showAlert is given the retry listener, and a cancel button that only dismisses is added
		// before the dialog is shown.
		AlertDialog dialog = showAlert(message, new SQCXActivity$9(this));
		dialog.setButton(getString(R.string.cancel), new SQCXActivity$10(this));
		dialog.show();
	}

	// 无数据提示
	void showNoDataDialog() {
		final AlertDialog builder = new AlertDialog.Builder(
				SQCXActivity.this).setTitle(R.string.tishi).create();
		String msg = getString(R.string.sqnodata);
		builder.setMessage(msg);
		builder.show();
		// 四秒后关闭
		Handler handler = new Handler();
		// After a 4000 ms delay the dialog closes itself; the runnable first checks that the
		// activity still exists.
		handler.postDelayed(new SQCXActivity$8(this, builder), 4000);
	}

	/**
	 * 在地图上标注站点并设置标题
	 */
	void showStations(JSONArray data) {
		// 解析数据并进行显示
		int count = data.length();
		// Old markers are cleared and initMapOverlays rerun before each result set, so repeated
		// queries do not stack markers.
		aMap.clear();
		initMapOverlays();
		// The bounds start at sentinels that the first located station replaces; if no station has
		// coordinates they stay as sentinels and no centre is computed.
		double minLat = Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE;
		double maxLat = Double.MIN_VALUE;
		double maxLon = Double.MIN_VALUE;
		int warnCount = 0;
		int skCount = 0;
		for (int i = 0; i < count; i++) {
			JSONObject item = data.optJSONObject(i);
			double lon = item.optDouble("LGTD", 0);
			double lat = item.optDouble("LTTD", 0);
			String type = item.optString("TYPE", "");
			double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
			double z = item.optDouble("Z", Double.MAX_VALUE);
			// hd and zb stations at or above WRZ count as over warning, and sk stations count as
			// over the flood limit; a missing Z or WRZ (MAX_VALUE) never counts. Example: an hd
			// station with Z 12.3 and WRZ 12.0 adds one to warnCount.
			if (type.equals("hd")) {
				// 比较超警戒水位的个数
				if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE
						&& z >= wrz) {
					warnCount++;
				}
			} else if (type.equals("sk")) {
				// 比较超汛限水位的个数
				if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE
						&& z >= wrz) {
					skCount++;
				}
			} else if (type.equals("zb")) {
				// 比较超警戒水位的个数
				if (wrz != Double.MAX_VALUE && z != Double.MAX_VALUE
						&& z >= wrz) {
					warnCount++;
				}
			}
			// A zero latitude or longitude is treated as no position, so the station is left out
			// of the bounds but still gets a marker below.
			if (!(lat == 0 || lon == 0)) {
				// 找到四个极值点
				minLat = Math.min(minLat, lat);
				minLon = Math.min(minLon, lon);
				maxLat = Math.max(maxLat, lat);
				maxLon = Math.max(maxLon, lon);
			}

			// 出警标红
			boolean warning = z != Double.MAX_VALUE && wrz != Double.MAX_VALUE && z >= wrz;
			int redFlag = warning ? R.drawable.rqred
					: R.drawable.rqcyan;
			// Prefers ALGTD and ALTTD map coordinates, falls back to LGTD and LTTD, and then to
			// MAX_VALUE.
			double amapLong = item.optDouble("ALGTD",
					item.optDouble("LGTD", Double.MAX_VALUE));
			double amapLat = item.optDouble("ALTTD",
					item.optDouble("LTTD", Double.MAX_VALUE));
			LatLng point = new LatLng(amapLat, amapLong);
			MarkerOptions markerOptions = new MarkerOptions()
					.position(point).icon(BitmapDescriptorFactory.fromResource(redFlag)).title("");
			markerOptions.anchor(0.5f, 0.5f);
			Marker marker=aMap.addMarker(markerOptions);
			// The station JSON is stored on the marker so getInfoWindow can read it back.
			marker.setObject(item);
		}
		// 设置标题
		titleText.setText(Html
				.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>"
						+ "个,超汛限<font color='#FF9C27'>%s</font>个", count,
						warnCount, skCount)));
		// 获取地图配置信息
		double cameraLat = 0;
		double cameraLon = 0;
		int cameraScale = defaultZoom;
		// If APPEXT is missing, optJSONObject returns null; the resulting exception is swallowed,
		// which leaves the zero centre and the default zoom.
		try {
			JSONObject appExt = appInfo.optJSONObject("APPEXT");
			cameraLat = appExt.optDouble("X", 0);
			cameraLon = appExt.optDouble("Y", 0);
			cameraScale = appExt.optInt("SCALE", cameraScale);
		} catch (Exception e) {
		}
		// A configured centre is used only when both X and Y are nonzero. Otherwise the camera
		// goes to the midpoint of the bounds, and it does not move when no station had
		// coordinates.
		if (cameraLat != 0 && cameraLon != 0) {
			// 获取地图配置中心点、缩放等级
			moveCameraTo(cameraLon, cameraLat, cameraScale);
		} else if (minLat != Double.MAX_VALUE
				&& minLon != Double.MAX_VALUE
				&& maxLat != Double.MIN_VALUE
				&& maxLon != Double.MIN_VALUE) {
			// 否则，计算中心点
			moveCameraTo((minLat + maxLat) / 2, (minLon + maxLon) / 2,
					cameraScale);
		}
	}

	@Override
	public View getInfoWindow(com.amap.api.maps2d.model.Marker marker) {
		// A new popup is built on each call from the marker's stored station JSON, listing the
		// name, the water level and either the warning or the flood-limit value.
		View view=View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
		JSONObject data=(JSONObject)marker.getObject();

		StringBuffer buff = new StringBuffer();
		String zzValueDesc = JsonUtils.getFormattedDouble(data, "Z",
				"#0.00");
		String stnm = data.optString("STNM", "");
		String stcd = data.optString("STCD", "");
		data.optDouble("Z", Double.MAX_VALUE);
		double wrz = data.optDouble("WRZ", Double.MAX_VALUE);
		String type = data.optString("TYPE", "");
		buff.append("站名:").append(stnm).append("\n");
		if (StringUtils.isNotBlank(zzValueDesc)) {
			//设置水位
			buff.append("水位:").append(zzValueDesc).append("(米)");
		}
		// Only hd stations show a warning line and only sk stations a flood-limit line, so zb
		// stations show neither even though they count toward warnCount.
		if (type.equals("hd") && wrz != Double.MAX_VALUE) {
			// 警戒
			buff.append("\n警戒:").append(NumberFormatUtils.formatWithPattern(wrz, "#0.00")).append("(米)");
		} else if (type.equals("sk") && wrz != Double.MAX_VALUE) {
			buff.append("\n汛限:").append(NumberFormatUtils.formatWithPattern(wrz, "#0.00")).append("(米)");
		}
		TextView viewDesc = (TextView) view
				.findViewById(R.id.map_bubbleTitle);
		viewDesc.setText(buff.toString());
		
		// Clicking the popup opens the detail screen with the values read above.
		view.setOnClickListener(new SQCXActivity$2(this, stnm, stcd, type, wrz));
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onMapReady() {
		// The first query waits until the map is ready, because showStations draws on aMap.
		queryData();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map apply its default marker click behavior.
		return false;
	}
}
