/*
 * Shows rainfall for a chosen time window as coloured station markers on a map and as a station
 * list, and lets the user change the window, the sort order and the legend. onShow binds the views
 * and onHide wires the listeners, sets a default window and reads the request URL template.
 * requestData fills that template from the shared startTime, endTime and orderField, fetches JSON
 * in a background task, redraws markers and the list, and retitles the screen with the wettest
 * station. The map-ready callback, refresh(), the OK button, sort-header clicks and retry dialogs
 * all funnel into requestData, and the list rows and marker popups open the station detail screen
 * with the same window.
 */
package net.synero.shzh.yqcx.sanya;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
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

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.AutoRefreshBaseBDMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself only for the two sort headers; every other view gets one of
 * the listener fields below.
 */
public class YQCXActivity extends AutoRefreshBaseBDMapActivity implements OnClickListener {

	/**
	 * The query window shared by requestData, the range buttons and both detail-screen intents;
	 * each writer keeps minutes and seconds at zero or taken from the edit fields.
	 */
	Date startTime, endTime;
	private String urlTemplate, orderField = "ordernum";
	/**
	 * Created in onHide on the two edit fields; its isValid() gates the OK button.
	 */
	DateRangeWatcher timeRangeChecker;

	TextView titleView17;
	EditText beginEdit, endEdit;
	private Button timeSetOkButton, timeSetCancelButton;
	ListView detailList;
	/**
	 * These preset buttons only rewrite the window and the edit fields; a request waits until OK
	 * is pressed.
	 */
	private Button button1h, button3h, button6h, button9h, button12h, button24h;

	LinearLayout timePanel;
	private TextView timeShowView;
	private SlidingDrawer resultDrawer;

