/*
 * Shows hydrological stations for a time window as map markers and as rows in a fixed-header
 * table, with a summary of how many stations reach their threshold. onShow looks up the views and
 * onHide wires listeners, sets a default window and reads the URL template, so onShow must run
 * before onHide. onMapReady, refresh and the OK button all call query. query fills the URL
 * placeholders, fetches JSON in the background, then redraws the markers, recentres the camera and
 * rebuilds the table. startTime and endTime are the shared state read by the request, the alerts
 * and every detail screen opened from a marker or a row.
 */
package net.synero.shzh.sqcx.sanya;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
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

public class SQCXActivity extends AutoRefreshBaseBDMapActivity {

	/**
	 * Both edits hold "yyyy-MM-dd HH:mm" text; ":00" is appended when they are parsed into
	 * startTime and endTime.
	 */
	EditText beginEdit;
	EditText endEdit;
	/**
	 * Time-picker panel: the settings button shows it, and OK, cancel and opening the drawer hide
	 * it.
	 */
	LinearLayout timeLayout;

	private Button timeSetOkButton;
	private Button timeSetCancelButton;
	private SlidingDrawer drawer;
	private RadioGroup typeGroup;
	private TextView timeShow;
	TextView titleDataShow;

	TableFixHeaders table;

	/**
	 * The current query window, set at startup and by OK; query and both detail launchers read it.
	 */
	Date startTime;
	Date endTime;

	/**
	 * Created in onHide; OK only applies the edits when it reports the range as valid.
	 */
	DateRangeWatcher timeRangeWatcher;

