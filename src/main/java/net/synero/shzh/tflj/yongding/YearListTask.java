/*
 * Fetches the typhoon list for activity.selectedYear in the background and binds it to
 * activity.typhoonList as maps holding "yearNo" and a display "name". loadYearData fills @year@
 * into activity.appUrl. When that reply does not parse, it tries activity.backupUrls in order and
 * records the template that answered in the KEY_TFLJ_LS preference. onPostExecute turns the RESULT
 * entries into rows, last entry first, and builds a new YearListAdapter even when the request
 * failed.
 */
package net.synero.shzh.tflj.yongding;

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

final class YearListTask extends AsyncTask {
    final TFLJSettingActivity activity;

    YearListTask(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        activity.showDialog(1);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadYearData();
    }

    @Override
    protected final void onPostExecute(Object result) {
        JSONObject datas = (JSONObject) result;
        // Dialog 1 is removed before the result is checked, so it also goes away on failure.
        activity.removeDialog(1);
        ArrayList itemSource = new ArrayList();
        if (datas != null && datas.optString("STATU", "").toLowerCase().equals("success")) {
            JSONArray arr = datas.optJSONArray("RESULT");
            int count = JsonUtils.safeLength(arr);
            String format = activity.getString(R.string.tflj_name);
            // Walking from count-1 down to 0 puts the last RESULT entry at the top of the list.
            for (int i = count - 1; i >= 0; i--) {
                JSONObject o = arr.optJSONObject(i);
                String name = o.optString("TYPHOONNAME", "");
                String yearNo = o.optString("TYPHOONNO", "");
                HashMap temp = new HashMap();
                temp.put("yearNo", yearNo);
                // When TYPHOONNO has at least four characters, the first four fill the first
                // slot of the format and the rest fill the second, e.g. "201409" gives "2014" and
                // "09"; a shorter TYPHOONNO is shown as it is.
                String str = yearNo.length() < 4 ? yearNo
                        : String.format(format, yearNo.substring(0, 4), yearNo.substring(4));
                temp.put("name", str + name);
                itemSource.add(temp);
            }
        }
        // 绑定台风列表

        YearListAdapter adaper = new YearListAdapter(activity, itemSource);
        activity.typhoonList.setAdapter(adaper);
    }

    private JSONObject loadYearData() {
        // Only @year@ is filled here, with the selected year.
        String url = activity.appUrl.replace("@year@", activity.selectedYear);
        String json = HttpUtils.get(url);
        JSONObject obj = null;
        try {
            // Any exception while parsing the primary reply sends control to the backup loop.
            obj = new JSONObject(json);
        } catch (Exception e) {
            // 主地址请求失败时，依次尝试备用地址
            ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
            e.printStackTrace();
            int ls = 0;
            if (activity.backupUrls != null) {
                ls = activity.backupUrls.length();
            }
            for (int i = 0; i < ls; i++) {
                String ls_url = activity.backupUrls.optString(i);
                String u = ls_url.replace("@year@", activity.selectedYear);
                json = HttpUtils.get(u );
                try {
                    obj = new JSONObject(json);
                    // A backup that parses stores its template and each one that fails resets the
                    // value to empty, so after the loop it is empty unless some backup answered.
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", ls_url);
                    break;
                } catch (JSONException e2) {
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
                    e2.printStackTrace();
                }
            }
        }

        // Null when no reply parsed; onPostExecute then shows an empty list.
        return obj;
    }
}
