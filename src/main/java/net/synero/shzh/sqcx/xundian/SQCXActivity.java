/*
 * A map screen of stations whose water level is compared with a warning level, for a single end
 * hour the user can change. After the base class reports the map ready, query() fills the appInfo
 * URL template with endTime and sends it through JsonRequestTask. The returned JSON array drives
 * three things together: a coloured marker per station, a summary line with over-limit counts, and
 * the sliding drawer's list. endTime is shared state: the time panel's confirm button rewrites it
 * and re-queries, and both the list click and the marker popup pass it to SQCXDetailActivity.
 */
package net.synero.shzh.sqcx.xundian;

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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXActivity extends BaseBaiduMapActivity {
	TextView titleView10;

	// 时间界面
	private TextView timeShowView;
	LinearLayout timeLayout;
	EditText endEdit;
	private Button confirmButton;
	private Button cancelButton;

	private String appUrl;

	/**
	 * Hour being viewed, set first in onHide, replaced on each confirm, read by query() and by
	 * both ways into the detail screen.
	 */
	Date endTime;

	// 底部列表
	ListView detailList;
	private SlidingDrawer slidingDrawer;

	/**
	 * Reads the edit text as "yyyy-MM-dd HH:mm", appends ":00" to parse full seconds, reloads with
	 * that time and closes the time panel.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String endStr = endEdit.getText().toString();
			endTime = DateUtil.parseDate(endStr + ":00","yyyy-MM-dd HH:mm:ss", null);
			query();
			timeLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Shared by the setting button, which opens the time panel, and the cancel button, which
	 * closes it; the view id picks the case.
	 */
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
			titleView10.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};

	/**
	 * Opening the list also closes the time panel so the two never overlap.
	 */
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleView10.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			timeLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Relies on each row view carrying its station JSONObject as its tag; the
	 * missing-warning-level default of Double.MAX_VALUE is passed on unchanged.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject jo = (JSONObject) view.getTag();
			Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.putExtra("stcd", jo.optString("STCD"));
			intent.putExtra("stnm", jo.optString("STNM"));
			intent.putExtra("sqType", jo.optString("TYPE"));
			intent.putExtra("wrz", jo.optDouble("WRZ", Double.MAX_VALUE));
			// The pattern keeps only the hour, so an endTime of 15:30 is sent as "...15:00:00".
			intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
			startActivity(intent);
		}

	};

	@Override
	public final void onShow() {
		setContentView(R.layout.sq_main);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		titleView10 = (TextView) findViewById(R.id.title_data_show);
		endEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		endEdit.setOnFocusChangeListener(new DateRangeWatcher(SQCXActivity.this));
		settingButton.setOnClickListener(timeClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(timeClickListener);
		slidingDrawer.setOnDrawerCloseListener(drawerCloseListener);
		slidingDrawer.setOnDrawerOpenListener(drawerOpenListener);
		detailList.setOnItemClickListener(itemClickListener);
		// Default end is the next full hour: at 14:37 it adds one hour and zeroes the rest, giving
		// 15:00.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		String endStr = DateUtil.formatDate(now.getTime(),"yyyy-MM-dd HH:00");
		endTime = DateUtil.parseDate(endStr + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endEdit.setText(endStr);
		appUrl = appInfo.optString("APPURL");
	}

	final void query() {
		String queryUrl = appUrl; 
		// URLEncoder turns the space into "+" and each colon into "%3A" before substitution.
		queryUrl = queryUrl.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
		timeShowView.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		// onStart shows a loading dialog, runInBackground fetches and parses off the UI thread,
		// and onResult dismisses the dialog and redraws the map, title and list.
		new JsonRequestTask().setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				String con = (String) params[0];
				return JsonRequestTask.parseResponse(SQCXActivity.this, con);
			}

			@Override
			public void onProgress(Object... params) {

			}

			@Override
			public void onResult(Object result) {
				// r[0] is the outcome ("success", "nodata" or other) and r[1] the JSON text or
				// error message.
				String[] r = (String[]) result;
				progressDialog.dismiss();
				String type = r[0];
				JSONArray array = new JSONArray();
				// Every path except a successful parse leaves the array empty, so the code below
				// still clears the map and shows an empty list.
				if (type.equals("success")) {
					try {

						array = new JSONArray(r[1]);
					} catch (Exception e) {
						array = new JSONArray();
						titleView10.setText(R.string.dataparseerror);
						// The alert's main button retries the whole request; cancel only closes
						// it.
						AlertDialog alert = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								query();
							}
						});
						alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.show();
					}
				} else if (type.equals("nodata")) {
					final AlertDialog alertDialog = new AlertDialog.Builder(SQCXActivity.this).create();
					alertDialog.setTitle(R.string.tishi);
					alertDialog.setMessage(getString(R.string.sqnodata));
					alertDialog.show();
					// Closes the no-data notice after 4 seconds, unless the activity is already
					// destroyed.
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) alertDialog.dismiss();
						}
					};
					handler.postDelayed(runnable, 4000);
					titleView10.setText(R.string.nodata);
				} else {
					AlertDialog alertDialog = showAlert(r[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							query();
						}
					});
					alertDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
					titleView10.setText(r[1]);
				}
				int len = array.length();
				// Old markers are removed before each reload so markers from earlier queries never
				// remain.
				aMap.clear();
				// minX/maxX collect latitude (LTTD) and minY/maxY longitude (LGTD), for centring
				// the camera.
				double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = Double.MIN_VALUE, maxY = Double.MIN_VALUE;
				int hdCount = 0;
				int skCount = 0;
				for (int i = 0; i < len; i++) {
					JSONObject jo = array.optJSONObject(i);
					double x = jo.optDouble("LGTD", 0);
					double y = jo.optDouble("LTTD", 0);
					String tp = jo.optString("TYPE", "");
					// Double.MAX_VALUE means the field is missing, and such stations are left out
					// of both counts.
					double wrz = jo.optDouble("WRZ", Double.MAX_VALUE);
					double z = jo.optDouble("Z", Double.MAX_VALUE);
					// A river station ("hd") at Z 12.3 with WRZ 12.0 counts as over warning; "zb"
					// stations count in the same total, while reservoirs ("sk") count as over the
					// flood limit.
					if (tp.equals("hd") && wrz != Double.MAX_VALUE && z != Double.MAX_VALUE) {
						if (z >= wrz) {
							hdCount++;
						}
					} else if (tp.equals("sk") && wrz != Double.MAX_VALUE && z != Double.MAX_VALUE) {
						if (z >= wrz) {
							skCount++;
						}
					} else if (tp.equals("zb") && wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
						hdCount++;
					}
					// A zero coordinate is treated as unknown and kept out of the bounds.
					if (y != 0 && x != 0) {
						minX = Math.min(minX, y);
						minY = Math.min(minY, x);
						maxX = Math.max(maxX, y);
						maxY = Math.max(maxY, x);
					}
					// marker colour only compares the level with the warning level, whatever the station type
					int res = z != Double.MAX_VALUE && wrz != Double.MAX_VALUE && z >= wrz ? R.drawable.rqred : R.drawable.rqcyan;

					// Prefers the ALGTD/ALTTD coordinates for the marker and falls back to
					// LGTD/LTTD.
					double mx = jo.optDouble("ALGTD", jo.optDouble("LGTD", Double.MAX_VALUE));
					double my = jo.optDouble("ALTTD", jo.optDouble("LTTD", Double.MAX_VALUE));
					LatLng latLng = new LatLng(my,mx);
					MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(res)).title("");
					markerOptions.anchor(0.5f, 0.5f);
					Marker marker = aMap.addMarker(markerOptions);
					// Attaches the station JSON so getInfoWindow can build its popup from the same
					// record.
					marker.setObject(jo);

				}
				titleView10.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", len,
						hdCount, skCount)));
				double x = 0;
				double y = 0;
				int sc = defaultZoom;
				// If APPEXT is absent, optDouble on null throws and is swallowed, keeping x and y
				// at 0 and the default zoom.
				try {
					JSONObject ext = appInfo.optJSONObject("APPEXT");
					x = ext.optDouble("X", 0);
					y = ext.optDouble("Y", 0);
					sc = ext.optInt("SCALE", sc);
				} catch (Exception e) {
				}
				// A configured centre wins; otherwise the camera goes to the midpoint of the
				// station bounds, e.g. latitudes 30 and 32 give 31.
				if (x != 0 && y != 0) {
					moveCameraTo(y, x, sc);
				} else if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE && maxX != Double.MIN_VALUE && maxY != Double.MIN_VALUE) {
					moveCameraTo((minX + maxX) / 2, (minY + maxY) / 2, sc);
				}

				StationItemAdapter adapter = new StationItemAdapter(SQCXActivity.this, array);
				detailList.setAdapter(adapter);
			}

		}).execute(queryUrl);
		System.out.println(queryUrl);
	}

	@Override
	public final void onMapReady() {
		query();
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		View View = android.view.View.inflate(this.getApplicationContext(), R.layout.overlay_popup, null);
		JSONObject jsonObject = (JSONObject) arg0.getObject();

		StringBuffer sb = new StringBuffer();
		String z = JsonUtils.getFormattedDouble(jsonObject, "Z", "#0.00");
		final String stationName = jsonObject.optString("STNM", "");
		final String stationCode = jsonObject.optString("STCD", "");
		jsonObject.optDouble("Z", Double.MAX_VALUE);
		final double warnLevel = jsonObject.optDouble("WRZ", Double.MAX_VALUE);
		final String type = jsonObject.optString("TYPE", "");
		sb.append("站名:").append(stationName).append("\n");
		// The level line is shown only when Z formats to non-blank text.
		if (StringUtils.isNotBlank(z)) {
			sb.append("水位:").append(z).append("(米)");
		}
		// The threshold is labelled as a warning level for river stations and a flood limit for
		// reservoirs; other types get no threshold line.
		if (type.equals("hd") && warnLevel != Double.MAX_VALUE) {
			sb.append("\n警戒:").append(NumberFormatUtils.formatWithPattern(warnLevel, "#0.00")).append("(米)");
		} else if (type.equals("sk") && warnLevel != Double.MAX_VALUE) {
			sb.append("\n汛限:").append(NumberFormatUtils.formatWithPattern(warnLevel, "#0.00")).append("(米)");
		}
		TextView title = (TextView) View.findViewById(R.id.map_bubbleTitle);
		title.setText(sb.toString());
		View.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
				intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));
				intent.putExtra("stnm", stationName);
				intent.putExtra("stcd", stationCode);
				intent.putExtra("sqType", type);
				intent.putExtra("wrz", warnLevel);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});
		return View;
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
}
