/*
 * Plots records fetched from APPURL as text markers on a map and lets the search box narrow which
 * markers are shown. onHide stores the URL and attaches the watcher, and the request starts from
 * onMapReady, so loadData needs onHide to have set url. A non-empty response is kept in wzList.
 * The response handler and the text watcher both clear the map, add one marker per matching record
 * and move the camera. A marker tap opens WzActivity for that record's ID and NAME.
 */
package net.synero.shzh.fxwz.map;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class WzMapActivity extends BaseBaiduMapActivity
{
	private String url;
	
	EditText searchEdit;
	/**
	 * Holds the last non-empty response in full, and the watcher always filters this array, never
	 * an earlier filtered result.
	 */
	JSONArray wzList;
	
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Typing changes nothing on the map until a non-empty load has set wzList.
			if (wzList == null) return;
			String keywords = searchEdit.getText().toString();
			
			JSONArray filterdArray = new JSONArray();
			int size = wzList.length();
			// Every change rebuilds all markers from scratch, so deleting characters brings hidden
			// markers back.
			aMap.clear();
			double minY = Double.MAX_VALUE;
			double minX = Double.MAX_VALUE;
			double maxY = Double.MIN_VALUE;
			double maxX= Double.MIN_VALUE;
			for (int i = 0; i < size; i ++) {
				JSONObject jData = wzList.optJSONObject(i);
				// Empty text keeps every record; otherwise NAME must contain the text as a
				// case-sensitive substring, so "pump" does not match "Pump 3".
				if (keywords.length() > 0 && !jData.optString("NAME", "").contains(keywords)) {
					continue;
				}
				double x = jData.optDouble("LGTD", 0);
				double y = jData.optDouble("LTTD", 0);
				// Only records whose LGTD and LTTD are both non-zero widen the bounds, but a
				// record without them still gets a marker.
				if (y != 0 && x != 0) {
					minY = Math.min(minY, y);
					minX = Math.min(minX, x);
					maxY = Math.max(maxY, y);
					maxX = Math.max(maxX, x);
				}
				filterdArray.put(jData);
				
				// set marker
				TextView dataView = (TextView) View.inflate(WzMapActivity.this, R.layout.map_marker, null);
				dataView.setText(jData.optString("NAME", ""));
				
				MarkerOptions markerOptions;
				// The marker prefers ALGTD and ALTTD over LGTD and LTTD, so its position can
				// differ from the coordinates used for the bounds; with none of these keys, both
				// values become Double.MAX_VALUE.
				x = jData.optDouble("ALGTD", jData.optDouble("LGTD", Double.MAX_VALUE));
				y = jData.optDouble("ALTTD", jData.optDouble("LTTD", Double.MAX_VALUE));
				LatLng point = new LatLng(y, x);
				markerOptions = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromView(dataView)).title("");
				// Centres the label on the point.
				markerOptions.anchor(0.5f, 0.5f);
				
				com.amap.api.maps2d.model.Marker marker = aMap.addMarker(markerOptions);
				// Keeps the record on the marker so onMarkerClick can read it.
				marker.setObject(jData);
			}
			
			double appX = 0, appY = 0;
			int appScale = defaultZoom;
			try {
				// A missing APPEXT yields null, and the call below then throws; the catch leaves
				// appX and appY at zero or at the values already read, and appScale at
				// defaultZoom.
				JSONObject extra = appInfo.optJSONObject("APPEXT");
				appX = extra.optDouble("X", 0);
				appY = extra.optDouble("Y", 0);
				appScale = extra.optInt("SCALE", appScale);
			} catch (Exception e) {
			}
			// Configured X and Y, both non-zero, take priority over the data; for example X=120.5
			// and Y=30.2 centre the map there at SCALE, or at defaultZoom when SCALE is absent.
			if (appX != 0 && appY != 0) {
				moveCameraTo(appY, appX, appScale);
			}
			else {
				// If any bound still holds its starting value, the camera is not moved.
				if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE && maxX != Double.MIN_VALUE && maxY != Double.MIN_VALUE) {
					// Centres on the midpoint of the bounds: points (120,30) and (122,32) give
					// (121,31).
					appX = (minX + maxX) / 2;
					appY = (minY + maxY) / 2;
					moveCameraTo(appY, appX, appScale);
				}
			}
		}
	};
	
	@Override
	public final void onOpen()
	{
	}
	
	@Override
	public final void onClose()
	{
	}
	
	@Override
	public final void onShow()
	{
		setContentView(R.layout.wz_main);
		searchEdit = (EditText) findViewById(R.id.gq_edit_seach);
		mapView = (MapView) findViewById(R.id.yq_map);
	}
	
	@Override
	public final void onHide()
	{
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		
		searchEdit.addTextChangedListener(textWatcher);
		
		url = appInfo.optString("APPURL");
	}
	
	void loadData()
	{
		// Unlike the list screens, this URL is used as it is, with no placeholder substitution.
		String myUrl = this.url;
		JsonRequestTask request = new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;
			
			public Object runInBackground(Object... params) {
				String[] data = (String[]) params;
				return JsonRequestTask.parseResponse(WzMapActivity.this, data[0]);
			}
			
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}
			
			public void onProgress(Object... params) {
			}
			
			public void onResult(Object result) {
				String[] parts = (String[]) result;
				progressDialog.dismiss();
				if (parts[0].equals("success")) {
					JSONArray list = null;
					try {
						list = new JSONArray(parts[1]);
					} catch (Exception e) {
						list = new JSONArray();
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								loadData();
							}
						}).show();
					}
					// An empty or unparseable result leaves wzList and the existing markers
					// untouched.
					if (list.length() > 0) {
						wzList = list;
						// Always empty here, so the first drawing shows every record, whatever the
						// search box holds.
						String keywords = "";

						JSONArray filterdArray = new JSONArray();
						int size = list.length();
						// Runs the same drawing steps as the text watcher, with an empty keyword.
						aMap.clear();
						double minY = Double.MAX_VALUE;
						double minX = Double.MAX_VALUE;
						double maxY = Double.MIN_VALUE;
						double maxX= Double.MIN_VALUE;
						for (int i = 0; i < size; i ++) {
							JSONObject jData = list.optJSONObject(i);
							if (keywords.length() > 0 && !jData.optString("NAME", "").contains(keywords)) {
								continue;
							}
							double x = jData.optDouble("LGTD", 0);
							double y = jData.optDouble("LTTD", 0);
							if (y != 0 && x != 0) {
								minY = Math.min(minY, y);
								minX = Math.min(minX, x);
								maxY = Math.max(maxY, y);
								maxX = Math.max(maxX, x);
							}
							filterdArray.put(jData);
							
							// set marker
							TextView dataView = (TextView) View.inflate(WzMapActivity.this, R.layout.map_marker, null);
							dataView.setText(jData.optString("NAME", ""));
							
							MarkerOptions markerOptions;
							x = jData.optDouble("ALGTD", jData.optDouble("LGTD", Double.MAX_VALUE));
							y = jData.optDouble("ALTTD", jData.optDouble("LTTD", Double.MAX_VALUE));
							LatLng point = new LatLng(y, x);
							markerOptions = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromView(dataView)).title("");
							markerOptions.anchor(0.5f, 0.5f);
							
							com.amap.api.maps2d.model.Marker marker = aMap.addMarker(markerOptions);
							marker.setObject(jData);
						}
						
						double appX = 0, appY = 0;
						int appScale = defaultZoom;
						try {
							JSONObject extra = appInfo.optJSONObject("APPEXT");
							appX = extra.optDouble("X", 0);
							appY = extra.optDouble("Y", 0);
							appScale = extra.optInt("SCALE", appScale);
						} catch (Exception e) {
						}
						if (appX != 0 && appY != 0) {
							moveCameraTo(appY, appX, appScale);
						}
						else {
							if (minX != Double.MAX_VALUE && minY != Double.MAX_VALUE && maxX != Double.MIN_VALUE && maxY != Double.MIN_VALUE) {
								appX = (minX + maxX) / 2;
								appY = (minY + maxY) / 2;
								moveCameraTo(appY, appX, appScale);
							}
						}
					}
				}
				else {
					showAlert(parts[1], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					}).show();
				}
			}
		});
		request.execute(myUrl);
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		return null;
	}
	
	@Override
	public View getInfoContents(Marker marker)
	{
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		JSONObject markerData = (JSONObject) marker.getObject();
		// ID and NAME become the id and gqname extras, and WzActivity substitutes the id into its
		// own APPURL.
		String id = markerData.optString("ID");
		String name = markerData.optString("NAME");
		
        Intent intent = new Intent(this, WzActivity.class);
		intent.putExtra("id", id);
		// The app extra is whatever getAppNode returns for appInfo and 0.
		intent.putExtra("app", getAppNode(appInfo, 0));
		intent.putExtra("gqname", name + "");
		startActivity(intent);
		
		// Returning true marks the tap as handled.
		return true;
	}

	@Override
	public final void onMapReady()
	{
		// The request starts only after the map reports ready, so aMap is used after that point,
		// and url must already be set by onHide.
		loadData();
	}
}
