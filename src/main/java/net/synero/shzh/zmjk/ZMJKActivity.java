/*
 * Shows sluice stations for a chosen end time both as markers on a map and in an expandable list
 * inside a sliding drawer. onShow inflates the layout and looks up the views, and onHide then
 * wires listeners to them, so onShow must run first. onHide also sets the initial end time and URL
 * template, which onMapReady needs when it calls loadData. loadData puts the end time into the URL
 * and fetches JSON through JsonRequestTask, then redraws markers, moves the camera and rebuilds
 * the list. A tap on a list child or on a marker's bubble opens ZMJKDetailActivity with the same
 * end time and the station's name and code.
 */
package net.synero.shzh.zmjk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 水闸监控
 */
public class ZMJKActivity extends BaseBaiduMapActivity {
	LinearLayout timeLayout;// 时间选择总layout
	private TextView timeShow;
	TextView titleDataShow;
	EditText endTimeEdit;// 结束时间
	private Button confirmButton;// 完成按钮
	private Button cancelButton;// 取消按钮
	ExpandableListView list;
	/**
	 * Shared by loadData and both detail intents; set in onHide and replaced whenever the confirm
	 * button is pressed.
	 */
	Date endTime; // 结束时间

	private SlidingDrawer drawer;

	private String url;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onShow() {
		// Every view field is assigned only here, and onHide dereferences them, so this must run
		// before onHide.
		setContentView(R.layout.sz_main);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShow = (TextView) findViewById(R.id.yq_time_show);
		titleDataShow = (TextView) findViewById(R.id.title_data_show);
		endTimeEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		list = (ExpandableListView) findViewById(R.id.sz_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
	}

	@Override
	public final void onHide() {
		// settingButton comes from the base class and is reused as the button that shows the time
		// panel.
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// 时间输入框焦点监听
		endTimeEdit.setOnFocusChangeListener(new DateRangeWatcher(this));
		// 绑定监听
		settingButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(clickListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);

		list.setOnChildClickListener(childClickListener);

		// 时间初始化，整点
		Calendar cld = Calendar.getInstance();
		// Rounds up to the next whole hour, e.g. 14:37 becomes 15:37 and then 15:00 once the
		// smaller fields are zeroed; after 23:00 it rolls into the next day at 00:00.
		cld.add(Calendar.HOUR_OF_DAY, +1);
		cld.set(Calendar.MINUTE, 0);
		cld.set(Calendar.SECOND, 0);
		cld.set(Calendar.MILLISECOND, 0);

		String timeStr = DateUtil.formatDate(cld.getTime(), "yyyy-MM-dd HH:00");
		// Appending ":00" to the minute-level text gives a full timestamp, so endTime matches the
		// text shown in the editor.
		endTime = DateUtil.parseDate(timeStr + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endTimeEdit.setText(timeStr);

		// 设置URL
		url = appInfo.optString("APPURL");
	}

	@Override
	public final void onClose() {

	}

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Precondition: the child view's tag must be the station JSONObject, or the cast or
			// optString calls fail.
			JSONObject data = (JSONObject) v.getTag();

			Intent i = new Intent(ZMJKActivity.this, ZMJKDetailActivity.class);
			i.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
			i.putExtra("stnm", data.optString("STNM", ""));
			i.putExtra("stcd", data.optString("STCD", ""));
			i.putExtra("app", getAppNode(appInfo, 0));
			startActivity(i);
			// Returns false, so the click is not reported as handled.
			return false;
		}
	};

	// view的点击事件监听器
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both the cancel and the setting buttons, told apart by view id.
			if (v.getId() == R.id.time_set_qx_btn) {// 取消设置按钮隐藏设置界面
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {// 设置按钮显示时间设置界面
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	// 确定按钮完成查询事件的监听器
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String strEnd = endTimeEdit.getText().toString();
			// The editor holds minute precision, so ":00" supplies the seconds the parse pattern
			// needs.
			endTime = DateUtil.parseDate(strEnd + ":00", "yyyy-MM-dd HH:mm:ss", null);

			// 查询请求
			loadData();
			// 隐藏时间设定
			timeLayout.setVisibility(View.GONE);
		}

	};

