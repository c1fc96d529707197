/*
 * Shows rain-gauge station readings for a chosen time window, as coloured markers on an AMap map
 * and as rows in a sliding-drawer list. onShow binds the views, onHide wires the listeners and
 * sets the default window and the URL template from appInfo, and onMapReady runs the first query.
 * Later queries come from the time panel's confirm button or from the retry button in an error
 * alert. queryData fills the URL placeholders and fetches in the background, then onResult redraws
 * the markers, the headline and the list. beginTime and endTime are shared by the query, the list
 * click handler and the marker bubble, so a detail screen opens for the window on display.
 */
package net.synero.shzh.yqcx.jiangxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.YQJsonData;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXActivity extends BaseBaiduMapActivity {

	private TextView timeShow;
	TextView titleDataShow;
	EditText beginEdit,endEdit;
	DateRangeWatcher timeChecker;
	LinearLayout timeLayout;
	private Button confirmButton,cancelButton;
	private SlidingDrawer drawer;
	ListView detailList;
	/**
	 * The active query window; queryData and both detail launchers read these, so they must be set
	 * before the first query.
	 */
	Date beginTime,endTime;
	private String queryUrl;
	private RadioGroup typeGroup;
	TextView areaText;
	@Override
	public final void onOpen() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.yq_main_jx);
		timeLayout=(LinearLayout) this.findViewById(R.id.rlTime);
		timeShow=(TextView) this.findViewById(R.id.yq_time_show);
		titleDataShow=(TextView) this.findViewById(R.id.title_data_show);
		beginEdit=(EditText) this.findViewById(R.id.editBegin);
		endEdit=(EditText) this.findViewById(R.id.editEnd);
		confirmButton=(Button) this.findViewById(R.id.time_set_wc_btn);
		cancelButton=(Button) this.findViewById(R.id.time_set_qx_btn);
		detailList=(ListView) this.findViewById(R.id.yq_sddetail_list);
		drawer=(SlidingDrawer) this.findViewById(R.id.sdList);
		mapView=(MapView) this.findViewById(R.id.yq_map);
		typeGroup=(RadioGroup) this.findViewById(R.id.rgType);
		areaText=(TextView) this.findViewById(R.id.tvAddvcd);
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		timeChecker=new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(timeChecker);
		endEdit.setOnFocusChangeListener(timeChecker);
		// The settings button and the cancel button share one listener, which tells them apart by
		// view id.
		settingButton.setOnClickListener(this.timeSetClickListener);
		confirmButton.setOnClickListener(this.dateClickListener);
		cancelButton.setOnClickListener(this.timeSetClickListener);
		drawer.setOnDrawerCloseListener(this.drawerCloseListener);
		drawer.setOnDrawerOpenListener(this.drawerOpenListener);
		detailList.setOnItemClickListener(this.itemClickListener);
		Calendar cal=Calendar.getInstance();
		String s1,s2;
		// Default window: from 08:00 until the next whole hour, counted from today's 08:00 after
		// noon and from yesterday's 08:00 before noon. At 14:37 this gives today 08:00 to 15:00.
		// At 09:10 it gives yesterday 08:00 to 10:00. The "HH:00" pattern drops the minutes.
		if (cal.get(Calendar.HOUR_OF_DAY)>=12){
			Calendar btime=Calendar.getInstance();
			btime.set(Calendar.HOUR_OF_DAY, 8);
			s1=net.synero.util.DateUtil.formatDate(btime.getTime(), "yyyy-MM-dd HH:00");
			cal.add(Calendar.HOUR_OF_DAY, 1);
			s2=net.synero.util.DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		}else{
			// s2 must be formatted before cal is moved back to 08:00 of the previous day, because
			// the same Calendar is reused for s1.
			cal.add(Calendar.HOUR_OF_DAY, 1);
			s2=net.synero.util.DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");			
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			s1=net.synero.util.DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		}
		// The strings carry only hours and minutes, so ":00" is appended to match the seconds
		// field of the parse pattern.
		this.beginTime=net.synero.util.DateUtil.parseDate(s1+":00", "yyyy-MM-dd HH:mm:ss", null);
		this.endTime=net.synero.util.DateUtil.parseDate(s2+":00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(s1);
		endEdit.setText(s2);
		this.queryUrl=appInfo.optString("APPURL");
	}

	private View.OnClickListener dateClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing happens until the DateRangeWatcher accepts both fields, and then the panel
			// stays open.
			if (timeChecker.isValid()){
				String s1=beginEdit.getText().toString();
				String s2=endEdit.getText().toString();
				beginTime=net.synero.util.DateUtil.parseDate(s1+":00", "yyyy-MM-dd HH:mm:ss", null);
				endTime=net.synero.util.DateUtil.parseDate(s2+":00", "yyyy-MM-dd HH:mm:ss", null);
				queryData();
				timeLayout.setVisibility(View.GONE);
			
			}
		}
	};
	
	private final String tag5 ="YQCXActivity";
	
	/**
	 * Builds the request from the checked radio button and the current window and runs it on a
	 * JsonRequestTask. The callback redraws everything from the result, and its retry buttons call
	 * this method again with the same state.
	 */
	final void queryData(){
		final String type;
		int id=this.typeGroup.getCheckedRadioButtonId();
		// The type code goes into the URL unencoded and also chooses the list layout and the area
		// label in onResult. With neither radio button checked it is an empty string.
		switch(id){
		case R.id.rbAddvnm:
			type="ADDVNM";
			break;
		case R.id.rbBsnm:
			type="BSNM";
			break;
		default:
			type="";
			break;
		}
		String url=queryUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss")))
			.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")))
			.replace("@o@", type)
			.replace("@area@", URLEncoder.encode(ShzhCommon.getAreaId(this)));
		timeShow.setText(DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm")+" ~ "+DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		new JsonRequestTask().setCallback(new TaskCallback() {
			final YQCXActivity activity=YQCXActivity.this;
			ProgressDialog progressDialog;
			@Override
			public Object runInBackground(Object... params) {
				String url=((String[]) params)[0];
				return(JsonRequestTask.parseResponse(activity,url));
			}

			@Override
			public void onStart() {
				progressDialog=activity.createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				// rdata[0] is the status ("success", "nodata" or anything else) and rdata[1] is
				// the JSON payload or an error message.
				String[] rdata=(String[]) result;
				progressDialog.dismiss();
				JSONArray dataList=new JSONArray();
				if (rdata[0].equals("success")){
					// A failure in either parse resets dataList to empty, so no markers are drawn,
					// and shows an alert whose positive button runs the same query again.
					try {
						dataList=new JSONArray(rdata[1]);
						YQJsonData[] data=new Gson().fromJson(rdata[1], YQJsonData[].class); 
					} catch (Exception e) {
						dataList=new JSONArray();
						titleDataShow.setText(R.string.dataparseerror);
						AlertDialog dialog=activity.showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.queryData();
							}
						});
						dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
							   di.dismiss();
						}});
						dialog.show();
					}
				}else if (rdata[0].equals("nodata")){
					AlertDialog.Builder builder=new AlertDialog.Builder(activity);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(activity.beginTime, "yyyy-MM-dd HH:mm"), DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm")));
					final AlertDialog ad=builder.create();
					ad.show();
					// The no-data notice closes itself after 4000 ms, but only while the activity
					// still exists.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (!isDestroyed()) ad.dismiss();
						}
					}, 4000);
					titleDataShow.setText(R.string.nodata);
				}else{
					titleDataShow.setText(rdata[1]);
					AlertDialog dialog=activity.showAlert(rdata[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.queryData();
						}
					});
					dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
						   di.dismiss();
					}});
					dialog.show();
				}
				if (dataList!=null){//更新数据
					JSONObject s;
					int c=dataList.length();
					double lgtd,lttd,drp;
	                // The map is cleared and its base overlays rebuilt on every result, even an
	                // empty one, so markers from an earlier query never remain.
	                aMap.clear();
	                initMapOverlays();
					if (c>0){
						double maxdrp=0,tdrp;
						BitmapDescriptor bitmapDescriptor;
						JSONObject dmax=null;
						for(int i=0;i<c;i++){
							 s=dataList.optJSONObject(i);
							 tdrp=s.optDouble("DRP", 0);
							 // maxdrp starts at 0, so only a positive reading can become the
							 // maximum, and on a tie the first station is kept. If every reading
							 // is zero or missing, dmax stays null.
							 if ((tdrp>maxdrp) && (tdrp!=0)) {
								 maxdrp=tdrp;
								 dmax=s;
							 }
							 // Icon class by rainfall, with upper bounds inclusive: zero or less
							 // gives yq_0, then (0,10], (10,25], (25,50], (50,100] and (100,250],
							 // and above 250 gives yq_6. For example, 30 falls in (25,50] and gets
							 // yq_3.
							 int resourceId=R.drawable.yq_0;
							 if ((tdrp>0) && (tdrp<=10)){
								 resourceId=R.drawable.yq_1;
							 }else if ((tdrp>10) && (tdrp<=25)){
								 resourceId=R.drawable.yq_2;
							 }else if ((tdrp>25) && (tdrp<=50)){
								 resourceId=R.drawable.yq_3;
							 }else if ((tdrp>50) && (tdrp<=100)){
								 resourceId=R.drawable.yq_4;
							 }else if ((tdrp>100) && (tdrp<=250)){
								 resourceId=R.drawable.yq_5;
							 }else if (tdrp>250){
								 resourceId=R.drawable.yq_6;
							 }
							 bitmapDescriptor=BitmapDescriptorFactory.fromResource(resourceId);
						     // ALGTD and ALTTD are preferred, with LGTD and LTTD as the fallback.
						     // A station with neither gets Double.MAX_VALUE.
						     lgtd=s.optDouble("ALGTD", s.optDouble("LGTD", Double.MAX_VALUE));
						     lttd=s.optDouble("ALTTD", s.optDouble("LTTD", Double.MAX_VALUE));
						     LatLng g=new LatLng(lttd,lgtd);
						     MarkerOptions markerOptions=new MarkerOptions().position(g).icon(bitmapDescriptor).title("");
						     markerOptions.anchor(0.5f, 0.5f);
						     Marker marker=aMap.addMarker(markerOptions);
						     // The station's JSON object is attached to the marker so that
						     // getInfoWindow can build its bubble from it.
						     marker.setObject(s);
						}
						if (dmax!=null){
							//显示雨量最大的站
							String addvnm=JsonUtils.getTrimmedString(dmax,"ADDVNM");
							titleDataShow.setText(getString(R.string.maxyl,addvnm.equals("-")?"":addvnm, JsonUtils.getTrimmedString(dmax,"STNM"), JsonUtils.getFormattedDouble(dmax, "DRP", "#0.0")));
						}else{
							titleDataShow.setText(R.string.nomaxyl);
						}
					}
					//移动视图到测站区域
					double minlgtd=Double.MAX_VALUE,minlttd=Double.MAX_VALUE;
					double maxlgtd=Double.MIN_VALUE,maxlttd=Double.MIN_VALUE;
					// The bounding box uses only LGTD and LTTD, and skips a station where either
					// one is zero. The sentinel values tested below show whether any station added
					// a point.
					for(int i=0;i<c;i++){
						 s=dataList.optJSONObject(i);
					     lgtd=s.optDouble("LGTD", 0);
					     lttd=s.optDouble("LTTD", 0);
					     if ((lttd!=0) && (lgtd!=0)){
						     minlgtd=Math.min(minlgtd, lgtd);
						     minlttd=Math.min(minlttd, lttd);
						     maxlgtd=Math.max(maxlgtd, lgtd);
						     maxlttd=Math.max(maxlttd, lttd);
					     }
					}
					//读取区域和缩放比
					{
						int scale=BaseBaiduMapActivity.defaultZoom;
						double x=0,y=0;
						try{
							// If APPEXT is absent, optDouble throws on null and the empty catch
							// leaves x and y at 0 and the zoom at its default.
							JSONObject appExt=activity.appInfo.optJSONObject("APPEXT");
							x=appExt.optDouble("X", 0);
							y=appExt.optDouble("Y", 0);
							scale=appExt.optInt("SCALE", scale);
						}catch(Exception e){					
						}
						// A fixed centre from APPEXT wins when both X and Y are nonzero. Otherwise
						// the camera centres on the box: latitudes 27 and 29 with longitudes 114
						// and 116 give (28, 115). moveCameraTo takes latitude first, so Y is
						// passed before X.
						if ((x!=0) && (y!=0)){
							activity.moveCameraTo(y, x, scale);
						}else if ((minlgtd!=Double.MAX_VALUE) && (minlttd!=Double.MAX_VALUE)
							&& (maxlgtd!=Double.MIN_VALUE) && (maxlttd!=Double.MIN_VALUE)){
							activity.moveCameraTo((minlttd+maxlttd)/2, (minlgtd+maxlgtd)/2, scale);
						}
					}
				}
				if (type.equals("BSNM")){
					areaText.setText(R.string.bsnm);
				}else{
					areaText.setText(R.string.addvnm);
				}
				// The adapter is rebuilt on every result, so an error leaves an empty list.
				StationRainAdapter sd=new StationRainAdapter(activity,dataList,type);
				detailList.setAdapter(sd);
			}

			@Override
			public void onProgress(Object... values) {
			}
		}).execute(url);
	}
	
	private View.OnClickListener timeSetClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel only hides the panel. The fields keep what was typed, while beginTime and
			// endTime keep the last confirmed window.
			if (v.getId()==R.id.time_set_qx_btn){//取消
				timeLayout.setVisibility(View.GONE);
			}else if (v.getId()==R.id.ibSetting){//打开界面, 选择时间段
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private android.widget.SlidingDrawer.OnDrawerCloseListener drawerCloseListener=new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			titleDataShow.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};
	private android.widget.SlidingDrawer.OnDrawerOpenListener drawerOpenListener=new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			titleDataShow.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			// Opening the list hides the time panel so the two do not overlap.
			timeLayout.setVisibility(View.GONE);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row view's tag must hold the station's JSONObject, because its STCD and STNM are
			// read from it.
			JSONObject d=(JSONObject) view.getTag();
			Intent t=new Intent(YQCXActivity.this,YQCXDetailActivity.class);
			t.putExtra("app", getAppNode(appInfo, 0));
			t.putExtra("stcd", d.optString("STCD",""));
			t.putExtra("stnm", d.optString("STNM", ""));
			// The detail screen gets the window with the seconds set to "00", the same format the
			// bubble click uses below.
			t.putExtra("startTime", net.synero.util.DateUtil.formatDate(YQCXActivity.this.beginTime, "yyyy-MM-dd HH:mm:00"));
			t.putExtra("endTime", net.synero.util.DateUtil.formatDate(YQCXActivity.this.endTime, "yyyy-MM-dd HH:mm:00"));
			startActivity(t);
		}
	};

	@Override
	public View getInfoWindow(Marker marker) {
        View v = View.inflate(getApplicationContext(), R.layout.overlay_popup, null);
        JSONObject s=(JSONObject) marker.getObject();
        StringBuffer sb=new StringBuffer();
        // The rainfall line is added only when DRP formats to a non-blank string. The station name
        // line is always shown, even when empty.
        String formattedResult=JsonUtils.getFormattedDouble(s, "DRP", "#0.0");
        final String stnm=s.optString("STNM", "");
        final String stcd=s.optString("STCD","");
        sb.append("站名:").append(stnm).append("\n");
        if (StringUtils.isNotBlank(formattedResult)){
	        sb.append("雨量:")
	        .append(formattedResult).append("(毫米)\n");
        }
        TextView tvSummary=(TextView)v.findViewById(R.id.map_bubbleTitle);
        tvSummary.setText(sb.toString());
        // The name and code are copied into fields of the listener, so a click opens the detail
        // screen for this marker's station and the current window.
        v.setOnClickListener(new View.OnClickListener() {
        	private final String stationName=stnm;
        	private final String stationCode=stcd;
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YQCXActivity.this,YQCXDetailActivity.class);
				intent.putExtra("startTime", net.synero.util.DateUtil.formatDate(YQCXActivity.this.beginTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("endTime", net.synero.util.DateUtil.formatDate(YQCXActivity.this.endTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm", this.stationName);
				intent.putExtra("stcd", this.stationCode);
				intent.putExtra("app", getAppNode(appInfo, 0));
				startActivity(intent);
			}
		});
        return v;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow supplies the whole bubble, so no content view is given here.
		return null;
	}

	@Override
	public final void onMapReady() {
		// The first query runs once the map is ready and needs onHide to have set queryUrl,
		// beginTime and endTime already.
		queryData();
	}

}
