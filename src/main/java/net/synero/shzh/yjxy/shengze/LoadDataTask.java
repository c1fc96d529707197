/*
 * Fetches two JSON lists over HTTP in the background, one of departments and one of events, and
 * hands them to the owning activity's lists and adapters. onPreExecute puts a spinner on the
 * activity, and doInBackground fills this task's own deps and raids lists. onPostExecute, on the
 * UI thread, closes the spinner, appends both lists to the activity's lists and refreshes its two
 * adapters. The activity's progressDialog field is shared: this task creates it and sets it back
 * to null.
 */
package net.synero.shzh.yjxy.shengze;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LoadDataTask extends AsyncTask {
    
    final YJXYActivity activity;

    /**
     * Collected off the UI thread and copied into the activity's lists only in onPostExecute, so
     * the adapters' data changes on the main thread.
     */
    private final ArrayList<HashMap<String,String>> deps = new ArrayList<HashMap<String,String>>();
    private final ArrayList<HashMap<String,String>> raids = new ArrayList<HashMap<String,String>>();

    LoadDataTask(YJXYActivity yjxyActivity) {
        this.activity = yjxyActivity;
    }
    
    /**
     * params[0] is the department URL and params[1] the event URL. Each response is parsed in its
     * own try, so a bad first response still lets the second one load. Returns null every time;
     * the results travel through the deps and raids fields.
     */
    private String loadData(String... params) {
        String result = null;
        String serviceUrl_1 = params[0];
        String serviceUrl_2 = params[1];
        String jsonData_1 = HttpUtils.get(serviceUrl_1);
        String jsonData_2 = HttpUtils.get(serviceUrl_2);
        Log.d(activity.tag4, "serviceUrl_1 :"+serviceUrl_1);
        Log.d(activity.tag4, "serviceUrl_2 :"+serviceUrl_2);
        try {
            JSONObject jo = new JSONObject(jsonData_1);
            // A body whose STATU is not "success" (in any case), or that has no RESULT array, adds
            // nothing. Missing item keys become empty strings through optString.
            if ("success".equalsIgnoreCase(jo.optString("STATU"))) {
                JSONArray dataArry = jo.optJSONArray("RESULT");
                for (int i = 0; dataArry != null && i < dataArry.length(); i++) {
                    JSONObject obj = dataArry.optJSONObject(i);
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("DEPID", obj.optString("DEPID"));
                    map.put("DNAME", obj.optString("DNAME"));
                    deps.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jo_2 = new JSONObject(jsonData_2);
            if ("success".equalsIgnoreCase(jo_2.optString("STATU"))) {
                JSONArray dataArry_2 = jo_2.optJSONArray("RESULT");
                for (int i = 0; dataArry_2 != null && i < dataArry_2.length(); i++) {
                    JSONObject obj = dataArry_2.optJSONObject(i);
                    String name = obj.optString("ANAME");
                    String level = obj.optString("ANSGRADE");
                    String type = obj.optString("ANTYPE");
                    String time = obj.optString("CREATETIME");
                    obj.optString("RAID");
                    // Example: ANTYPE "A", ANSGRADE "2", ANAME "x" and CREATETIME "t" give "A2
                    // 事件:x 启动时间：t".
                    String msg = type+level+" 事件:" + name+" 启动时间："+time;
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("MSG", msg);
                    map.put("RAID", obj.optString("RAID"));
                    raids.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object...args) {
        // The cast needs execute to receive an actual String[]; separate String arguments would
        // arrive as an Object[] and the cast would fail.
        return loadData((String[]) args);
    }
    
    @Override
    protected final void onPostExecute(Object obj) {
        String result = (String) obj;
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        // These calls append rather than replace, so running the task again adds the same rows a
        // second time.
        activity.depList.addAll(deps);
        activity.raidList.addAll(raids);
        activity.raidAdapter.notifyDataSetChanged();
        activity.depAdapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setProgress(0);
        activity.progressDialog.setTitle("请稍候...");
        activity.progressDialog.setMessage("正在加载数据...");
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.show();
        super.onPreExecute();
    }
}
