/*
 * Runs one load of the rain summary. onStart opens a progress dialog, runInBackground fetches and
 * parses the URL given to execute, and onResult closes the dialog and fills the activity's views
 * from the JSON reply. The result is read as two strings: a status, then either the JSON body or
 * an error text. Both failure paths show an alert whose button calls loadData again with the same
 * range. A section hidden on an empty load is made visible again by a later load that has rows.
 */
package net.synero.shzh.sszy.jiangxi;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.sszy.RainLevelAdapter;
import net.synero.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoadTaskCallback implements TaskCallback {
    final SSZYActivity activity;
    /**
     * Set by onStart and dismissed by onResult, so onResult relies on onStart having run on the
     * same instance; each loadData call creates a new callback.
     */
    ProgressDialog progressDialog;

    LoadTaskCallback(SSZYActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object runInBackground(Object... params) {
        // params[0] is the single URL string that loadData passes to execute.
        String url = (String) params[0];
        return JsonRequestTask.parseResponse(activity, url);
    }

    @Override
    public void onStart() {
        progressDialog = activity.createLoadingDialog();
        progressDialog.show();
    }

    @Override
    public void onProgress(Object... t) {

    }

    @Override
    public void onResult(Object result) {
        String[] arg = (String[]) result;
        progressDialog.dismiss();
        // Any status other than the exact string "success" puts the text from arg[1] into the
        // retry alert below.
        if (arg[0].equals("success")) {
            try {
                JSONObject data = new JSONObject(arg[1]);
                activity.scrollView.setVisibility(View.VISIBLE);
                String yqz = data.optString("RAINDESC", "");
                String hdz = data.optString("HDDESC", "");
                String skz = data.optString("SKDESC", "");
                JSONArray chaoHd = data.optJSONArray("HDCHAO");
                JSONArray chaoSk = data.optJSONArray("SKCHAO");
                JSONArray yqlj = data.optJSONArray("RAINLVL");
                // The heading shows the range the request was built from, read back from the
                // activity rather than from the reply.
                activity.titleView12.setText(String.format("%s到%s降水情况统计",
                                                           DateUtil.formatDate(activity.startTime,
                                                                                 "yyyy年MM月dd日HH时"),
                                                           DateUtil.formatDate(activity.endTime,
                                                                                 "yyyy年MM月dd日HH时")));
                activity.descView.setText(yqz);
                int dimenSszyItem = activity.getResources()
                        .getDimensionPixelSize(R.dimen.sszy_item);
                RainLevelAdapter yqljAdapter = new RainLevelAdapter(activity,
                                                                              yqlj);
                // The list gets a fixed height of one sszy_item per rain-level row plus 20 pixels;
                // a 40-pixel item and 5 rows give 220. If RAINLVL is absent, length() throws here
                // and the catch below takes over.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                   dimenSszyItem * yqlj.length() + 20);
                activity.listView.setLayoutParams(ll);
                activity.listView.setAdapter(yqljAdapter);
                activity.hdDescView.setText(hdz);
                activity.skDescView.setText(skz);
                // Empty sections are hidden; they are shown again on a later load that has
                // data.
                if (chaoHd.length() == 0) {
                    activity.hdChaoLayout.setVisibility(View.GONE);
                    activity.line1.setVisibility(View.GONE);
                    activity.hdHeadLayout.setVisibility(View.GONE);
                } else {
                    activity.hdChaoLayout.setVisibility(View.VISIBLE);
                    activity.line1.setVisibility(View.VISIBLE);
                    activity.hdHeadLayout.setVisibility(View.VISIBLE);
                    // fillChaoLayout clears the old rows first, so a reload replaces them rather
                    // than appending to them.
                    activity.fillChaoLayout(activity.hdChaoLayout, chaoHd);
                }
                // The SKCHAO section follows the same rule with line2, skHeadLayout and
                // skChaoLayout.
                if (chaoSk.length() == 0) {
                    activity.line2.setVisibility(View.GONE);
                    activity.skHeadLayout.setVisibility(View.GONE);
                    activity.skChaoLayout.setVisibility(View.GONE);
                } else {
                    activity.line2.setVisibility(View.VISIBLE);
                    activity.skHeadLayout.setVisibility(View.VISIBLE);
                    activity.skChaoLayout.setVisibility(View.VISIBLE);
                    activity.fillChaoLayout(activity.skChaoLayout, chaoSk);
                }
            } catch (Exception ex) {
                // Any exception while reading the body, including a reply that is not a JSON
                // object, ends in the parse-error alert with the same retry action.
                activity.showAlert(activity.getString(R.string.dataparseerror),
                                         new RetryClickListener(activity)).show();
            }
        } else {
            activity.showAlert(arg[1], new RetryClickListener(activity)).show();
        }
    }
}
