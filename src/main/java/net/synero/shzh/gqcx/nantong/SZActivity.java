/*
 * Shows sluices on a 2D AMap map, with a sliding drawer that lists the same records. onShow
 * inflates the layout and caches views. onHide dereferences listView and drawer, so it needs
 * onShow to have run first, and it stores the APPURL that loadData sends. onMapReady calls
 * loadData, which fetches JSON in the background and then adds a marker per record, positions the
 * camera and gives the array to SluiceListAdapter. Every marker carries its JSONObject, which
 * getInfoWindow renders, and a list click reads the same object back from the row tag.
 */
package net.synero.shzh.gqcx.nantong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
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
 * 南通水闸地图
 */
public class SZActivity extends BaseBaiduMapActivity {
	
	ListView listView;
	/**
	 * Latest parsed sluice array, shared by bindMarkers and the adapter; only a successful,
	 * parseable load reassigns it.
	 */
	JSONArray dataArray;
	SluiceListAdapter adapter;
	TextView titleText;
	
	SlidingDrawer drawer;
	boolean firstLoad = true;
	/**
	 * Read from APPURL in onHide and passed to JsonRequestTask.execute by loadData.
	 */
	private String appUrl;
	/**
	 * The title icon shows title_up while the drawer is closed and title_down while it is open.
	 */
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// SluiceListAdapter.getView stores each row's JSONObject under R.id.szvalue, and this
			// reads it back for the tapped row.
			JSONObject json = (JSONObject) view.getTag(R.id.szvalue);
			// Missing or non-numeric coordinates default to 0, which the check below treats as no
			// location, so such a row does nothing.
			double lat = json.optDouble("LTTD", 0);
			double lng = json.optDouble("LGTD", 0);
			