	/**
	 * If the range is invalid nothing happens and the panel stays open; otherwise the window is
	 * replaced, reloaded and the panel closed.
	 */
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (timeRangeWatcher.isValid()) {
				String begin = beginEdit.getText().toString();
				String end = endEdit.getText().toString();
				startTime = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
				endTime = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
				query();
				timeLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Shared by the cancel button and the settings button; the view id decides whether the panel
	 * is hidden or shown.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public final void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * The drawer's title arrow points up when the list is closed and down when it is open.
	 */
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		public final void onDrawerClosed() {
			titleDataShow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up,
					0, 0, 0);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public final void onDrawerOpened() {
			titleDataShow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down,
					0, 0, 0);
			// Opening the station list also hides the time panel.
			timeLayout.setVisibility(View.GONE);
		}
	};
	private String url;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		// Only inflates the layout and looks up views; no listeners are attached here.
		setContentView(R.layout.sq_main_sy);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		timeShow = (TextView) findViewById(R.id.yq_time_show);
		titleDataShow = (TextView) findViewById(R.id.title_data_show);
		endEdit = (EditText) findViewById(R.id.editEnd);
		timeSetOkButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeSetCancelButton = (Button) findViewById(R.id.time_set_qx_btn);

		table = (TableFixHeaders) findViewById(R.id.table);
		drawer = (SlidingDrawer) this.findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);// 找到地图控件
		typeGroup = (RadioGroup) findViewById(R.id.rgType);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		// The watcher is attached as the focus listener of both edits, so either one losing focus
		// can trigger its check.
		timeRangeWatcher = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(timeRangeWatcher);

		endEdit.setOnFocusChangeListener(timeRangeWatcher);

		settingButton.setOnClickListener(cancelClickListener);
		timeSetOkButton.setOnClickListener(okClickListener);
		timeSetCancelButton.setOnClickListener(cancelClickListener);

		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);

		// 隐藏类型选择
		findViewById(R.id.rgType).setVisibility(View.GONE);

		// 初始化时间
		Calendar t = Calendar.getInstance();
		// Example: at 14:25 the hour moves to 15:25, so end is "15:00" today. After zeroing
		// minutes and going back 36 hours, begin is "03:00" yesterday.
		t.add(Calendar.HOUR_OF_DAY, 1);
		String end = DateUtil.formatDate(t.getTime(), "yyyy-MM-dd HH:00");
		t.set(Calendar.MINUTE, 00);
		t.set(Calendar.SECOND, 00);
		t.set(Calendar.MILLISECOND, 00);
		t.add(Calendar.HOUR_OF_DAY, -36);
		String begin = DateUtil.formatDate(t.getTime(), "yyyy-MM-dd HH:00");
		startTime = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(begin);
		endEdit.setText(end);

		url = appInfo.optString("APPURL");
	}

	@Override
	public final void onMapReady() {
		// The first load waits for the map, because the result handler clears and fills aMap.
		query();
	}

	final void query() {
		// The type group is hidden in onHide; if neither known button is checked, @o@ is replaced
		// by an empty string.
		int type = typeGroup.getCheckedRadioButtonId();
		String tString = "";
		switch (type) {
		case R.id.rbBsnm:
			tString = "BSNM";
			break;
		case R.id.rbAddvnm:
			tString = "ADDVNM";
			break;
		default:
		}
		// URLEncoder.encode encodes the space in "yyyy-MM-dd HH:mm:ss" as '+' and each ':' as
		// "%3A".
		String urlFinal = url
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss"))).replace("@o@", tString);
		timeShow.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm") + " ~ "
				+ DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

		new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// params are the arguments of execute, so paras[0] is urlFinal.
				String[] paras = (String[]) params;
				return JsonRequestTask.parseResponse(SQCXActivity.this, paras[0]);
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
			public void onResult(Object result) {
				// json[0] is a status: "success", "nodata", or anything else, in which case
				// json[1] is shown as the error message.
				String[] json = (String[]) result;
				progressDialog.dismiss();
				String code = json[0];
				JSONArray jsonArray = new JSONArray();
				if (code.equals("success")) {
					try {
						jsonArray = new JSONArray(json[1]);
					} catch (Exception e) {
						jsonArray = new JSONArray();
						titleDataShow.setText(R.string.dataparseerror);
						AlertDialog alertDialog = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										query();
									}
								});
						alertDialog.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alertDialog.show();
					}

				} else if (code.equals("nodata")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							SQCXActivity.this);
					alert.setTitle(R.string.tishi);
					alert.setMessage(getString(R.string.time_nodate,
							DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));

					final AlertDialog dialog = alert.create();
					dialog.show();

					// The no-data notice closes itself after 4000 ms, unless the activity has
					// already been destroyed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000);
					titleDataShow.setText(R.string.nodata);
				} else {
					// Any other status shows json[1] with retry and cancel buttons.
					AlertDialog alertDialog = showAlert(json[1],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									query();
								}
							});
					alertDialog.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
					titleDataShow.setText(json[1]);

				}

				final int length = jsonArray.length();

				int gj = 0;// 超汛限个数
				int zj = 0;// 超警个数
				double boundsMinLatitude;
				double boundsMinLongitude;
				double boundsMaxLatitude;
				double boundsMaxLongitude;
				boundsMinLongitude = boundsMinLatitude = Double.MAX_VALUE;
				boundsMaxLongitude = boundsMaxLatitude = Double.MIN_VALUE;

				aMap.clear();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					double gcjLongitude = jsonObject.optDouble("LGTD", 0);
					double gcjLatitude = jsonObject.optDouble("LTTD", 0);

					String dataType = jsonObject.optString("TYPE", "");
					double wrz = jsonObject.optDouble("WRZ", Double.MAX_VALUE);
					double z = jsonObject.optDouble("Z", Double.MAX_VALUE);

					// 如果实时值和预警值都有效，就将实时值与预警值对比
					if (dataType.equals("hd") && wrz != Double.MAX_VALUE
							&& z != Double.MAX_VALUE) {
						// "hd" and "zb" stations at or above WRZ count toward zj; "sk" stations
						// count toward gj. Stations missing Z or WRZ, or of any other type, are
						// not counted.
						if (z >= wrz) {
							zj++;
						}
					}
					// 如果实时值和汛限值都有效，就将实时值与汛限值对比
					else if (dataType.equals("sk") && wrz != Double.MAX_VALUE
							&& z != Double.MAX_VALUE) {
						if (z >= wrz) {
							gj++;
						}
					}
					// 如果实时值和预警值都有效，就将实时值与预警值对比
					else if (dataType.equals("zb") && wrz != Double.MAX_VALUE
							&& z != Double.MAX_VALUE) {
						if (z >= wrz) {
							zj++;
						}
					}

					// 求出所有点的边界
					if (gcjLatitude != 0 && gcjLongitude != 0) {
						// Stations whose LTTD or LGTD is missing or 0 are left out of the bounds.
						boundsMinLatitude
								= Math.min(boundsMinLatitude, gcjLatitude);
						boundsMinLongitude
								= Math.min(boundsMinLongitude, gcjLongitude);
						boundsMaxLatitude
								= Math.max(boundsMaxLatitude, gcjLatitude);
						boundsMaxLongitude
								= Math.max(boundsMaxLongitude, gcjLongitude);
					}

					// A missing Z and WRZ both default to Double.MAX_VALUE; a station without a
					// Z value gets the cyan icon.
					BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(z != Double.MAX_VALUE && z >= wrz
							? R.drawable.rqred : R.drawable.rqcyan);

					// The marker prefers ALGTD/ALTTD, falling back to LGTD/LTTD; with a present Z
					// but no WRZ, z >= MAX_VALUE fails, so the icon is cyan.
					double aLongitude = jsonObject.optDouble("ALGTD",
							jsonObject.optDouble("LGTD", Double.MAX_VALUE));
					double aLatitude = jsonObject.optDouble("ALTTD",
							jsonObject.optDouble("LTTD", Double.MAX_VALUE));

					LatLng aLatLng = new LatLng(aLatitude, aLongitude);// LTTD纬度

					MarkerOptions option = new MarkerOptions().position(aLatLng).icon(bd)
							.title("");

					// getInfoWindow casts this attached object back to JSONObject to build the
					// bubble.
					Marker marker = aMap.addMarker(option);
					// 标记该 overlay 关联的 info，在点击的时候可以获取到此 info
					marker.setObject(jsonObject);
				}

				// Example: 12 stations, 2 over warning and 1 over flood limit gives
				// "共12个站,超警2个,超汛限1个", with the counts coloured by Html.fromHtml.
				String str = String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
						length, zj, gj);
				titleDataShow.setText(Html.fromHtml(str));

				double meanX = 0;
				double meanY = 0;
				int mapLevel = defaultZoom;
				// If APPEXT is missing, optDouble throws, the empty catch keeps X and Y at 0, and
				// the camera falls back to the station bounds.
				try {
					JSONObject appExt = appInfo.optJSONObject("APPEXT");
					meanX = appExt.optDouble("X", 0);
					meanY = appExt.optDouble("Y", 0);
					mapLevel = appExt.optInt("SCALE", mapLevel);
				} catch (Exception e) {
				}

				// APPEXT Y is used as latitude and X as longitude. Without them, the camera
				// centres on the middle of the bounds, e.g. latitudes 18.2 and 18.6 give 18.4.
				if (meanX != 0 && meanY != 0) {
					moveCameraTo(meanY, meanX, mapLevel);
				} else if (boundsMinLatitude != Double.MAX_VALUE
						&& boundsMinLongitude != Double.MAX_VALUE
						&& boundsMaxLatitude != Double.MIN_VALUE
						&& boundsMaxLongitude != Double.MIN_VALUE) {
					moveCameraTo((boundsMinLatitude + boundsMaxLatitude) / 2,
							(boundsMinLongitude + boundsMaxLongitude) / 2,
							mapLevel);
				}

				// A fresh adapter is built on every load, so the table always reflects the latest
				// array, even an empty one.
				JsonTableAdapter jsonTableAdapter = new JsonTableAdapter(SQCXActivity.this,
						jsonArray, new ArrayList<String>(
								Arrays.asList("站名", "实时水位", "实时库容", "警戒/汛限水位(m)",
										"汛限库容(万m³)", "正常水位(m)", "正常库容(万m³)", "备注")));
				jsonTableAdapter.setRowClickListener(new RowClickListener() {
					@Override
					public void onRowClick(JSONObject jsonObject) {
						// 在水情监测表格中点击具体单元格,水位和库容跳转至不同界面,单独考虑

						Intent intent;
						// "sk" rows open the reservoir detail screen; all other types open the
						// general one.
						if (jsonObject.optString("TYPE", "").equals("sk")) {
							intent = new Intent(SQCXActivity.this, SQCXSKDetailActivity.class);
						} else {
							intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
						}
						intent.putExtra("app", getAppNode(appInfo, 0));
						intent.putExtra("stcd", jsonObject.optString("STCD", ""));
						intent.putExtra("stnm", jsonObject.optString("STNM", ""));
						intent.putExtra("sqType", jsonObject.optString("TYPE", ""));
						intent.putExtra("JSON_DATA", jsonObject.toString());
						intent.putExtra("wrz", jsonObject.optDouble("WRZ",
								Double.MAX_VALUE));
						// The local names are crossed, but the "endTime" extra still receives
						// endTime and "startTime" receives startTime, both truncated to the hour.
						String startTimeStr = DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:00:00");
						String endTimeStr = DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:00:00");
						intent.putExtra("endTime", startTimeStr);
						intent.putExtra("startTime", endTimeStr);
						startActivity(intent);
					}
				});
				table.setAdapter(jsonTableAdapter);
				table.setRowFoucs(R.drawable.table_item_row_press,
						R.drawable.table_item_row_normal);
			}
		}).execute(urlFinal);
	}

	@Override
	public View getInfoContents(Marker resStationMarker) {
		// Returning null here leaves all bubble content to getInfoWindow.
		return null;
	}

	// 给mapview注册点击覆盖物事件,里面有个展开插件，再给插件加点击跳转事件
	@Override
	public View getInfoWindow(Marker resStationMarker) {
		// The bubble shows the station name and, when Z formats to a non-blank string, the level
		// to two decimals.
		View v = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
		final JSONObject jsonObject = (JSONObject) resStationMarker.getObject();

		StringBuffer msg = new StringBuffer();

		String z = JsonUtils.getFormattedDouble(jsonObject, "Z", "#0.00");
		final String stnm = jsonObject.optString("STNM", "");
		final String stcd = jsonObject.optString("STCD", "");
		final double nodeZ = jsonObject.optDouble("Z", Double.MAX_VALUE);
		final double wrz = jsonObject.optDouble("WRZ", Double.MAX_VALUE);
		final String type = jsonObject.optString("TYPE", "");
		msg.append("站名:").append(stnm).append("\n");
		if (StringUtils.isNotBlank(z)) {
			msg.append("水位:").append(z).append("(米)");
		}

		TextView title = (TextView) v.findViewById(R.id.map_bubbleTitle);// 地图弹出框文字
		title.setText(msg.toString());

		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				if ("sk".equals(type)) {
					intent = new Intent(SQCXActivity.this, SQCXSKDetailActivity.class);
				} else {
					intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
				}
				// Unlike the table row path, this keeps minutes: a start of 08:30 is sent as
				// "08:30:00" here but as "08:00:00" from a row.
				intent.putExtra("startTime", DateUtil.formatDate(startTime,
						"yyyy-MM-dd HH:mm:00"));
				intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stnm);
				intent.putExtra("stcd", stcd);
				intent.putExtra("sqType", type);
				intent.putExtra("wrz", wrz);
				intent.putExtra("JSON_DATA", jsonObject.toString());
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		};

		v.setOnClickListener(onClickListener);
		return v;
	}

	@Override
	public final void refresh() {
		// The auto-refresh cycle reloads with the current window and URL, exactly as the OK button
		// does.
		query();
	}
}
