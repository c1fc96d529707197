/*
 * Returns the tapped path point to the caller. The row's tagged JSON object supplies the two
 * coordinates, which go back in the result intent with the chosen year and typhoon number, and
 * then the setting screen closes.
 */
package net.synero.shzh.tflj.taizhou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

final class DetailItemClickListener implements AdapterView.OnItemClickListener {
    private final TFLJSettingActivity activity;

    DetailItemClickListener(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The tag is the JSON object TyphoonDetailAdapter set on this row, so it is exactly the
        // point that row displays.
        JSONObject item = (JSONObject) arg1.getTag();
        Intent intent = new Intent();
        intent.putExtra("choiceyear", activity.selectedYear);
        intent.putExtra("selectyears", activity.selectedTyphoonNo);
        // A missing WD or JD value is sent as 0.
        intent.putExtra("selectlttd", item.optDouble("WD", 0));
        intent.putExtra("selectlgtd", item.optDouble("JD", 0));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
