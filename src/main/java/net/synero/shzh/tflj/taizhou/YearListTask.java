/*
 * Loads the typhoons of activity.selectedYear and fills the multi-choice typhoon list. It requests
 * the saved 'KEY_TFLJ_LS' address, or appUrl, with '@year@' replaced. When the reply is not JSON,
 * it falls back through backupUrls in order, saving the first working address and clearing the
 * preference otherwise. Progress dialog 1 shows while loading. The list is rebuilt on every run,
 * so a failed load leaves it empty.
 */
package net.synero.shzh.tflj.taizhou;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class YearListTask extends AsyncTask<Object, Object, Object> {
    private final TFLJSettingActivity activity;

    YearListTask(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    private JSONObject requestYears() {
        String nUrl = ShzhCommon.getPrefString(activity, "KEY_TFLJ_LS");
        nUrl = (nUrl.length() == 0 ? activity.appUrl : nUrl).replace("@year@", activity.selectedYear);
        // Only '@year@' is filled here. TyphoonListTask reads the same preference, removes
        // '@year@' and fills '@tfbh@' instead.
        String resText = HttpUtils.get(nUrl);
        JSONObject result = null;
        try {
            result = new JSONObject(resText);
        } catch (Exception e) {
            ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
            e.printStackTrace();
            int length = activity.backupUrls == null ? 0 : activity.backupUrls.length();
            for (int i = 0; i < length; i++) {
                nUrl = activity.backupUrls.optString(i);
                resText = HttpUtils.get(nUrl.replace("@year@", activity.selectedYear));
                try {
                    result = new JSONObject(resText);
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", nUrl);
                    return result;
                } catch (JSONException e2) {
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return requestYears();
    }

    @Override
    protected final void onPostExecute(Object result) {
        JSONObject data = (JSONObject) result;
        activity.removeDialog(1);
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (data != null && data.optString("STATU", "").toLowerCase().equals("success")) {
            JSONArray years = data.optJSONArray("RESULT");
            int length = JsonUtils.safeLength(years);
            HashMap<String, Object> item;
            String TYPHOONNAME, TYPHOONNO;
            String nameSuffix = activity.getString(R.string.tflj_name);
            // RESULT is walked from the last entry to the first, so the list shows the entries in
            // the reverse of the server order.
            for (int i = length - 1; i >= 0; i--) {
                JSONObject obj = years.optJSONObject(i);
                TYPHOONNAME = obj.optString("TYPHOONNAME", "");
                TYPHOONNO = obj.optString("TYPHOONNO", "");

                item = new HashMap<String, Object>();
                item.put("yearNo", TYPHOONNO);
                // 台风名称
                // A number shorter than four characters is shown as it is.
                if (TYPHOONNO.length() >= 4) {
                    // The first four characters and the rest fill the tflj_name format, so
                    // 'ABCD12' gives the arguments 'ABCD' and '12'. yearNo was stored before this
                    // step, so the raw number is what a tap sends.
                    TYPHOONNO = String.format(nameSuffix, TYPHOONNO.substring(0, 4), TYPHOONNO.substring(4));
                }
                item.put("name", TYPHOONNO + TYPHOONNAME);
                list.add(item);
            }
        }
        // The adapter is replaced even when the load failed, which clears the rows of a previous
        // year.
        YearListAdapter adapter = new YearListAdapter(activity, list);
        activity.typhoonListView.setAdapter(adapter);
    }

    @Override
    protected final void onPreExecute() {
        activity.showDialog(1);
    }
}
