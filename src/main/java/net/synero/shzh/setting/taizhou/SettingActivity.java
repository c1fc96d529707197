/*
 * Lets the user choose a city on a wheel and saves its code and name to preferences. When the
 * network is up, onHide loads the city list from appInfo's APPURL and caches the raw JSON under
 * KEY_CITYS_CACHE; otherwise it parses that cache. populateWheel then adds a wheel built on the
 * list. The OK, Cancel and city buttons each toggle the city panel, and OK first calls
 * saveSelection, which copies the wheel's current entry into preferences and onto the city button.
 */
package net.synero.shzh.setting.taizhou;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import kankan.wheel.widget.WheelView;

import net.synero.util.NetworkUtil;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingActivity extends BaseActivity {

    /**
     * Shared by btnOK, btnCancel and btn_city_sel; every branch toggles cityPanel, sliding it in
     * with datechoice_in when hidden and out with datechoice_out when visible.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:

                    // Saving comes before the toggle, so OK stores the entry the wheel shows even
                    // when the press opens the panel; with no wheel, saveSelection stores nothing.
                    saveSelection();

                    if (cityPanel.getVisibility() != View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(SettingActivity.this,
                                R.anim.datechoice_in);

                        cityPanel.setAnimation(anim);
                        anim.start();

                        cityPanel.setVisibility(View.VISIBLE);
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(SettingActivity.this,
                                R.anim.datechoice_out);
                        cityPanel.setAnimation(anim);
                        anim.start();
                        cityPanel.setVisibility(View.GONE);
                    }
                    break;
                // Cancel toggles the panel the same way but saves nothing, so the earlier stored
                // city stays.
                case R.id.btnCancel:
                    if (cityPanel.getVisibility() != View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(SettingActivity.this,
                                R.anim.datechoice_in);

                        cityPanel.setAnimation(anim);
                        anim.start();

                        cityPanel.setVisibility(View.VISIBLE);
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(SettingActivity.this,
                                R.anim.datechoice_out);
                        cityPanel.setAnimation(anim);
                        anim.start();
                        cityPanel.setVisibility(View.GONE);
                    }
                    break;
                // The city button only opens or closes the panel, without saving.
                case R.id.btn_city_sel:
                    if (cityPanel.getVisibility() != View.VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(SettingActivity.this,
                                R.anim.datechoice_in);

                        cityPanel.setAnimation(anim);
                        anim.start();

                        cityPanel.setVisibility(View.VISIBLE);
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(SettingActivity.this,
                                R.anim.datechoice_out);
                        cityPanel.setAnimation(anim);
                        anim.start();
                        cityPanel.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    LinearLayout cityPanel;
    /**
     * Label for the city button when the name stored under KEY_CITY_SELCET_NAME is empty.
     */
    private final String defaultCityName = "台州";
    private String appUrl = "";
    private LinearLayout citiesContainer;
    /**
     * Latest parsed city list from the network or the cache; null when the cached JSON fails to
     * parse.
     */
    JSONArray cities = null;
    private Spinner citySpinner;
    private WheelView wheelView;
    private Button okButton;
    private Button cancelButton;


    private Button cityButton;

    /**
     * Builds a new WheelView over a CityWheelAdapter for the list and appends it to
     * citiesContainer with layout weight 1. With null cities nothing is added and wheelView keeps
     * its previous value, which is null if no wheel was built yet.
     */
    private void populateWheel(JSONArray cities) {
        if (cities != null) {
            try {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                wheelView = new WheelView(this);

                wheelView.a(new CityWheelAdapter(this, cities));

                // wheelView refers only to the latest wheel added, and that is the one
                // saveSelection reads.
                citiesContainer.addView(wheelView, params);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onOpen() {
    }

    @Override
    public final void onClose() {

    }

    @Override
    public final void onShow() {
        setContentView(R.layout.setting_city_select);
        citySpinner = (Spinner) findViewById(R.id.spn_city);
        citiesContainer = (LinearLayout) findViewById(R.id.llCities);

        okButton = (Button) findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(clickListener);

        cityPanel = (LinearLayout) findViewById(R.id.rlCity);
        cityButton = (Button) findViewById(R.id.btn_city_sel);

        cityButton.setOnClickListener(clickListener);
    }

    @Override
    public final void onHide() {
        setTitle2(appInfo.optString("APPNAME", ""));
        showBackButton();

        // Used as the request URL as is; an absent APPURL gives an empty string.
        appUrl = appInfo.optString("APPURL", "");

        if (NetworkUtil.isNetworkAvailable(this)) {
            String url = appUrl;

            Log.d(tag, "url:" + appUrl);

            // The request runs asynchronously: onStart shows the loading dialog, runInBackground
            // calls parseResponse with the URL passed to execute, and onResult dismisses the
            // dialog. The city button text set below is therefore set before the wheel appears.
            new JsonRequestTask().setCallback(new TaskCallback() {
                ProgressDialog progressDialog;

                @Override
                public void onStart() {
                    progressDialog = createLoadingDialog();
                    progressDialog.show();
                }

                @Override
                public void onResult(Object result) {
                    // Element 0 is the status, and "success" means element 1 holds the city list
                    // JSON; any other status builds no wheel and shows nothing.
                    String[] data = (String[]) result;


                    progressDialog.dismiss();

                    if (data[0].equals("success")) {
                        try {
                            cities = new JSONArray(data[1]);

                            // The cache is written only after parsing succeeds, so the offline
                            // path reads back JSON that parsed at least once.
                            ShzhCommon.saveStringPref(SettingActivity.this,
                                    "KEY_CITYS_CACHE", data[1]);

                            populateWheel(cities);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public Object runInBackground(Object... params) {
                    String url = (String) params[0];
                    return JsonRequestTask.parseResponse(SettingActivity.this, url);
                }

                @Override
                public void onProgress(Object... params) {
                }
            }).execute(new String[] { url });
        } else {
            // offline: fall back to the cached city list
            String cachedCities = ShzhCommon.getPrefString(this, "KEY_CITYS_CACHE");

            try {
                // A cache that fails to parse leaves cities null and the screen without a wheel.
                cities = new JSONArray(cachedCities);
                populateWheel(cities);
            } catch (JSONException e) {
                cities = null;
            }
        }

        String name = ShzhCommon.getPrefString(this, "KEY_CITY_SELCET_NAME");

        // An empty saved name, as before any saveSelection, falls back to 台州.
        name = "".equals(name) ? defaultCityName : name;

        cityButton.setText(name);

    }

    /**
     * The value of wheelView.a() is cast to CityWheelAdapter, and the int from wheelView.e() is
     * the row index. That row's VALUE and NAME are stored under KEY_CITY_SELCET_ID and
     * KEY_CITY_SELCET_NAME.
     */
    public final void saveSelection() {
        // With no wheel built (no list loaded or a bad cache) there is nothing to save.
        if (wheelView == null) {
            return;
        }

        CityWheelAdapter adapter = (CityWheelAdapter) wheelView.a();

        int index = wheelView.e();

        String cityCode = adapter.getCityCode(index);

        String cityName = adapter.getItemText(index).toString();

        ShzhCommon.saveStringPref(SettingActivity.this, "KEY_CITY_SELCET_ID", cityCode);
        ShzhCommon.saveStringPref(SettingActivity.this, "KEY_CITY_SELCET_NAME", cityName);

        // Updates the button at once, matching what onHide would later show from the stored name.
        cityButton.setText(cityName);

    }
}