	// 下拉展开监听
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleDataShow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0); // 修改箭头图标
			// 隐藏时间窗口
			timeLayout.setVisibility(View.GONE);
		}

	};

	// 下拉关闭监听
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			titleDataShow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0); // 修改箭头图标为向上

		}

	};

	final void loadData() {

		// 替换URL中的结束时间
		String mURL = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

		timeShow.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

		// runInBackground gets the URL array passed to execute; onResult casts the result to
		// String[] with a status at index 0 and the payload or message at index 1.
		TaskCallback callback = new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String[] urls = (String[]) params;
				return JsonRequestTask.parseResponse(ZMJKActivity.this, urls[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				String[] data = (String[]) result;
				progressDialog.dismiss();
				// 处理数据
				String status = data[0];
				JSONArray datas = new JSONArray();
				// Only "success" yields station data; "nodata" shows a notice, and any other
				// status is treated as an error whose message is data[1].
				if (status.equals("success")) {
					try {
						datas = new JSONArray(data[1]);
					} catch (Exception e) {
						// On a parse failure the list stays empty and the alert's positive button
						// retries by calling loadData again.
						datas = new JSONArray();

						titleDataShow.setText(R.string.dataparseerror);
						// 弹出错误框提示重新查询
						AlertDialog alert = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								loadData();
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
				} else if (status.equals("nodata")) {
					/** 提示框 **/
					AlertDialog.Builder builder = new AlertDialog.Builder(ZMJKActivity.this);
					builder.setTitle(R.string.tishi);
					final String str_Error = getString(R.string.sqnodata);
					builder.setMessage(str_Error);
					final AlertDialog dialog = builder.create();
					dialog.show();
					// 通过Handler延迟关闭对话框
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The notice closes itself after 4000 ms, but is skipped once the
							// activity is destroyed.
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000);

					titleDataShow.setText(R.string.nodata);

				} else {
					AlertDialog alert = showAlert(data[1], new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					});
					alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();

					titleDataShow.setText(data[1]);
				}

				// Reached after every status, so with an empty array the map is still cleared and
				// the list emptied.
				int len = datas.length();
				// 清除原有图标信息
				aMap.clear();
				// 标注站点
				double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = Double.MIN_VALUE, maxY = Double.MIN_VALUE;
				for (int i = 0; i < len; i++) {
					JSONObject mData = datas.optJSONObject(i);
					double x = mData.optDouble("LGTD", 0);
					double y = mData.optDouble("LTTD", 0);
					if (y != 0 && x != 0) {
						// minX/maxX collect latitude (LTTD) and minY/maxY longitude (LGTD), and
						// only from stations with both values nonzero; with none, they keep their
						// sentinels and the fit-to-stations branch is skipped.
						minX = Math.min(minX, y);
						minY = Math.min(minY, x);
						maxX = Math.max(maxX, y);
						maxY = Math.max(maxY, x);
					}

					// 自定义站点图标
					BitmapDescriptor area = BitmapDescriptorFactory.fromResource(R.drawable.rqcyan);

					// Position prefers ALGTD/ALTTD, falls back to LGTD/LTTD, then
					// Double.MAX_VALUE; a marker is added for each station, even one skipped by
					// the bounds above.
					double aLGTD = mData.optDouble("ALGTD", mData.optDouble("LGTD", Double.MAX_VALUE));
					double aLTTD = mData.optDouble("ALTTD", mData.optDouble("LTTD", Double.MAX_VALUE));
					LatLng aCenter = new LatLng(aLTTD, aLGTD);

					MarkerOptions tpOption = new MarkerOptions().position(aCenter).icon(area).title("");
					tpOption.anchor(0.5f, 0.5f);
					Marker marker = aMap.addMarker(tpOption);

					// getInfoWindow reads this object back to build the bubble.
					marker.setObject(mData);
				}
				// 共X个站
				titleDataShow.setText(Html.fromHtml(String.format("共%s个站", len)));
				double zoomX = 0;
				double zoomY = 0;
				int zoomScale = defaultZoom;
				try {
					// optJSONObject gives null when APPEXT is absent, so the next call throws and
					// the catch keeps the zero centre and default zoom.
					JSONObject config = appInfo.optJSONObject("APPEXT");
					zoomX = config.optDouble("X", 0);
					zoomY = config.optDouble("Y", 0);
					zoomScale = config.optInt("SCALE", zoomScale);
				} catch (Exception e) {

				}
				// A configured centre takes priority over the stations' bounds; zoomY goes first,
				// matching the latitude-first order of the call below.
				if (zoomX != 0 && zoomY != 0) {
					moveCameraTo(zoomY,zoomX,zoomScale);
				} else if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE && maxX != Double.MIN_VALUE
						&& maxY != Double.MIN_VALUE) {
					// Centres on the midpoint of the bounds, e.g. latitudes 30 and 32 give 31.
					moveCameraTo((minX + maxX) / 2,(minY + maxY) / 2,zoomScale);
				}

				// The adapter uses the same array as the markers, and every group is expanded
				// after it is set.
				StationExpandableAdapter adapter = new StationExpandableAdapter(ZMJKActivity.this, datas);
				list.setAdapter(adapter);
				// 展开所有项目
				int count = adapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					list.expandGroup(i);
				}

			}

			@Override
			public void onProgress(Object... values) {
			}
		};
		new JsonRequestTask().setCallback(callback).execute(new String[] { mURL });
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Null here leaves the bubble's look to getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The bubble shows only the station name, and a click on it starts the detail screen with
		// the same extras as a list click.
		View view = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
		JSONObject data = (JSONObject) marker.getObject();
		StringBuffer buffer = new StringBuffer();
		final String stationName = data.optString("STNM", "");
		final String stationCode = data.optString("STCD", "");
		buffer.append("水闸名称:").append(stationName);
		TextView title = (TextView) view.findViewById(R.id.map_bubbleTitle);
		title.setText(buffer.toString());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ZMJKActivity.this, ZMJKDetailActivity.class);
				i.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				i.putExtra("stnm", stationName);
				i.putExtra("stcd", stationCode);
				i.putExtra("app", getAppNode(appInfo, 0));
				startActivity(i);
			}

		});
		return view;
	}

	@Override
	public final void onMapReady() {
		// The first load waits for the map because loadData draws on aMap; it also relies on
		// onHide having set url and endTime.
		loadData();
	}

}
