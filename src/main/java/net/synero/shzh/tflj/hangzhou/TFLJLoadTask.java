/*
 * Fetches typhoon data for TFLJActivity in the background and hands it to the map. The URL comes
 * from getTyphoonUrl with "@tfbh@" replaced by selectYears. If the response doesn't parse as JSON,
 * the saved URL is cleared and the backup list is tried, and the first URL that parses is saved
 * under KEY_TFLJ for later loads. onPostExecute always clears the map and redraws the fixed lines,
 * then draws RESULT when STATU is "success" in any letter case.
 */
package net.synero.shzh.tflj.hangzhou;

import android.os.AsyncTask;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TFLJLoadTask extends AsyncTask {
    final TFLJActivity activity;

    private TFLJLoadTask(TFLJActivity tfactivity) {
        activity = tfactivity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    TFLJLoadTask(TFLJActivity tfactivity, byte b) {
        this(tfactivity);
    }

    private JSONObject fetchTyphoonData() {
        JSONObject wtf;
        
        String url = TFLJActivity.getTyphoonUrl(activity);
        
        String result = HttpUtils.get(url.replace("@tfbh@", activity.selectYears));

        try {
            wtf = new JSONObject(result);
            return wtf;
        } catch (Exception e) {
            ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
            e.printStackTrace();

            int c = activity.ourUrls == null ? 0 : activity.ourUrls.length();
            for (int i = 0; i < c; i++) {
                // url holds the previous attempt, so a backup equal to it is swapped for
                // defaultUrl. For example, after default D fails with backups [A, B], the code
                // tries A, then B, or D if B equals A.
                if (!activity.ourUrls.optString(i, "").equals(url))//从备用地址中找
                	url = activity.ourUrls.optString(i);
                else
                	url = activity.defaultUrl;
                
                result = HttpUtils.get(url.replace("@tfbh@", activity.selectYears));

                try {
                    wtf = new JSONObject(result);
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ", url);
                    return wtf;
                } catch (JSONException e2) {
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
                    e2.printStackTrace();
                }
            }
            
            // Null means every attempt failed; onPostExecute then shows only the fixed lines and
            // the no-cyclone message.
            return null;
        }
    }

    protected final Object doInBackground(Object aobj[]) {
        return fetchTyphoonData();
    }

    protected final void onPostExecute(Object obj) {
        JSONObject resp = (JSONObject) obj;
        activity.removeDialog(1);
        
        TFLJActivity.drawBoundaryLines(activity);

        if (resp != null && resp.optString("STATU", "").toLowerCase().equals("success")) {
            JSONArray allTfInfos = resp.optJSONArray("RESULT");// 所有台风信息
            activity.showTyphoons(allTfInfos);
            if (JsonUtils.safeLength(allTfInfos) != 0)
                return;
        }
        // Reached when the request failed, STATU is not success, or RESULT is null or empty.
        activity.newsText.setText("当前无热带气旋");
    }

    protected final void onPreExecute() {
        activity.showDialog(1);
    }
}
