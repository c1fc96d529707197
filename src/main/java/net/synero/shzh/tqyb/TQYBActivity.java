/*
 * Shows the current weather and a six-day forecast for a city picked from cascading wheels. onShow
 * binds the layout's views; onHide then reads apiUrl and options from appInfo, wires the buttons
 * and calls loadCities. loadCities builds one wheel per level of the city tree, picks the saved or
 * default city and calls loadWeather. loadWeather fills the header views and hands the reply to
 * ForecastAdapter. The OK button saves the last wheel's city id in the activity's preferences and
 * reloads the weather.
 */
package net.synero.shzh.tqyb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TQYBActivity extends BaseActivity implements View.OnClickListener {

	ListView ybListView;
	TextView cityView;
	TextView tempView;
	TextView weatherView;
	TextView windView;
	TextView humidityView;
	TextView dateView;
	TextView publishTimeView;
	ImageView weatherIcon1;
	ImageView weatherIcon2;

	private TextView noDataView;
	private RelativeLayout rootLayout;
	/**
	 * One wheel per city level. They are created in loadCities, stay null until the city list
	 * loads, and CityCascadeListener reads them.
	 */
	WheelView wheelViews[];
	LinearLayout citiesLayout;
	private LinearLayout cityPanel;

	private Button btnOK;
	private Button btnCancel;

	/**
	 * City id that loadCities passes to loadWeather; the retry buttons in loadWeather reload this
	 * id.
	 */
	String selectedCity;
	/**
	 * Set from APPEXT.SAVE_CITY_SELECT; while it is false, the server's TQDEFAULT city is always
	 * used at start.
	 */
	boolean saveCitySelect = false;
	private String apiUrl;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.tqyb);
		ybListView = (ListView) findViewById(R.id.lvYbList);
		cityView = (TextView) findViewById(R.id.tvCity);
		tempView = (TextView) findViewById(R.id.tvTemp);
		weatherView = (TextView) findViewById(R.id.tvWeather);
		windView = (TextView) findViewById(R.id.tvFl);
		humidityView = (TextView) findViewById(R.id.tvSd);
		dateView = (TextView) findViewById(R.id.tvDate);
		publishTimeView = (TextView) findViewById(R.id.tvFbTime);
		weatherIcon1 = (ImageView) findViewById(R.id.ivWeather1);
		weatherIcon2 = (ImageView) findViewById(R.id.ivWeather2);
		noDataView = (TextView) findViewById(R.id.tvNoData);
		rootLayout = (RelativeLayout) findViewById(R.id.rltq);
		citiesLayout = (LinearLayout) findViewById(R.id.llCities);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		cityPanel = (LinearLayout) findViewById(R.id.rlCity);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		// The setting button's text is cleared and its background replaced, so it shows only the
		// city drawable.
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.city);
		apiUrl = appInfo.optString("APPURL");
		JSONObject extObj = appInfo.optJSONObject("APPEXT");
		if (extObj != null) {
			saveCitySelect = extObj.optBoolean("SAVE_CITY_SELECT", false);
		}

		this.settingButton.setOnClickListener(this);
		this.btnOK.setOnClickListener(this);
		this.btnCancel.setOnClickListener(this);
		loadCities();
	}

	/**
	 * 天气预报任务。
	 */
	final void loadWeather(final String cityId) {
		// For example, "t=@type@&id=@w@" with cityId "101" becomes "t=tq&id=101".
		String url = this.apiUrl.replace("@type@", "tq").replace("@w@", cityId);

		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String justUrl = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(TQYBActivity.this,
						justUrl);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... values) {

			}

			@Override
			public void onResult(Object result) {
				// Element 0 is the status; on "success" element 1 is parsed as the JSON text, and
				// otherwise it becomes the alert message.
				String[] json = (String[]) result;
				progressDialog.dismiss();
				if (json[0].equals("success")) {
					try {
						JSONObject wheatherObj = new JSONObject(json[1]);
						JSONObject nowObj = wheatherObj.optJSONObject("NOW");
						JSONObject ybObj = wheatherObj.optJSONObject("YB");
						cityView.setText(nowObj.optString("CITY", ""));
						// The wind text is WS followed directly by WD, with no separator.
						windView.setText(String.format("%s%s",
								nowObj.optString("WS", ""),
								nowObj.optString("WD", "")));
						humidityView.setText(getString(R.string.sd,
								nowObj.optString("SD")));
						publishTimeView.setText(getString(R.string.fbtime,
								nowObj.optString("TIME")));
						tempView.setText(nowObj.optString("TEMP", "") + "℃");
						// The date line uses the device's current date, not a date from the reply.
						Calendar curDate = Calendar.getInstance();
						dateView.setText(String.format("%s %s", DateUtil
								.formatDate(curDate.getTime(), "yyyy-MM-dd"),
								ShzhCommon.weekNames[curDate
										.get(Calendar.DAY_OF_WEEK) - 1]));
						String img1 = nowObj.optString("ICON1", "");
						String img2 = nowObj.optString("ICON2", "");
						// The description comes from the forecast's first day (YB.WEATHER1), while
						// both icons come from NOW.
						weatherView.setText(ybObj.optString("WEATHER1", ""));
						weatherIcon1.setImageResource(ShzhCommon
								.getStaticIntField("tq_" + img1));
						// The else branch must show the second icon again because an earlier reply
						// may have hidden it.
						if (img1.equals(img2)) {
							weatherIcon2.setVisibility(View.GONE);
						} else {
							weatherIcon2.setVisibility(View.VISIBLE);
							weatherIcon2.setImageResource(ShzhCommon
									.getStaticIntField("tq_" + img2));
						}
						ForecastAdapter adaper = new ForecastAdapter(
								TQYBActivity.this, wheatherObj);
						ybListView.setAdapter(adaper);
					} catch (Exception e) {
						showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loadWeather(selectedCity);
									}
								}).show();
					}
				} else {
					showAlert(json[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadWeather(selectedCity);
						}
					}).show();
				}
			}
		}).execute(new String[] { url });
	}

	/**
	 * 加载城市列表数据
	 */
	final void loadCities() {
		TQYBActivity activity = this;
		String url = apiUrl.replace("@type@", "city");
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String justUrl = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(TQYBActivity.this,
						justUrl);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.setMessage(getString(R.string.loadcitydata));
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... values) {

			}

			@Override
			public void onResult(Object result) {
				String[] json = (String[]) result;
				progressDialog.dismiss();
				if (json[0].equals("success")) {
					try {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1);
						JSONObject qxlistObj = new JSONObject(json[1]);
						JSONArray resultArray;
						// LVL is the depth of the city tree (default 1), TQDEFAULT is the fallback
						// city id, and CITIES holds the top-level nodes, each keeping its children
						// in NODES.
						int count = qxlistObj.optInt("LVL", 1);
						String defaultSelect = qxlistObj.optString(
								"TQDEFAULT", "");
						resultArray = qxlistObj.optJSONArray("CITIES");
						wheelViews = new WheelView[count];
						// Each wheel is added to citiesLayout with the same params, weight 1, so
						// they share its space equally.
						for (int i = 1; i <= count; i++) {
							wheelViews[i - 1] = new WheelView(TQYBActivity.this);
							wheelViews[i - 1].setLayoutParams(params);
							citiesLayout.addView(wheelViews[i - 1]);
						}

						if (wheelViews.length > 1) {
							// Each wheel gets a CityCascadeListener for its level. Wheel i>0
							// starts on the NODES of the first entry of the array used for the
							// wheel above, so with LVL 3 the wheels show CITIES, CITIES[0].NODES
							// and CITIES[0].NODES[0].NODES. getJSONArray throws when NODES is
							// missing, which ends in the catch below.
							for (int i = 0; i < wheelViews.length; i++) {
								wheelViews[i]
										.a(new CityCascadeListener(activity, i,
												wheelViews.length));
								if (i > 0) {
									resultArray = resultArray.optJSONObject(0)
											.getJSONArray("NODES");
								}
								wheelViews[i].a(new CityWheelAdapter(
										TQYBActivity.this, resultArray));
							}
						} else {
							// With a single level there is no lower wheel to refresh, so no
							// listener is attached.
							wheelViews[0].a(new CityWheelAdapter(
									TQYBActivity.this, resultArray));
						}

						boolean isSave = saveCitySelect;
						String cityKey = ShzhCommon.getAppTag(activity);
						SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
						String pKey = pref.getString("shzhsoft", "");
						String pCity = pref.getString("TQDEFAULT", "");
						// The saved city is used only when saving is enabled and the stored
						// "shzhsoft" value equals this app's tag; with SAVE_CITY_SELECT false,
						// TQDEFAULT from the reply wins even if a city was saved.
						selectedCity = (pKey.equals(cityKey) && isSave) == false ? defaultSelect
								: pCity;
						loadWeather(selectedCity);
					} catch (Exception e) {
						// A malformed city list is only logged: no weather is loaded and no alert
						// is shown.
						e.printStackTrace();
					}
				} else {
					showAlert(json[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadCities();
						}
					}).show();
				}
			}
		}).execute(new String[] { url });
	}

	private void toggleCityPanel() {
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden and opens the panel
		// with the datechoice_in animation.
		if (cityPanel.getVisibility() != View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.datechoice_in);
			cityPanel.setAnimation(anim);
			anim.start();
			cityPanel.setVisibility(View.VISIBLE);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.datechoice_out);
			cityPanel.setAnimation(anim);
			anim.start();
			cityPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnOK) {
			String ret = "";
			// With no wheels, or when the last wheel's a() is null or has no items, OK only closes
			// the panel and keeps the current city and preferences.
			if (wheelViews == null || wheelViews[wheelViews.length - 1].a() == null
					|| wheelViews[wheelViews.length - 1].a().getItemsCount() == 0) {
				toggleCityPanel();
				return;
			}
			CityWheelAdapter adapter = (CityWheelAdapter) wheelViews[wheelViews.length - 1]
					.a();
			// The weather id comes from the last, deepest wheel, at the index e() returns.
			int curItem = wheelViews[wheelViews.length - 1].e();
			ret = adapter.getWeatherId(curItem);

			String cityKey = ShzhCommon.getAppTag(this);
			SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The app tag is stored with the city so that loadCities accepts the saved city only
			// under the same tag; commit writes synchronously before the reload starts.
			editor.putString("shzhsoft", cityKey);
			editor.putString("TQDEFAULT", ret);
			editor.commit();

			loadWeather(ret);
			toggleCityPanel();
		} else if (id == R.id.ibSetting) {
			// ibSetting and btnCancel only toggle the panel, so Cancel leaves the wheels where
			// they were moved and keeps the shown weather.
			toggleCityPanel();
		} else if (id == R.id.btnCancel) {
			toggleCityPanel();
		}
	}
}
