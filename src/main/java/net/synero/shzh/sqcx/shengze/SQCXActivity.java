/*
 * Shows water-level stations on a map and in a sliding table for a chosen time window, colouring
 * each station by how its DWZ reading compares with its NORMALMAX and NORMALMIN thresholds. onShow
 * inflates the layout and looks up the views. onHide uses those views, so it must run after
 * onShow; it wires the listeners and fills in a default window. query is called from onMapReady
 * and from the confirm button, and it makes two chained JSON requests: the first fetches readings
 * for the whole window, and the second, started whatever the first's outcome, fetches the hour
 * before endTime into stationList and then draws markers, the title and the table from the first
 * request's data. startTime, endTime, urlTemplate and stationList carry state between these steps,
 * and tapping a popup or a table row opens SQCXDetailActivity with the window and that station's
 * thresholds.
 */
package net.synero.shzh.sqcx.shengze;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.exview.hvlist.TableHeader;
import net.synero.exview.hvlist.TableList;
import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * appInfo, aMap, mapView, settingButton and defaultZoom are inherited, as are the helpers
 * createLoadingDialog, showAlert, moveCameraTo, getAppNode and setTitle2.
 */
public class SQCXActivity extends BaseBaiduMapActivity {

    TextView titleText;

    TextView timeShow;

    LinearLayout timePanel;

    /**
     * Start of the query window: onHide sets a default, the confirm button replaces it, and query
     * and both detail launches read it.
     */
    Date startTime;

    /**
     * End of the query window; the follow-up request also reaches back 60 minutes from it for the
     * latest readings.
     */
    Date endTime;

    /**
     * Holds the start as "yyyy-MM-dd HH:mm" text, and ":00" is appended to it before parsing.
     */
    EditText beginInput;

    EditText endInput;
    
    private RadioGroup typeGroup;
    
    private SlidingDrawer drawer;
    TableList detailList;
    private TableHeader tableHeader;

    private Button confirmButton;
    private Button cancelButton;

    /**
     * Created in onHide and registered as the focus listener of both inputs; confirm does nothing
     * while it reports the range as invalid.
     */
    DateRangeWatcher timeValidator;

    String urlTemplate;
    private TextView addvcdText;
    /**
     * Readings for the hour before endTime, from the follow-up request. It stays null until that
     * request first succeeds, and getInfoWindow looks up each station in it by STCD.
     */
    protected JSONArray stationList;

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onClose() {
    }

    /**
     * Copies the edited range into startTime and endTime, re-queries and hides the time panel;
     * with an invalid range nothing changes.
     */
    private OnClickListener confirmListener = new OnClickListener() {
        public void onClick(View v) {
            if (!timeValidator.isValid()) {
                return;
            }
            String bt = beginInput.getText().toString();
            String et = endInput.getText().toString();
            // Inputs have minute precision, so ":00" completes the seconds field: "… 08:00"
            // becomes "… 08:00:00" to fit the pattern.
            startTime = DateUtil.parseDate(bt + ":00", "yyyy-MM-dd HH:mm:ss", null);
            endTime = DateUtil.parseDate(et + ":00", "yyyy-MM-dd HH:mm:ss", null);
            query();
            timePanel.setVisibility(View.GONE);
        }
    };

