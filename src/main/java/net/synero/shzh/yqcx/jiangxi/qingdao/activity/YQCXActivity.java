/*
 * Shows rainfall per area on an AMap map, with markers coloured by amount, a list in a sliding
 * drawer, and a panel for choosing the time range. onShow binds the views and onHide wires the
 * listeners, sets a default range ending now, and calls loadData with a URL that buildUrl makes
 * from the APPURL template. loadData runs ADCDQueryTask, keeps the result in adcdList and
 * stationData, draws one marker per entry and moves the camera. A zoom change calls loadLayer,
 * which fetches layer features keyed by FeatureID and redraws stationData with extra label
 * markers. Tapping a marker popup or a list row opens YQCXDetailActivityQD with the current
 * startTime and endTime.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.jrzb.util.ToastUtil;
import net.synero.shzh.yqcx.jiangxi.StationRainAdapter;
import net.synero.shzh.yqcx.jiangxi.qingdao.callback.ResultCallback;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.ADCDInfoEntity;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.WhichADDVNM;
import net.synero.shzh.yqcx.jiangxi.qingdao.task.ADCDQueryTask;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onHide dereferences views that are looked up in onShow, so onShow must have run first. Both
 * share the fields below with the listeners and the async callbacks.
 */
public class YQCXActivity extends BaseBaiduMapActivity {
	private ListView detailList;
	private SlidingDrawer drawer;
	/**
	 * Last known camera zoom, compared in onCameraChangeFinish so that the layer is refetched only
	 * when the zoom actually changes.
	 */
	double zoom ;
	String appUrl;

	private Button hour1Button;
	private Button hour3Button;
	private Button hour6Button;
	private Button hour9Button;
	private Button hour12Button;
	private Button hour24Button;
	View tuliPanel; // 图例
	ImageView tuliToggle; // 图例开关
	String layerUrl;
	/**
	 * Last query result as JSON, written by loadData and redrawn by loadLayer after each layer
	 * fetch.
	 */
	JSONArray stationData;
	/**
	 * Maps a trimmed FeatureID to its feature JSON; loadLayer fills it and clears it once the
	 * markers are redrawn.
	 */
	HashMap featureMap; 
	Date startTime; // 查询起始时间yyyy-MM-dd HH:mm:ss
	Date endTime; // 查询结束时间yyyy-MM-dd HH:mm:ss
	TextView dataShowView;
	TextView timeShowView;
	/**
	 * Sum of DRP divided by the station count, computed in loadLayer; a missing DRP counts as 0,
	 * so stations 0, 10 and 20 give 10.
	 */
	double averageRain = 0;
	/**
	 * Parsed from the app ext in loadData; loadLayer reads its IS_QD flag, so a redraw with
	 * stations depends on a prior loadData result.
	 */
	WhichADDVNM region = null;
	DateRangeWatcher dateFocusListener;
	EditText beginEdit;// 查询起始时间
	EditText endEdit;// 查询结束时间
	private List items = null;
	private ADCDQueryTask queryTask;
	/**
	 * Indexed by list row position in itemClickListener.
	 */
	List adcdList;
	JSONArray resultArray;
	private final String cityAvmid = "370001a";
	private Button confirmButton;
	private Button cancelButton;
	LinearLayout timeLayout;

	@Override
	public View getInfoWindow(Marker marker) {
		// Builds the popup from the JSON that addStationMarker attached with setObject, so every
		// marker drawn here carries a station object.
		View view = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
		//设置覆盖物数据到view上
		JSONObject object = (JSONObject) marker.getObject();
		StringBuffer sb = new StringBuffer();
		String formattedDrp = JsonUtils.getFormattedDouble(object, "DRP", "#0.0");
		// The untrimmed name goes to the detail screen as stnm, while the trimmed copy is the one
		// shown in the bubble.
		final String stationName = object.optString("ADDVNM", "");
		final String stationCode = object.optString("AVMID", "");
		final String stationName2 = object.optString("ADDVNM", "").trim();
		final String stationCode2 = object.optString("AVMID", "").trim();
		final String drp = object.optString("DRP", "").trim();
		sb.append("城区:").append(stationName2).append("\n");
		// The rainfall line is added only when DRP formats to a non-blank value.
		if (StringUtils.isNotBlank(formattedDrp)) {
			sb.append("雨量:").append(formattedDrp).append("(毫米)");
		}
		TextView tvDataShow = (TextView) view.findViewById(R.id.map_bubbleTitle);

		tvDataShow.setText(sb.toString());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getApplicationContext(), YQCXDetailActivityQD.class);
				// The pattern fixes seconds to 00, so the detail screen gets minute-precision
				// times.
				i.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
				i.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				i.putExtra("stnm", stationName);
				i.putExtra("stcd", stationCode);
				i.putExtra("drp", drp);
				i.putExtra("avmId", stationCode2);

