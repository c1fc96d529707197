/*
 * Refreshes every city wheel below a given level when that level's selection changes, so the chain
 * of wheels stays consistent.
 */
package net.synero.shzh.tqyb;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

final class CityCascadeListener implements kankan.wheel.widget.b {

    final TQYBActivity activity;
    int level;
    int levelCount;

    public CityCascadeListener(TQYBActivity activity, int level, int levelCount) {
        this.activity = activity;
        this.level = level;
        this.levelCount = levelCount;
    }

    // 上级选中项变化时，逐级刷新下级城市列表
    @Override
    public final void a(View view) {
        JSONObject obj = (JSONObject) view.getTag();
        int curItem = 0;
        if (obj != null) {
            JSONArray childArr = obj.optJSONArray("NODES");
            for (int i = (this.level + 1); i < this.levelCount; i++) {
                if (i != this.level + 1) {
                    JSONObject child = (childArr == null) ? null : childArr.optJSONObject(curItem);
                    childArr = (child == null) ? null : child.optJSONArray("NODES");
                }
                activity.wheelViews[i].a(new CityWheelAdapter(activity, childArr));
                curItem = activity.wheelViews[i].e();
            }
        }
    }
}
