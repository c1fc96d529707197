/*
 * Shows stations on a map and in an expandable list for a chosen end time, with the data fetched
 * as JSON from a URL template in the app info. onShow inflates the layout and finds the views.
 * onHide then wires the buttons, drawer and time field and sets the default end time, so it
 * depends on onShow having run first. The map-ready callback and the confirm button each call
 * loadData, which fills in the URL, runs a background request and, in its callback, redraws the
 * markers, recenters the map and rebuilds the list. The settings button opens a time panel where
 * the user can change the end time.
 */
package net.synero.shzh.syxx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SZCXActivity extends BaseBaiduMapActivity {

	TextView titleText;
	LinearLayout timeLayout;
	EditText endTimeEdit;
	Button confirmButton;
	Button cancelButton;
	private TextView timeShow;
	private SlidingDrawer drawer;

	ExpandableListView listView;

	/**
	 * End of the query window. It is set in onHide and by the confirm button, and loadData reads
	 * it for both the URL and the shown time.
	 */
	Date endTime;

	private String urlTemplate;

	/**
	 * The field holds minutes only, so ":00" is appended to match the seconds pattern before
	 * reloading and hiding the time panel.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String appEndTime = endTimeEdit.getText().toString();
			endTime = DateUtil.parseDate(appEndTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
			loadData();
			timeLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Shared by two buttons and told apart by view id: the panel's cancel button hides the time
	 * panel, and the title-bar settings button shows it.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * The arrow icon on the title tracks whether the list drawer is open or closed.
	 */
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
			// Opening the drawer also hides the time panel.
			timeLayout.setVisibility(View.GONE);
		}
	};

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// Only looks up views; onHide later sets listeners and defaults on these fields.
		setContentView(R.layout.sz_main);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShow = (TextView) findViewById(R.id.yq_time_show);
		titleText = (TextView) findViewById(R.id.title_data_show);
		endTimeEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);

		listView = (ExpandableListView) findViewById(R.id.sz_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);

		mapView = (MapView) findViewById(R.id.yq_map);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		endTimeEdit.setOnFocusChangeListener(new DateRangeWatcher(SZCXActivity.this));

		settingButton.setOnClickListener(cancelListener);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(cancelListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);

		// The default end time is the next whole hour. At 14:37, adding an hour gives 15:37, and
		// clearing minutes, seconds and milliseconds gives 15:00. After 23:00, Calendar rolls over
		// into the next day.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		// Formatted to minutes for the edit field, then re-parsed with ":00" so that endTime
		// matches what the field shows, the same way the confirm button parses it.
		String defaultTime = DateUtil.formatDate(now.getTime(), "yyyy-MM-dd HH:00");
		endTime = DateUtil.parseDate(defaultTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endTimeEdit.setText(defaultTime);

		urlTemplate = appInfo.optString("APPURL");
	}

	@Override
	public void onMapReady() {
		// The first load waits for the map, because onResult draws markers on aMap.
		loadData();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns null; the bubble view comes whole from getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

		View view = View.inflate(this.getApplicationContext(), R.layout.overlay_popup, null);
		// Reads the station JSONObject that onResult attached to the marker; a missing STNM gives
		// an empty name.
		JSONObject item = (JSONObject) marker.getObject();
		StringBuffer sBuffer = new StringBuffer();
		String station = item.optString("STNM", "");
		sBuffer.append("站名:").append(station).append("\n");
		TextView textView = (TextView) view.findViewById(R.id.map_bubbleTitle);
		textView.setText(sBuffer.toString());
		return view;
	}

    final void loadData() {
        // Replaces the @endTime@ placeholder with the end time to the second, URL-encoded so that
        // the space becomes '+' and colons become %3A.
        String url = urlTemplate.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

        // The time label shows minutes only.
        timeShow.setText(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

        JsonRequestTask jsonRequestTask = new JsonRequestTask();
        jsonRequestTask.setCallback(new TaskCallback() {
            // Set in onStart and dismissed in onResult, so onResult relies on onStart having run
            // first.
            ProgressDialog progressDialog;

            @Override
            public Object runInBackground(Object... arg) {
                // The varargs arrive as the String[] passed to execute, so element 0 is the URL
                // built above.
                String url = ((String[]) arg)[0];
                // This result reaches onResult, which reads it as a String[] of status followed by
                // payload.
                return JsonRequestTask.parseResponse(SZCXActivity.this, url);
            }

            @Override
            public void onStart() {
                progressDialog = createLoadingDialog();
                progressDialog.show();
            }

            @Override
            public void onResult(Object result) {
                // data[0] is a status. "success" means data[1] is the station JSON array, "nodata"
                // means there are no stations, and any other status means data[1] holds an error
                // message.
                String[] data = (String[]) result;
                progressDialog.dismiss();
                String message = data[0];
                // Stays empty on every branch except a successful parse; the code below still
                // runs, so the map and list are cleared.
                JSONArray stations = new JSONArray();
                if (message.equals("success")) {
                    try {
                        stations = new JSONArray(data[1]);
                    } catch (Exception e) {
                        stations = new JSONArray();
                        titleText.setText(R.string.dataparseerror);
                        // The positive button retries the whole request with the same endTime; the
                        // cancel button only closes the dialog.
                        AlertDialog dialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadData();
                            }
                        });
                        dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else if (message.equals("nodata")) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SZCXActivity.this);
                    alertBuilder.setTitle(R.string.tishi);
                    alertBuilder.setMessage(getString(R.string.sqnodata));
                    final AlertDialog dialog = alertBuilder.create();
                    dialog.show();
                    // Closes the notice after 4000 ms, unless the activity has been destroyed by
                    // then.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isDestroyed()) dialog.dismiss();
                        }
                    }, 4000);
                    titleText.setText(R.string.nodata);
                } else {
                    // Any other status shows data[1] as the message, with the same retry and
                    // cancel buttons.
                    AlertDialog dialog = showAlert(data[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadData();
                        }
                    });
                    dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    titleText.setText(data[1]);
                }

                int stationCount = stations.length();

                // Removes the previous load's markers before drawing the new set.
                aMap.clear();

                // The bounds start at the extremes so that the first valid station sets them.
                // Left/right track latitude (LTTD) and bottom/top track longitude (LGTD).
                double mapLeft = Double.MAX_VALUE;
                double mapBottom = Double.MAX_VALUE;
                double mapRight = Double.MIN_VALUE;
                double mapTop = Double.MIN_VALUE;

                for (int i = 0; i < stationCount; ++i) {
                    JSONObject item = stations.optJSONObject(i);

                    double lgtd = item.optDouble("LGTD", 0d);
                    double lttd = item.optDouble("LTTD", 0d);

                    // A station with a zero coordinate still gets a marker but does not widen the
                    // bounds.
                    if (lttd != 0d && lgtd != 0d) {
                        mapLeft = Math.min(mapLeft, lttd);
                        mapBottom = Math.min(mapBottom, lgtd);
                        mapRight = Math.max(mapRight, lttd);
                        mapTop = Math.max(mapTop, lgtd);
                    }

                    // When present, ALGTD/ALTTD place the marker instead of LGTD/LTTD; the bounds
                    // above use only LGTD/LTTD.
                    double angleLongitude = item.optDouble("ALGTD", item.optDouble("LGTD", Double.MAX_VALUE));
                    double angleLatitude = item.optDouble("ALTTD", item.optDouble("LTTD", Double.MAX_VALUE));

                    LatLng point = new LatLng(angleLatitude, angleLongitude);
                    MarkerOptions marker = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.rqcyan))
                                                              .title("");
                    marker.anchor(0.5f, 0.5f);
                    // The station object is attached to the marker so that getInfoWindow can read
                    // its name.
                    aMap.addMarker(marker).setObject(item);
                }

                // The title shows the station count and replaces any status text set above.
                titleText.setText(Html.fromHtml(String.format("共%s个站", stationCount)));

                double originX = 0;
                double originY = 0;
                int scale = defaultZoom;

                try {
                    // If APPEXT is missing, optJSONObject returns null and the exception from the
                    // next line is swallowed, leaving the origin at 0,0 and the zoom at
                    // defaultZoom.
                    JSONObject extension = appInfo.optJSONObject("APPEXT");
                    originX = extension.optDouble("X", 0);
                    originY = extension.optDouble("Y", 0);
                    scale = extension.optInt("SCALE", scale);
                } catch (Exception e) {
                }

                // Center on the configured origin, else on the middle of the stations' bounds
                if (originX != 0 && originY != 0) {
                    // The configured origin is used only when both X and Y are nonzero; Y is
                    // passed first and X second.
                    moveCameraTo(originY, originX, scale);
                } else {
                    // The bounds stay at their starting extremes when no station had both
                    // coordinates nonzero, and then the camera does not move. Example: latitudes
                    // 30 and 32 with longitudes 120 and 122 give the center (31, 121).
                    if (mapLeft != Double.MAX_VALUE && mapBottom != Double.MAX_VALUE && mapRight != Double.MIN_VALUE && mapTop != Double.MIN_VALUE) {
                        moveCameraTo((mapLeft + mapRight) / 2d, (mapTop + mapBottom) / 2d, scale);
                    }
                }

                // Each load builds a new adapter; its groups are stations and its children are
                // their LIST records.
                StationListAdapter adapter = new StationListAdapter(SZCXActivity.this, stations);

                listView.setAdapter(adapter);

                int groupCount = adapter.getGroupCount();

                // Every station group starts expanded.
                for (int i = 0; i < groupCount; i++) {
                    listView.expandGroup(i);
                }
            }

            @Override
            public void onProgress(Object... values) {
            }
        });
        jsonRequestTask.execute(url);
    }
}