    /**
     * Shared by the cancel button and the setting button: cancel hides the time panel and
     * ibSetting shows it.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.time_set_qx_btn) {
                // 取消
                timePanel.setVisibility(View.GONE);
                // 设置
            } else if (v.getId() == R.id.ibSetting) {
                timePanel.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Swaps the arrow drawable at the left of the title to match the drawer state.
     */
    private OnDrawerCloseListener drawerCloseListener = new OnDrawerCloseListener() {
        
        @Override
        public void onDrawerClosed() {
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
        }
    };
    
private OnDrawerOpenListener drawerOpenListener = new OnDrawerOpenListener() {
        
        @Override
        public void onDrawerOpened() {
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
            // Opening the list also closes the time panel.
            timePanel.setVisibility(View.GONE);
        }
    };
    
/**
 * Opens the detail screen for a tapped table row and expects the row view's tag to hold that
 * station's JSONObject.
 */
private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
           JSONObject node = (JSONObject) arg1.getTag();
            Intent intent= new Intent(SQCXActivity.this,SQCXDetailActivity.class);
            intent.putExtra("app", getAppNode(appInfo, 0));
            intent.putExtra("stcd", node.optString("STCD", ""));  
            intent.putExtra("stnm", node.optString("STNM", ""));
            // A missing threshold is passed as Double.MAX_VALUE, the same value the marker
            // colouring treats as no value.
            intent.putExtra("normalmax", node.optDouble("NORMALMAX", Double.MAX_VALUE));  
            intent.putExtra("normalmin", node.optDouble("NORMALMIN", Double.MAX_VALUE));
            intent.putExtra("maxline", node.optDouble("MAXLINE", Double.MAX_VALUE));
            intent.putExtra("minline", node.optDouble("MINLINE", Double.MAX_VALUE));
            // Times here are cut to the whole hour, unlike the popup, which keeps minutes: an
            // endTime of 14:30 is sent as "… 14:00:00" here and as "… 14:30:00" from the popup.
            intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00:00"));  
            intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00:00"));
            SQCXActivity.this.startActivity(intent);
        }
    };
    
   
    /**
     * Builds the marker popup from the station JSONObject that query attached to the marker,
     * showing the outer (UPZ) and inner (DWZ) levels with two decimals.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View layout = View.inflate(getApplicationContext(),
                R.layout.overlay_popup, null);
        JSONObject data = (JSONObject) marker.getObject();
        StringBuffer sb = new StringBuffer();
        String upz = JsonUtils.getFormattedDouble(data, "UPZ", "#0.00");
        String dwz = JsonUtils.getFormattedDouble(data, "DWZ", "#0.00");
        final String stationName = data.optString("STNM", "");
        final String stationCode = data.optString("STCD", "");
        final double normalMax = data.optDouble("NORMALMAX", Double.MAX_VALUE);
        final double normalMin = data.optDouble("NORMALMIN", Double.MAX_VALUE);
        final double maxLine = data.optDouble("MAXLINE", Double.MAX_VALUE);
        final double minLine = data.optDouble("MINLINE", Double.MAX_VALUE);
        double uvalue = data.optDouble("UPZ", Double.MAX_VALUE);
        double dvalue = data.optDouble("DWZ", Double.MAX_VALUE);
        sb.append("站名:" + stationName + "\n");
        // The level shown is this marker's, but only when it and the matching last-hour station's
        // value both format to non-empty text; otherwise the line reads 异常. The empty object
        // returned for no match has no UPZ or DWZ key.
        JSONObject stationData = findMatchingStation(data, stationList);
        
        if(StringUtils.isEmpty(upz) ||  StringUtils.isEmpty(JsonUtils.getFormattedDouble(stationData, "UPZ", "#0.00"))){
            sb.append("外河水位:异常\n");
            
        }else{
            sb.append("外河水位:" + upz + "(米)\n");
        }
        if(StringUtils.isEmpty(dwz) || StringUtils.isEmpty(JsonUtils.getFormattedDouble(stationData, "DWZ", "#0.00"))){
            sb.append("内河水位:异常");
        }else{
             sb.append("内河水位:" + dwz+ "(米)");
        }

        TextView title = (TextView) layout.findViewById(R.id.map_bubbleTitle);
        title.setText(sb.toString());
        // Tapping the popup opens the same detail screen as a table row, with the window kept to
        // the minute.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SQCXActivity.this, SQCXDetailActivity.class);
                intent.putExtra("endTime",
                        DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
                intent.putExtra("startTime",
                        DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
                intent.putExtra("stnm", stationName);
                intent.putExtra("stcd", stationCode);
                intent.putExtra("normalmax", normalMax);
                intent.putExtra("normalmin", normalMin);
                intent.putExtra("maxline", maxLine);
                intent.putExtra("minline", minLine);
                intent.putExtra("app", getAppNode(appInfo, 0));
                startActivity(intent);
            }
        });
        return layout;
    }
/**
 * Linear scan that returns the first stationList entry whose STCD equals that of sd, or a new
 * empty object when the list is null or nothing matches, so callers never receive null. A missing
 * STCD reads as an empty string, so two entries without one match each other.
 */