	private View stationView, drpView;
	View legendPanel;
	ImageView legendToggle;

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// Only looks up views; onHide dereferences these fields to attach listeners, so it needs
		// this method to have run first.
		setContentView(R.layout.yq_main_sanya);
		timePanel = (LinearLayout) findViewById(R.id.rlTime);
		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		titleView17 = (TextView) findViewById(R.id.title_data_show);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		timeSetOkButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeSetCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		resultDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		button1h = (Button) findViewById(R.id.btn1);
		button3h = (Button) findViewById(R.id.btn3);
		button6h = (Button) findViewById(R.id.btn6);
		button9h = (Button) findViewById(R.id.btn9);
		button12h = (Button) findViewById(R.id.btn12);
		button24h = (Button) findViewById(R.id.btn24);
		stationView = findViewById(R.id.tvStnm);
		drpView = findViewById(R.id.tvDrp);
		legendPanel = findViewById(R.id.tuli);
		legendToggle = (ImageView) findViewById(R.id.ivtuli_btn);
	}

	/*
	 * 点击事件 时间设置按键 完成按钮
	 */
	OnClickListener okClickListener = new OnClickListener() {
		public void onClick(View v) {
			// When the range check fails, nothing changes: the panel stays open and no request is
			// sent.
			if (timeRangeChecker.isValid()) {
				String beginString = beginEdit.getText().toString();
				String endString = endEdit.getText().toString();
				// The fields hold "yyyy-MM-dd HH:mm", so ":00" supplies the seconds the parse
				// pattern expects.
				startTime = DateUtil.parseDate(beginString + ":00", "yyyy-MM-dd HH:mm:ss", null);
				endTime = DateUtil.parseDate(endString + ":00", "yyyy-MM-dd HH:mm:ss", null);
				requestData();
				timePanel.setVisibility(View.GONE);
			}
		}
	};
	/*
	 * 点击事件 时间设置按键 取消按钮
	 */
	OnClickListener timeButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shared by the cancel button and the setting button: cancel hides the time panel, the
			// view with id ibSetting shows it, and any other id does nothing.
			if (v.getId() == R.id.time_set_qx_btn) {
				timePanel.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timePanel.setVisibility(View.VISIBLE);
			}
		}
	};
	/*
	 * 显示框点击关闭图片替换
	 */
	OnDrawerCloseListener drawerCloseListener = new OnDrawerCloseListener() {
		public void onDrawerClosed() {
			// Swaps the title's left arrow to match the drawer state.
			titleView17.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};
	/*
	 * 显示框点击打开图片替换
	 */
	OnDrawerOpenListener drawerOpenListener = new OnDrawerOpenListener() {
		public void onDrawerOpened() {
			titleView17.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			// Opening the results drawer also hides the time panel.
			timePanel.setVisibility(View.GONE);
		}
	};
	/*
	 * 时间短按键事件
	 */
	OnClickListener rangeButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts at 1, so a view whose id matches none of the branches gets a one-hour window.
			int hourRange = 1;
			if (v.getId() == R.id.btn1) {
				hourRange = 1;
			} else if (v.getId() == R.id.btn3) {
				hourRange = 3;
			} else if (v.getId() == R.id.btn6) {
				hourRange = 6;
			} else if (v.getId() == R.id.btn9) {
				hourRange = 9;
			} else if (v.getId() == R.id.btn12) {
				hourRange = 12;
			} else if (v.getId() == R.id.btn24) {
				hourRange = 24;
			}
			Calendar c = Calendar.getInstance();
			// Copies endTime into a Calendar with seconds zeroed, then steps back the chosen
			// number of hours.
			c.set(endTime.getYear() + 1900, endTime.getMonth(), endTime.getDate(), endTime.getHours(), endTime.getMinutes(), 0);
			c.add(Calendar.HOUR_OF_DAY, -hourRange);
			startTime = c.getTime();
			// Both ends are cut to the whole hour: with endTime 15:40 and the 6h button, the
			// fields become 09:00 and 15:00, and both fields are re-parsed so the stored times
			// match them.
			String beginString = DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00");
			String endString = DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00");
			startTime = DateUtil.parseDate(beginString + ":00", "yyyy-MM-dd HH:mm:ss", null);
			endTime = DateUtil.parseDate(endString + ":00", "yyyy-MM-dd HH:mm:ss", null);
			beginEdit.setText(beginString);
			endEdit.setText(endString);
		}
	};
	/*
	 * ListView 的 Item点击
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's tag is used as the station's JSON record, whose STCD and STNM are passed
			// on.
			JSONObject obj = (JSONObject) view.getTag();
			Intent intent = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", obj.optString("STCD", ""));
			intent.putExtra("stnm", obj.optString("STNM", ""));
			// The detail screen receives the same window the list was loaded with.
			intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
			intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
			startActivity(intent);
		}
	};
	OnClickListener legendToggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the legend and shows the close icon only while the legend is visible.
			if (legendPanel.getVisibility() == View.GONE) {
				legendPanel.setVisibility(View.VISIBLE);
				legendToggle.setImageResource(R.drawable.tuli_close);
			} else {
				legendPanel.setVisibility(View.GONE);
				legendToggle.setImageResource(R.drawable.btn_tl);
			}
		}
	};

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// Built here rather than in onShow because it wraps the edit fields that onShow looked up.
		timeRangeChecker = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(timeRangeChecker);
		endEdit.setOnFocusChangeListener(timeRangeChecker);
		settingButton.setOnClickListener(timeButtonListener);
		timeSetOkButton.setOnClickListener(okClickListener);
		timeSetCancelButton.setOnClickListener(timeButtonListener);
		resultDrawer.setOnDrawerCloseListener(drawerCloseListener);
		resultDrawer.setOnDrawerOpenListener(drawerOpenListener);
		button1h.setOnClickListener(rangeButtonListener);
		button3h.setOnClickListener(rangeButtonListener);
		button6h.setOnClickListener(rangeButtonListener);
		button9h.setOnClickListener(rangeButtonListener);
		button12h.setOnClickListener(rangeButtonListener);
		button24h.setOnClickListener(rangeButtonListener);
		detailList.setOnItemClickListener(itemClickListener);
		legendToggle.setOnClickListener(legendToggleListener);
		stationView.setOnClickListener(this);
		drpView.setOnClickListener(this);
		// Default window: from 08:00 to the top of the next hour, using today's 08:00 from noon on
		// and yesterday's before noon.
		Calendar c = Calendar.getInstance();
		String beginString, endString;
		// At 14:35 the fields get today 08:00 and 15:00; at 09:10 they get yesterday 08:00 and
		// 10:00.
		if (c.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar bcal = Calendar.getInstance();
			bcal.set(Calendar.HOUR_OF_DAY, 8);
			beginString = DateUtil.formatDate(bcal.getTime(), "yyyy-MM-dd HH:00");
			// The end is rounded up by adding an hour and then dropping the minutes through the
			// HH:00 format.
			c.add(Calendar.HOUR_OF_DAY, 1);
			endString = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
		} else {
			c.add(Calendar.HOUR_OF_DAY, 1);
			endString = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// The end string is taken before the calendar is moved back to yesterday's 08:00,
			// since both come from the same Calendar.
			c.add(Calendar.DAY_OF_YEAR, -1);
			beginString = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
		}
		startTime = DateUtil.parseDate(beginString + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(endString + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(beginString);
		endEdit.setText(endString);
		// APPURL from the app configuration becomes the template that requestData fills.
		urlTemplate = appInfo.optString("APPURL");
	}

	@Override
	public void refresh() {
		// Refreshing repeats the current query without changing the window or the order.
		requestData();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns null, so all of the marker's content comes from getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		View popupView = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
		popupView.setLayoutParams(layoutParams);

		// Each marker carries its station record, set in requestData's result handler.
		JSONObject object = (JSONObject) marker.getObject();
		String drp = JsonUtils.getFormattedDouble(object, "DRP", "#0.0");
		final String stnm = object.optString("STNM", "");
		final String stcd = object.optString("STCD", "");

		StringBuffer buffer = new StringBuffer();
		buffer.append("站名:").append(stnm).append("\n");
		// The rainfall line is left out when DRP gives no formatted value, so the popup can show
		// the name alone.
		if (StringUtils.isNotBlank(drp)) {
			buffer.append("雨量:").append(drp).append("(毫米)");
		}

		TextView titleView = (TextView) popupView.findViewById(R.id.map_bubbleTitle);
		titleView.setText(buffer.toString());

		// A tap on the popup opens the same detail screen, with the same extras as a list-row tap.
		popupView.setOnClickListener(new View.OnClickListener() {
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
		return popupView;
	}

	final void requestData() {
		// Each time is URL-encoded before it replaces its placeholder; an empty orderField puts
		// nothing in place of @o@.
		String url = urlTemplate.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss"))).replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"))).replace("@o@", this.orderField);

		// The displayed range is refreshed before the request, so it shows the new window even if
		// the fetch fails.
		String timeShowString = DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm") + " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm");
		this.timeShowView.setText(timeShowString);

		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String[] datas = (String[]) params;
				// The single parameter is the URL given to execute(); the parsed result is a
				// String array with a status at index 0 and a payload at index 1.
				return JsonRequestTask.parseResponse(YQCXActivity.this, datas[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... progress) {
			}

			@Override
			public void onResult(Object result) {
				String[] datas = (String[]) result;
				// The loading dialog opened in onStart is dismissed first, whatever the outcome.
				progressDialog.dismiss();
				String type = datas[0];
				JSONArray array = new JSONArray();
				if (type.equals("success")) {
					try {
						// On success the payload must be a JSON array; if it isn't, the array is
						// reset to empty, the title shows a parse error and a dialog offers a
						// retry through requestData.
						array = new JSONArray(datas[1]);
					} catch (Exception e) {
						array = new JSONArray();
						titleView17.setText(R.string.dataparseerror);
						AlertDialog ad = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								requestData();
							}
						});
						ad.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						ad.show();
					}
				} else if (type.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(YQCXActivity.this);
					builder.setTitle(R.string.tishi);
					// On "nodata" a notice naming the window is shown and closed automatically
					// after 4000 ms, unless the activity has been destroyed by then.
					builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
					final AlertDialog ad = builder.create();
					ad.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!isDestroyed()) ad.dismiss();
						}
					}, 4000);
					titleView17.setText(R.string.nodata);
				} else {
					// For any other status the payload is shown as the message, with a retry and a
					// cancel button.
					AlertDialog ad = showAlert(datas[1], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							requestData();
						}
					});
					ad.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					ad.show();
				}
				int len = array.length();
				// The map is cleared for every outcome, so a failed or empty result also removes
				// the old markers.
				aMap.clear();
				if (len > 0) {
					JSONObject maxDrpObject = null;
					// Only a rainfall above zero can become the maximum, and a tie keeps the first
					// station; if every station has 0 mm, the title shows the no-maximum text.
					double maxValue = 0;
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.optJSONObject(i);
						double drp = obj.optDouble("DRP", 0);
						if (drp > maxValue && drp != 0.0) {
							maxValue = drp;
							maxDrpObject = obj;
						}

						// Icon bands by DRP in millimetres: ≤0, (0,10], (10,25], (25,50],
						// (50,100], (100,250], >250, so 30 mm gets yq_3.
						int id = R.drawable.yq_0;
						if (drp > 0 && drp <= 10) {
							id = R.drawable.yq_1;
						} else if (drp > 10 && drp <= 25) {
							id = R.drawable.yq_2;
						} else if (drp > 25 && drp <= 50) {
							id = R.drawable.yq_3;
						} else if (drp > 50 && drp <= 100) {
							id = R.drawable.yq_4;
						} else if (drp > 100 && drp <= 250) {
							id = R.drawable.yq_5;
						} else if (drp > 250) {
							id = R.drawable.yq_6;
						}

						BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(id);
						// The marker position prefers ALGTD/ALTTD, then LGTD/LTTD, and falls back
						// to Double.MAX_VALUE if neither is present.
						double x = obj.optDouble("ALGTD", obj.optDouble("LGTD", Double.MAX_VALUE));
						double y = obj.optDouble("ALTTD", obj.optDouble("LTTD", Double.MAX_VALUE));
						LatLng point = new LatLng(y, x);
						MarkerOptions option = new MarkerOptions().position(point).icon(bd).title("");
						Marker marker = aMap.addMarker(option);
						marker.setObject(obj);
					}

					if (maxDrpObject != null) {
						String areName = JsonUtils.getTrimmedString(maxDrpObject, "ADDVNM");
						// An area name of "-" is shown as empty in the title.
						areName = areName.equals("-") ? "" : areName;
						String stnm = JsonUtils.getTrimmedString(maxDrpObject, "STNM");
						String drp = JsonUtils.getFormattedDouble(maxDrpObject, "DRP", "#0.0");
						titleView17.setText(getString(R.string.maxyl, areName, stnm, drp));
					} else {
						titleView17.setText(R.string.nomaxyl);
					}
				}

				// The extent uses only LGTD/LTTD, and a station is skipped when either coordinate
				// is zero.
				double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = Double.MIN_VALUE, y2 = Double.MIN_VALUE;
				for (int i = 0; i < len; i++) {
					JSONObject obj = array.optJSONObject(i);
					double x = obj.optDouble("LGTD", 0);
					double y = obj.optDouble("LTTD", 0);
					if (y != 0 && x != 0) {
						y1 = Math.min(y1, y);
						x1 = Math.min(x1, x);
						y2 = Math.max(y2, y);
						x2 = Math.max(x2, x);
					}
				}

				// center on the configured point if set, else on the middle of the stations' extent
				double rx = 0, ry = 0;
				int scale = defaultZoom;
				try {
					// If APPEXT is missing, the exception is swallowed and the point stays 0,0
					// with defaultZoom.
					JSONObject ext = appInfo.optJSONObject("APPEXT");
					rx = ext.optDouble("X", 0);
					ry = ext.optDouble("Y", 0);
					scale = ext.optInt("SCALE", scale);
				} catch (Exception e) {
				}

				// A configured point wins over the extent midpoint.
				if (rx != 0 && ry != 0) {
					moveCameraTo(ry, rx, scale);
				} else if (y1 != Double.MAX_VALUE && x1 != Double.MAX_VALUE && y2 != Double.MIN_VALUE && x2 != Double.MIN_VALUE) {
					// For example, latitudes 18.2 and 18.6 give a centre latitude of 18.4; when no
					// station has usable coordinates, the camera stays where it is.
					moveCameraTo((y2 + y1) / 2, (x2 + x1) / 2, scale);
				}

				// The list is rebuilt from the same array, which is empty after a parse error or a
				// non-success status.
				StationAdapter adapter = new StationAdapter(YQCXActivity.this, array);
				detailList.setAdapter(adapter);
			}
		}).execute(url);
	}

	@Override
	public void onMapReady() {
		// The first load happens once the map is ready.
		requestData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvStnm) {
			// The station-name header orders by "ordernum", and the rainfall header clears the
			// order; a click from any other view keeps the current order and still reloads.
			this.orderField = "ordernum";
		} else if (v.getId() == R.id.tvDrp) {
			this.orderField = "";
		}
		requestData();
	}
}
