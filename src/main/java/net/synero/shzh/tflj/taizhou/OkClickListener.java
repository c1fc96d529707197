/*
 * Collects the typhoons checked in the multi-choice list, joins their numbers with '@' and returns
 * them with the chosen year as the activity result. If more than four are checked, a warning is
 * shown and the screen stays open.
 */
package net.synero.shzh.tflj.taizhou;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;

import java.util.HashMap;

import net.synero.shzh.R;
import net.synero.util.Md5Encoder;

final class OkClickListener implements View.OnClickListener {
    private final TFLJSettingActivity activity;

    OkClickListener(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0) {
        /**
         * 台风最多四个
         */
        SparseBooleanArray sb = activity.typhoonListView.getCheckedItemPositions();
        // getCheckedItemPositions can keep positions that were checked and later unchecked, with a
        // false value, so each entry is tested rather than simply counted.
        int size = sb.size();
        String yearNo, selectedYearNos = "";
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data;
        // 选中的台风数量
        int selCount = 0;
        for (int i = 0; i < size; i++) {
            int position = sb.keyAt(i);
            boolean isChecked = sb.get(position);
            if (isChecked) {
                data = (HashMap<String, Object>) activity.typhoonListView.getAdapter().getItem(position);
                yearNo = (String) data.get("yearNo");
                selectedYearNos += yearNo + "@";
                selCount++;
            }
        }
        // Drops the trailing '@', so for numbers A and B the string 'A@B@' becomes 'A@B'. With
        // nothing checked the string stays empty, and an empty selection is returned.
        if (selectedYearNos.length() > 0) {
            selectedYearNos = selectedYearNos.substring(0, selectedYearNos.length() - 1);
        }
        if (selCount > 4) {
            Md5Encoder.showMessage(activity, R.string.tflj_warning);
        } else {
            Intent intent = new Intent();
            intent.putExtra("choiceyear", activity.selectedYear);
            intent.putExtra("selectyears", selectedYearNos);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
