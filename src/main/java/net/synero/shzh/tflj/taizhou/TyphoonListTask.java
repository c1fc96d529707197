/*
 * Loads one typhoon's path points for the detail list in the background. The address is the saved
 * 'KEY_TFLJ_LS' preference, or appUrl when that is empty, with '@year@' removed and '@tfbh@'
 * replaced by the typhoon number. If the reply is not JSON, the preference is cleared and
 * backupUrls are tried in order, and the first that parses is saved. Progress dialog 1 brackets
 * the request.
 */
package net.synero.shzh.tflj.taizhou;

import android.os.AsyncTask;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TyphoonListTask extends AsyncTask<String, Object, Object> {
    private final TFLJSettingActivity activity;

    TyphoonListTask(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(String... params) {
        return requestTyphoons(params);
    }

    private JSONObject requestTyphoons(String... params) {
        String nUrl = ShzhCommon.getPrefString(activity, "KEY_TFLJ_LS");
        nUrl = (nUrl.length() == 0 ? activity.appUrl : nUrl).replace("@year@", "");
        // params[0] is the typhoon number that YearItemClickListener passes to execute.
        String resText = HttpUtils.get(nUrl.replace("@tfbh@", params[0]));
        JSONObject result = null;
        try {
            result = new JSONObject(resText);
        } catch (JSONException e) {
            // Clearing the saved address first means that if no fallback works, the next request
            // starts again from appUrl.
            ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
            e.printStackTrace();
            int length = activity.backupUrls == null ? 0 : activity.backupUrls.length();
            // Backups are tried in order until one of them returns JSON.
            for (int i = 0; i < length; i++) {
                nUrl = activity.backupUrls.optString(i);
                resText = HttpUtils.get(nUrl.replace("@year@", "").replace("@tfbh@", params[0]));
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
    protected final void onPostExecute(Object result) {
        JSONObject data = (JSONObject) result;
        activity.removeDialog(1);
        if (data != null && data.optString("STATU", "").toLowerCase().equals("success")) {
            JSONArray typhoons = data.optJSONArray("RESULT");
            // 取第一条记录中的路径点
            if (typhoons.length() != 0) {
                typhoons = typhoons.optJSONObject(0).optJSONArray("TH");
            }
            TyphoonDetailAdapter adapter = new TyphoonDetailAdapter(activity, typhoons);
            activity.detailListView.setAdapter(adapter);
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.showDialog(1);
    }
}