private static JSONObject findMatchingStation(JSONObject sd,JSONArray stationList){
    JSONObject newsd = new JSONObject();
    // 站点列表尚未加载时返回空对象
    if(stationList == null){
        return newsd;
    }
    for(int i = 0;i < stationList.length();i++){
        if(stationList.optJSONObject(i).optString("STCD").equals(sd.optString("STCD"))){
            return stationList.optJSONObject(i);
        }
    }
    return newsd;
}

    /**
     * Returns null; getInfoWindow builds the whole popup.
     */
    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * Sets up the title bar and setting button, wires every listener, and fills the default window
     * and urlTemplate. It dereferences views found in onShow, so onShow must have run first.
     */
    @Override
    public final void onHide() {
    	setTitle2(appInfo.optString("APPNAME"));
    	showBackButton();
    	showSettingButton();
    	settingButton.setText("");
    	settingButton.setBackgroundResource(R.drawable.btn_time_set);
    	
        // One watcher is given both inputs and registered on each of them.
        timeValidator = new DateRangeWatcher(this, beginInput, endInput);

        beginInput.setOnFocusChangeListener(timeValidator);
        endInput.setOnFocusChangeListener(timeValidator);

        settingButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(clickListener);

        drawer.setOnDrawerCloseListener(drawerCloseListener);
        drawer.setOnDrawerOpenListener(drawerOpenListener);
        detailList.setItemClickListener(itemClickListener);
        detailList.setHeader(tableHeader);
        // 计算开始结束时间
        // 如果是12点及以后 默认今日8:00至下一小时
        // 否则默认昨日8:00至下一小时
        String bt = "";
        String et = "";
        // Example: at 14:37 the window runs from today 08:00 to 15:00; at 09:20 it runs from
        // yesterday 08:00 to today 10:00.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 12) {
            Calendar c = Calendar.getInstance();
            // Only the hour is set here; c keeps the current minutes, but the HH:00 pattern prints
            // them as 00.
            c.set(Calendar.HOUR_OF_DAY, 8);
            bt = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
            // At 23:xx, adding one hour rolls past midnight, so the end becomes next day 00:00.
            cal.add(Calendar.HOUR_OF_DAY, 1);
            et = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
        } else {
            // et is formatted before cal is moved back, because the same Calendar is then reused
            // to compute the start.
            cal.add(Calendar.HOUR_OF_DAY, 1);
            et = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Setting 08:00 and then subtracting one day gives yesterday morning.
            cal.add(Calendar.DAY_OF_YEAR, -1);
            bt = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
        }
        // Parsed the same way as on confirm, so the initial startTime and endTime match the text
        // placed in the inputs.
        startTime = DateUtil.parseDate(bt + ":00", "yyyy-MM-dd HH:mm:ss", null);
        endTime = DateUtil.parseDate(et + ":00", "yyyy-MM-dd HH:mm:ss", null);
        beginInput.setText(bt);
        endInput.setText(et);
        urlTemplate = appInfo.optString("APPURL");
        
        tableHeader.setFocusable(true);
        tableHeader.setClickable(true);
    }

    /**
     * Triggers the first query; its results are drawn onto aMap.
     */
    @Override
    public final void onMapReady() {
        query();
    }

    /**
     * Inflates the layout and looks up the views used later; listeners are attached in onHide, not
     * here.
     */
    @Override
    public final void onShow() {
        setContentView(R.layout.sq_main_sz);
        timePanel = (LinearLayout) findViewById(R.id.rlTime);
        timeShow = (TextView) findViewById(R.id.yq_time_show);
        titleText = (TextView) findViewById(R.id.title_data_show);
        beginInput = (EditText) findViewById(R.id.editBegin);
        endInput = (EditText) findViewById(R.id.editEnd);

        confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
        cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
        detailList = (TableList) findViewById(R.id.yq_sddetail_list);
        drawer =(SlidingDrawer) findViewById(R.id.sdList);
        mapView = (MapView) findViewById(R.id.yq_map);
        typeGroup = (RadioGroup) findViewById(R.id.rgType);
        addvcdText = (TextView) findViewById(R.id.tvAddvcd);
        
        typeGroup = (RadioGroup) findViewById(R.id.rgType);
        //隐藏当前选择区域
        typeGroup.setVisibility(View.GONE);
        tableHeader = (TableHeader) findViewById(R.id.THeader);
        
    }

    /**
     * Builds the request URL from startTime and endTime, shows the window, and runs the first
     * request. Its callback always starts the follow-up request, whichever way the first ends.
     */
    final void query() {
    	String addVNM  ="";
    	// getCheckedRadioButtonId returns -1 when no button is checked, and then addVNM stays
    	// empty.
    	switch(typeGroup.getCheckedRadioButtonId()){
    	      case R.id.rbAddvnm:
    	          addVNM="ADDVNM";
    	          break;
    	      case R.id.rbBsnm:
    	          addVNM="BSNM";
    	          break;
    	}
    	
    // Below, each time is formatted to seconds and URL-encoded before replacing its placeholder,
    // so the space becomes '+' and each colon becomes %3A.
    final String flag = addVNM;  
        // 配置请求数据
        String url = urlTemplate
                .replace("@startTime@",
                        URLEncoder.encode(DateUtil.formatDate(startTime,
                                "yyyy-MM-dd HH:mm:ss")))
                .replace("@endTime@",
                        URLEncoder.encode(DateUtil.formatDate(endTime,
                                        "yyyy-MM-dd HH:mm:ss")));
        // Shows the queried window to the minute.
        timeShow.setText(DateUtil
                .formatDate(startTime, "yyyy-MM-dd HH:mm")
                + " ~ "
                + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
        
        // The task passes the single URL to runInBackground and the String[] it returns to
        // onResult, where result[0] is a status code and result[1] is the payload or error text.
        new JsonRequestTask().setCallback(new TaskCallback() {
            ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... parms) {
                String[] params = (String[]) parms;
                String[] result = JsonRequestTask.parseResponse(SQCXActivity.this, params[0]);
                return result;
            }

            @Override
            public void onStart() {
                // onResult dismisses this loading dialog as its first step.
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onProgress(Object... parms) {

            }

            @Override
            public void onResult(Object obj) {
                String[] result = (String[]) obj;
                progressDialog.dismiss();
                //附加数据(主要用来绘制列表详细数据)
                String code = result[0];
                JSONArray alarmData = new JSONArray();
                // On success the payload must parse as a JSON array. On any other outcome
                // alarmData stays empty, and it is still passed to the follow-up request.
                if (code.equals("success")) {
                    try {
                        alarmData = new JSONArray(result[1]);
                    } catch (Exception e) {
                        alarmData = new JSONArray();
                        titleText.setText(R.string.dataparseerror);
                        // The alert's own button retries the whole query; the added cancel button
                        // only dismisses it.
                        AlertDialog ab = showAlert(
                                getString(R.string.dataparseerror),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface d,
                                            int arg1) {
                                        query();
                                    }
                                });
                        ab.setButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface d,
                                            int arg1) {
                                        d.dismiss();
                                    }
                                });
                        ab.show();
                    }
                } else {
                    //抛错信息
                    if (code.equals("nodata")) {
                        final AlertDialog.Builder builder = new Builder(
                                SQCXActivity.this);
                        builder.setTitle(R.string.tishi);
                        builder.setMessage(getString(
                                R.string.time_nodate,
                                DateUtil.formatDate(startTime,
                                        "yyyy-MM-dd HH:mm"),
                                DateUtil.formatDate(endTime,
                                        "yyyy-MM-dd HH:mm")));
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        // Closes the no-data notice after 4000 ms, skipping the dismiss if the
                        // activity has been destroyed in the meantime.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isDestroyed()) dialog.dismiss();
                            }
                        }, 4000);
                        // This title, like the error titles, is replaced by the station count once
                        // the follow-up request finishes.
                        titleText.setText(R.string.nodata);
                    } else {
                    	//报错信息
                        AlertDialog ab = showAlert(result[1],
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface d,
                                            int arg1) {
                                        query();
                                    }
                                });
                        ab.setButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface d,
                                            int arg1) {
                                        d.dismiss();
                                    }
                                });
                        ab.show();
                        titleText.setText(result[1]);
                    }
                }

                // 最近的更新数据。
                Calendar cc = Calendar.getInstance();
                // Example: an endTime of 15:00 gives a follow-up window of 14:00 to 15:00, whose
                // readings become stationList for the popups.
                cc.setTime(endTime);
                cc.add(Calendar.MINUTE, -60);
                
                String queryUrl = urlTemplate
                        .replace("@startTime@",
                                URLEncoder.encode(DateUtil.formatDate(
                                        cc.getTime(), "yyyy-MM-dd HH:mm:ss")))
                        .replace("@endTime@",
                                URLEncoder.encode(DateUtil
                                        .formatDate(endTime,
                                                "yyyy-MM-dd HH:mm:ss")));
                // Sets the same text again, so the display keeps the full window rather than the
                // last hour.
                timeShow.setText(DateUtil
                        .formatDate(startTime, "yyyy-MM-dd HH:mm")
                        + " ~ "
                        + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
                // The first request's array travels as the second parameter, so it is parsed again
                // in the background beside the new request.
                new JsonRequestTask().setCallback(new TaskCallback() {

                    JSONArray stationData = new JSONArray();
                    ProgressDialog progressDialog;
                    // Parses parms[1] into stationData, leaving it as an empty array if that
                    // fails, then performs the request for parms[0].
                    private String[] handleResponse(String... parms) {

                        try {
                            stationData = new JSONArray(parms[1]);
                        }catch(JSONException e){ 
                            e.printStackTrace();
                        }
                    	return JsonRequestTask.parseResponse(SQCXActivity.this, parms[0]);
                    }

                    @Override
                    public Object runInBackground(Object... parms) {
                        String[] params = (String[]) parms;
                        String[] result = handleResponse(params);
                        return result;
                    }

                    @Override
                    public void onStart() {
                        progressDialog = createLoadingDialog();
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(Object... parms) {

                    }

                    @Override
                    public void onResult(Object obj) {

                        String[] result = (String[]) obj;
                        progressDialog.dismiss();
                        String code = result[0];
                         
                        // Only a successful response replaces stationList; otherwise it keeps its
                        // earlier value, which is null before any success.
                        if (code.equals("success")) {
                            try {
                                stationList= new JSONArray(result[1]);
                            } catch (Exception e) {
                                stationList = new JSONArray();
                            }
                        }
                        // Markers, counts and the table come from the first request's data, not
                        // from stationList.
                        JSONArray newData = stationData ;
                        JSONArray stationDataList = stationList;
                        int len = newData.length();
                        // Clears earlier markers so that repeated queries don't stack them.
                        aMap.clear();
                        // The bounds start at opposite extremes, so the first station with
                        // coordinates sets them; the check further down detects whether any
                        // station did.
                        double maxx = Double.MIN_VALUE;
                        double maxy = Double.MIN_VALUE;
                        double minx = Double.MAX_VALUE;
                        double miny = Double.MAX_VALUE;
                        // Counts stations whose DWZ is at or above NORMALMAX or at or below
                        // NORMALMIN. Double.MAX_VALUE marks a missing reading or threshold and
                        // never counts.
                        int u = 0;
                        for (int i = 0; i < len; i++) {

                            JSONObject node = newData.optJSONObject(i);
                            double x = node.optDouble("LGTD", 0);
                            double y = node.optDouble("LTTD", 0);
                            double normalmax = node.optDouble("NORMALMAX",
                                    Double.MAX_VALUE);
                            double normalmin = node.optDouble("NORMALMIN",
                                    Double.MAX_VALUE);
                            double uvalue10 = node.optDouble("UPZ",Double.MAX_VALUE);
                            double dvalue10 = node.optDouble("DWZ",Double.MAX_VALUE);
                            // Example: NORMALMAX 3.0 with DWZ 3.2 counts, and the else-if keeps a
                            // station from being counted twice.
                            if (normalmax != Double.MAX_VALUE
                                    && ( dvalue10 >= normalmax) && dvalue10 != Double.MAX_VALUE) {
                                u++;
                            } else if (normalmin != Double.MAX_VALUE
                                    && (dvalue10 <= normalmin)&& dvalue10 != Double.MAX_VALUE) {
                                u++;
                            } 
                        		
                            // A zero coordinate, the default when LGTD or LTTD is missing, keeps
                            // the station out of the bounds.
                            if (y != 0 && x != 0) {
                                miny = Math.min(miny, y);
                                minx = Math.min(minx, x);
                                maxx = Math.max(maxx, x);
                                maxy = Math.max(maxy, y);
                            }
                        		// The icon follows the same tests as the count: red at or over the
                        		// maximum, yellow at or under the minimum, cyan otherwise.
                        		int pic = R.drawable.rqcyan;

                            if (normalmax != Double.MAX_VALUE
                                    && (dvalue10 >= normalmax) && dvalue10 != Double.MAX_VALUE) {
                                pic = R.drawable.rqred;
                            } else if (normalmin != Double.MAX_VALUE
                                    && (dvalue10 <= normalmin) && dvalue10 != Double.MAX_VALUE) {
                                pic = R.drawable.yellow;
                            } 
    	
							// Position prefers ALGTD and ALTTD and falls back to LGTD and LTTD,
							// while the bounds above use only LGTD and LTTD.
							double lon = node.optDouble("ALGTD",
									node.optDouble("LGTD",Double.MAX_VALUE));
                            double lat = node.optDouble("ALTTD",
                                    node.optDouble("LTTD",Double.MAX_VALUE));
                            LatLng point = new LatLng(lat,lon);
							MarkerOptions ooA = new MarkerOptions()
                            .position(point)
                            .icon(BitmapDescriptorFactory.fromResource(pic))
                            .title("");
						// Centres the icon on the station point.
						ooA.anchor(0.5f, 0.5f);
						Marker mk = (Marker) aMap.addMarker(ooA);
                            // getInfoWindow reads this node back from the marker.
                            mk.setObject(node);
                        }
                        // The title shows the station total and, in orange, the abnormal count u.
                        titleText
                                .setText(Html
                                        .fromHtml(String
                                                .format("共%s个站,非正常水位站点<font color='#FF9C27'>%s</font>个",
                                                        len, u)));
                        
                        // 缩放到图片所在区域;
                        double X = 0.0;
                        double Y = 0.0;
                        int SCALE = defaultZoom;
                        // optJSONObject returns null when APPEXT is absent, and the resulting
                        // exception is caught here, leaving X and Y at 0.0 and SCALE at
                        // defaultZoom.
                        try {
                        	JSONObject appExt = appInfo
                                    .optJSONObject("APPEXT");
                            X = appExt.optDouble("X", 0.0);
                            Y = appExt.optDouble("Y", 0.0);
                            SCALE = appExt.optInt("SCALE", defaultZoom);
                        } catch (Exception e) {

                        }
                        // A configured centre takes priority. Otherwise the camera goes to the
                        // middle of the stations' bounding box at SCALE: for example, latitudes
                        // 30.9 and 31.1 give 31.0.
                        if (X != 0.0 && Y != 0.0)
                            moveCameraTo(Y, X, SCALE);
                        else if (miny != Double.MAX_VALUE
                                && minx != Double.MAX_VALUE
                                && maxy != Double.MIN_VALUE
                                && maxx != Double.MIN_VALUE) {
                        	moveCameraTo((miny + maxy) / 2, (minx + maxx) / 2,
                                    SCALE);
                        }
              // The table is filled from the same first-request data as the markers.
              SqDetailTableAdapter adapter =new  SqDetailTableAdapter(SQCXActivity.this, stationData, detailList);
              detailList.setAdapter(adapter);
                    }

                }).execute(new String[] { queryUrl, alarmData.toString() });

            }
        }).execute(new String[] { url });

    }

}
