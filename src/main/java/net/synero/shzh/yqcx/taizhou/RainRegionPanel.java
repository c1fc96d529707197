/*
 * Drives the side-menu panel where the user picks the scope of the rain query: a county or
 * district, a river basin, a rainfall grade, or the choice behind btnSheng. The constructor binds
 * the views, installs the grade list, shows waiting spinners and starts one background request
 * whose result fills the county and basin lists. Three buttons switch which list is visible. A
 * selection hands the choice to the activity through applyRegion, then calls loadData and c() on
 * its sliding menu, in that order.
 */
package net.synero.shzh.yqcx.taizhou;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.sqcx.taizhou.OptionAdapter;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台州雨情查询主界面-区域选择类
 */
public final class RainRegionPanel implements
        View.OnClickListener,                   // 按钮点击监听器
        AdapterView.OnItemClickListener,        // 流域地级等选中监听器
        AdapterView.OnItemLongClickListener,    // 长按监听器
        ExpandableListView.OnChildClickListener // 区县选中监听器
{

    /**
     * Type codes for createPlaceholderView: 1 inflates the waiting layout, 2 builds a white text
     * label.
     */
    private static int TYPE_WAITING = 1;// 进度条样式
    private static int TYPE_EMPTY = 2;  // 空对象样式

    private Button btnChao;
    private Button btnCity;
    private Button btnLiuyu;
    private Button btnSheng;

    ListView liuyuList; // 流域地级列表
    private ListView liangjiList;// 降水量列表

    FrameLayout cityWaiting;    // 地级市区县等待进度条
    ListView cityList;          // 地级市区县
    FrameLayout bsnmsWaiting;   // 流域等待进度条

    YQCXActivity activity;      // 活动

    public RainRegionPanel(YQCXActivity mActivity, View root) {
        activity = mActivity;

        btnChao = (Button) root.findViewById(R.id.btnChao);
        btnCity = (Button) root.findViewById(R.id.btnCity);
        btnLiuyu = (Button) root.findViewById(R.id.btnLiuyu);
        btnSheng = (Button) root.findViewById(R.id.btnSheng);
        cityList = (ListView) root.findViewById(R.id.elCitys);
        liuyuList = (ListView) root.findViewById(R.id.lvBsnms);
        liangjiList = (ListView) root.findViewById(R.id.lvLiangji);

        cityWaiting = (FrameLayout) root.findViewById(R.id.llcitysWaiting);
        bsnmsWaiting = (FrameLayout) root.findViewById(R.id.llbsnmsWaiting);

        cityList.setEmptyView(createPlaceholderView(TYPE_EMPTY, R.string.nocitydata));
        liuyuList.setEmptyView(createPlaceholderView(TYPE_EMPTY, R.string.noliuyudata));

        liangjiList.setAdapter(new RainLevelAdapter(mActivity));

        // Spinners stay in their frames until onResult clears them, whether or not the request
        // succeeds.
        cityWaiting.addView(createPlaceholderView(TYPE_WAITING, 0));
        bsnmsWaiting.addView(createPlaceholderView(TYPE_WAITING, 0));

        btnChao.setOnClickListener(this);
        btnCity.setOnClickListener(this);
        btnLiuyu.setOnClickListener(this);
        btnSheng.setOnClickListener(this);

        cityList.setOnItemClickListener(this);
        liuyuList.setOnItemClickListener(this);
        liangjiList.setOnItemClickListener(this);

        //控件注册完成后加载区县和流域列表
        String url = activity.appInfo.optJSONObject("APPEXT").optString("GROUP", "");

        // The URL is read from the activity's app info under APPEXT, then GROUP, falling back to
        // "" when the key is absent, and is passed as the task's only parameter.
        new JsonRequestTask().setCallback(new TaskCallback() {

            @Override
            public Object runInBackground(Object... params) {
                // params is the String array given to execute, so index 0 is the URL.
                String url = ((String[]) params)[0];
                return JsonRequestTask.parseResponse(activity, url);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(Object... progress) {
            }

            @Override
            public void onResult(Object result) {
                // The result is read as a status string at index 0 and a body at index 1. Only the
                // status "success" leads to parsing.
                String[] reqData = (String[]) result;
                JSONArray adcds = null;
                JSONArray bsnmses = null;

                if (reqData[0].equals("success")) {
                    try {
                        JSONObject data = new JSONObject(reqData[1]);
                        adcds = data.optJSONArray("ADCDS");
                        bsnmses = data.optJSONArray("BSNMS");
                    } catch (JSONException e) {
                        // Only the JSONObject constructor can throw here, so a malformed body
                        // leaves both arrays null, the same as a failed request.
                        e.printStackTrace();
                    }
                }

                cityWaiting.removeAllViews();
                bsnmsWaiting.removeAllViews();

                OptionAdapter cityAdapter = new OptionAdapter(activity, adcds);
                cityList.setAdapter(cityAdapter);

                OptionAdapter liuyuAdapter = new OptionAdapter(activity, bsnmses);
                liuyuList.setAdapter(liuyuAdapter);

                // Both lists start hidden, and btnCity or btnLiuyu makes one of them visible.
                cityList.setVisibility(View.GONE);
                liuyuList.setVisibility(View.GONE);
            }
        }).execute(new String[]{url});
    }

    /**
     * 创建占位对象
     *
     * @param type        占位对象的样式类型
     * @param textResTmpt 文本的资源模板
     */
    private View createPlaceholderView(int type, int textResTmpt) {
        // Any type other than the two codes returns null. textResTmpt is used only for the empty
        // label, so callers pass 0 for the waiting type.
        View result = null;
        if (type == TYPE_WAITING) {
            result = View.inflate(activity, R.layout.select_groupwaiting, null);
        } else if (type == TYPE_EMPTY) {
            TextView textView = new TextView(activity);
            textView.setText(textResTmpt);
            textView.setTextColor(Color.WHITE);
            result = textView;
        }
        return result;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The row must carry a String code under R.id.value and a name under R.id.name. The code
        // goes as applyRegion's third argument, with grade 0.
        String value = (String) v.getTag(R.id.value);
        activity.applyRegion(v.getTag(R.id.name).toString(), 0, value, "");
        activity.loadData();
        activity.getSlidingMenu().c();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each of the first three buttons shows exactly one of the three lists and hides the other
        // two. Its own button gets the up arrow and the others the down arrow, while btnSheng
        // leaves the lists alone.
        int id = v.getId();
        if (id == R.id.btnCity) {
            liangjiList.setVisibility(View.GONE);
            liuyuList.setVisibility(View.GONE);
            cityList.setVisibility(View.VISIBLE);
            btnCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_up, 0, 0, 0);
            btnChao.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
            btnLiuyu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
        } else if (id == R.id.btnLiuyu) {
            liuyuList.setVisibility(View.VISIBLE);
            liangjiList.setVisibility(View.GONE);
            cityList.setVisibility(View.GONE);
            btnCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
            btnLiuyu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_up, 0, 0, 0);
            btnChao.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);

        } else if (id == R.id.btnChao) {
            liuyuList.setVisibility(View.GONE);
            liangjiList.setVisibility(View.VISIBLE);
            cityList.setVisibility(View.GONE);
            btnCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
            btnLiuyu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
            btnChao.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_up, 0, 0, 0);
        } else if (id == R.id.btnSheng) {
            // Applies the string resource shi with grade 0 and both codes empty, then calls
            // loadData and c() like the other selections.
            activity.applyRegion(activity.getString(R.string.shi), 0, "", "");
            activity.loadData();
            activity.getSlidingMenu().c();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is told apart by its view id. Basin rows pass their value as applyRegion's
        // fourth argument and county rows as the third. Any other list, here the grade list,
        // passes its label and Integer grade as the first two.
        int parentId = parent.getId();
        String name;
        //单独区分流域
        if (parentId == R.id.lvBsnms) {
            name = (String) view.getTag(R.id.value);
            activity.applyRegion(view.getTag(R.id.name).toString(), 0, "", name);
        } else {
            if (parentId == R.id.elCitys) {
                name = (String) view.getTag(R.id.value);
                activity.applyRegion(view.getTag(R.id.name).toString(), 0, name, "");
                activity.loadData();
                activity.getSlidingMenu().c();
            } else {
                name = (String) view.getTag(R.id.name);
                int value = (Integer) view.getTag(R.id.value);
                activity.applyRegion(name, value, "", "");
            }
        }
        // Runs for every branch, after applyRegion has taken the selection.
        activity.loadData();
        activity.getSlidingMenu().c();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's value tag is split on "_", so "p_X" gives ["p", "X"]. Only when the first part
        // is "p" is the second part applied as a region code and the long click consumed.
        // Otherwise the method returns false so normal click handling continues.
        String[] value = StringUtils.split((String) view.getTag(R.id.value), "_");
        if (value[0].equals("p")) {
            activity.applyRegion(view.getTag(R.id.name).toString(), 0, value[1], "");
            activity.loadData();
            activity.getSlidingMenu().c();
            return true;
        }
        return false;
    }
}
