/*
 * Shows water-level stations on a map for a chosen time range, with a list of the same stations in
 * a sliding drawer. onShow binds the views and onHide wires the listeners and sets the default
 * range, so onShow must run first. loadData fills the URL template with startTime and endTime and
 * fetches the JSON in the background. On the result it redraws the markers, writes the summary
 * title, moves the camera and rebuilds the list adapter. onMapReady, refresh and the OK button of
 * the time panel all call loadData.
 */
package net.synero.shzh.sqcx.hangzhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import net.synero.shzh.common.AutoRefreshBaseBDMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXJLDActivity extends AutoRefreshBaseBDMapActivity {
	
	LinearLayout timeLayout;//选择时间布局
	private TextView timeShowView;
	TextView titleDataView;
	EditText  endTimeEdit;         //结束时间编辑框
	EditText  beginTimeEdit;         //开始时间编辑框
	private Button timeSetOkButton;            //确定时间选择
	private Button timeSetCancelButton;        //取消时间选择
	ListView detailList;
	private SlidingDrawer detailDrawer;
	/**
	 * Start and end of the range that loadData queries; onHide sets them to the defaults and the
	 * OK button replaces them.
	 */
	Date startTime;
	Date endTime;
	private String dataUrl;
	DateRangeWatcher timePickerWatcher;

	/**
	 * 检查查询条件是否正确
	 */
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the watcher rejects the two fields, nothing happens and the panel stays open.
			if (timePickerWatcher.isValid()) {
				String beginTime = beginTimeEdit.getText().toString();
				String enTime = endTimeEdit.getText().toString();
				// The edit fields hold "yyyy-MM-dd HH:mm", so ":00" is appended to match the
				// seconds pattern.
				startTime = DateUtil.parseDate(beginTime+":00", "yyyy-MM-dd HH:mm:ss", (java.util.Date)null);
				endTime = DateUtil.parseDate(enTime+":00", "yyyy-MM-dd HH:mm:ss", (java.util.Date)null);
				long res = (endTime.getTime()-startTime.getTime());
				System.out.println(res);
				// Milliseconds are divided by 1000 and then by 100, giving units of 100 seconds.
				// The limit 25920 × 100 s = 2,592,000 s is exactly 30 days, so a range of 30 days
				// plus one minute gives 25920.6, which truncates to 25920 and still passes.
				long  dd  =  res/1000/100;
				if(dd>25920){
					AlertDialog.Builder builder = new AlertDialog.Builder(SQCXJLDActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage("查询的时间范围不能超过30天");
					final AlertDialog alert = builder.create();
					alert.show();
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						public void run() {
							// The dismiss runs four seconds later, so it checks that the activity
							// has not been destroyed in the meantime.
							if (!isDestroyed()) alert.dismiss();
						}
					};
					handler.postDelayed(runnable, 4000 );
				}else{
					// The panel is hidden before the reload, and only when the range is within the
					// limit.
					timeLayout.setVisibility(View.GONE);
					loadData();
				}
			}
		}
	};
	/**
	 * 时间查询条件设置按钮
	 */
	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The cancel button and the title-bar setting button share this listener and are told
			// apart by view id.
			if(v.getId() == R.id.time_set_qx_btn){
				timeLayout.setVisibility(View.GONE);
			}else if(v.getId() == R.id.ibSetting){
				timeLayout.setVisibility(View.VISIBLE);
			}
			
		}
	};
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener=new SlidingDrawer.OnDrawerCloseListener() {
		
		@Override
		public void onDrawerClosed() {
			titleDataView.setCompoundDrawablesWithIntrinsicBounds(
	                R.drawable.title_up, 0, 0, 0);
		}
	};
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener=new SlidingDrawer.OnDrawerOpenListener() {
		
		@Override
		public void onDrawerOpened() {
			titleDataView.setCompoundDrawablesWithIntrinsicBounds(
	                R.drawable.title_down, 0, 0, 0);
			// Opening the station list also closes the time panel so the two do not overlap.
			timeLayout.setVisibility(View.GONE);
		}
	};
	@Override
	public final void onOpen() {}
	@Override
	public final void onClose() {}

	@Override
	public final void onShow() {
		setContentView(R.layout.sq_main_hangzhou_jld);
		timeLayout = (LinearLayout)this.findViewById(R.id.rlTime);
		timeShowView = (TextView)this.findViewById(R.id.yq_time_show);
		titleDataView = (TextView)this.findViewById(R.id.title_data_show);
		endTimeEdit = (EditText)this.findViewById(R.id.editEnd);
		beginTimeEdit = (EditText)this.findViewById(R.id.editBegin);
		timeSetOkButton = (Button)this.findViewById(R.id.time_set_wc_btn);
		timeSetCancelButton = (Button)this.findViewById(R.id.time_set_qx_btn);
		detailList = (ListView)this.findViewById(R.id.yq_sddetail_list);
		detailDrawer = (SlidingDrawer)this.findViewById(R.id.sdList);
		mapView = (MapView)this.findViewById(R.id.yq_map);
		this.findViewById(R.id.rgType).setVisibility(View.GONE);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// The watcher is attached to both fields so it can judge the pair together;
		// okClickListener asks it for isValid().
		timePickerWatcher = new DateRangeWatcher(this, beginTimeEdit, endTimeEdit);
		beginTimeEdit.setOnFocusChangeListener(timePickerWatcher);
		endTimeEdit.setOnFocusChangeListener(timePickerWatcher);
		settingButton.setOnClickListener(settingClickListener);
		timeSetOkButton.setOnClickListener(okClickListener);
		timeSetCancelButton.setOnClickListener(settingClickListener);
		detailDrawer.setOnDrawerCloseListener(drawerCloseListener);
		detailDrawer.setOnDrawerOpenListener(drawerOpenListener);
		Calendar c = Calendar.getInstance();
		
		String beginTime;
		String endTime;
		// Default range: at 14:35 it is today 08:00 to 15:00, and at 06:20 it is yesterday 08:00
		// to today 07:00. The "HH:00" pattern drops minutes, so c1's minutes need not be zeroed.
		if(c.get(Calendar.HOUR_OF_DAY) >= 8){
			Calendar c1 = Calendar.getInstance();
			c1.set(Calendar.HOUR_OF_DAY, 8);
			beginTime=DateUtil.formatDate(c1.getTime(),"yyyy-MM-dd HH:00");
			c.add(Calendar.HOUR_OF_DAY, 1);
			endTime=DateUtil.formatDate(c.getTime(),"yyyy-MM-dd HH:00");
		}else{
			c.add(Calendar.HOUR_OF_DAY, 1);
			endTime=DateUtil.formatDate(c.getTime(),"yyyy-MM-dd HH:00");
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			//默认昨天8:00
			c.add(Calendar.DAY_OF_YEAR, -1);
			beginTime=DateUtil.formatDate(c.getTime(),"yyyy-MM-dd HH:00");
		}
		// The range is parsed back from the formatted strings, so startTime and endTime fall on
		// whole hours, as the fields show.
		startTime=DateUtil.parseDate(beginTime+":00", "yyyy-MM-dd HH:mm:ss", (java.util.Date)null);
		this.endTime = DateUtil.parseDate(endTime+":00", "yyyy-MM-dd HH:mm:ss", (java.util.Date)null);
		beginTimeEdit.setText(beginTime);
		endTimeEdit.setText(endTime);
		dataUrl = appInfo.optString("APPURL");
	}

	@Override
	public final void refresh() {
		Log.d(tag, "自动刷新数据！！！");
		loadData();
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

        View v = View.inflate(this, R.layout.overlay_popup, null);
		// The object is the station JSON attached to the marker in loadData.
		JSONObject jsonObject = (JSONObject) marker.getObject();
		StringBuffer strBuffer = new StringBuffer();
		String fractionDigits="#0.00";
		JsonUtils.getFormattedDouble(jsonObject, "Z", fractionDigits);
		String stnm = jsonObject.optString("name", "");
		String Stcd = jsonObject.optString("STCD", "");
		String wrz = jsonObject.optString("warn_val", "-");
		// A missing val or warn_val shows as "-", and a missing increase_val as an empty value.
		String props = jsonObject.optString("val", "-");
		String up_down = jsonObject.optString("increase_val", "");
		strBuffer.append("站名:").append(stnm).append("\n");
		strBuffer.append("水位:").append(props).append("(米)");
		strBuffer.append("\n警戒:").append(wrz).append("(米)");
		strBuffer.append("\n涨跌:").append(up_down).append("(米)");
		((TextView) v.findViewById(R.id.map_bubbleTitle)).setText(strBuffer
				.toString());
        return v;
    }

	final void loadData(){
		Date df1=startTime;
		Date df2=endTime;
		//查询地图实况数据
		String tempString , tmpUrl;
		tmpUrl = dataUrl;
		tempString = "@startTime@";
		// Values are URL-encoded "yyyy-MM-dd HH:mm:ss", so the space becomes "+" and each colon
		// "%3A".
		tmpUrl = tmpUrl.replace(tempString, URLEncoder.encode(DateUtil.formatDate(df1,"yyyy-MM-dd HH:mm:ss")));
		tempString = "@endTime@";
		tmpUrl = tmpUrl.replace(tempString, URLEncoder.encode(DateUtil.formatDate(df2,"yyyy-MM-dd HH:mm:ss")));
		timeShowView.setText(DateUtil.formatDate(df1,"yyyy-MM-dd HH:mm")+" ~ "+DateUtil.formatDate(df2,"yyyy-MM-dd HH:mm"));
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;
			@Override
			public Object runInBackground(Object... params) {
				// params[0] is tmpUrl, the one argument passed to execute below.
				return JsonRequestTask.parseResponse(SQCXJLDActivity.this, ((String[])params)[0]);
			}
			
			@Override
			public void onResult(Object result) {
				// res[0] is the status ("success", "nodata" or other) and res[1] is the JSON text
				// or the error message.
				String[] res = (String[])result;
				// The dialog is created in onStart, so that callback must run before this one.
				progressDialog.dismiss();
				String str = res[0];
				JSONArray data = new JSONArray();
				if(str.equals("success")){
					try{
						data = new JSONArray(res[1]);
					}catch(Exception e){
						// On a parse error data stays empty, so the code below clears the map and
						// empties the list. The alert's main button retries loadData.
						data = new JSONArray();
						titleDataView.setText(R.string.dataparseerror);
						AlertDialog alertDialog = showAlert(getString(R.string.dataparseerror),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData();
							}
						});
						alertDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			        		
			        		@Override
			        		public void onClick(DialogInterface dialog, int which) {
			        			dialog.dismiss();
			        		}
						});
			        	alertDialog.show();
					}
				}else if(str.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SQCXJLDActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate,DateUtil.formatDate(startTime,"yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endTime,"yyyy-MM-dd HH:mm")));
					final AlertDialog alert = builder.create();
					alert.show();
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						public void run() {
							alert.dismiss();
						}
					};
					handler.postDelayed(runnable, 4000 );
					titleDataView.setText(R.string.nodata);
				}else{
					AlertDialog alertDialog = showAlert(res[1],new DialogInterface.OnClickListener() {
						
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData();
						}
					});
		        	alertDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		        		
		        		@Override
		        		public void onClick(DialogInterface dialog, int which) {
		        			dialog.dismiss();
		        		}
					});
		        	alertDialog.show();
		        	titleDataView.setText(res[1]);
				}
				// This part runs for every status. The title text set above is replaced by the
				// summary at the end.
				int len = data.length();
				// Old markers are removed before the new ones are drawn, so a failed or empty load
				// leaves a blank map.
				aMap.clear();
				double xmax = Double.MIN_VALUE , ymax= Double.MIN_VALUE;
				double xmin = Double.MAX_VALUE , ymin= Double.MAX_VALUE;
				int warnningCount=0;
				int overBristle=0;
				for(int i=0;i<len;i++){
					JSONObject item = data.optJSONObject(i);
					Log.i("son", item.toString());
					BitmapDescriptor icon=null;
					double y =item.optDouble("latitude",0);
					Log.i("y", y+"");
					double x = item.optDouble("longitude",0);
					String type=item.optString("TYPE","");
					// Double.MAX_VALUE marks a missing value, so stations without val or warn_val
					// are left out of the counts and never shown red.
					double val=item.optDouble("val",Double.MAX_VALUE);
					double warn_val=item.optDouble("warn_val",Double.MAX_VALUE);
					// "hd" and "zb" stations add to the alert count and "sk" stations to the
					// flood-limit count, each when val >= warn_val; other types add to neither.
					if(type.equals("hd") && val!= Double.MAX_VALUE && warn_val!=Double.MAX_VALUE ){
						if(val>=warn_val){
							warnningCount=warnningCount+1;
						}
					}
					else if(type.equals("sk")&& val!= Double.MAX_VALUE && warn_val!=Double.MAX_VALUE){
						if(val>=warn_val){
							overBristle += 1;
						}
					}else if(type.equals("zb")&& val!= Double.MAX_VALUE && warn_val!=Double.MAX_VALUE){
						if(val>=warn_val){
							warnningCount=warnningCount+1;
						}
					}
					// Only stations with both coordinates non-zero widen the bounding box used to
					// centre the camera.
					if(x != 0 && y!=0){
						xmin = Math.min(xmin, x);
						ymin = Math.min(ymin, y);
						xmax = Math.max(xmax, x);
						ymax = Math.max(ymax, y);
					}
					int et = R.drawable.rqcyan;//配置颜色
					boolean alarm=false;
					// Red marks any station with val >= warn_val, whatever its type.
					if(val!=Double.MAX_VALUE && warn_val!=Double.MAX_VALUE && val>=warn_val){
						alarm=true;
					}
					if(alarm){
						et=R.drawable.rqred;
					}
					//add marker
					double longitude=item.optDouble("longitude", Double.MAX_VALUE);
					double latitude=item.optDouble("latitude", Double.MAX_VALUE);
					Log.i("latitude  longitude",longitude+":"+latitude);
					LatLng latLng = new LatLng(latitude, longitude);
					icon = BitmapDescriptorFactory.fromResource(et);
					MarkerOptions markOptions = new MarkerOptions().position(latLng).icon(icon).title("");
					markOptions.anchor(0.5f, 0.5f);
					// The JSON item is attached so getInfoWindow can read it back from the marker.
					aMap.addMarker(markOptions).setObject(item);
				}
				// Example: 12 stations, of which 3 hd/zb and 1 sk are at or above warn_val, give
				// "共12个站,超警3个,超汛限1个".
				titleDataView.setText(Html.fromHtml(String.format("共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", len,warnningCount,overBristle)));
				double appX=0,appY=0;
				int zoom = defaultZoom;
				try {
					JSONObject appext = appInfo.optJSONObject("APPEXT");
					appX = appext.optDouble("X", 0);
					appY = appext.optDouble("Y", 0);
					zoom = appext.optInt("SCALE", zoom);
				}catch (Exception e) {}
				// A fixed centre from APPEXT wins when X and Y are both non-zero. Otherwise the
				// camera centres on the midpoint of the stations' bounds, which is only done if at
				// least one station had coordinates.
				if(appX!=0 && appY!=0)
					moveCameraTo(appY, appX, zoom);
				else if(xmin!=Double.MAX_VALUE && ymin!=Double.MAX_VALUE &&
		        			xmax!=Double.MIN_VALUE && ymax!=Double.MIN_VALUE){
					moveCameraTo((ymin+ymax)/2,(xmin+xmax)/2, zoom);
				}
				//设置详情
				StationListAdapter adapter = new StationListAdapter(SQCXJLDActivity.this, data);
				detailList.setAdapter(adapter);
			}

			@Override
			public void onProgress(Object... values) {
			}
			
			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}
		}).execute(tmpUrl);
	}

	@Override
	public final void onMapReady() {
		loadData();
	}
}
