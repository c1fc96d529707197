/*
 * Loads the typhoon list for the chosen year in the background and fills the setting screen's year
 * list. onPreExecute shows dialog 1 and doInBackground fetches and parses the JSON. onPostExecute
 * then removes the dialog, turns each RESULT entry into a map with "yearNo" and "name", and sets a
 * new TyphoonListAdapter. The URL comes from TFLJSettingActivity.getYearUrl with "@year@" replaced
 * by activity.choiceYear. If that response doesn't parse, the backup URLs are tried in order, and
 * the first one that parses is saved under KEY_TFLJ_LS.
 */
package net.synero.shzh.tflj;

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

final class YearListLoadTask extends AsyncTask {
    final TFLJSettingActivity activity;

    YearListLoadTask(TFLJSettingActivity act) {
        activity = act;
    }

    private JSONObject fetchResult() {
        JSONObject obj;
        
        String url = TFLJSettingActivity.getYearUrl(activity).replace("@year@", activity.choiceYear);
        String result = HttpUtils.get(url);

        try {
            obj = new JSONObject(result);
        } catch (Exception e) {
            // The saved URL is cleared before the backups are tried, so a failed fetch leaves no
            // saved URL unless a backup succeeds.
            ShzhCommon.saveStringPref(activity,  "KEY_TFLJ_LS",  "");
            e.printStackTrace();
            
            int c = activity.backupUrls == null ? 0 : activity.backupUrls.length();
            for (int i = 0; i < c; i++) {  // 备用地址
                url = activity.backupUrls.optString(i);
                result = HttpUtils.get(url.replace("@year@", activity.choiceYear));

                try {
                    obj = new JSONObject(result);
                    ShzhCommon.saveStringPref(activity,  "KEY_TFLJ_LS",  url);
                    return obj;
                } catch (JSONException e2) {
                    ShzhCommon.saveStringPref(activity,  "KEY_TFLJ_LS",  "");
                    e2.printStackTrace();
                }
            }
            // Null here means the main URL and every backup failed; onPostExecute then sets an
            // empty list.
            return null;
        }
        return obj;
    }

    protected final Object doInBackground(Object aobj[]) {
        return fetchResult();
    }

    protected final void onPostExecute(Object obj) {
        JSONObject jo = (JSONObject) obj;
        activity.removeDialog(1);
        
        ArrayList al = new ArrayList();
        if (jo != null) {
            // Any STATU other than "success", in any letter case, leaves the list empty.
            if (jo.optString("STATU", "").toLowerCase().equals("success")) {
                JSONArray ja = jo.optJSONArray("RESULT");
                int jal = JsonUtils.safeLength(ja);
                String year_tmpl = activity.getString(R.string.tflj_name);
                // RESULT is walked from last to first, so the list shows the entries in reverse
                // order.
                for (int i = jal - 1; i >= 0; i--) {
                    JSONObject rest = ja.optJSONObject(i);
                    String tfm = rest.optString("TYPHOONNAME", "");
                    String key = rest.optString("TYPHOONNO", "");

                    HashMap hm = new HashMap();
                    hm.put("yearNo", key);
                    // TYPHOONNO is split as its first four characters and the rest, for example
                    // "201509" gives "2015" and "09". A key shorter than four characters is shown
                    // as it is.
                    String name = key.length() < 4 ? key
                            : String.format(year_tmpl, key.substring(0, 4), key.substring(4));

                    hm.put("name", name +  tfm);
                    al.add(hm);
                 }
            }
        }
        TyphoonListAdapter adapter = new TyphoonListAdapter(activity, al);
        activity.yearList.setAdapter(adapter);
    }

    protected final void onPreExecute() {
        activity.showDialog(1);
    }
}
