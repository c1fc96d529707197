/*
 * Runs one load of the rain summary for this screen. onStart opens a progress dialog,
 * runInBackground fetches and parses the URL given to execute, and onResult closes the dialog and
 * fills the activity's views. The result is read as two strings, a status and then the JSON body
 * or an error text. A failed request or an unreadable body shows an alert whose button calls
 * loadData again. Nothing here makes a hidden section visible again.
 */
package net.synero.shzh.sszy.yongding;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoadTaskCallback implements TaskCallback {
    final SSZYActivity activity;
    /**
     * Shared between onStart and onResult; a new callback is made for each loadData call.
     */
    ProgressDialog progressDialog;

    LoadTaskCallback(SSZYActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object runInBackground(Object... params) {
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
        // Only the exact status "success" is parsed; anything else shows arg[1] as the alert text.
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
                activity.titleView13.setText(String.format("%s到%s降水情况统计",
                                                           DateUtil.formatDate(activity.startTime,
                                                                                 "yyyy年MM月dd日HH时"),
                                                           DateUtil.formatDate(activity.endTime,
                                                                                 "yyyy年MM月dd日HH时")));
                activity.descView.setText(yqz);
                int dimenSszyItem = activity.getResources()
                        .getDimensionPixelSize(R.dimen.sszy_item);
                RainLevelAdapter yqljAdapter = new RainLevelAdapter(activity,
                                                                              yqlj);
                // The height is one sszy_item per row plus 20 pixels, so 5 rows of 40 pixels give
                // 220; this matches the per-row height the adapter sets.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                   dimenSszyItem * yqlj.length() + 20);
                activity.listView.setLayoutParams(ll);
                activity.listView.setAdapter(yqljAdapter);
                activity.hdDescView.setText(hdz);
                activity.skDescView.setText(skz);
                // A section is hidden only when its array is present and empty; a present array
                // with rows is rebuilt by fillChaoLayout.
                if (chaoHd != null && chaoHd.length() == 0) {
                    activity.hdChaoLayout.setVisibility(View.GONE);
                    activity.line1.setVisibility(View.GONE);
                    activity.hdHeadLayout.setVisibility(View.GONE);
                } else {
                    activity.fillChaoLayout(activity.hdChaoLayout, chaoHd);
                }
                if (chaoSk != null && chaoSk.length() == 0) {
                    activity.line2.setVisibility(View.GONE);
                    activity.skHeadLayout.setVisibility(View.GONE);
                    activity.skChaoLayout.setVisibility(View.GONE);
                } else {
                    activity.fillChaoLayout(activity.skChaoLayout, chaoSk);
                }
            } catch (Exception ex) {
                // Exceptions from parsing the body or from filling the views end in the
                // parse-error alert, which also offers a retry.
                activity.showAlert(activity.getString(R.string.dataparseerror),
                                         new RetryClickListener(activity)).show();
            }
        } else {
            activity.showAlert(arg[1], new RetryClickListener(activity)).show();
        }
    }
}
