/*
 * Water-level query screen that shows stations as map markers and in a sliding list. onShow looks
 * up views, onHide wires listeners and seeds the default time range, and onMapReady starts the
 * first query(). query() fills the app URL template and runs a JsonRequestTask whose callback,
 * SQCXActivity$7, draws markers through showStations and fills the list. startTime and endTime are
 * shared state: onHide and the confirm handler write them, and query, the dialogs and both detail
 * launches read them.
 */
package net.synero.shzh.sqcx.zss;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 水情查询(中山市)
 */
public class SQCXActivity extends BaseBaiduMapActivity {

	/**
	 * Each listener instance is created once per activity and attached in onHide. toggleListener
	 * serves both the setting button and the cancel button.
	 */
	private View.OnClickListener confirmListener = new SQCXActivity$1(this);

	private View.OnClickListener toggleListener = new SQCXActivity$3(this);

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SQCXActivity$4(this);

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SQCXActivity$5(this);

	private AdapterView.OnItemClickListener itemClickListener = new SQCXActivity$6(this);

	@Override
	public final void onOpen() {
		System.out.println("this is zhongshanshi");
	}

	@Override
	public final void onClose() {

	}
	/**
	 * Watches focus on both edit fields. The confirm handler applies the typed range only when
	 * isValid() returns true.
	 */
	DateRangeWatcher rangeWatcher;
	/**
	 * The range that query() actually uses. Text typed into the edit fields has no effect until it
	 * is confirmed.
	 */
	Date startTime;
	Date endTime;
	private String appUrl;
	private RadioGroup typeGroup;
	EditText beginEdit;
	EditText endEdit;
	private Button confirmButton;
	private Button cancelButton;
	ListView detailList;
	TextView addvcdText;
	LinearLayout timeLayout;
	TextView titleText;
	private SlidingDrawer drawer;
	private TextView timeShowText;
	@Override
	public final void onShow() {
		// Only finds views here. onHide dereferences these fields, so it depends on them being
		// assigned first.
		setContentView(R.layout.sq_main_zss);

		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShowText = (TextView) findViewById(R.id.yq_time_show);

		titleText = (TextView) findViewById(R.id.title_data_show);

		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);

		detailList = (ListView) findViewById(R.id.yq_sddetail_list);

		drawer = (SlidingDrawer) findViewById(R.id.sdList);

		mapView = (MapView) findViewById(R.id.yq_map);

		typeGroup = (RadioGroup) findViewById(R.id.rgType);