				i.putExtra("app", getAppNode(appInfo, 0));
				startActivity(i);
			}
		});
		return view;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.yq_main_qd);
		timeLayout = (LinearLayout) this.findViewById(R.id.rlTime);
		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		dataShowView = (TextView) findViewById(R.id.title_data_show);
		beginEdit = (EditText) this.findViewById(R.id.editBegin);
		endEdit = (EditText) this.findViewById(R.id.editEnd);
		confirmButton = (Button) this.findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) this.findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);

		hour1Button = (Button) findViewById(R.id.btn1);
		hour3Button = (Button) findViewById(R.id.btn3);
		hour6Button = (Button) findViewById(R.id.btn6);
		hour9Button = (Button) findViewById(R.id.btn9);
		hour12Button = (Button) findViewById(R.id.btn12);
		hour24Button = (Button) findViewById(R.id.btn24);

		tuliPanel = findViewById(R.id.tuli);
		tuliToggle = (ImageView) findViewById(R.id.ivtuli_btn);
	}

	@Override
	public final void onHide() {
		// APPURL is a template with @startTime@, @endTime@ and @ADCD@ placeholders, which buildUrl
		// fills in.
		appUrl = appInfo.optString("APPURL");
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// One watcher serves both edit boxes; confirmClickListener asks it whether the pair is
		// valid before querying.
		dateFocusListener = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(dateFocusListener);
		endEdit.setOnFocusChangeListener(dateFocusListener);
		settingButton.setOnClickListener(toggleListener);

		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(toggleListener);

		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		hour1Button.setOnClickListener(hourClickListener);
		hour3Button.setOnClickListener(hourClickListener);
		hour6Button.setOnClickListener(hourClickListener);
		hour9Button.setOnClickListener(hourClickListener);
		hour12Button.setOnClickListener(hourClickListener);
		hour24Button.setOnClickListener(hourClickListener);

		detailList.setOnItemClickListener(itemClickListener);
		tuliToggle.setOnClickListener(tuliClickListener);
		// The default range ends at the current minute and starts one calendar day earlier at the
		// same clock time.
		Calendar calendar = Calendar.getInstance();
		String end = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
		calendar.add(Calendar.DATE, -1);
		//减一天
		String begin = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");

		startTime = DateUtil.parseDate(begin + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(end + ":00:00", "yyyy-MM-dd HH:mm:ss", null);

		beginEdit.setText(begin);
		endEdit.setText(end);
		
		timeShowView.setText(begin + "~" + end);

		JSONObject ext = getAppExt();
		// An empty layerUrl disables the layer reload in onCameraChangeFinish.
		layerUrl = ext != null ? ext.optString("LayerUrl") : "";

		// Initialised before any load so loadLayer can read and fill them even if the first query
		// has not returned.
		stationData = new JSONArray();
		featureMap = new HashMap();

		// Times are URL-encoded with the platform default charset, so the space becomes + and each
		// colon becomes %3A.
		String url = buildUrl(appUrl, URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")),
				URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
		//请求数据
		loadData(url);
		//平均雨量
		dataShowView.setText("平均雨量");
	}

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// When the watcher reports the range as invalid, nothing happens and the time panel
			// stays open.
			if (dateFocusListener.isValid()) {
				String begin = beginEdit.getText().toString();
				String end = endEdit.getText().toString();
				// The edit boxes hold yyyy-MM-dd HH:mm, so appending :00 completes the seconds
				// field for the parse pattern.
				startTime = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
				endTime = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
				String url = buildUrl(appUrl, URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")),
						URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
				//执行loadData
				loadData(url);
				timeLayout.setVisibility(View.GONE);
				timeShowView.setText(begin + "~" + end);
			}

		}
	};
	private View.OnClickListener toggleListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Shared by the settings button and the cancel button; the view id decides whether the
			// time panel is hidden or shown.
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}

	};
	//底部列表划开和关
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			dataShowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			dataShowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			// Opening the list also hides the time panel so the two do not overlap.
			timeLayout.setVisibility(View.GONE);
		}
	};
	private View.OnClickListener hourClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An unknown id falls back to a one-hour window.
			int selectedHour;
			switch (v.getId()) {
			case R.id.btn1:
				selectedHour = 1;
				break;
			case R.id.btn3:
				selectedHour = 3;
				break;
			case R.id.btn6:
				selectedHour = 6;
				break;
			case R.id.btn9:
				selectedHour = 9;
				break;
			case R.id.btn12:
				selectedHour = 12;
				break;
			case R.id.btn24:
				selectedHour = 24;
				break;
			default:
				selectedHour = 1;
				break;
			}
			Calendar calendar = Calendar.getInstance();
			// Copies endTime's fields into a fresh Calendar; getYear counts from 1900, hence the
			// +1900, and seconds are zeroed. Calendar.add rolls the date, so 3 hours before 01:15
			// gives 22:15 on the previous day.
			calendar.set(endTime.getYear()+1900, endTime.getMonth(), endTime.getDate(), endTime.getHours(), endTime.getMinutes(), 0);
			calendar.add(Calendar.HOUR_OF_DAY, -selectedHour);
			startTime = calendar.getTime();
			String timeStart = DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm");
			String timeEnd = DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm");
			// Formatting to HH:mm and parsing back drops the milliseconds that
			// Calendar.getInstance left in place.
			startTime = DateUtil.parseDate(timeStart + ":00", "yyyy-MM-dd HH:mm:ss", null);
			endTime = DateUtil.parseDate(timeEnd + ":00", "yyyy-MM-dd HH:mm:ss", null);
			// Only the fields and edit boxes change here; no query is sent, and confirm re-reads
			// these boxes to run one.
			beginEdit.setText(timeStart);
			endEdit.setText(timeEnd);

		}
	};
	//点击列表项打开详情页面
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Relies on adcdList being in the same order as the rows shown in detailList.
			ADCDInfoEntity entity = (ADCDInfoEntity) adcdList.get(position);
			// 这两项不打开详情
			if (entity.getAVMID().equals("370000a")) {
			} else if (entity.getAVMID().equals("370001a")) {
			} else {
				// Unlike the marker popup, this path sends no avmId extra, and stcd carries the
				// AVMID.
				Intent i = new Intent(getApplicationContext(), YQCXDetailActivityQD.class);
				i.putExtra("app", getAppNode(appInfo, 0));
				i.putExtra("stcd", entity.getAVMID());
				i.putExtra("stnm", entity.getADDVNM());
				i.putExtra("drp", entity.getDRP());
				i.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
				i.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				startActivity(i);
			}
		}
	};

	@Override
	public final void onMapReady() {
		// Seeds the zoom so the first camera callback does not count as a change.
		zoom = aMap.getCameraPosition().zoom;
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				// A pan without a zoom change does not refetch the layer.
				if (zoom != position.zoom && !layerUrl.equals("")) {
					loadLayer(position.zoom);
					System.out.println("zoom:" + position.zoom);
				}
				// Updated on every callback, so each reload compares against the latest zoom.
				zoom = position.zoom;
			}
			
			@Override
			public void onCameraChange(CameraPosition position) {
			}
		});
	}
	
	private void addStationMarker(JSONObject stationObject, double drp) {

		// Upper bounds are inclusive: a DRP of 10 gives yq_1, 10.01 gives yq_2 and 30 gives yq_3,
		// while 0 or a negative value keeps yq_0.
		int iconRes = R.drawable.yq_0;
		if (drp > 0 && drp <= 10) {
			iconRes = R.drawable.yq_1;
		} else if (drp > 10 && drp <= 25) {
			iconRes = R.drawable.yq_2;
		} else if (drp > 25 && drp <= 50) {
			iconRes = R.drawable.yq_3;
		} else if (drp > 50 && drp <= 100) {
			iconRes = R.drawable.yq_4;
		} else if (drp > 100 && drp <= 250) {
			iconRes = R.drawable.yq_5;
		} else if (drp > 250) {
			iconRes = R.drawable.yq_6;
		}
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(iconRes);
		// Prefers ALGTD and ALTTD, falls back to LGTD and LTTD, and uses Double.MAX_VALUE when
		// neither is present.
		double lgtd = stationObject.optDouble("ALGTD", stationObject.optDouble("LGTD", Double.MAX_VALUE));
		double lttd = stationObject.optDouble("ALTTD", stationObject.optDouble("LTTD", Double.MAX_VALUE));
		LatLng gmapLatLng = new LatLng(lttd, lgtd);
		MarkerOptions coverOpt = new MarkerOptions()
				.position(gmapLatLng).icon(bd).title("");
		// A centred anchor puts the icon's middle on the coordinate.
		coverOpt.anchor(0.5f, 0.5f);
		Marker marker = (Marker) aMap.addMarker(coverOpt);
		// getInfoWindow reads this object back to build the popup.
		marker.setObject(stationObject);
	}

	protected final void loadLayer(float zoom) {
		// The float zoom is inserted as Java prints it, so a zoom of 12 becomes "12.0" in the URL.
		String moduleUrl = layerUrl.replace("@zoom@", zoom+"");
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String[] urls = (String[]) params;
				return JsonRequestTask.parseResponse(YQCXActivity.this, urls[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... values) {

			}

			@Override
			public void onResult(Object obj) {
				// result[0] carries a status and result[1] the body; any status other than success
				// leaves the array empty.
				String[] result = (String[]) obj;
				progressDialog.dismiss();
				JSONArray dataArray = new JSONArray();
				if (result[0].equals("success")) {
					try {
						dataArray = new JSONArray(result[1]);
					} catch (Exception e) {
						dataShowView.setText(R.string.dataparseerror);
						dataArray = new JSONArray();
						AlertDialog dialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} else if (result[0].equals("nodata")) {
				}
				// Keys are trimmed so they can match STCD values in the redraw below.
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject sectoinObj = dataArray.optJSONObject(i);
					String key = sectoinObj.optString("FeatureID");
					featureMap.put(key.trim(), sectoinObj);
				}

				// Redraws from stationData, the last loadData result; aMap.clear removes every
				// marker first, including the earlier labels.
				int length = stationData.length();
				aMap.clear();
				if (length > 0) {
					double maxRain = 0;
					double sumRain = 0;
					// 循环取出点的坐标，图标及其他信息
					JSONObject maxStationObject = null;
					for (int i = 0; i < length; i++) {
						JSONObject stationObject = stationData.optJSONObject(i);
						double drp = stationObject.optDouble("DRP",0);
						sumRain += drp;
						// Only a strictly larger value replaces the maximum, so the first station
						// wins a tie and an all-zero set leaves maxStationObject null.
						if (drp > maxRain && drp != 0) {
							maxRain = drp;
							maxStationObject = stationObject;
						}
						String stcd = stationObject.optString("STCD");

						//featureMap中包含该STCD
						if (featureMap.containsKey(stcd)) {
							addStationMarker(stationObject,drp);
							double lgtd = stationObject.optDouble("ALGTD", stationObject.optDouble("LGTD", Double.MAX_VALUE));
							double lttd = stationObject.optDouble("ALTTD", stationObject.optDouble("LTTD", Double.MAX_VALUE));
							StringBuffer sb = new StringBuffer();
							String formattedDrp = JsonUtils.getFormattedDouble(stationObject, "DRP", "#0.0");
							String stDataShow = stationObject.optString("STNM", "");
							sb.append("站名:").append(stDataShow).append("\n");
							if (StringUtils.isNotBlank(formattedDrp)) {
								sb.append("雨量:").append(formattedDrp).append("(毫米)\n");
							}
							LatLng gmapLatLng = new LatLng(lttd, lgtd);
							MarkerOptions option = new MarkerOptions()
									.position(gmapLatLng);
							String infoStr = sb.toString();
							TextView view = new TextView(YQCXActivity.this);
							view.setBackgroundColor(Color.argb(200, 115, 179, 146));
							view.setTextColor(Color.WHITE);
							view.setText(infoStr);
							view.setPadding(2, 2, 2, 2);
							view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
							option = option.icon(BitmapDescriptorFactory.fromView(view));
							option.anchor(0.5f, 1.1f);
							Marker marker = (Marker) (aMap.addMarker(option));
							marker.setObject(stationObject);
						}else {
							addStationMarker(stationObject,drp);
						}
					}
					// Cleared so the next layer load starts from an empty map.
					featureMap.clear();
					averageRain = sumRain / length;

					// Boolean.TRUE.equals treats a null IS_QD as false.
					if (Boolean.TRUE.equals(region.IS_QD)) {
						dataShowView.setText("平均雨量");
					} else if (maxStationObject != null) {
						String adcd = JsonUtils.getTrimmedString(maxStationObject,"ADDVNM");
						String addname = "";
						// A "-" area name is shown as an empty string in the max-rain text.
						if (adcd.equals("-")){
							addname = "";
						}else{
							addname = adcd;
						}
						
						String maxRainShow = getString(net.synero.shzh.R.string.maxyl, addname,
								JsonUtils.getTrimmedString(maxStationObject,"STNM"),
								JsonUtils.getFormattedDouble(maxStationObject, "DRP", "#0.0"));
						//增加平均降雨
						maxRainShow += getString(net.synero.shzh.R.string.avgyl, averageRain);
						dataShowView.setText(maxRainShow);
					} else {
						dataShowView.setText(net.synero.shzh.R.string.nomaxyl);
					}
					
				}
				
			}
		});
		task.execute(moduleUrl);
	}
	
	final void loadData(String url) {
		getSharedPreferences("JRZBModlue", 0);
		// A new task is created for each query, with its own loading dialog.
		queryTask = new ADCDQueryTask(detailList, getApplicationContext(), createLoadingDialog());
		queryTask.execute(url);
		queryTask.setListener(new ResultCallback() {

			@Override
			public void onResult(List result) {
				try {
					// A null result is ignored, leaving the current map and list unchanged.
					if (result != null) {
						adcdList = result;
						if (result.size()!= 0){
							// The entities are turned into JSON through Gson so that the
							// JSONObject-based marker code can handle them.
							resultArray = new JSONArray(new Gson().toJson(result));
						}else{
							resultArray = new JSONArray();
							ToastUtil.showToast(getApplicationContext(), "无数据", 1000);
						}
						stationData = resultArray;
						// region is refreshed from the app ext on each result, for use by
						// loadLayer.
						region = new Gson().fromJson(getAppExt().toString(), WhichADDVNM.class);
						// 获取到返回值
						// 1、循环取出点的坐标，图标及其他信息，添加到地图上
						int length = resultArray.length();
						aMap.clear();
						if (length > 0) {
							// 循环取出点的坐标，图标及其他信息
							for (int i = 0; i < length; i++) {
								JSONObject stationObject = resultArray.optJSONObject(i);
								double drp  = stationObject.optDouble("DRP", 0);
								addStationMarker(stationObject,drp);
								
							}

							if (dataShowView != null) {
								dataShowView.setText("平均雨量");
							}
						}
						// 把轴居中到图上
						double minX = Double.MAX_VALUE;
						double minY = Double.MAX_VALUE;
						double maxX = Double.MIN_VALUE;
						double maxY = Double.MIN_VALUE;

						for (int i = 0; i < length; i++) {
							JSONObject stationObject = resultArray.optJSONObject(i);
							double lgtd = stationObject.optDouble("LGTD", 0);
							double lttd = stationObject.optDouble("LTTD", 0);
							// Entries with a zero or missing coordinate are left out of the
							// bounds.
							if (lttd != 0 && lgtd != 0) {
								minX = Math.min(minX, lttd);
								minY = Math.min(minY, lgtd);
								maxX = Math.max(maxX, lttd);
								maxY = Math.max(maxY, lgtd);
							}
						}
						double centerX = 0;
						double centerY = 0;
						int zoomRadius = defaultZoom;
						try {
							// 在app配置节点中获取设置中心点坐标和图层显示的比例的字段
							JSONObject ext = appInfo.optJSONObject("APPEXT");
							// If APPEXT is absent, the exception is swallowed and the zero centre
							// and default zoom are kept.
							centerX = ext.optDouble("X", 0);
							centerY = ext.optDouble("Y", 0);
							zoomRadius = ext.optInt("SCALE", zoomRadius);
						} catch (Exception e) {

						}
						// A configured centre overrides the data bounds; it is passed Y first, the
						// same latitude-first order the bounds use.
						if (centerX != 0 && centerY != 0) {
							moveCameraTo(centerY, centerX, zoomRadius);
						} else if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE && maxX != Double.MIN_VALUE && maxY != Double.MIN_VALUE) {
							// center on the map
							moveCameraTo((minX + maxX) / 2, (minY + maxY) / 2, zoomRadius);
						}
						new StationRainAdapter(YQCXActivity.this, resultArray, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	static String buildUrl(String baseUrl, String startTime, String endTime) {
		// 制造参数的值
		String url = baseUrl.replace("@startTime@", startTime);
		url = url.replace("@endTime@", endTime).replace("@ADCD@", "");
		return url;
	}
	private View.OnClickListener tuliClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the legend panel and swaps the toggle icon to match its state.
			if (tuliPanel.getVisibility() == View.GONE) {
				tuliPanel.setVisibility(View.VISIBLE);
				tuliToggle.setImageResource(R.drawable.tuli_close);
			} else {
				tuliPanel.setVisibility(View.GONE);
				tuliToggle.setImageResource(R.drawable.btn_tl);
			}

		}

	};

}
