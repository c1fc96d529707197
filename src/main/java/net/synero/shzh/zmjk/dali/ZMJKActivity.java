/*
 * Shows gate or pump stations both as map markers and in a sliding-drawer list. onShow binds the
 * views, and onHide sets the title, labels, listeners and appUrl. onMapReady then starts loadData,
 * which fetches the station array in the background and reports success, no-data or error states
 * with dialogs. It then redraws the markers, centres the camera and installs a StationAdapter. A
 * list click or a tap on a marker's popup opens ZMJKDetailActivity with the station's LIST array
 * as the "message" extra, and the popup text reuses the count and flow labels chosen in onHide.
 */
package net.synero.shzh.zmjk.dali;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大理：在地图和列表中显示闸门、泵站站点
 */
public class ZMJKActivity extends BaseBaiduMapActivity {

	ListView listView;
	TextView titleView18;
	private String appUrl;
	private SlidingDrawer drawer;

	// 获取entry的信息
	final void loadData() {
		// loadData reads appUrl, which onHide assigns; a retry from the dialogs calls loadData
		// again with the same address.
		String url = appUrl;
		new JsonRequestTask().setCallback(new TaskCallback() {

			// Created in onStart and dismissed in onResult, so it relies on onStart having run
			// first.
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String[] strings = (String[]) params;
				return JsonRequestTask.parseResponse(ZMJKActivity.this,
						strings[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... params) {

			}

			@Override
			public void onResult(Object result) {
				// onResult expects a String array holding the status and then the payload: the
				// station JSON on success, a message otherwise.
				String[] strings = (String[]) result;
				progressDialog.dismiss();
				String status = strings[0];
				// Starts empty so that, after any failure, the marker and list code below still
				// runs with zero stations.
				JSONArray stations = new JSONArray();
				if (status.equals("success")) {
					try {
						stations = new JSONArray(strings[1]);
					} catch (Exception e) {
						// A payload that is not a JSON array leaves the list empty and offers a
						// retry dialog whose positive button calls loadData again.
						stations = new JSONArray();
						titleView18.setText(R.string.dataparseerror);
						final AlertDialog alert = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										loadData();

									}
								});
						alert.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alert.show();
					}
				} else if (status.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ZMJKActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.sqnodata));

					final AlertDialog noDataDialog = builder.create();
					noDataDialog.show();
					// The no-data dialog closes itself after 4000 ms unless the activity has been
					// destroyed by then.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isDestroyed()) noDataDialog.dismiss();
						}
					}, 4000);
					titleView18.setText(R.string.nodata);

				} else {

					// Any other status shows the payload as the error text, with retry and cancel
					// buttons.
					final AlertDialog alert = showAlert(strings[1],
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									loadData();

								}
							});
					alert.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alert.show();
					titleView18.setText(strings[1]);
				}

				// 地图要用到的
				int len = stations.length();
				// Removes the markers of any earlier load before the new ones are added.
				aMap.clear();
				// minX and maxX collect latitudes (LTTD), and minY and maxY collect longitudes
				// (LGTD); while they still hold these start values, no usable point has been seen.
				double minX = Double.MAX_VALUE;
				double minY = Double.MAX_VALUE;
				double maxX = Double.MIN_VALUE;
				double maxY = Double.MIN_VALUE;
				for (int i = 0; i < len; i++) {
					JSONObject station = stations.optJSONObject(i);
					{
						double x = station.optDouble("LGTD", 0);
						double y = station.optDouble("LTTD", 0);
						// Stations with a zero coordinate are left out of the bounds but still get
						// a marker below.
						if (x != 0 && y != 0) {
							minX = Math.min(minX, y);
							minY = Math.min(minY, x);
							maxX = Math.max(maxX, y);
							maxY = Math.max(maxY, x);
						}
					}

					BitmapDescriptor myMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.rqcyan);
					// The marker position prefers ALGTD and ALTTD, falls back to LGTD and LTTD,
					// and uses Double.MAX_VALUE when both are missing.
					double x = station.optDouble("ALGTD",
							station.optDouble("LGTD", Double.MAX_VALUE));
					double y = station.optDouble("ALTTD",
							station.optDouble("LTTD", Double.MAX_VALUE));
					LatLng point = new LatLng(y, x);
					MarkerOptions markOptions = new MarkerOptions().position(
							point).icon(myMarker).title("");
					markOptions.anchor(0.5f, 0.5f);
					Marker mar = (Marker) aMap.addMarker(markOptions);
					// The station object rides on the marker so getInfoWindow can read its STNM,
					// COUNT, Q and LIST.
					mar.setObject(station);
				}
				titleView18.setText(Html.fromHtml(String.format("共%s个站",
						stations.length())));
				double x = 0, y = 0;
				int scale = defaultZoom;
				try {
					// When APPEXT is absent, optJSONObject returns null and the next call throws;
					// the catch then leaves x and y at 0 and scale at defaultZoom.
					JSONObject extInfo = appInfo.optJSONObject("APPEXT");
					x = extInfo.optDouble("X", 0);
					y = extInfo.optDouble("Y", 0);
					scale = extInfo.optInt("SCALE", scale);
				} catch (Exception e) {

				}
				// A centre set in APPEXT wins. Otherwise the camera goes to the middle of the
				// station bounds, so latitudes 25.5 and 25.7 give 25.6, and with no usable station
				// it does not move. Both calls pass the y-side value first: Y from APPEXT, or the
				// LTTD midpoint.
				if (x != 0 && y != 0) {
					moveCameraTo(y, x, scale);
				} else if (minX != Double.MAX_VALUE
						&& minY != Double.MAX_VALUE
						&& maxX != Double.MIN_VALUE
						&& maxY != Double.MIN_VALUE) {
					// scale may still come from APPEXT here, even when its X or Y is zero.
					moveCameraTo((minX + maxX) / 2, (maxY + minY) / 2, scale);
				}
				// Each load sets a new adapter, which replaces the previous list.
				StationAdapter adapter = new StationAdapter(ZMJKActivity.this,
						stations);
				listView.setAdapter(adapter);
			}
		}).execute(url);

	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.sz_main_dali);
		listView = (ListView) findViewById(R.id.sz_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		titleView18 = (TextView) findViewById(R.id.title_data_show);
		mapView = (MapView) findViewById(R.id.yq_map);
		countView =(TextView) findViewById(R.id.sz_count);
		flowView =(TextView) findViewById(R.id.sz_ll);
	}

	@Override
	public final void onHide() {
		// Uses the views bound in onShow, so it must run after onShow.
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		listView.setOnItemClickListener(itemClickListener);
		// The labels depend on whether the app name contains the word for gate (闸门) or pump
		// station (泵站); any other name gets generic count and flow labels.
		if(appInfo.optString("APPNAME").contains("闸门")){
			countView.setText("闸孔数量");
			flowView.setText("闸孔净宽");
		}else if(appInfo.optString("APPNAME").contains("泵站")){
			countView.setText("水泵数量");
			flowView.setText("装机流量");
		}else{
			countView.setText("数量");
			flowView.setText("流量");
		}
		appUrl = appInfo.optString("APPURL");
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The row tag is the station's LIST array, set by StationAdapter.getView.
			JSONArray message = (JSONArray) v.getTag();
			Intent intent = new Intent(ZMJKActivity.this,
					ZMJKDetailActivity.class);
			intent.putExtra("app", appInfo.toString());
			intent.putExtra("message", message.toString());
			startActivity(intent);
		}
	};

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			// The two drawer listeners swap the title's left arrow: up when the drawer is closed,
			// down when it is opened.
			titleView18.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleView18.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
		}
	};
	private TextView countView;
	private TextView flowView;

	@Override
	public View getInfoContents(final Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		// Builds the popup text from the station object stored on the marker, labelled with the
		// current text of countView and flowView.
		View view = View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);
		final JSONObject object = (JSONObject) marker.getObject();
		// 点击图标进入详情

		StringBuffer msg = new StringBuffer();
		String stnm = object.optString("STNM", "").trim();
		msg.append("站名:").append(stnm);
		msg.append("\n").append(countView.getText().toString()).append(":")
				.append(object.optString("COUNT", ""));
		msg.append("\n").append(flowView.getText().toString()).append(":")
				.append(object.optString("Q", ""));
		TextView tvtitle = (TextView) view.findViewById(R.id.map_bubbleTitle);
		tvtitle.setText(msg.toString());

		// Tapping the popup opens the detail screen with the station's LIST array, the same extra
		// the list click sends.
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent resultIntent = new Intent(ZMJKActivity.this,
						ZMJKDetailActivity.class);
				resultIntent.putExtra("message",
						object.optJSONArray("LIST").toString());
				resultIntent.putExtra("app", appInfo.toString());
				startActivity(resultIntent);
			}
		});
		return view;
	}

	@Override
	public final void onMapReady() {
		// Loading waits for the map because onResult draws markers on aMap.
		loadData();
	}


}
