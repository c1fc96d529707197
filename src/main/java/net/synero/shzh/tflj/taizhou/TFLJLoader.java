/*
 * Fetches track data for the owning TFLJActivity's selectedYears in the background and hands it to
 * the activity for drawing. The URL comes from getLoadUrl with '@tfbh@' filled in. If the reply is
 * not JSON, the 'KEY_TFLJ' preference is cleared and the urlArray addresses are tried in turn,
 * saving the first that parses. Progress dialog 1 is shown before the request and removed after
 * it.
 */
package net.synero.shzh.tflj.taizhou;

import android.os.AsyncTask;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TFLJLoader extends AsyncTask<Object, Object, Object> {
    private final TFLJActivity activity;

    TFLJLoader(TFLJActivity activity) {
        this.activity = activity;
    }

    private JSONObject requestDetail() {
        String url = TFLJActivity.getLoadUrl(activity), tfbh = "@tfbh@";
        String resText = HttpUtils.get(url.replace(tfbh, activity.selectedYears));
        JSONObject result = null;
        try {
            result = new JSONObject(resText);
        } catch (Exception e) {
            ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
            e.printStackTrace();
            // url always holds the address requested last. For example, if the first request went
            // to A and urlArray is [A, B], the loop requests appUrl and then B.
            int length = activity.urlArray == null ? 0 : activity.urlArray.length();
            for (int i = 0; i < length; i++) {
                // 与上一次请求的地址相同时改用主地址
                if (!activity.urlArray.optString(i, "").equals(url)) {
                    url = activity.urlArray.optString(i);
                } else {
                    url = activity.appUrl;
                }
                resText = HttpUtils.get(url.replace(tfbh, activity.selectedYears));
                try {
                    result = new JSONObject(resText);
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ", url);
                    return result;
                } catch (JSONException e2) {
                    ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return requestDetail();
    }

    @Override
    protected final void onPostExecute(Object result) {
        JSONObject data = (JSONObject) result;
        activity.removeDialog(1);
        TFLJActivity.resetBoundaryLines(activity);
        // Boundary lines are reset before the result is checked, and the status comparison ignores
        // case. A null result, a failed status, or a missing or empty RESULT all end with the
        // no-cyclone message in newsText.
        if (data != null && data.optString("STATU", "").toLowerCase().equals("success")) {
            JSONArray typhoons = data.optJSONArray("RESULT");
            activity.drawTyphoons(typhoons);
            if (JsonUtils.safeLength(typhoons) != 0) {
                return;
            }
        }
        activity.newsText.setText("当前无热带气旋");
    }

    @Override
    protected final void onPreExecute() {
        activity.showDialog(1);
    }
}