		addvcdText = (TextView) findViewById(R.id.tvAddvcd);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));

		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		// A single watcher instance handles focus for both fields, so it sees the begin and end
		// values as a pair.
		rangeWatcher = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(rangeWatcher);
		endEdit.setOnFocusChangeListener(rangeWatcher);

		settingButton.setOnClickListener(toggleListener);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(toggleListener);

		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);

		detailList.setOnItemClickListener(itemClickListener);

		// Default range runs from 08:00 up to the next whole hour. The 08:00 is today at or after
		// noon and yesterday before noon. For example, at 14:20 the range is today 08:00 to 15:00,
		// and at 09:20 it is yesterday 08:00 to 10:00.
		Calendar calendar = Calendar.getInstance();
		String curTime;
		String prevsTime;
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
			// Only the hour is set here because the HH:00 pattern below drops minutes and seconds
			// from the text anyway.
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			curTime = DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:00");

			// Adding one hour at 23:xx rolls the calendar into the next day, so the end may fall
			// on a later date than the start.
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			prevsTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");

		} else {
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			prevsTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");

			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// The day is moved back after the time is set to 08:00, so the start lands on the
			// previous day at 08:00.
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			curTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		}
		// Padding with ':00' lets the HH:00 text parse with the seconds pattern. The resulting
		// Dates match what is placed in the edit fields.
		startTime = DateUtil.parseDate(curTime + ":00", "yyyy-MM-dd HH:mm:ss",
				null);
		endTime = DateUtil.parseDate(prevsTime + ":00", "yyyy-MM-dd HH:mm:ss", null);

		beginEdit.setText(curTime);
		endEdit.setText(prevsTime);

		appUrl = appInfo.optString("APPURL");
	}

	final void query() {
		// The checked radio button picks the grouping key o: ADDVNM, BSNM, or empty when neither
		// is checked. The key goes into the URL and later selects the list's first column.
		int checkedId = typeGroup.getCheckedRadioButtonId();
		String o = "";
		switch (checkedId) {
		case R.id.rbAddvnm:
			o = "ADDVNM";
			break;
		case R.id.rbBsnm:
			o = "BSNM";
			break;
		}

		// Times are formatted to the second and URL-encoded before substitution, so the space and
		// colons are escaped in the request.
		String url = appUrl
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss"))).replace("@o@", o);

		// The shown range is built from the Dates actually sent, not from the raw edit text.
		timeShowText.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm")
				+ " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

		// Each call creates a new task and callback. The callback keeps o so the result handling
		// uses the grouping this request was built with.
		new JsonRequestTask().setCallback(new SQCXActivity$7(this, o)).execute(url);
	}

	static String appNodeOf(JSONObject appInfo) {
		// Delegates to the base class getAppNode with index 0. Both detail launches call this, so
		// they send the same 'app' extra.
		return getAppNode(appInfo, 0);
	}

	// 弹出提示框,确定时重新查询
	static void showRetryAlert(SQCXActivity activity, String message) {
		// showAlert's confirm action reruns the query through SQCXActivity$9. The added cancel
		// button only dismisses through SQCXActivity$10.
		AlertDialog alertDialog = activity.showAlert(message,
				new SQCXActivity$9(activity));
		alertDialog.setButton(activity.getString(R.string.cancel),
				new SQCXActivity$10(activity));
		alertDialog.show();
	}

	// 提示所选时段无数据,4秒后自动关闭
	static void showNoDataDialog(SQCXActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tishi);
		// The time_nodate string resource is formatted with the start and end times at minute
		// precision.
		builder.setMessage(activity.getString(R.string.time_nodate,
				DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm")));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// The Handler binds to the calling thread's looper, and SQCXActivity$8 dismisses the
		// dialog there after 4000 ms.
		new Handler().postDelayed(new SQCXActivity$8(activity, alertDialog), 4000);
	}

	// 在地图上标出站点,统计超警/超汛限站数,并移动地图中心
	static void showStations(SQCXActivity activity, JSONArray arr) {
		int length = arr.length();
		// All old markers are removed first, so an empty result leaves the map without stations.
		activity.aMap.clear();

		// These seeds stay unchanged when no station has nonzero coordinates, and the camera step
		// below checks for exactly that.
		double minLng = Double.MAX_VALUE;
		double minLat = Double.MAX_VALUE;
		double maxLng = Double.MIN_VALUE;
		double maxLat = Double.MIN_VALUE;

		// yjZbCount counts hd and zb stations whose Z is at or above WRZ, and skZbCount counts sk
		// stations. A missing Z or WRZ reads as Double.MAX_VALUE and keeps the station out of both
		// counts. For example, type sk with Z 12.5 and WRZ 12.0 adds one to skZbCount.
		int yjZbCount = 0;
		int skZbCount = 0;
		for (int i = 0; i < length; i++) {
			JSONObject item = arr.optJSONObject(i);
			double x = item.optDouble("LGTD", 0);
			double y = item.optDouble("LTTD", 0);
			String type = item.optString("TYPE", "");
			double wrz = item.optDouble("WRZ", Double.MAX_VALUE);
			double z = item.optDouble("Z", Double.MAX_VALUE);

			if (type.equals("hd") && wrz != Double.MAX_VALUE
					&& z != Double.MAX_VALUE) {
				if (z >= wrz)
					yjZbCount++;
			} else if (type.equals("sk") && wrz != Double.MAX_VALUE
					&& z != Double.MAX_VALUE) {
				if (z >= wrz)
					skZbCount++;
			} else if (type.equals("zb") && wrz != Double.MAX_VALUE
					&& z != Double.MAX_VALUE) {
				if (z >= wrz)
					yjZbCount++;
			}

			// A coordinate of 0 is treated as missing, and such stations are left out of the
			// bounding box.
			if (y != 0 && x != 0) {
				minLng = Math.min(minLng, x);
				minLat = Math.min(minLat, y);
				maxLng = Math.max(maxLng, x);
				maxLat = Math.max(maxLat, y);
			}

			// The icon is red when Z reaches WRZ for any type. It is cyan otherwise, including
			// when either value is missing.
			boolean isChaoWrz = (z != Double.MAX_VALUE && wrz != Double.MAX_VALUE && z >= wrz);
			int iconId = isChaoWrz ? R.drawable.rqred
					: R.drawable.rqcyan;

			// ALGTD/ALTTD take precedence for the marker position and fall back to LGTD/LTTD. The
			// bounding box above uses only LGTD/LTTD.
			double alx = item.optDouble("ALGTD",
					item.optDouble("LGTD", Double.MAX_VALUE));
			double aly = item.optDouble("ALTTD",
					item.optDouble("LTTD", Double.MAX_VALUE));

			LatLng latLng = new LatLng(aly, alx);
			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(iconId))
					.title("");
			markerOptions.anchor(0.5f, 0.5f);
			// The station JSON is attached to the marker so getInfoWindow can read it back when
			// the marker is tapped.
			activity.aMap.addMarker(markerOptions).setObject(item);
		}
		// The title shows the total station count and the two counters, with each counter colored
		// by its font tag.
		activity.titleText.setText(Html
				.fromHtml(String.format(
						"共%s个站,超警<font color='#FFF601'>%s</font>个,"
								+ "超汛限<font color='#FF9C27'>%s</font>个",
						length, yjZbCount, skZbCount)));

		// 获取地图参数
		double lng = 0;
		double lat = 0;
		int level = defaultZoom;
		// If APPEXT is absent, optJSONObject returns null and the NullPointerException is
		// swallowed. That leaves lng and lat at 0 and level at defaultZoom.
		try {
			JSONObject appExt = activity.appInfo.optJSONObject("APPEXT");
			lng = appExt.optDouble("X", 0);
			lat = appExt.optDouble("Y", 0);
			level = appExt.optInt("SCALE", level);
		} catch (Exception e) {

		}
		// 如果指定了中心,就以中心为主,否则以站点范围的中心为主
		if (lng != 0 && lat != 0) {
			activity.moveCameraTo(lat, lng, level);
		} else if (minLng != Double.MAX_VALUE
				&& minLat != Double.MAX_VALUE
				&& maxLng != Double.MIN_VALUE
				&& maxLat != Double.MIN_VALUE) {
			// The camera centres on the midpoint of the bounding box. For example, longitudes
			// 113.2 and 113.6 give 113.4.
			double cenLat = (minLat + maxLat) / 2;
			double cenLng = (minLng + maxLng) / 2;
			activity.moveCameraTo(cenLat, cenLng, level);
		}
	}

	/**
	 * Sets the list's name-column heading. Any key other than BSNM, including the empty one, gets
	 * the addvnm label.
	 */
	static void setNameHeader(SQCXActivity activity, String queryType) {
		if (queryType.equals("ADDVNM")) {
			activity.addvcdText.setText(R.string.addvnm);
		} else if (queryType.equals("BSNM")) {
			activity.addvcdText.setText(R.string.bsnm);
		} else {
			activity.addvcdText.setText(R.string.addvnm);
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new bubble view is inflated on each call, and each gets its own click listener that
		// holds this marker's station fields.
		View view = View.inflate(this, R.layout.overlay_popup, null);

		JSONObject obj = (JSONObject) marker.getObject();

		TextView title = (TextView) view.findViewById(R.id.map_bubbleTitle);
		StringBuffer buffer = new StringBuffer();
		String z = JsonUtils.getFormattedDouble(obj, "Z", "#0.00");
		String stnm = obj.optString("STNM", "");
		String stcd = obj.optString("STCD", "");
		obj.optDouble("Z", Double.MAX_VALUE);
		double wrz = obj.optDouble("WRZ", Double.MAX_VALUE);
		String shuiqingType = obj.optString("TYPE", "");

		buffer.append("站名").append(":").append(stnm).append("\n");
		// The water-level line is added only when JsonUtils returns a non-empty formatted Z.
		if (!TextUtils.isEmpty(z)) {
			buffer.append("水位").append(":").append(z).append("(米)");
		}
		title.setText(buffer.toString());
		view.setOnClickListener(new SQCXActivity$2(this, stnm, stcd, shuiqingType, wrz));
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public final void onMapReady() {
		query();

	}
}
