/*
 * Loads one typhoon's detail rows in the background and binds them to activity.detailList.
 * fetchDetail fills the typhoon number into activity.appUrl and, when the reply does not parse as
 * a JSON object, tries activity.backupUrls. onPostExecute then takes the rows out of the reply.
 * Dialog 1 is shown before the request and removed after it.
 */
package net.synero.shzh.tflj.yongding;

import android.os.AsyncTask;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DetailTask extends AsyncTask {

    final TFLJSettingActivity activity;

    DetailTask(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        activity.showDialog(1);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // params[0] must be the typhoon number, and the cast only succeeds when execute was given
        // a String[].
        return fetchDetail((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        JSONObject datas = (JSONObject) result;
        activity.removeDialog(1);
        // STATU is compared case-insensitively, so "SUCCESS" passes too; a null result leaves the
        // list as it was.
        if (datas != null && datas.optString("STATU", "").toLowerCase().equals("success")) {
            // 绑定台风详情列表
            JSONArray arr = datas.optJSONArray("RESULT");
            JSONArray items = arr;
            // The rows sit in the TH array of the first RESULT entry; an empty RESULT is passed to
            // the adapter unchanged and shows no rows.
            if (arr.length() != 0) {
                items = arr.optJSONObject(0).optJSONArray("TH");
            }
            TfljDetailAdapter adaper = new TfljDetailAdapter(activity, items);
            activity.detailList.setAdapter(adaper);
        }

    }

    private JSONObject fetchDetail(String... params) {
        String tfbh = params[0];
        // @year@ becomes empty and @tfbh@ becomes the number, e.g. "y=@year@&no=@tfbh@" with
        // "201409" gives "y=&no=201409".
        String url = activity.appUrl.replace("@year@", "");
        url = url.replace("@tfbh@", tfbh);
        String json = HttpUtils.get(url);
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
            e.printStackTrace();
            int ls = 0;
            if (activity.backupUrls != null) {
                ls = activity.backupUrls.length();
            }
            // Backups are tried in order until one of them returns JSON.
            for (int i = 0; i < ls; i++) {
                String ls_url = activity.backupUrls.optString(i);
                url = ls_url.replace("@year@", "");
                url = url.replace("@tfbh@", tfbh);

                json = HttpUtils.get(url);
                try {
                    obj = new JSONObject(json);
                    // What is stored is ls_url, the template with its placeholders, not the
                    // filled-in URL.
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", ls_url);
                    break;
                } catch (JSONException e2) {
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
                    e2.printStackTrace();
                }
            }

        }

        // Null when neither the primary reply nor any backup reply parsed.
        return obj;
    }
}
