/*
 * Shows typhoons on an AMap 2D map: each live position with its wind circles, the past track, and
 * forecast tracks grouped by the forecasting station field TM. The live reading's details appear
 * in a collapsible news panel. onShow binds the views, and onHide wires the click handlers and
 * reads APPURL and the backup URLs from appInfo. onMapReady, the refresh button, auto refresh and
 * a result from TFLJSettingActivity each start a TFLJLoadTask, whose onPostExecute clears the map
 * with drawBoundaryLines and then calls showTyphoons. Each marker carries its JSON object, which
 * getInfoWindow formats with buildInfoText.
 */
package net.synero.shzh.tflj.hangzhou;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.synero.shzh.R;
import net.synero.shzh.common.AutoRefreshBaseBDMapActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.tflj.TFLJSettingActivity;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFLJActivity extends AutoRefreshBaseBDMapActivity implements View.OnClickListener {
	  private Button menuButton;// 菜单按钮
	    private Button backButton16;// 切换按钮
	    private Button centerButton;// 定位按钮
	    private Button refreshButton;
	    private LinearLayout headerLayout;

	    /**
	     * Both point lists are static and filled once when the class loads, so every instance
	     * draws the same two lines after each clear.
	     */
	    static ArrayList coastPoints = new ArrayList();// 蓝色实线的点
	    static ArrayList borderPoints = new ArrayList();// 绿色虚线的点

	    static {
	        coastPoints.add(new LatLng(0.0, 105.0));
	        coastPoints.add(new LatLng(4.5, 113.0));
	        coastPoints.add(new LatLng(11.0, 119.0));
	        coastPoints.add(new LatLng(18.0, 119.0));
	        coastPoints.add(new LatLng(22.0, 127.0));
	        coastPoints.add(new LatLng(34.0, 127.0));
	    }

	    static {
	        borderPoints.add(new LatLng(0.0, 105.0));
	        borderPoints.add(new LatLng(0.0, 120.0));
	        borderPoints.add(new LatLng(15.0, 132.0));
	        borderPoints.add(new LatLng(34.0, 132.0));
	    }

	    private PopupWindow illustrationPopup;

	    // 台风新闻
	    TextView newsText;
	    // 台风新闻布局
	    private LinearLayout newsLayout;
	    private ImageView toggleArrow;// 台风新闻展开按钮

	    /**
	     * Backup server URLs from APPEXT.OURL; null when APPEXT is absent, and TFLJLoadTask then
	     * tries no backups.
	     */
	    JSONArray ourUrls;
	    /**
	     * getTyphoonUrl falls back to this when no URL has been saved.
	     */
	    String defaultUrl;

	    /**
	     * Null until a live reading has been drawn; the center button then falls back to the
	     * default view.
	     */
	    private LatLng selectedCenter;// 记录台风中心点
	    private LatLng lastPoint = null; //即时台风的点
	    /**
	     * The same zoom is used for the default view, the live position and the center button.
	     */
	    private float zoomLevel = 5.0F;

	    String selectYears = "";// 已选择台风年份

	    private String choiceYear = "";// 选择年份
	    private boolean satelliteMode = false;// 是否是卫星图模式

	    /**
	     * 取已保存的台风地址，没有时用默认地址
	     */
	    static String getTyphoonUrl(TFLJActivity activity) {
	        // TFLJLoadTask saves the URL that last parsed and clears it when the saved one fails,
	        // so an empty pref means APPURL is used.
	        String typhoonUrl = ShzhCommon.getPrefString(activity, "KEY_TFLJ");
	        return typhoonUrl.length() == 0 ? activity.defaultUrl : typhoonUrl;
	    }

	    /**
	     * 根据TFLJLoadTask返回的台风实况数据，构造info文本
	     * 
	     * @param object
	     * @return info Text
	     */
	    private static String buildInfoText(JSONObject object) {
	        String tfm = object.optString("TFM", ""); // 台风名
	        String jd = object.optString("JD", "");
	        String wd = object.optString("WD", "");
	        String rqsj = object.optString("RQSJ", "");
	        // Both timestamps arrive with seconds and are converted to show only hours and
	        // minutes.
	        rqsj = DateUtil.convertDateFormat(rqsj, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
	        
	        String zxqy = object.optString("ZXQY", "");
	        String zxfs = object.optString("ZXFS", "");
	        String ydsd = object.optString("YDSD", "");
	        String ydfx = object.optString("YDFX", "");
	        String zxfl = object.optString("ZXFL", "");

	        String radius7 = object.optString("RADIUS7", "");
	        String radius10 = object.optString("RADIUS10", "");

	        String tm = object.optString("TM", "");
	        String ybsj = object.optString("YBSJ", "");
	        ybsj = DateUtil.convertDateFormat(ybsj, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
	        
	        StringBuffer sb = new StringBuffer();
	        // Name, position (E longitude, N latitude) and time are always written; each later
	        // line is added only when its field is not blank, so a reading without wind radii has
	        // no radius lines.
	        sb.append("台风名:").append(tfm).append("\n");
	        sb.append("位置:E").append(jd).append("  ").append("N").append(wd)
	                .append("\n");
	        sb.append("时间:").append(rqsj);
	        if (StringUtils.isNotBlank(zxqy)) {
	            sb.append("\n中心气压:").append(zxqy).append("(百帕)");
	        }
	        if (StringUtils.isNotBlank(zxfs)) {
	            sb.append("\n中心风速:").append(zxfs).append("(米/秒)");
	        }
	        if (StringUtils.isNotBlank(zxfl)) {
	            sb.append("\n中心风力:").append(zxfl);
	        }
	        if (StringUtils.isNotBlank(ydsd)) {
	            sb.append("\n移动速度:").append(ydsd).append("(公里/小时)");
	        }
	        if (StringUtils.isNotBlank(ydfx)) {
	            sb.append("\n风向:").append(ydfx);
	        }

	        if (StringUtils.isNotBlank(radius7)) {
	            sb.append("\n7级风圈半径:").append(radius7).append("(公里)");
	        }
	        if (StringUtils.isNotBlank(radius10)) {
	            sb.append("\n10级风圈半径:").append(radius10).append("(公里)");
	        }
	        if (StringUtils.isNotBlank(tm)) {
	            sb.append("\n预报台:").append(tm);
	        }
	        if (StringUtils.isNotBlank(ybsj)) {
	            sb.append("\n预报时间:").append(ybsj);
	        }

	        return sb.toString();
	    }

	    /**
	     * 为台风点增加Marker
	     * 
	     * @param jo
	     * @param resId
	     *            图片ID
	     * @param latLng
	     *            坐标
	     */
	    private void addTyphoonMarker(JSONObject jo, int resId, LatLng latLng) {

	        //创建图标 
	        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory
	                .fromResource(resId));
	        options.title("");
	        options.position(latLng);
	        // The anchor centers the icon on the point.
	        options.anchor(0.5F, 0.5F);

	        // 将Marker放到地图中
	        Marker marker = (Marker) aMap.addMarker(options);
	        // The JSON object travels with the marker so getInfoWindow can rebuild its text when
	        // the marker is tapped.
	        marker.setObject(jo);

	    }

	    /**
	     * 台风实况数据显示（当前台风位置、圆圈）
	     * @param tnArray
	     *            台风实况数据
	     * @return String 台风名字
	     */
	    private String showTyphoonCenter(JSONArray tnArray) {
	        String tfm = "";
	        // Only the first TN entry is drawn; a null or empty array draws nothing and returns an
	        // empty name.
	        if (JsonUtils.safeLength(tnArray) != 0) {

	            JSONObject typhonNow = tnArray.optJSONObject(0);

	            // 该条实况的经纬度和圆半径
	            double now_lon = typhonNow.optDouble("JD", -99);
	            double now_lat = typhonNow.optDouble("WD", -99);
	            tfm = typhonNow.optString("TFM", "");
	            LatLng latLng = new LatLng(now_lat,now_lon);// 经纬度
	            addTyphoonMarker(typhonNow, R.drawable.tflj_taiphoon, latLng);
	            // 画实况圆圈的圆心和半径，realRadius实况为7级时显示半径，realRadius1实况为10级时显示半径
	            int realRadius = typhonNow.optInt("RADIUS7", 0) * 1000;
	            int realRadius1 = typhonNow.optInt("RADIUS10", 0) * 1000;

	            // Both circles share the live position; the 7-level circle is filled orange and
	            // the 10-level circle pink, each with no stroke.
	            aMap.addCircle(new CircleOptions()
				.center(latLng)
				.radius(realRadius)
				.strokeColor(Color.argb(150, 253, 152, 40))
				.fillColor(Color.argb(150, 253, 152, 40))
				.strokeWidth(0));
	            aMap.addCircle(new CircleOptions()
				.center(latLng)
				.radius(realRadius1)
				.strokeColor(Color.argb(150, 253, 152, 40))
				.fillColor(Color.argb(150, 252, 49, 174))
				.strokeWidth(0));
				
	            try {
	                // ISNOW marks this object as the live reading, so tapping its marker later
	                // also puts its text back into the news panel.
	                typhonNow.put("ISNOW", true);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }

	            // 实况信息
	            String content = buildInfoText(typhonNow);
	            newsText.setText(content);
	            // With several typhoons each call overwrites selectedCenter and moves the camera,
	            // so the last typhoon with a live reading wins.
	            selectedCenter = latLng;
	            moveCameraTo(now_lat, now_lon, zoomLevel);
	        }
	        return tfm;
	    }

	    /**
	     * Maps a ZXFL wind level to an icon in bands of two: below 8 green, 8–9 blue, 10–11
	     * yellow, 12–13 dark yellow, 14–15 cyan, 16–17 red. A blank or non-integer value, or a
	     * level of 18 and above, keeps the white icon. For example "11" gives yellow and "12.5"
	     * fails to parse and gives white.
	     */
	    private static int windLevelIcon(String zxfl) {
	        int iconResId = R.drawable.tflj_white;
	        //是否空		判断字符串是否是空白(null、""、空格)
	    	if (StringUtils.isNotBlank(zxfl)) {
	            try {
	                int level = Integer.valueOf(zxfl);
	                if (level < 8) {
	                    iconResId = R.drawable.tflj_green;
	                } else if (level > 7 && level < 10) {
	                    iconResId = R.drawable.tflj_blue;
	                } else if (level > 9 && level < 12) {
	                    iconResId = R.drawable.tflj_yellow;
	                } else if (level > 11 && level < 14) {
	                    iconResId = R.drawable.tflj_darkyellow;
	                } else if (level > 13 && level < 16) {
	                    iconResId = R.drawable.tflj_cyan;
	                } else if (level > 15 && level < 18) {
	                    iconResId = R.drawable.tflj_red;
	                }
	            } catch (Exception ex) {
	            }

	        }

	        return iconResId;
	    }

	    /**
	     * 清空地图并画出实线和虚线两条固定折线
	     */
	    static void drawBoundaryLines(TFLJActivity activity) {
	        // Clearing removes every marker, circle and line from the previous load, so this has
	        // to run before showTyphoons.
	        activity.aMap.clear();

	        PolylineOptions coastOptions = new PolylineOptions().addAll(coastPoints).color(Color.BLUE).width(3).setDottedLine(false);
	        activity.aMap.addPolyline(coastOptions);

	        PolylineOptions borderLineOptions = new PolylineOptions().addAll(borderPoints).color(Color.GREEN).width(3).setDottedLine(true);
	        activity.aMap.addPolyline(borderLineOptions);
	    }

	    /**
	     * 移动到默认位置
	     */
	    private void moveToDefault() {
	        // Arguments are latitude, then longitude, as in the call in showTyphoonCenter.
	        moveCameraTo(21.727104, 123.898071, zoomLevel);
	    }
	    @Override
	    public final void onOpen() {
	    }

	    /*
	     * typhoons 为台风列表数据
	     */
	    public final void showTyphoons(JSONArray typhoons) {

	        // For each typhoon: draw its live reading, then its history as one black polyline,
	        // then its forecasts as dotted polylines, one per TM value.
	        int c = JsonUtils.safeLength(typhoons);
	        for (int i = 0; i < c; i++) {
	            JSONObject jo = typhoons.optJSONObject(i);
	            JSONArray tn = jo.optJSONArray("TN"); // 台风实况
	            String tfm = showTyphoonCenter(tn); // 台风名

	            JSONArray th = jo.optJSONArray("TH"); // 台风历史
	            JSONArray tfArray = jo.optJSONArray("TF"); // 台风预测数据
	            int len2 = JsonUtils.safeLength(th);

	            PolylineOptions line = new PolylineOptions();
	            for (int j = 0; j < len2; j++) {

	                JSONObject rest = th.optJSONObject(j);
	                // 经度 纬度
	                double lon = rest.optDouble("JD", -99);
	                double lat = rest.optDouble("WD", -99);

	                String zxfl = rest.optString("ZXFL", "");
	                // Points with either coordinate missing (-99) are left out of both the line
	                // and the markers.
	                if (lon != -99 && lat != -99) {
	                    LatLng latLng = new LatLng(lat,lon);
	                    line.add(latLng);
	                    // The last history point gets no marker; with 5 points, markers go on
	                    // indices 0 to 3.
	                    if (len2 - 1 != j) {
	                        addTyphoonMarker(rest, windLevelIcon(zxfl), latLng);
	                    }
	                }

	                try {
	                    // Each history and forecast point is stamped with the typhoon's name for
	                    // its info window; the name is the live reading's TFM, or empty when TN is
	                    // empty.
	                    rest.put("TFM", tfm);
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }

	            line.color(0xff000000).width(2.0F);
	            aMap.addPolyline(line);

	            // Forecast points are grouped by TM in TF order; points with a blank TM are still
	            // stamped with the name but drawn on no line.
	            HashMap groupMap = new HashMap();
	            int len3 = JsonUtils.safeLength(tfArray);
	            for (int j = 0; j < len3; j++) {
	                JSONObject tf = tfArray.optJSONObject(j);
	                String tm = tf.optString("TM", "");

	                if (StringUtils.isNotBlank(tm)) {

	                    if (!groupMap.containsKey(tm))
	                        groupMap.put(tm, new ArrayList());
	                    ((ArrayList) groupMap.get(tm)).add(tf);

	                }

	                try {
	                    tf.put("TFM", tfm);
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }

	            // Groups are drawn in HashMap key order, which need not follow the order of the TF
	            // array.
	            Set set = groupMap.keySet();
	            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
	                String tk = (String) iterator.next();

	                ArrayList al = (ArrayList) groupMap.get(tk);
	                int len1 = al.size();

	    			PolylineOptions line2 = new PolylineOptions();
	                // A TM outside the six listed names keeps -1, which as an ARGB int is opaque
	                // white.
	                int color = -1;
	                if ("中国".equals(tk)) {
	                    color = getResources().getColor(R.color.tf_forecast_china);
	                } else if ("美国".equals(tk)) {
	                    color = getResources().getColor(R.color.tf_forecast_american);
	                } else if ("日本".equals(tk)) {
	                    color = getResources().getColor(R.color.tf_forecast_japan);
	                } else if ("香港".equals(tk)) {
	                    color = getResources().getColor(R.color.tf_forecast_hongkong);
	                } else if ("台湾".equals(tk)) {
	                    color = getResources().getColor(R.color.tf_forecast_taiwang);
	                } else if ("韩国".equals(tk)) {
	                    color = getResources().getColor(R.color.tf_forecast_hanguo);
	                }
	                line2.color(color).setDottedLine(true).width(2.0F);
	                int len4 = JsonUtils.safeLength(th);
	                for (int j = 0; j < len1; j++) {
	                    JSONObject tf = (JSONObject) al.get(j);
	                    double lon = tf.optDouble("JD", -99);
	                    double lat = tf.optDouble("WD", -99);
	                    String tm_ybsj =  tf.optString("YBSJ", "");
	                    String zxfl =  tf.optString("ZXFL", "");
	                    // 预报线从预报发布时刻的历史点开始
	                    for(int l =0;j==0&&l<len4;l++){
	                        JSONObject rest1 = th.optJSONObject(l);
	                        String rqsj = rest1.optString("RQSJ", "");
	                        if(rqsj.equals(tm_ybsj)){
	                            double lon1 = rest1.optDouble("JD", -99);
	                            double lat1 = rest1.optDouble("WD", -99);
	                            line2.add(new LatLng(lat1,lon1));
	                            break;
	                        }
	                    }

	                    LatLng latLng = new LatLng(lat,lon);
	                    line2.add(latLng);
	                    // Unlike the history track, every forecast point gets a marker, including
	                    // the last.
	                    addTyphoonMarker(tf, windLevelIcon(zxfl), latLng);
	                }

	                aMap.addPolyline(line2);
	            }
	        }
	    }

	    @Override
	    public final void onClose() {}

	    @Override
	    public final void onShow() {
	        setContentView(R.layout.tflj);

	        mapView = (MapView) findViewById(R.id.tflj_googleMap);
			
	        menuButton = (Button) findViewById(R.id.tflj_bottom_menu);
	        backButton16 = (Button) findViewById(R.id.tflj_bottom_back);
	        centerButton = (Button) findViewById(R.id.tflj_bottom_center);
	        refreshButton = (Button) findViewById(R.id.tflj_refresh);
	        headerLayout = (LinearLayout) findViewById(R.id.tflj_relative);
	        newsText = (TextView) findViewById(R.id.tflj_news);
	        // Multi-line so the whole buildInfoText output can be shown.
	        newsText.setSingleLine(false);
	        newsText.setText(R.string.tflj_waiting);

	        toggleArrow = (ImageView) findViewById(R.id.tflj_cz_img); //tflj_cz_img下拉消息隐藏显示
	        toggleArrow.setBackgroundResource(R.drawable.tfdown); 
			// Alpha is on a 0–255 scale, so 155 leaves the arrow partly transparent.
			toggleArrow.setAlpha(155);

			newsLayout = (LinearLayout) findViewById(R.id.tflj_news_layout);//台风消息（正在加载台风消息...）
	    }


	    @Override
	    public final void onHide() {
			//应用名称
	        setTitle2(appInfo.optString("APPNAME"));

	        showBackButton();
	        showSettingButton();
	        settingButton.setText(R.string.lishitaifeng);
	        settingButton.setOnClickListener(this); //历史台风 监听

	        backButton16.setOnClickListener(this); //卫星
	        menuButton.setOnClickListener(this); //图例
	        centerButton.setOnClickListener(this); //台风中心
	        refreshButton.setOnClickListener(this); //刷新

	        headerLayout.setOnClickListener(this);
	        // getTyphoonUrl falls back to this when no URL is saved.
	        defaultUrl = appInfo.optString("APPURL");

	        // 服务器备用地址
	        JSONObject wtf = appInfo.optJSONObject("APPEXT");
	        // Null when appInfo has no APPEXT object, which TFLJLoadTask treats as no backup URLs.
	        ourUrls = wtf != null ? wtf.optJSONArray("OURL") : null;

	    }


	    @Override
	    public final void refresh() {
	        Log.d(tag, "自动刷新数据!!!");

	        // This goes through the refresh button's click handler, so an auto refresh starts the
	        // same TFLJLoadTask as a tap.
	        refreshButton.performClick();
	    }

	    @Override
	    public android.view.View getInfoContents(Marker marker) {
	        // getInfoWindow builds the whole window, so no separate contents view is given.
	        return null;
	    }
	            
	    @Override
	    public android.view.View getInfoWindow(Marker marker) {
	        View infoWindow = View.inflate(this, R.layout.overlay_popup, null);
	        TextView textView = (TextView) infoWindow.findViewById(R.id.map_bubbleTitle);
	        // Markers are only added through addTyphoonMarker, which always attaches a JSONObject.
	        JSONObject jo = (JSONObject) marker.getObject();
	        boolean isNow = jo.optBoolean("ISNOW", false);
	        String infoText = buildInfoText(jo);
	        textView.setText(infoText);
	        // Only the live reading's marker also writes its text into the news panel.
	        if (isNow) {
	            newsText.setText(infoText);
	        }

	        return infoWindow;
	    }
		/**
		 * 地图就绪后定位到默认位置并加载台风数据
		 */
	    @Override
	    public final void onMapReady() {

	        uiSettings.setZoomPosition(0);

	        moveToDefault();
	    
	        // The byte argument only selects the package-visible TFLJLoadTask constructor.
	        new TFLJLoadTask(this, (byte) 0).execute();
	    }
//请求码         返回码    数据data
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Only a returned Intent updates the selections and reloads; when none comes back, the
	        // map stays as it is.
	        if (data != null) {
	            selectYears = data.getStringExtra("selectyears");
	            choiceYear = data.getStringExtra("choiceyear");

	            new TFLJLoadTask(this, (byte) 0).execute();
	        }

	    }

	    @Override
	    public void onClick(View view) {
	        switch (view.getId()) {
	        // The current selections are passed so the setting screen can show them; its answer
	        // comes back in onActivityResult.
	        case R.id.ibSetting:
	            Intent intent = new Intent();
	            intent.putExtra("selectyears", selectYears);
	            intent.putExtra("choiceyear", choiceYear);
	            intent.putExtra("app", getAppNode(appInfo, 0));
	            intent.setClass(this, TFLJSettingActivity.class);
	            startActivityForResult(intent, 0);
	            break;
	        case R.id.tflj_relative:
	            // Tapping the header toggles the news panel; the arrow shows tfdown while the
	            // panel is visible and tfup while it is hidden.
	            newsLayout.setVisibility(newsLayout.getVisibility() == View.VISIBLE ? View.GONE
	                    : View.VISIBLE);
	            toggleArrow
	                    .setBackgroundResource(newsLayout.getVisibility() == View.VISIBLE ? R.drawable.tfdown
	                            : R.drawable.tfup);

	            break;
	        case R.id.tflj_bottom_menu:// 图例
	            // The legend popup is built once and reused; with a background, focus and outside
	            // touch set, a touch outside it closes it.
	            if (illustrationPopup == null) {
	                View convertView = View.inflate(this, R.layout.tflj_illsutration, null);
	                illustrationPopup = new PopupWindow(convertView, LayoutParams.WRAP_CONTENT,
	                        LayoutParams.WRAP_CONTENT);
	                illustrationPopup.setBackgroundDrawable(new BitmapDrawable());
	                illustrationPopup.setFocusable(true);
	                illustrationPopup.setOutsideTouchable(true);
	            }
	            if (illustrationPopup.isShowing()) {
	                illustrationPopup.dismiss();
	            } else {
	                illustrationPopup.showAtLocation(menuButton, Gravity.BOTTOM, -menuButton.getWidth() / 2,
	                        menuButton.getHeight());
	            }

	            break;
	        case R.id.tflj_bottom_center:// 台风中心
	            // Before any live reading has been drawn, this goes to the default view instead.
	            if (selectedCenter != null) {
	                animateCameraTo(selectedCenter, zoomLevel);
	            } else
	                moveToDefault();
	            break;
	        case R.id.tflj_bottom_back:// 切换
	            // Each tap switches between the normal and satellite map and records the new mode.
	            if (satelliteMode) {
	                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
	                satelliteMode = false;
	            } else {
	                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
	                satelliteMode = true;
	            }
	            break;
	        case R.id.tflj_refresh:
	            new TFLJLoadTask(this, (byte) 0).execute();
		}
	    }

	    @SuppressWarnings("deprecation")
		@Override
	    protected Dialog onCreateDialog(int id, Bundle args) {
	        // Dialog 1 is the loading dialog that both load tasks show in onPreExecute and remove
	        // in onPostExecute.
	        if (id == 1) {
	            return createLoadingDialog();
	        } else {
	            return super.onCreateDialog(id, args);
	        }
	    }

}