			LatLng loc = new LatLng(lat, lng);
			//地图定位至水闸图标
			if (lat != 0 && lng != 0) {
				Log.d(tag, "onLoction() ");
				BitmapDescriptor imgMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_sz);
				MarkerOptions option2 = new MarkerOptions().position(loc)
						.icon(imgMarker).title("");
				option2.anchor(0.5f, 0.5f);
				// A new marker is added on every tap, separate from those bindMarkers placed; its
				// JSON object feeds getInfoWindow.
				Marker m = aMap.addMarker(option2);
				m.setObject(json);
				// Closes the list drawer, then opens this marker's info window and centres on it
				// at defaultZoom.
				drawer.close();
				m.showInfoWindow();
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, defaultZoom));
			}
		}
	};

	@Override
	public final void onHide() {
		// Use text as app title
		this.setTitle2(this.appInfo.optString("APPNAME"));
		showBackButton();
		this.settingButton.setText("主菜单");

		// listView and drawer are assigned only in onShow, so onShow must run before this.
		this.listView.setOnItemClickListener(itemClickListener);
		this.appUrl = this.appInfo.optString("APPURL");
		
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
	}

	@Override
	public final void onShow() {
		this.setContentView(R.layout.sz_nantong);
		listView = (ListView) findViewById(R.id.listview);
		titleText = (TextView) findViewById(R.id.title_data_show);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		// mapView is an inherited field, set here from the layout's gq_map view.
		this.mapView = (MapView) this.findViewById(R.id.gq_map);
	}

	@Override
	public final void onOpen() {
		
	}

	@Override
	public final void onClose() {
		
	}

	@Override
	public final void onMapReady() {
		// Loading waits for the map because bindMarkers adds markers to aMap.
		loadData();
	}
	
	
	private void showErrorDialog(String message) {
		// The listener passed to showAlert reruns loadData, giving a retry; the cancel button only
		// dismisses.
		AlertDialog alertDialog = showAlert(message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadData();
					}
				});
		alertDialog.setButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
	
	
	
	/**
	 * 绑定点标记
	 * 
	 */
	private void bindMarkers(JSONArray data) {
		// Null or empty data gives count 0: no markers, the title text stays as it is, and only
		// APPEXT can move the camera.
		int count = data == null ? 0 : data.length();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				JSONObject json = data.optJSONObject(i);
				String scale = json.optString("SCALE", "");
				
				BitmapDescriptor imgMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_sz);
				double lng = json.optDouble("LGTD", json.optDouble("LGTD", Double.MAX_VALUE));
				double lat = json.optDouble("LTTD", json.optDouble("LTTD", Double.MAX_VALUE));
				LatLng loc = new LatLng(lat, lng);
				MarkerOptions option2 = new MarkerOptions().position(loc)
						.icon(imgMarker).title("");
				option2.anchor(0.5f, 0.5f);
				Marker m = aMap.addMarker(option2);
				m.setObject(json);
			}
			// The title shows the record count through the gq_sz format string.
			titleText.setText(getString(R.string.gq_sz,count));

		}
		// Despite the names, minX/maxX collect latitude (LTTD) and minY/maxY longitude (LGTD);
		// records with either value at 0 are skipped.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = Double.MIN_VALUE;
		double maxY = Double.MIN_VALUE;
		for (int i = 0; i < count; i++) {
			JSONObject json = data.optJSONObject(i);
			double x = json.optDouble("LGTD", 0);
			double y = json.optDouble("LTTD", 0);
			if (y != 0 && x != 0) {
				minX = Math.min(minX, y);
				minY = Math.min(minY, x);
				maxX = Math.max(maxX, y);
				maxY = Math.max(maxY, x);
			}
		}
		// APPEXT X/Y win if both are non-zero; otherwise the centre of the collected bounds is
		// used; if neither is available the camera stays put.
		double x = 0;
		double y = 0;
		int scale = defaultZoom;
		// If APPEXT is absent, ext is null and the call below throws; the catch leaves x and y at
		// 0 and scale at defaultZoom.
		try {
			JSONObject ext = this.appInfo.optJSONObject("APPEXT");
			x = ext.optDouble("X", 0);
			y = ext.optDouble("Y", 0);
			scale = ext.optInt("SCALE",scale);
		} catch (Exception e) {

		}
		if (x != 0 && y != 0) {
			// Y is passed first and X second, the same latitude-first order as the bounds centre
			// below.
			this.moveCameraTo(y, x, scale);
		} else {
			if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE
					&& maxX != Double.MIN_VALUE && maxY != Double.MIN_VALUE) {
				// Example: latitudes 32.0 and 32.4 with longitudes 120.8 and 121.2 give a centre
				// of (32.2, 121.0).
				this.moveCameraTo((maxX + minX) / 2, (maxY + minY) / 2, scale);
			}
		}
	}

	final void loadData() {
		// onStart shows a progress dialog, runInBackground turns the response into a String[] of
		// state and payload, and onResult updates the map, list and title from it.
		new JsonRequestTask()
		.setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				return JsonRequestTask.parseResponse(
						SZActivity.this,((String[]) params)[0]);
			}

			@Override
			public void onProgress(Object... values) {

			}

			@Override
			public void onResult(Object result) {
				String[] res = (String[]) result;
				// Element 0 is a state such as success or nodata; element 1 is the JSON text or an
				// error message.
				String state = res[0];
				if(state.equals("success")){
					try {
						// A parse failure leaves dataArray as it was, possibly null, and the code
						// below still runs with that value.
						dataArray = new JSONArray(res[1]);
					} catch (Exception ex) {
						titleText.setText(R.string.dataparseerror);
						showErrorDialog(getString(R.string.dataparseerror));
					}
				}else if(state.equals("nodata")){
					titleText.setText(R.string.nodata);
					showNoDataDialog();
				}else {
					showErrorDialog(res[1]);
				}
				// Runs for every state: markers are added without clearing earlier ones, and a new
				// adapter replaces the list's.
				bindMarkers(dataArray);
				adapter = new SluiceListAdapter(SZActivity.this,dataArray);
				listView.setAdapter(adapter);
				progressDialog.dismiss();
				
			}
		})
		.execute(appUrl);
	}
	
	/**
	 * 无数据查看
	 */
	private void showNoDataDialog() {
		// 创建Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(SZActivity.this);
		// 设置对话框提示
		builder.setTitle(R.string.tishi);
		builder.setMessage(getString(R.string.qxdw_nodata));

		// 创建AlertDialog
		final AlertDialog dialog = builder.create();

		// 显示AlertDialog
		dialog.show();

		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			public void run() {
				if (!isDestroyed()) dialog.dismiss();
			}
		};
		// The dialog dismisses itself after 4000 ms, but only if the activity is not yet
		// destroyed.
		handler.postDelayed(runnable, 4 * 1000);// 4秒后关闭对话框
	}

	
	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow below always returns a view, so no separate contents view is supplied.
		return null;
	}
	

	@Override
	public View getInfoWindow(Marker m) {
		// A fresh popup is inflated on each call and filled from the JSON attached to the marker,
		// whether bindMarkers or a list click set it.
		View view = View.inflate(this.getApplicationContext(),
				R.layout.sz_overlay_popup, null);

		JSONObject json = (JSONObject) m.getObject();
		TextView stnm = (TextView) view.findViewById(R.id.stnm);
		TextView tm = (TextView) view.findViewById(R.id.tm);
		TextView dwz = (TextView) view.findViewById(R.id.dwz);
		TextView upz = (TextView) view.findViewById(R.id.upz);
		TextView opennum = (TextView) view.findViewById(R.id.opennum);
		TextView tqtg = (TextView) view.findViewById(R.id.tqtg);
		LinearLayout contentlinear = (LinearLayout) view.findViewById(R.id.contentlinear);

		stnm.setText(json.optString("STNM"));
		tm.setText(json.optString("TM"));
		dwz.setText(json.optString("DWZ"));
		upz.setText(json.optString("UPZ"));
		opennum.setText(json.optString("OPENNUM"));
		tqtg.setText(json.optString("TGTQ"));

		JSONArray jsonarry = json.optJSONArray("SLUICE");
		// Each SLUICE entry adds one sz_open row; with no array or an empty one, only the summary
		// fields appear.
		if(null==jsonarry||jsonarry.length()==0){
			return view;
		}else{

			int count = jsonarry.length();
			for(int i=0;i<count;i++){
				View dview = View.inflate(this.getApplicationContext(), R.layout.sz_open, null);
				TextView tv = (TextView)dview.findViewById(R.id.tv);
				JSONObject obj = jsonarry.optJSONObject(i);
				double opennum2 = obj.optDouble("GTOPHGT");
				String txt ="";
				// Example: NO 2 with GTOPHGT 0.5 gives "2号闸开度：0.5m"; 0, a negative value or a
				// missing value (NaN fails > 0) gives "(关闭)".
				if (opennum2 > 0) {
					txt = "开度：" + opennum2 + "m";
				} else {
					txt = "(关闭)";
				}
				String no = obj.optString("NO");
				String opennumtext = new StringBuilder().append(no).append("号闸").append(txt).toString();
				tv.setText(opennumtext);
				contentlinear.addView(dview);
			}

		}
		return view;
	}

}
