/*
 * Shows a map of water-level stations for a chosen time range, with a summary line and a station
 * list in a sliding drawer. onShow binds the views and onHide sets up the listeners, the default
 * 24-hour range and the URL templates from appInfo. onMapReady then calls requestData. requestData
 * fetches the station list and, when a layer URL is set, a feature list. It draws a marker per
 * station, red when water level Z reaches WRZ, and adds a text label for stations that match a
 * feature. Zoom changes refetch only the features through reloadForZoom. Picking concerned
 * reservoirs redraws just the selected stations.
 */
package net.synero.shzh.sqcx.jiangxi.heshan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity;
import net.synero.shzh.sqcx.jiangxi.qingdao.ConcernSKSelectorActivity;
import net.synero.shzh.sqcx.jiangxi.qingdao.StationItem;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQCXActivity extends BaseBaiduMapActivity {

	private Button timeOkButton, timeCancelButton,concernButton;
	TextView dataShow, typeText;
	private TextView addvcdText,timeShow;
	private SlidingDrawer drawer;
	ListView detailList;
	LinearLayout timeLayout;

	/**
	 * Latest station array from the query; reloadForZoom and the list adapter reuse it. It is
	 * replaced on every requestData result, with an empty array when that fails.
	 */
	JSONArray stations;
	/**
	 * Query range, set to the last day in onHide and from the inputs on confirm. It is also sent
	 * to the detail screen.
	 */
	Date startDate, endDate;
	private String queryUrl;
	String layerUrl;

	/**
	 * Features keyed by trimmed FeatureID. It is filled from each layer response, matched against
	 * station STCD, then cleared after drawing.
	 */
	HashMap featureMap;
	/**
	 * Last known camera zoom, compared in the camera listener to detect a real zoom change.
	 */
	double zoom;
	
	EditText beginInput,endInput;
	DateRangeWatcher rangeWatcher;
	/**
	 * 关注水库列表
	 */
	 
	private final int requestCodeSk = 999;
	
	private SharedPreferences prefs;
	/**
	 * Snapshot of the concern preferences. While it is non-null, addStationMarker hides markers
	 * whose STNM is not a key; when collecting is off it stays null and all markers show.
	 */
	private HashMap concernMap;
	private boolean collectEnabled = false;

	// 最近一次绘制站点时的超警状态
	Boolean lastExceeded = true;

	private RadioGroup typeGroup;

	private OnClickListener timeOkListener = new OnClickListener() {
		@Override
		public final void onClick(View v) {
			
			 
			// Dates are taken only when the watcher accepts the range. ":00" is appended because
			// the inputs hold minutes, e.g. "… 08:30" parses as "… 08:30:00".
			if(rangeWatcher.isValid()) {
				String timeBegin = beginInput.getText().toString();
				String timeEnd = endInput.getText().toString();
				startDate = DateUtil.parseDate(timeBegin + ":00",
						"yyyy-MM-dd HH:mm:ss", null);
				endDate = DateUtil.parseDate(timeEnd + ":00",
						"yyyy-MM-dd HH:mm:ss", null);
				requestData();
				// The panel closes right after the request starts; an invalid range leaves it
				// open.
				timeLayout.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 关注水库
	 */
	private OnClickListener concernListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.concern_sk_selector) {
				Intent intent2 = new Intent(SQCXActivity.this,
						ConcernSKSelectorActivity.class);
				Bundle bundle = new Bundle();

				// Copies skArray into an ArrayList so it can go into the Bundle as Serializable.
				// Before any successful query skArray is null and an empty list is sent.
				List<StationItem> array = new ArrayList<StationItem>(); 
				if (skArray != null) {
					for(StationItem sitem:skArray){
						 
						array.add(sitem);
					}
				}
				bundle.putSerializable("SKarray", (Serializable) array);
				intent2.putExtras(bundle);
				// The selection comes back in onActivityResult under "SKArraySelected".
				SQCXActivity.this.startActivityForResult(intent2, requestCodeSk);
			}
		}
	};
	/**
	 * Parsed by Gson from the same JSON body as stations, so it follows the latest successful
	 * query.
	 */
	StationItem[] skArray;

	
	private OnClickListener toggleListener = new OnClickListener() {
		public void onClick(View v) {
			
			// The cancel button hides the time panel and the settings button shows it; both share
			// this listener.
			if(v.getId()==R.id.time_set_qx_btn){
				timeLayout.setVisibility(View.GONE);
			}else if(v.getId()==R.id.ibSetting){
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Builds the station and layer URLs, then runs both fetches in one background task. onResult
	 * parses them, redraws every marker, updates the counts and resets the list adapter. Parse and
	 * server errors offer a retry that calls this method again.
	 */
	final void requestData() {
		
		int index = typeGroup.getCheckedRadioButtonId();
		
		final String type;
	 
		// rbAddvnm gives "ADDVNM", rbBsnm gives "BSNM", and no checked button gives an empty
		// string in both the URL and the adapter.
		switch(index) {
			case R.id.rbAddvnm:
				type = "ADDVNM";
				break;
			case R.id.rbBsnm:
				type = "BSNM";
				break;
			default:
				type="";
				break;
		}
		// Times are URL-encoded, so a value like "10:30:00" becomes "10%3A30%3A00" and the space
		// between date and time becomes "+".
		String squrl = queryUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss")))
			.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss")))
			.replace("@o@", type)
			.replace("@area@", ShzhCommon.getAreaId(this));
		System.out.println("squrl:" + squrl);
		timeShow.setText(new StringBuilder(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm")).append(" ~ ").append(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm")).toString());
		// zoom is a double, so a zoom of 12 is written as "12.0".
		String flayerUrl = layerUrl.replace("@zoom@", zoom +"");
		
		new JsonRequestTask().setCallback(
			new TaskCallback(){
				ProgressDialog progressDialog;

				@Override
				public Object runInBackground(Object... param) {
					String paraurl = (String)param[0];
					String layerUrl =(String)param[1];
					// Row 0 holds the station response and row 1 the layer response, each as
					// status then body.
					String result[][] = new String[2][2];
					result[0] = JsonRequestTask.parseResponse(SQCXActivity.this, paraurl);
					// With no layer URL, row 1 is filled with empty strings so the status checks
					// in onResult see a non-null, non-success value.
					if(!layerUrl.equals("")) {
						result[1] = JsonRequestTask.parseResponse(SQCXActivity.this, layerUrl);
					}
					else {
						result[1][0] = "";
						result[1][1] = "";
					}
					return result;
				}
				
				@Override
				public void onStart() {
					// The dialog opens before the background work and is dismissed first thing in
					// onResult.
					progressDialog = createLoadingDialog();
					progressDialog.show();
				}
				
				@Override
				public void onResult(Object result) {
					String result2d[][] = (String[][])result;
					progressDialog.dismiss();
					
//					拿站点数据
					String stationData = result2d[0][0];
					JSONArray jsonArray = new JSONArray();
					// "success" means the body is a JSON array. The same text is parsed twice:
					// into JSONArray for drawing and into StationItem[] for the concern selector.
					if(stationData.equals("success")) {
						try {
							jsonArray = new JSONArray(result2d[0][1]);
							skArray  = new Gson().fromJson(result2d[0][1], StationItem[].class);
					 
						}
						catch(Exception ex) {
							jsonArray = new JSONArray();
							dataShow.setText(R.string.dataparseerror);
							AlertDialog dlg = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestData();
								}
							});
							dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							dlg.show();
						}
					}
					else {
						// "nodata" shows the range in a prompt that closes itself after 4000 ms,
						// unless the activity is already destroyed.
						if(stationData.equals("nodata")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(SQCXActivity.this);
							builder.setTitle(R.string.tishi);
							builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm")));
							final AlertDialog alerdialog = builder.create();
							
							alerdialog.show();
							new Handler().postDelayed(new Runnable(){
							public void run(){
								if (!isDestroyed()) alerdialog.dismiss();
							}
							}, 4000); 
							dataShow.setText(R.string.nodata);
						}
						else {
							// Any other status shows the body text itself as the alert message,
							// with retry and cancel.
							AlertDialog dlg = showAlert(result2d[0][1], new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestData();
								}
							});
							dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							dlg.show();
						}
					}
					// Assigned even on failure, so a failed query clears the map and list below.
					stations = jsonArray;
	
					//拿图层或服务配置数据
					stationData = result2d[1][0];
					jsonArray = new JSONArray();
					// Only a successful, parseable layer response fills jsonArray. "nodata" and
					// other statuses leave it empty and fall through to the plain drawing path.
					if(stationData.equals("success")) {
						try {
							jsonArray = new JSONArray(result2d[1][1]);
						}
						catch(Exception ex) {
							jsonArray = new JSONArray();
							dataShow.setText(R.string.dataparseerror);
							AlertDialog dlg = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestData();
								}
							});
							dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							dlg.show();
						}
					}
					else {
						if(stationData.equals("nodata")) {
						}
						else {
						}
					}
					
					// No features: every station is drawn as a plain marker, the camera is moved
					// here, and the method returns before any label is built.
					if(jsonArray.length() == 0) {
						int length = stations.length();
						aMap.clear();
						initMapOverlays();
						// hd and zb stations count into danger (warning) and sk stations into over
						// (flood limit). Both Z and WRZ must be present: Z=25.3 with WRZ=25.0 adds
						// one, while a missing WRZ adds none.
						int over = 0, danger = 0;
						double minLat = Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLat = Double.MIN_VALUE, maxLon = Double.MIN_VALUE;
						for(int i = 0; i < length; i++) {
							JSONObject json = stations.optJSONObject(i);
							double lon = json.optDouble("LGTD",  0.0);
							double lat = json.optDouble("LTTD", 0.0);
							String sqType = json.optString("TYPE", "");
							double wrz = json.optDouble("WRZ", Double.MAX_VALUE);
							double z = json.optDouble("Z", Double.MAX_VALUE);
					
							if(sqType.equals("hd")) {
								if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
									danger++;
								}
							}
							else if(sqType.equals("sk")) { 
								if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
									over++;
								}
							}
							else if(sqType.equals("zb")) {
								if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
									danger++;
								}
							}
							// A zero coordinate is treated as missing and kept out of the bounding
							// box.
							if(lat != 0 && lon != 0) {
								minLat = Math.min(minLat, lat);
								minLon = Math.min(minLon, lon);
								maxLat = Math.max(maxLat, lat);
								maxLon = Math.max(maxLon, lon);
							}
							// A station missing Z or WRZ (MAX_VALUE) is not drawn as exceeded.
							lastExceeded = (z != Double.MAX_VALUE && z >= wrz);
					 
							addStationMarker(json, lastExceeded);
						}
						// Total count, then warning count in yellow and flood-limit count in
						// orange, rendered as HTML.
						dataShow.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", length, danger, over)));
						
						double x = 0,y=0;
						int zoom = defaultZoom;
						try {
							// Without APPEXT, optJSONObject gives null. The resulting exception is
							// swallowed, leaving x and y at 0 and the default zoom.
							JSONObject appExt = appInfo.optJSONObject("APPEXT");
							x = appExt.optDouble("X",0);
							y = appExt.optDouble("Y",0);
							zoom = appExt.optInt("SCALE",zoom);
						}
						catch(Exception ex) {}
						
						// A configured X/Y point wins; otherwise the camera centers on the box,
						// e.g. latitudes 26.0 and 27.0 give 26.5.
						if(x != 0 && y != 0) {
							moveCameraTo(y, x, zoom);
							
						}
						else if(minLat != Double.MAX_VALUE && minLon != Double.MAX_VALUE && maxLat != Double.MIN_VALUE && maxLon != Double.MIN_VALUE) {
							moveCameraTo((minLat+maxLat)/2.0, (minLon+maxLon)/2.0, zoom);
							
						}
						HeshanStationAdapter adapter = 
								new HeshanStationAdapter(SQCXActivity.this, stations, type);
						detailList.setAdapter(adapter);
						
						return;
					}
					// Keys are trimmed FeatureID values; stations are later looked up by their
					// STCD as read.
					for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String stcd = jsonObject.optString("FeatureID");
					featureMap.put(stcd.trim(), jsonObject);
					}
					
					int length = stations.length();
					
					aMap.clear();
					initMapOverlays();
					
					int over = 0, danger = 0;
					// Same counting rule as the no-feature path: hd and zb add to danger, sk adds
					// to over.
					for(int i = 0; i < length; i++) {
						JSONObject json = stations.optJSONObject(i);
						
						String sqType = json.optString("TYPE", "");
						double wrz = json.optDouble("WRZ", Double.MAX_VALUE);
						double z = json.optDouble("Z", Double.MAX_VALUE);
					
						if(sqType.equals("hd")) {
							if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
								danger++;
							}
						}
						else if(sqType.equals("sk")) { 
							if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
								over++;
							}
						}
						else if(sqType.equals("zb")) {
							if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
								danger++;
							}
						}
						String stcd = json.optString("STCD");
						// A station with a matching feature gets its symbol marker plus a text
						// label marker at the same point.
						if(featureMap.containsKey(stcd))
						{
							addStationMarker(json, z != Double.MAX_VALUE && z >= wrz);
							// ALGTD/ALTTD are used when present, then LGTD/LTTD, else
							// Double.MAX_VALUE.
							double lon = json.optDouble("ALGTD",json.optDouble("LGTD", Double.MAX_VALUE));
							double lat = json.optDouble("ALTTD",json.optDouble("LTTD", Double.MAX_VALUE));
							StringBuffer stb = new StringBuffer();
							
							// Z is formatted with pattern "#0.0" for the label; if the result is
							// blank the water-level line is left out.
							String z1 = JsonUtils.getFormattedDouble(json, "Z", "#0.0");
							String stcm = json.optString("STNM","");
							stb.append("站名:").append(stcm).append("\n"); 
							if (StringUtils.isNotBlank(z1)) {
								stb.append("水位:").append(z1).append("(米)\n");
							}
							  
							  LatLng llg = new LatLng(lat, lon); 
							  MarkerOptions markerOptions = new MarkerOptions().position(llg);
							  String content = stb.toString();
									TextView view = new TextView(SQCXActivity.this);
									// Green background with alpha 200 of 255, so the map shows
									// faintly through the label.
									view.setBackgroundColor(Color.argb(200, 115, 179, 146));
									view.setTextColor(Color.WHITE);
									view.setText(content );
									view.setPadding(2, 2, 2, 2);
									int textSize = 12;
									view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize);
									markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromView(view));
									// A vertical anchor of 1.1 puts the label's bottom edge just
									// above the point, clear of the station icon.
									markerOptions.anchor(0.5f, 1.1f);
									Marker wm = (Marker) aMap.addMarker(markerOptions);
									// The station JSON is attached so getInfoWindow can build a
									// bubble from a label marker too.
									wm.setObject(json); 
						}
						else{
							boolean exceeded = (z != Double.MAX_VALUE && z >= wrz);
							addStationMarker(json, exceeded);
						}
					}
					dataShow.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", length, danger, over)));
					// Cleared so the next layer response is matched without stale features.
					featureMap.clear();
					// Unlike the no-feature path, the camera move here goes through
					// zoomToStations, which reads only LGTD/LTTD.
					zoomToStations(stations);
					HeshanStationAdapter adapter = 
							new HeshanStationAdapter(
									SQCXActivity.this, stations, type);
					detailList.setAdapter(adapter);
				}

				@Override
				public void onProgress(Object... progress) {
					
				}
			}
		).execute(squrl, flayerUrl);
	}
	
	/**
	 * Refetches only the layer for the new zoom and redraws markers and labels from the stored
	 * stations. It leaves the camera and list as they are. Its parse-error retry calls the full
	 * requestData.
	 */
	protected final void reloadForZoom(float currentZoom) {
		
		String newUrl = layerUrl.replace("@zoom@", currentZoom+"");
		new JsonRequestTask().setCallback(
			new TaskCallback(){
				ProgressDialog progressDialog;

				@Override
				public Object runInBackground(Object... param) {
					String paraurl = (String)param[0];
					// The array is replaced by parseResponse's status/body pair.
					String result[] = new String[2];
					result = JsonRequestTask.parseResponse(SQCXActivity.this,
							paraurl);
					return result;
				}
				
				@Override
				public void onStart() {
					progressDialog = createLoadingDialog();
					progressDialog.show();
				}
				
				@Override
				public void onResult(Object result) {
					String result2d[] = (String[])result;
					progressDialog.dismiss();
					
//					拿站点数据
					String stationData = result2d[0];
					JSONArray jsonArray = new JSONArray();
					if(stationData.equals("success")) {
						try {
							jsonArray = new JSONArray(result2d[1]);
						}
						catch(Exception ex) {
							jsonArray = new JSONArray();
							dataShow.setText(R.string.dataparseerror);
							AlertDialog dlg = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestData();
								}
							});
							dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							dlg.show();
						}
					}
					else {
						if(stationData.equals("nodata")) {
						}
						else {
						}
					}
		
					// On a non-success layer status jsonArray is empty, so every station is drawn
					// without a label.
					for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String stcd = jsonObject.optString("FeatureID");
					featureMap.put(stcd.trim(), jsonObject);
					}
					
					// Uses the stations from the last requestData; before any result this is the
					// empty array from onHide.
					int length = stations.length();
					aMap.clear();
					initMapOverlays();
					int over = 0, danger = 0;
					for(int i = 0; i < length; i++) {
						JSONObject json = stations.optJSONObject(i);
						
						String sqType = json.optString("TYPE", "");
						double wrz = json.optDouble("WRZ", Double.MAX_VALUE);
						double z = json.optDouble("Z", Double.MAX_VALUE);
					
						if(sqType.equals("hd")) {
							if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
								danger++;
							}
						}
						else if(sqType.equals("sk")) { 
							if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
								over++;
							}
						}
						else if(sqType.equals("zb")) {
							if(wrz != Double.MAX_VALUE && z != Double.MAX_VALUE && z >= wrz) {
								danger++;
							}
						}
						String stcd = json.optString("STCD");
						if(featureMap.containsKey(stcd))
						{
							addStationMarker(json, z != Double.MAX_VALUE && z >= wrz);
							double lon = json.optDouble("ALGTD",json.optDouble("LGTD", Double.MAX_VALUE));
							double lat = json.optDouble("ALTTD",json.optDouble("LTTD", Double.MAX_VALUE));
							StringBuffer stb = new StringBuffer();
							
							String z1 = JsonUtils.getFormattedDouble(json, "Z", "#0.0");
							String stcm = json.optString("STNM","");
							stb.append("站名:").append(stcm).append("\n"); 
							if (StringUtils.isNotBlank(z1)) {
								stb.append("水位:").append(z1).append("(米)\n");
							}
							  
							  LatLng llg = new LatLng(lat, lon); 
							  MarkerOptions markerOptions = new MarkerOptions().position(llg);
							  String content = stb.toString();
									TextView view = new TextView(SQCXActivity.this);
									view.setBackgroundColor(Color.argb(200, 115, 179, 146));
									view.setTextColor(Color.WHITE);
									view.setText(content );
									view.setPadding(2, 2, 2, 2);
									int textSize = 12;
									view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  textSize);
									markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromView(view));
									markerOptions.anchor(0.5f, 1.1f);
									Marker wm = (Marker) aMap.addMarker(markerOptions);
									wm.setObject(json);
						}
						else{
							boolean exceeded = (z != Double.MAX_VALUE && z >= wrz);
							addStationMarker(json, exceeded);
						}
					}
					dataShow.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", length, danger, over)));
					featureMap.clear();
				}

				@Override
				public void onProgress(Object... progress) {
					
				}
			}
		).execute(newUrl);
	}
	
	private OnDrawerCloseListener drawerCloseListener = new OnDrawerCloseListener() {
		
		@Override
		public void onDrawerClosed() {
			// The arrow icon on the summary line flips with the drawer: up when closed, down when
			// open.
			dataShow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};
	
	private OnDrawerOpenListener drawerOpenListener = new OnDrawerOpenListener() {
		
		@Override
		public void onDrawerOpened() {
			dataShow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			// Opening the drawer also hides the time panel.
			timeLayout.setVisibility(View.GONE);
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list adapter is relied on to tag each row view with its station JSONObject.
			JSONObject json = (JSONObject)view.getTag();
			try {
				// A row with STCD "1000" opens nothing. A missing STCD makes get throw, and that
				// is caught and only logged.
				if(!"1000".equals(json.get("STCD"))){
					Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
					intent.putExtra("app", getAppNode(appInfo, 0));
					intent.putExtra("stcd", json.optString("STCD",""));
					intent.putExtra("stnm", json.optString("STNM",""));
					intent.putExtra("sqType", json.optString("TYPE",""));
					intent.putExtra("wrz", json.optDouble("WRZ", Double.MAX_VALUE));
					// Times here are cut to the hour ("HH:00:00"); the map bubble passes minutes
					// instead.
					intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00:00"));
					intent.putExtra("startTime", DateUtil.formatDate(startDate, "yyyy-MM-dd HH:00:00"));
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		// Inflates the layout and binds every view field; onHide and requestData use these, so
		// this has to run before them.
		setContentView(R.layout.sq_main_jx);

		timeLayout=(LinearLayout) this.findViewById(R.id.rlTime);
		timeShow = (TextView)this.findViewById(R.id.yq_time_show);
		dataShow = (TextView) this.findViewById(R.id.title_data_show);
		endInput=(EditText) this.findViewById(R.id.editEnd);
		typeText=(TextView) this.findViewById(R.id.tvType);
		timeOkButton=(Button) this.findViewById(R.id.time_set_wc_btn);
		timeCancelButton=(Button) this.findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) this.findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) this.findViewById(R.id.sdList);
		mapView = (MapView) this.findViewById(R.id.yq_map);
		typeGroup=(RadioGroup) this.findViewById(R.id.rgType);
		addvcdText=(TextView) this.findViewById(R.id.tvAddvcd);
		beginInput=(EditText) this.findViewById(R.id.editBegin);
		concernButton = (Button) this.findViewById(R.id.concern_sk_selector);
	}

	/**
	 * Wires listeners and sets the default range, URL templates and concern preferences from
	 * appInfo. It must run before onMapReady's requestData, which reads queryUrl, layerUrl, the
	 * dates and typeGroup.
	 */
	@Override
	public final void onHide() {

		setTitle2(appInfo.optString("APPNAME"));
		
		JSONObject json = appInfo.optJSONObject("APPEXT");
		if (json != null) {
			// A missing COLLECT key reads as false, keeping the concern button hidden and
			// concernMap null.
			collectEnabled = json.optBoolean("COLLECT");
		}
		if(collectEnabled){
			concernButton.setVisibility(View.VISIBLE);
		}
		
		showBackButton();
		showSettingButton();
		
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		
		rangeWatcher = new DateRangeWatcher(this,beginInput,endInput);
		beginInput.setOnFocusChangeListener(rangeWatcher);
		endInput.setOnFocusChangeListener(rangeWatcher);
		
		settingButton.setOnClickListener(toggleListener); 
		timeOkButton.setOnClickListener(timeOkListener);
		timeCancelButton.setOnClickListener(toggleListener);
		concernButton.setOnClickListener(concernListener);
		
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		
		typeText.setText("差值");
		
		detailList.setOnItemClickListener(itemClickListener);
		
		// End is now and begin is exactly one calendar day earlier. Seconds are dropped by the
		// minute format and restored as ":00".
		Calendar cal = Calendar.getInstance();
		String endTime = DateUtil.formatDate (cal.getTime (), "yyyy-MM-dd HH:mm");
		cal.add(Calendar.DATE, -1);
		String beginTime = DateUtil.formatDate (cal.getTime (), "yyyy-MM-dd HH:mm");
		startDate = DateUtil.parseDate(beginTime+":00","yyyy-MM-dd HH:mm:ss",null);
		endDate = DateUtil.parseDate(endTime+":00","yyyy-MM-dd HH:mm:ss",null);
		beginInput.setText(beginTime);
		endInput.setText(endTime);
		queryUrl = appInfo.optString("APPURL");
		// Without APPEXT no LayerUrl is configured, so the layer URL stays empty.
		layerUrl = json != null ? json.optString("LayerUrl") : "";
		// Starts empty so list and zoom code have an array before the first response.
		stations =  new JSONArray();
		featureMap =  new HashMap();
		
		if(collectEnabled){
			prefs = getSharedPreferences(
					"SKConcernInSharedPreferences",
					Context.MODE_PRIVATE);
			// Snapshot of every saved concern entry; only its keys are used, matched against
			// station names.
			concernMap = (HashMap)prefs.getAll(); 
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = View.inflate(this, R.layout.overlay_popup, null);
		
		JSONObject stcdObject = (JSONObject)marker.getObject();
		TextView bubbleTitle = (TextView)view.findViewById(R.id.map_bubbleTitle);
		
		StringBuffer stb = new StringBuffer();
		
		// Two decimals here ("#0.00"), against one on the map label. The line is omitted when the
		// formatted value is empty.
		String z = JsonUtils.getFormattedDouble(stcdObject, "Z", "#0.00");
		String stnm = stcdObject.optString("STNM","");
		final String stcd = stcdObject.optString("STCD","");
		double tz = stcdObject.optDouble("Z", Double.MAX_VALUE);
		double wrz = stcdObject.optDouble("WRZ", Double.MAX_VALUE);
		final String type = stcdObject.optString("TYPE", "");
		stb.append("站名:").append(stnm).append("\n"); 
		if (!TextUtils.isEmpty(z)) {
			stb.append("水位:").append(z).append("(米)");
		}
		bubbleTitle.setText(stb.toString()); 
		view.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
				intent.putExtra("endTime", DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("startTime", DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", stnm);
				intent.putExtra("stcd", stcd);
				intent.putExtra("sqType", type);
				intent.putExtra("wrz", wrz);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Red icon when exceeded, cyan otherwise, centered on the station. With a concern filter, a
	 * station whose STNM is not a saved key is added but kept invisible.
	 */
	private void addStationMarker(JSONObject json,boolean exceeded) {
		
		int res = R.drawable.rqcyan;
		 
		
		if(exceeded) {
			res = R.drawable.rqred;
		}
		
		// Same coordinate fallback as the labels: ALGTD/ALTTD, then LGTD/LTTD, then
		// Double.MAX_VALUE.
		double lon = json.optDouble("ALGTD",json.optDouble("LGTD", Double.MAX_VALUE));
		double lat = json.optDouble("ALTTD",json.optDouble("LTTD", Double.MAX_VALUE));
		String stcd = json.optString("STNM");
		LatLng model = new LatLng(lat, lon);
		MarkerOptions markerOption = new MarkerOptions().position(model).icon(
				BitmapDescriptorFactory.fromResource(res)).title("");
		 
		Marker bmo=null;
		markerOption.anchor(0.5f, 0.5f);
		if(concernMap != null ) {
			if(!concernMap.containsKey(stcd)) {
				markerOption.visible(false);
			}
		}
		bmo = (Marker) aMap.addMarker(markerOption);
		bmo.setObject(json);
	}

	@Override
	public final void onMapReady() {
		// Records the starting zoom so the first camera event is compared with a real value, then
		// starts the first query.
		zoom = aMap.getCameraPosition().zoom;
		
		aMap.setOnCameraChangeListener(new OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				// Only a zoom change refetches features; pans keep the same zoom and do nothing.
				// An empty layerUrl turns reloads off.
				if(zoom != arg0.zoom && !layerUrl.equals("")) {
					reloadForZoom(arg0.zoom);
					System.out.println("zoom:"+arg0.zoom);
				}
				// Updated on every camera stop so the next comparison uses the latest zoom.
				zoom = arg0.zoom;
			}
			
			@Override
			public void onCameraChange(CameraPosition arg0) {
				
			}
		});
		requestData();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null is allowed because getInfoWindow already supplies the whole bubble view.
		return null;
	}
	
	/**
	 * Moves the camera to the APPEXT X/Y point when configured, else to the center of stations
	 * with non-zero LGTD/LTTD. With neither, the camera stays put.
	 */
	protected final void zoomToStations(JSONArray jsonArray) {
		double minLat = Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLat = Double.MIN_VALUE, maxLon = Double.MIN_VALUE;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			double lon = json.optDouble("LGTD", 0);
			double lat = json.optDouble("LTTD", 0);
			if (lat != 0 && lon != 0) {
				minLat = Math.min(minLat, lat);
				minLon = Math.min(minLon, lon);
				maxLat = Math.max(maxLat, lat);
				maxLon = Math.max(maxLon, lon);
			}
		}
		double x = 0, y = 0;
		int zoom = defaultZoom;
		try {
			JSONObject appExt = appInfo.optJSONObject("APPEXT");
			x = appExt.optDouble("X", 0);
			y = appExt.optDouble("Y", 0);
			zoom = appExt.optInt("SCALE", zoom);
		} catch (Exception ex) {
		}

		if (x != 0 && y != 0) {
			moveCameraTo(y, x, zoom);

		} else if (minLat != Double.MAX_VALUE && minLon != Double.MAX_VALUE
				&& maxLat != Double.MIN_VALUE && maxLon != Double.MIN_VALUE) {
			moveCameraTo((minLat + maxLat) / 2.0, (minLon + maxLon) / 2.0, zoom);

		}

	}
	
	/**
	 * 关注水库选择返回后，按所选站点重绘标记
	 */ 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only acts when collecting is enabled and the selector returned RESULT_OK. The map is
		// then cleared and only the returned stations are drawn.
		if(collectEnabled){
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				List<StationItem> resultarray =  (List<StationItem>) bundle.getSerializable("SKArraySelected");
				aMap.clear();
				initMapOverlays(); 
				for(int i = 0,len=resultarray.size(); i < len; i++){
					StationItem stationItem = resultarray.get(i);
					JSONObject json = null;
					try { 
						// Each StationItem is turned back into JSON through Gson, so the marker's
						// JSON keys follow StationItem's serialized fields.
						json = new JSONObject(new Gson().toJson(stationItem));
						String stcd = stationItem.stationName;
						Boolean exceeded = false;
						// A waterLevel of 0 compares warningLevel with Double.MAX_VALUE. Otherwise
						// it compares warningLevel with waterLevel; e.g. 25.0 against 24.5 gives
						// true.
						if(stationItem.waterLevel==0){
							exceeded = (stationItem.warningLevel >= Double.MAX_VALUE );
						}else{
							exceeded = (stationItem.warningLevel >= stationItem.waterLevel);
						}
						// Preferences are reread for each item, so the filter in addStationMarker
						// sees what the selector saved.
						concernMap = (HashMap)prefs.getAll(); 
						addStationMarker(json, exceeded);
						Log.i(tag, i+"->"+stationItem.stationName+"\r\n"+exceeded+" ->sharepre文件是否存在"+concernMap.containsKey(stcd));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			} 
		}
		 
	}
}
