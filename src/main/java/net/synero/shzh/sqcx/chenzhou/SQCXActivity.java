/*
 * Shows water-level stations on an AMap map and in a list inside a sliding drawer, for a time
 * range the user can edit. onShow inflates the layout and looks up the views. onHide wires
 * listeners, sets a default range and reads the URL template from appInfo; it dereferences the
 * views, so it needs onShow to have run first. onMapReady calls query, which fills the URL
 * template and fetches JSON off the UI thread. The result handler places markers, counts stations
 * at or above their warning level, positions the camera and fills the list. Tapping a list row or
 * a marker popup opens SQCXDetailActivity for that station and the current range.
 */
package net.synero.shzh.sqcx.chenzhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity;
import net.synero.shzh.sqcx.jiangxi.quanzhou.StationAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXActivity extends BaseBaiduMapActivity {
	private SlidingDrawer detailDrawer;
	private Button cancelButton;
	private Button confirmButton;
	/**
	 * Acts only when the validator accepts both fields; the fields hold minute precision, so ":00"
	 * is appended before parsing with seconds.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (timeValidator.isValid()) {
				String startTime = beginEdit.getText().toString();
				String endTime = endEdit.getText().toString();
				startDate = DateUtil.parseDate(startTime + ":00",
						"yyyy-MM-dd HH:mm:ss", null);
				endDate = DateUtil.parseDate(endTime + ":00","yyyy-MM-dd HH:mm:ss",null);
				query();
				timeLayout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Shared by the cancel button and the title-bar setting button: cancel hides the time panel
	 * and setting shows it.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	private RadioGroup typeGroup;
	private TextView timeShowView;
	
	private String urlTemplate;
	DateRangeWatcher timeValidator;
	/**
	 * The range currently queried, set by onHide's defaults or by the confirm button; it is also
	 * forwarded to the detail screen.
	 */
	Date startDate;
	Date endDate;

	TextView addvcdView;

	EditText beginEdit;
	TextView titleView5;
	EditText endEdit;
	ListView detailList;
	LinearLayout timeLayout;

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// Only inflates the layout and finds views; listeners and values are attached later in
		// onHide.
		setContentView(R.layout.sq_main_cz);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		titleView5 = (TextView) findViewById(R.id.title_data_show);
		endEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		detailDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) findViewById(R.id.rgType);
		addvcdView = (TextView) findViewById(R.id.tvAddvcd);

		beginEdit = (EditText) findViewById(R.id.editBegin);
	}

	final void query() {
		// If neither radio button is checked, queryType stays empty, @o@ becomes an empty string
		// and the area label falls back to addvnm.
		int checkedId = typeGroup.getCheckedRadioButtonId();
		String queryType = "";
		switch (checkedId) {
		case R.id.rbAddvnm:
			queryType = "ADDVNM";
			break;
		case R.id.rbBsnm:
			queryType = "BSNM";
			break;
		}
		// The times are URL-encoded, so "08:00:00" becomes "08%3A00%3A00" and the space becomes
		// '+'.
		String url = urlTemplate
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startDate,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endDate,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@o@", queryType)
				.replace("@area@", ShzhCommon.getAreaId(this));
		System.out.println("squrl:" + url);
		timeShowView.setText(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm")
				+ " ~ " + DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));

		final String selectedType = queryType;
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;
			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}
			@Override
			public void onProgress(Object... progresses) {
			}
			@Override
			public Object runInBackground(Object... params) {
				// params[0] is the url passed to execute below.
				return JsonRequestTask.parseResponse(SQCXActivity.this,(String) (params[0]));
			}
			@Override
			public void onResult(Object result) {
				// status[0] is "success", "nodata" or another outcome; status[1] is the JSON text
				// or a message to show.
				String[] status = (String[]) result;
				progressDialog.dismiss();
				String value = status[0];
				// Starts empty, so every non-success path still clears the map and list and
				// reports zero stations.
				JSONArray data = new JSONArray();
				if (value.equals("success")) {
					try {
						data = new JSONArray(status[1]);
					} catch (Exception e) {
						data = new JSONArray();
						titleView5.setText(R.string.dataparseerror);
						AlertDialog alertDialog = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										query();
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
				} else if (value.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SQCXActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(
							R.string.time_nodate,
							DateUtil
									.formatDate(startDate, "yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endDate,
									"yyyy-MM-dd HH:mm")));
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					// The no-data notice closes itself after 4000 ms unless the activity is
					// already destroyed.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) alertDialog.dismiss();
						}
					}, 4000);
					titleView5.setText(R.string.nodata);
				} else {
					AlertDialog alertDialog = showAlert(status[1],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									query();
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
					titleView5.setText(status[1]);
				}

				// A station counts only when both WRZ and Z are present (Double.MAX_VALUE marks a
				// missing key) and Z >= WRZ; "hd" and "zb" go to hdCount, "sk" to skCount, e.g.
				// type hd with Z 12.3 and WRZ 12.0 adds one to hdCount.
				int len = data.length();
				int hdCount = 0, skCount = 0;// 河道水位 水库水位
				aMap.clear();
				double minLong = Double.MAX_VALUE;
				double minLat = Double.MAX_VALUE;
				double maxLong = Double.MIN_VALUE;
				double maxLat = Double.MIN_VALUE;
				for (int i = 0; i < len; i++) {
					JSONObject item = data.optJSONObject(i);
					double longti = item.optDouble("LGTD", 0);
					double lati = item.optDouble("LTTD", 0);
					String type = item.optString("TYPE", "");
					double flwz = item.optDouble("WRZ", Double.MAX_VALUE);
					double z = item.optDouble("Z", Double.MAX_VALUE);
					if (type.equals("hd") && (flwz != Double.MAX_VALUE)
							&& (z != Double.MAX_VALUE)) {
						if (z >= flwz)
							hdCount++;
					} else if (type.equals("sk") && (flwz != Double.MAX_VALUE)
							&& (z != Double.MAX_VALUE)) {
						if (z >= flwz)
							skCount++;
					} else if (type.equals("zb") && (flwz != Double.MAX_VALUE)
							&& (z != Double.MAX_VALUE)) {
						if (z >= flwz)
							hdCount++;
					}
					// Stations with a zero latitude or longitude are left out of the bounding box
					// but still get a marker.
					if ((lati == 0) || (longti == 0)) {

					} else {
						minLat = Math.min(minLat, lati);
						minLong = Math.min(minLong, longti);
						maxLong = Math.max(maxLong, longti);
						maxLat = Math.max(maxLat, lati);
					}

					// Red when Z is at or above WRZ; a missing WRZ defaults to Double.MAX_VALUE,
					// so such stations stay cyan.
					int drawable = R.drawable.rqcyan;
					if (z != Double.MAX_VALUE && z >= flwz)
						drawable = R.drawable.rqred;

					// Position prefers ALGTD/ALTTD and falls back to LGTD/LTTD; the item is
					// attached to the marker so getInfoWindow can read it.
					double albase = item.optDouble("ALGTD",item.optDouble("LGTD", Double.MAX_VALUE));
					double alphbase = item.optDouble("ALTTD",item.optDouble("LTTD", Double.MAX_VALUE));
					MarkerOptions options = new MarkerOptions()
							.position(new LatLng(alphbase, albase))
							.icon(BitmapDescriptorFactory
									.fromResource(drawable)).title("");
					options.anchor(0.5f, 0.5f);
					aMap.addMarker(options).setObject(item);
				}

				// Summary reads "N stations in total, X over warning, Y over flood limit", with
				// the two counts coloured through Html.fromHtml.
				titleView5.setText(Html.fromHtml(String.format(
						"共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", len,hdCount, skCount)));

				double x = 0, y = 0;
				int scale = SQCXActivity.defaultZoom;
				// If appInfo has no APPEXT, optJSONObject returns null and the optDouble call
				// throws; the catch leaves x and y at 0 so the bounding-box fallback is used.
				try {
					JSONObject defaultViewLocation = appInfo
							.optJSONObject("APPEXT");
					x = defaultViewLocation.optDouble("X", 0.0);
					y = defaultViewLocation.optDouble("Y", 0.0);
					scale = defaultViewLocation.optInt("SCALE", scale);
				} catch (Exception e) {
				}
				// 定位区域
				if ((x != 0) && (y != 0)) {
					SQCXActivity.this.moveCameraTo(y, x, scale);
				} else if (minLat != Double.MAX_VALUE
						&& minLong != Double.MAX_VALUE
						&& maxLat != Double.MIN_VALUE
						&& maxLong != Double.MIN_VALUE) {
					// 新的数据定位
					SQCXActivity.this.moveCameraTo((minLat + maxLat) / 2,
							(minLong + maxLong) / 2, scale);
				}

				// Labels the list's area column after the query type; an empty type uses the
				// addvnm label.
				if (selectedType.equals("ADDVNM"))
					addvcdView.setText(R.string.addvnm);
				else if (selectedType.equals("BSNM"))
					addvcdView.setText(R.string.bsnm);
				else
					addvcdView.setText(R.string.addvnm);

				// The adapter receives the same array used for the markers, keyed by the selected
				// type.
				detailList.setAdapter(createAdapter(data, selectedType));
			}
		}).execute(url);

	}

	/** The list's adapter: the river and reservoir stations with their type. */
	BaseAdapter createAdapter(JSONArray data, String areaKey) {
		return new StationAdapter(this, data, areaKey);
	}

	@Override
	public void onHide() {
		this.setTitle2(appInfo.optString("APPNAME"));
		this.showBackButton();
		this.showSettingButton();

		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// One watcher listens to focus changes on both fields; the confirm button asks it whether
		// the range is valid.
		timeValidator = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(timeValidator);
		endEdit.setOnFocusChangeListener(timeValidator);

		settingButton.setOnClickListener(buttonClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(buttonClickListener);

		detailDrawer.setOnDrawerCloseListener(drawerCloseListener);
		detailDrawer.setOnDrawerOpenListener(drawerOpenListener);
		
		detailList.setOnItemClickListener(itemClickListener);
		String start = "";
		String end = "";
		// Default range: at or after noon, start is 08:00 today; before noon, start is 08:00
		// yesterday. End is always the next full hour, e.g. 15:40 gives 08:00 today to 16:00, and
		// 09:10 gives 08:00 yesterday to 10:00.
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar tc = Calendar.getInstance();
			tc.set(Calendar.HOUR_OF_DAY, 8);
			// tc keeps the current minutes, but the "HH:00" pattern drops them from the text.
			start = DateUtil.formatDate(tc.getTime(), "yyyy-MM-dd HH:00");
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		} else {
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
			calendar.set(Calendar.MILLISECOND, 00);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			start = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		}
		// The dates are parsed back from the shown text so they match the edit fields exactly.
		startDate = DateUtil.parseDate(start + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(start);
		endEdit.setText(end);
		urlTemplate = appInfo.optString("APPURL");
	}

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {

			// The drawer handle arrow points up when closed and down when open.
			titleView5.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			titleView5.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			// Opening the list also hides the time panel so the two do not overlap.
			timeLayout.setVisibility(View.GONE);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cast needs each row's tag to be the station JSONObject set by the adapter.
			JSONObject object = (JSONObject) view.getTag();
			Intent intent = new Intent(SQCXActivity.this,
					SQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", object.optString("STCD", ""));
			intent.putExtra("stnm", object.optString("STNM", ""));
			intent.putExtra("sqType", object.optString("TYPE", ""));
			intent.putExtra("wrz", object.optDouble("WRZ", Double.MAX_VALUE));
			// These extras are cut to the full hour; the marker popup below keeps the minutes.
			intent.putExtra("endTime",  DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00:00"));
			intent.putExtra("startTime",  DateUtil.formatDate(startDate, "yyyy-MM-dd HH:00:00"));
			startActivity(intent);
		}
	};


	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the whole popup to getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The popup shows the station name and, when Z is present, the water level formatted to
		// two decimals in metres.
		View infoWindoView = View.inflate(SQCXActivity.this,
				R.layout.overlay_popup, null);
		JSONObject obj = (JSONObject) marker.getObject();
		TextView title = (TextView) infoWindoView
				.findViewById(R.id.map_bubbleTitle);
		StringBuffer buf = new StringBuffer();
		String Zs = JsonUtils.getFormattedDouble(obj, "Z", "#0.00");
		final String stcd = obj.optString("STNM", "");
		final String code = obj.optString("STCD", "");
		double z = obj.optDouble("Z", Double.MAX_VALUE);// 实时水位
		final double flwz = obj.optDouble("WRZ", Double.MAX_VALUE);
		final String type = obj.optString("TYPE", "");
		buf.append("站名:").append(stcd).append("\n");
		if (!TextUtils.isEmpty(Zs)) {
			buf.append("水位:").append(Zs).append("(米)");
		}
		title.setText(buf.toString());
		// Tapping the popup opens the same detail screen as a list row: the stnm extra receives
		// STNM and the stcd extra receives STCD.
		infoWindoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SQCXActivity.this,
						SQCXDetailActivity.class);
				intent.putExtra("endTime",
						DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("startTime",
						DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stcd);
				intent.putExtra("stcd", code);
				intent.putExtra("sqType", type);
				intent.putExtra("wrz", flwz);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});
		return infoWindoView;
	}
	@Override
	public void onMapReady() {
		// Querying waits for the map because the result handler clears aMap and adds markers to
		// it.
		query();
	}
}
