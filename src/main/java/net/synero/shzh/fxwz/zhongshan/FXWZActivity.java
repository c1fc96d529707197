/*
 * Shows the same records both as map markers and as rows in a sliding list, fetched together as
 * one JSON array. onHide reads the title and the URL template from appInfo, onShow inflates the
 * layout and finds the views, and onMapReady starts loadData, whose background task fills both the
 * list and the markers through renderData. Tapping a list row or a marker's info bubble opens
 * GQDetailActivity for that record, after rewriting APPURL in the shared appInfo to the detail
 * URL. The drawer listeners only swap the arrow icon on the title view.
 */
package net.synero.shzh.fxwz.zhongshan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.gqcx.GQDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FXWZActivity extends BaseBaiduMapActivity implements
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	private TextView noDataView;
	private ListView listView;
	private SlidingDrawer drawer;
	private TextView titleView3;

	String url;

	private ZhongshanListAdapter adapter;

	final void loadData() {
		// The list request uses type fx and an empty id, so a template ending in ?t=@type@&id=@id@
		// becomes ?t=fx&id=.
		final String requestUrl = url.replace("@type@", "fx").replace("@id@",
				"");
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog dialog;

			@Override
			public Object runInBackground(Object... params) {
				String requestUrl = (String) params[0];
				return JsonRequestTask.parseResponse(FXWZActivity.this,
						requestUrl);
			}

			@Override
			public void onStart() {
				dialog = createLoadingDialog();
				dialog.show();
			}

			@Override
			public void onProgress(Object... values) {
			}

			@Override
			public void onResult(Object result) {
				String[] data = (String[]) result;
				// The dialog is dismissed before the status check, so it closes on error too;
				// data[1] is the JSON text on success and the message shown on failure.
				dialog.dismiss();
				if (data[0].equals("success")) {
					JSONArray records;
					try {
						records = new JSONArray(data[1]);
					} catch (Exception e) {
						// Malformed JSON still renders an empty array, which clears the earlier
						// list and markers, while the alert's button repeats the whole request.
						records = new JSONArray();
						showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loadData();
									}
								}).show();
					}
					renderData(records);
				} else {
					showAlert(data[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					}).show();
				}
			}
		}).execute(new String[] { requestUrl });
	}

	@Override
	public final void onOpen() {

	}

	protected final void renderData(JSONArray records) {
		// Markers are rebuilt from scratch on every load, so earlier ones are removed first.
		aMap.clear();

		int length = records.length();
		adapter = new ZhongshanListAdapter(this, records);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		// Only records whose LGTD and LTTD are both nonzero widen the box; minX and maxX collect
		// LTTD values and minY and maxY collect LGTD, so the center reaches moveCameraTo latitude
		// first.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = Double.MIN_VALUE;
		double maxY = Double.MIN_VALUE;
		for (int i = 0; i < length; i++) {
			JSONObject obj = records.optJSONObject(i);
			double x = obj.optDouble("LGTD", 0);
			double y = obj.optDouble("LTTD", 0);
			if (y != 0 && x != 0) {
				minX = Math.min(minX, y);
				minY = Math.min(minY, x);
				maxX = Math.max(maxX, y);
				maxY = Math.max(maxY, x);
			}

			// The marker prefers ALGTD and ALTTD, falls back to LGTD and LTTD, then to
			// Double.MAX_VALUE, so each record gets a marker, including those left out of the box.
			double localX = obj.optDouble("ALGTD",
					obj.optDouble("LGTD", Double.MAX_VALUE));
			double localY = obj.optDouble("ALTTD",
					obj.optDouble("LTTD", Double.MAX_VALUE));
			LatLng p = new LatLng(localY, localX);
			MarkerOptions options = new MarkerOptions()
					.position(p)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.rqcyan))
					.title("");
			options.anchor(0.5f,0.5f);
			Marker marker = aMap.addMarker(options);
			// The record is attached so getInfoWindow can read ADNM and ADCD back from the marker.
			marker.setObject(obj);

		}

		double x = 0;
		double y = 0;
		int scale = this.defaultZoom;

		// If APPEXT is absent, app_ext is null and the exception is swallowed, leaving x and y at
		// 0 and the zoom at defaultZoom.
		try {
			JSONObject app_ext = appInfo.optJSONObject("APPEXT");
			x = app_ext.optDouble("X", 0);
			y = app_ext.optDouble("Y", 0);
			scale = app_ext.optInt("SCALE", scale);
		} catch (Exception e) {
		}

		// Prefer the configured center; otherwise center on the records' bounding box
		if (x != 0 && y != 0) {
			moveCameraTo(y, x, scale);
		} else {
			// Example: records at LTTD 22.5 and 22.7 and LGTD 113.3 and 113.5 center the camera on
			// (22.6, 113.4); with no usable coordinates the bounds keep their initial values and
			// the camera stays put.
			if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE
					&& maxX != Double.MIN_VALUE && maxY != Double.MIN_VALUE) {
				moveCameraTo((minX + maxX) / 2, (minY + maxY) / 2, scale);
			}
		}

	}

	@Override
	public final void onClose() {

	}

	@Override
	public void onDrawerClosed() {
		titleView3.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.title_up, 0, 0, 0);
	}

	@Override
	public void onDrawerOpened() {
		titleView3.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.title_down, 0, 0, 0);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tag is the record JSONObject stored by ZhongshanListAdapter.getView, not the
			// list position.
			JSONObject item = (JSONObject) view.getTag();
			String dlgId = item.optString("ADCD", "");
			String dlgTitle = item.optString("ADNM", "") + "详细信息";

			Intent intent = new Intent(FXWZActivity.this,
					GQDetailActivity.class);
			try {
				// Switching @type@ to fxone leaves @id@ untouched and overwrites APPURL in the
				// shared appInfo, which is then serialized into the intent; the url field itself
				// is not changed.
				appInfo.put("APPURL", url.replace("@type@", "fxone"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("app", appInfo.toString());
			intent.putExtra("id", dlgId);
			intent.putExtra("gqname", dlgTitle);
			startActivity(intent);
		}
	};

	@Override
	public final void onShow() {

		setContentView(R.layout.fxwz_zhongshan);

		listView = (ListView) findViewById(R.id.list);
		noDataView = (TextView) findViewById(R.id.tvNoData);
		mapView = (MapView) findViewById(R.id.map);

		titleView3 = (TextView) findViewById(R.id.title_data_show);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		drawer.setOnDrawerOpenListener(this);
		drawer.setOnDrawerCloseListener(this);

	}

	@Override
	public final void onHide() {

		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();

		url = appInfo.optString("APPURL");

	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);
		// The bubble shows only the ADNM value; dlgId holds ADNM and dlgTitle holds ADCD, so the
		// click sends ADCD as id and ADNM plus the suffix as name, matching the list click.
		JSONObject info = (JSONObject) marker.getObject();
		StringBuffer buffer = new StringBuffer();

		final String dlgId = info.optString("ADNM", "");
		final String dlgTitle = info.optString("ADCD", "");

		StringBuffer title = buffer.append("单位:" + dlgId);
		((TextView) view.findViewById(R.id.map_bubbleTitle)).setText(title
				.toString());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				try {
					appInfo.put("APPURL", url.replace("@type@", "fxone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(FXWZActivity.this,
						GQDetailActivity.class);
				intent.putExtra("app", appInfo.toString());
				intent.putExtra("id", dlgTitle);
				intent.putExtra("gqname", dlgId + "详细信息");
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public final void onMapReady() {
		// The request starts only once the map is ready, because renderData clears and draws on
		// aMap.
		loadData();
	}
}
