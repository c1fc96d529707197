/*
 * Shows one rain station's hourly rainfall for a time window as a total, a bar chart and a list.
 * onShow inflates the layout and keeps the views and the launching intent. onHide then reads the
 * station name, code and window from that intent, so onShow must have run first; it also wires the
 * buttons and issues the first query. queryData fills a URL template from the app settings,
 * fetches it with JsonRequestTask, and rebuilds the total text, chart and list from the result.
 * The back and forward buttons move the window by one 08:00-to-08:00 day through the shared
 * startTime and endTime fields, then query again.
 */
package net.synero.shzh.yqcx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.shzh.main.MainActivity;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeCombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXDetailActivity extends BaseActivity{
	
    TextView stationText;
    ListView listView;
    private TextView totalText;
    private TextView timeText;
    FrameLayout chartContainer;
    private ImageButton backButton;
    private ImageButton forwardButton;
    
    /**
     * Stored by onShow and read by onHide.
     */
    private Intent intent; 
    
    String stationName;
    private String apiUrl;
    
    private String stationCode;
    /**
     * Start and end of the displayed window, cut to the hour. The button listener replaces and
     * changes these, and the retry callbacks in queryData read them at the time of the click.
     */
    Calendar startTime;
    Calendar endTime;
    
    @Override
    public final void onOpen() {
    	
    }

    @Override
    public final void onClose() {
    	
    }

    @Override
    public final void onShow() {
        this.setContentView(R.layout.yq_detail);
        
        stationText = (TextView)this.findViewById(R.id.tvStnm);
        listView = (ListView)this.findViewById(R.id.yq_detail_list);
        totalText = (TextView)this.findViewById(R.id.tvHeji);
        timeText = (TextView)this.findViewById(R.id.tvTimeShow);
        chartContainer = (FrameLayout)this.findViewById(R.id.vGraphic);
        
        backButton = (ImageButton)this.findViewById(R.id.ibBackTime);
        forwardButton = (ImageButton)this.findViewById(R.id.ibForwordTime);
        
        intent = this.getIntent();

    }

    @Override
    public final void onHide() {
    	this.setTitle2(appInfo.optString("APPNAME",""));
    	
    	this.showBackButton();
    	this.showSettingButton();
    	
    	this.settingButton.setText("");
    	this.settingButton.setBackgroundResource(R.drawable.btn_home);
    	
    	this.stationName = intent.getStringExtra("stnm");
		// APPURL is a template with @stcd@, @startTime@ and @endTime@ placeholders, which
		// queryData fills in.
		this.apiUrl = appInfo.optString("APPURL");
		this.stationCode = intent.getStringExtra("stcd");
		// Both extras must be present in this pattern; a null from parseDate would make the lines
		// below throw.
		Date sTime = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null); 
		Date eTime = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
		
		this.startTime = Calendar.getInstance();
		this.endTime = Calendar.getInstance();
		
		// Date.getYear counts from 1900, hence the +1900. Minutes and seconds are set to zero, but
		// set leaves the milliseconds as getInstance left them.
		startTime.set(sTime.getYear()+1900,sTime.getMonth(),sTime.getDate(),sTime.getHours(),0,0);
		endTime.set(eTime.getYear()+1900,eTime.getMonth(),eTime.getDate(),eTime.getHours(),0,0);
		
		updateTimeText();
		
		backButton.setOnClickListener(this.backForwardListener);
		forwardButton.setOnClickListener(this.backForwardListener);
		settingButton.setOnClickListener(this.homeListener);
		
		this.queryData(startTime.getTime(), endTime.getTime());
    }
    
    private void queryData(Date startDate,Date endDate) {
        
        // URLEncoder.encode turns the space in each formatted time into + and each colon into %3A,
        // so the times fit in a query string.
        String url = apiUrl.replace("@stcd@", stationCode.trim()).replace("@startTime@", 
        		URLEncoder.encode(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss"))).replace("@endTime@", 
        	    URLEncoder.encode(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss")));
        new JsonRequestTask().setCallback(new TaskCallback() {
            
        	private ProgressDialog progressDialog = null;
        	
        	@Override
        	public Object runInBackground(Object... params) {
        		String[] data = (String[])params;
        		return JsonRequestTask.parseResponse(YQCXDetailActivity.this, data[0]);
        	}
        	
        	@Override
        	public void onStart() {
        		progressDialog = YQCXDetailActivity.this.createLoadingDialog();
        		progressDialog.show();
        	}
        	
        	@Override
        	public void onProgress(Object... values) {
        		
        	}
        	
        	@Override
        	public void onResult(Object data) {
        		 // result[0] is the status; result[1] is the JSON text on success and a message
        		 // otherwise.
        		 String[] result = (String[]) data;
                 
                 progressDialog.dismiss();
                 
                 // The list starts empty, so every branch below, failures included, still reaches
                 // the chart and list code; an error leaves an empty chart and list.
                 JSONArray list = new JSONArray();
                 
                 String status = result[0];
                 
                 if(status.equals("success")) {
                	 try {
                        list = new JSONArray(result[1]);
                     }catch(Exception e) {
                    	 list = new JSONArray();
                     	// On a parse error, the alert's positive button repeats the query with the
                     	// current window.
                     	AlertDialog dlg = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 queryData(startTime.getTime(), endTime.getTime());
                             }
                         });
                         dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                             }
                         });
                         dlg.show();
                     }
                 }
                 else if(status.equals("nodata")) {
                	AlertDialog.Builder builder =  new AlertDialog.Builder(YQCXDetailActivity.this);
                	builder.setTitle(R.string.tishi);
                	builder.setMessage(getString(R.string.time_nodate,DateUtil.formatDate(startTime.getTime(), "yyyy-MM-dd HH:mm"),
                			DateUtil.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm")));
                	AlertDialog dlg = builder.create();
                	dlg.show();
                	
                	// The no-data notice closes itself after 4000 ms; the isDestroyed check skips
                	// the dismiss once the activity is gone.
                	Handler handler = new Handler();
                	final AlertDialog dlg2 = dlg;
                	
                	Runnable runnable = new Runnable() {
                		public void run() {
                			
                			if (!isDestroyed()) dlg2.dismiss();
                		}
                	};
                	
                	handler.postDelayed(runnable, 4000);
                 }
                 else {
                	// For any other status, result[1] is shown as the message, with a retry button
                	// and a cancel button.
                	AlertDialog dlg = showAlert(result[1], new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             queryData(startTime.getTime(), endTime.getTime());
                         }
                     });
                     dlg.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                         }
                     });
                     dlg.show();
                 }
                 
                 double total = 0;
                 
                 int data_length = list.length();
                 JSONObject jsonData;
                 
                 // A missing DRP counts as 0. With no records, the total part of the text is left
                 // blank.
                 if(data_length>0) {
                	 for(int i=0;i<data_length;i++) {
                		 jsonData = list.optJSONObject(i);
                		 total += jsonData.optDouble("DRP", 0.0);
                	 }
                	 
                	 YQCXDetailActivity.this.stationText.setText(YQCXDetailActivity.this.stationName+YQCXDetailActivity.this.getResources().getString(R.string.leijiyuliang,NumberFormatUtils.formatWithPattern(total,"#0.0")));
                 }
                 else {
                	 YQCXDetailActivity.this.stationText.setText(YQCXDetailActivity.this.stationName+YQCXDetailActivity.this.getString(R.string.leijiyuliang,""));
                 }
                 
                 final JSONArray datas = list;
                 
                 //create data
                 final String indexTitle = YQCXDetailActivity.this.getResources().getString(R.string.drp);

                 int count = datas.length();
                 
                 // There is only one series, and its count sets the number of colors the renderer
                 // is built with.
                 TimeSeries[] series = new TimeSeries[1];

                 TimeSeries ruliang = new TimeSeries(indexTitle);
                 ruliang.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
                 
                 series[0] = ruliang;
                 
                 XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
                 XYMultipleSeriesRenderer rendere = ChartConfig.createRenderer(ChartConfig.BAR_COLORS,series.length);
                 
                 final long hour = 60*60*1000;
                 
                 long st = startTime.getTime().getTime();
                 // curr_hour is the first hour boundary after st, counted from the epoch, and
                 // marks the end of the hour being plotted. For example, a start at 08:00:00.250
                 // or exactly 08:00:00.000 both give 09:00:00.000.
                 long curr_hour = hour - (st%hour) + st;
                  
                 long et = endTime.getTime().getTime();
                 
                 // Double.MIN_VALUE is the smallest positive double, not a negative one, so it
                 // also serves as a nothing-plotted marker below.
                 double maxValue = Double.MIN_VALUE;
                 // walk the records from oldest to newest, filling hours without a record with 0
                 int i = count-1;
                 // Records are taken from the last index down. The loop ends when they run out or
                 // the cursor passes et, so hours after the last record get no zero bar.
                 while(i>=0 && curr_hour<=et) {
                	 JSONObject jsonData2 = datas.optJSONObject(i);
                	 
                	 String time = jsonData2.optString("TM", "");

                	 // A record with no TM is skipped without moving the cursor.
                	 if(time.equals("")) {
                		 i--;
                		 continue;
                	 }

                	 long d = DateUtil.parseDate(time, "yyyy-MM-dd HH:mm", null).getTime();
                	 
                	 double value = jsonData2.optDouble("DRP", 0);

                	 // A record earlier than the cursor is plotted one hour before its own time
                	 // and consumed; the cursor stays where it is.
                	 if(curr_hour>d) {                		 
                    	 ruliang.add(new Date(d-hour), value);
                    	 i--;
                	 }
                	 else if(curr_hour == d) {
                		 // A record exactly at the cursor is plotted at the start of that hour,
                		 // and both the record index and the cursor advance.
                		 ruliang.add(new Date(curr_hour-hour), value);
                		 curr_hour += hour;
                		 i--;
                	 }
                	 else {
                		 // A record later than the cursor means the cursor's hour has no data: a
                		 // zero bar is added and only the cursor moves. Example: with the cursor
                		 // at 09:00 and the next record at 10:00, a 0 is plotted at 08:00 first;
                		 // then the record matches 10:00 and is plotted at 09:00.
                		 ruliang.add(new Date(curr_hour-hour), 0);

            			 curr_hour = curr_hour+hour;
                	 }
                	 // This also takes in the value of a record that the zero-fill branch only
                	 // looked at without consuming.
                	 maxValue = Math.max(maxValue, value);
                 }
                 
                 // Gives the y axis a height of 10 when nothing, or only zeros, was plotted.
                 if(maxValue==Double.MIN_VALUE || maxValue==0) {
                	 maxValue = 10 ;
                 }
                 
                 dataset.addSeries(ruliang);
                 
                 // The x range starts one hour before st to match the one-hour shift applied to
                 // every bar.
                 ChartConfig.configureChart(rendere, "", "时间", "雨量", st-hour, et, maxValue);
                 
                 //render display
                 TimeCombinedXYChart chart = new TimeCombinedXYChart(dataset, rendere, new String[]{"TimeBarChart"},"dd日HH时");
                 chart.setAllowFormat(true);
                 chart.setTimeFlag(1);
                 
                 // Clearing first keeps repeated queries from stacking charts on top of each
                 // other.
                 YQCXDetailActivity.this.chartContainer.removeAllViews();
                 
                 GraphicalView chartView = new GraphicalView(YQCXDetailActivity.this, chart);
                 
                 YQCXDetailActivity.this.chartContainer.addView(chartView);
                 
                 DetailListAdapter detailListAdater = new DetailListAdapter(YQCXDetailActivity.this,datas);
                 YQCXDetailActivity.this.listView.setAdapter(detailListAdater);
        	}
        	
        }).execute(url);
	}
	
	private View.OnClickListener homeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			YQCXDetailActivity.this.finish();
			
			Intent intent = new Intent(YQCXDetailActivity.this,MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity in the task is brought to the front and the
			// activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
		}
	};

	private View.OnClickListener backForwardListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			
			// Back, for example: a start on day D at 14:00 becomes D 08:00, the end becomes a copy
			// of that, and the start moves to D-1 08:00. The window is then D-1 08:00 to D 08:00.
			if(id == R.id.ibBackTime) {
				Calendar time = YQCXDetailActivity.this.startTime;
				
				time.set(Calendar.HOUR_OF_DAY, 8);
				// The clone is needed because time is then moved back a day in place; without the
				// copy, the end would move back with it.
				YQCXDetailActivity.this.endTime = (Calendar)time.clone();

				time.add(Calendar.DATE, -1);
				YQCXDetailActivity.this.startTime = time;
			}
			else if(id == R.id.ibForwordTime) {
				// Forward works the same way from the end: an end on day D gives a window of D
				// 08:00 to D+1 08:00.
				Calendar time = YQCXDetailActivity.this.endTime;
				
				time.set(Calendar.HOUR_OF_DAY, 8);
				YQCXDetailActivity.this.startTime = (Calendar)time.clone();

				time.add(Calendar.DATE, 1);
				YQCXDetailActivity.this.endTime = time;
			}
			
			YQCXDetailActivity.this.updateTimeText();
			YQCXDetailActivity.this.queryData(YQCXDetailActivity.this.startTime.getTime(),YQCXDetailActivity.this.endTime.getTime());
		}
	};
	
	final void updateTimeText() {
		// Both ends are printed to the hour, matching how the window is cut.
		this.timeText.setText(String.format("%s ~ %s",DateUtil.formatDate(this.startTime.getTime(),"yyyy年MM月dd日HH时"),DateUtil.formatDate(this.endTime.getTime(), "yyyy年MM月dd日HH时")));
	}
	
}
