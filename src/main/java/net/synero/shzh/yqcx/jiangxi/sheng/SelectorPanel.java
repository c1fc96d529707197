/*
 * Runs a slide-out selector with three lists (regions, basins and fixed rain levels) and a
 * whole-province button. The constructor binds the views, installs placeholders and registers this
 * object as listener for every button and list. It then fetches region and basin groups in the
 * background from a URL in the activity's app info, and fills those two lists when the result
 * arrives. Button clicks toggle which list is visible. Selections push query parameters into the
 * activity, then call loadPage and then onShow on the sliding menu, always in that order.
 */
package net.synero.shzh.yqcx.jiangxi.sheng;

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
import net.synero.shzh.sqcx.jiangxi.sheng.SelectBoxAdapter;
import net.synero.shzh.sqcx.jiangxi.sheng.SelectBoxExpandableAdapter;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelectorPanel implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener {

	/**
	 * These select which placeholder createPlaceholder builds.
	 */
	private static int VIEW_WAITING = 1;
	private static int VIEW_EMPTY = 2;

	YQCXActivity activity;

	private Button chaoButton;
	private Button cityButton;
	private Button liuyuButton;
	private Button shengButton;

	ExpandableListView cityList;
	ListView liuyuList;
	private ListView chaoList;

	FrameLayout cityWaiting;
	FrameLayout liuyuWaiting;

	/**
	 * For VIEW_WAITING this inflates the waiting layout and ignores textId. For VIEW_EMPTY it
	 * makes a white TextView showing the string resource textId. Any other type returns null.
	 */
	private View createPlaceholder(int type, int textId) {
		View result = null;
		if (type == VIEW_WAITING) {
			result = View.inflate(this.activity, R.layout.select_groupwaiting, null);
		} else if (type == VIEW_EMPTY) {
			TextView textView = new TextView(this.activity);
			textView.setText(textId);
			textView.setTextColor(Color.WHITE);
			result = textView;
		}

		return result;
	}

	public SelectorPanel(YQCXActivity activity, View panelView) {

		this.activity = activity;

		// Find panel view

		this.chaoButton = (Button) panelView.findViewById(R.id.btnChao);
		this.cityButton = (Button) panelView.findViewById(R.id.btnCity);
		this.liuyuButton = (Button) panelView.findViewById(R.id.btnLiuyu);
		this.shengButton = (Button) panelView.findViewById(R.id.btnSheng);
		this.cityList = (ExpandableListView) panelView.findViewById(R.id.elCitys);
		this.liuyuList = (ListView) panelView.findViewById(R.id.lvBsnms);
		this.chaoList = (ListView) panelView.findViewById(R.id.lvLiangji);
		this.cityWaiting = (FrameLayout) panelView.findViewById(R.id.llcitysWaiting);
		this.liuyuWaiting = (FrameLayout) panelView.findViewById(R.id.llbsnmsWaiting);

		// Configure views

		this.cityList.setEmptyView(this.createPlaceholder(VIEW_EMPTY, R.string.nocitydata));
		this.liuyuList.setEmptyView(this.createPlaceholder(VIEW_EMPTY, R.string.noliuyudata));
		this.chaoList.setAdapter(new RainLevelAdapter(this.activity));
		// The waiting frames show a spinner until onResult removes it.
		this.cityWaiting.addView(this.createPlaceholder(VIEW_WAITING, 0));
		this.liuyuWaiting.addView(this.createPlaceholder(VIEW_WAITING, 0));

		// Configure event listeners

		this.chaoButton.setOnClickListener(this);
		this.cityButton.setOnClickListener(this);
		this.liuyuButton.setOnClickListener(this);
		this.shengButton.setOnClickListener(this);
		this.cityList.setOnItemLongClickListener(this);
		this.cityList.setOnChildClickListener(this);
		this.liuyuList.setOnItemClickListener(this);
		this.chaoList.setOnItemClickListener(this);

		JSONObject ext = this.activity.appInfo.optJSONObject("APPEXT");
		// The groups URL is read from APPEXT.GROUP and falls back to "" when that key is absent.
		String groupsUrl = ext.optString("GROUP", "");

		// 行政区和流域从服务器获取
		new JsonRequestTask().setCallback(new TaskCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public Object runInBackground(Object... params) {
				// This runs off the UI thread. params[0] is the groupsUrl handed to execute. The
				// result is a String array whose first element is a status and whose second is the
				// body, as read in onResult.
				return JsonRequestTask.parseResponse(SelectorPanel.this.activity, ((String[]) params)[0]);
			}

			@Override
			public void onProgress(Object... values) {
			}

			@Override
			public void onResult(Object result) {
				String[] resultArray = (String[]) result;
				JSONArray cities = null;
				JSONArray liuyus = null;

				// Only a "success" status is parsed. On any other status, or when the body is not
				// a JSON object, cities and liuyus stay null and the adapters below are built with
				// null.
				if (resultArray[0].equals("success")) {
					try {
						JSONObject allData = new JSONObject(resultArray[1]);
						cities = allData.optJSONArray("ADCDS");
						liuyus = allData.optJSONArray("BSNMS");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The spinners are removed whatever the outcome, so the waiting frames do not spin
				// forever.
				cityWaiting.removeAllViews();
				liuyuWaiting.removeAllViews();

				SelectBoxExpandableAdapter cityAdapter = new SelectBoxExpandableAdapter(SelectorPanel.this.activity, cities);
				SelectBoxAdapter liuyuAdapter = new SelectBoxAdapter(SelectorPanel.this.activity, liuyus);
				cityList.setAdapter(cityAdapter);
				liuyuList.setAdapter(liuyuAdapter);
				// Both lists start hidden; a list appears only when its button is pressed.
				cityList.setVisibility(View.GONE);
				liuyuList.setVisibility(View.GONE);
			}// onResult

		}).execute(groupsUrl);

	}

	// //////////////////////////////////////////////////////////////////////////
	// Event handlers

	@Override
	public void onClick(View v) {
		// Each list button shows its own list, hides the other two, gives itself the up arrow and
		// gives the other buttons the down arrow. btnSheng instead queries the whole province with
		// level 0 and empty codes.
		switch (v.getId()) {
		case R.id.btnCity:
			chaoList.setVisibility(View.GONE);
			liuyuList.setVisibility(View.GONE);
			cityList.setVisibility(View.VISIBLE);
			cityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_up, 0, 0, 0);
			chaoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
			liuyuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
			break;
		case R.id.btnLiuyu:
			liuyuList.setVisibility(View.VISIBLE);
			chaoList.setVisibility(View.GONE);
			cityList.setVisibility(View.GONE);

			cityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
			liuyuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_up, 0, 0, 0);
			chaoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
			break;
		case R.id.btnChao:
			liuyuList.setVisibility(View.GONE);
			chaoList.setVisibility(View.VISIBLE);
			cityList.setVisibility(View.GONE);

			cityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
			liuyuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_down, 0, 0, 0);
			chaoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_icon_up, 0, 0, 0);
			break;
		case R.id.btnSheng:
			this.activity.setQueryParams(this.activity.getString(R.string.sheng), 0, "", "");
			this.activity.loadPage();
			this.activity.getSlidingMenu().onShow();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Basin rows carry a plain tag holding the basin name, which is passed as both the name
		// and the fourth parameter. Rows from chaoList carry the name and value tags set by
		// RainLevelAdapter.
		if (parent.getId() == R.id.lvBsnms) {
			String queryName = (String) itemView.getTag();
			this.activity.setQueryParams(queryName, 0, "", queryName);
		} else {
			String queryName = (String) itemView.getTag(R.id.name);
			// The value tag is an Integer set by RainLevelAdapter and is unboxed here.
			int queryValue = (Integer) itemView.getTag(R.id.value);
			this.activity.setQueryParams(queryName, queryValue, "", "");
		}
		this.activity.loadPage();
		this.activity.getSlidingMenu().onShow();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
		boolean processed = false;
		// The value tag is split on "_", so a value "p_123" yields {"p", "123"} and "123" is
		// passed on. Rows whose prefix is not "p" are left unhandled, and returning false leaves
		// the long press unconsumed.
		String[] queryParams = StringUtils.split((String) itemView.getTag(R.id.value), "_");
		if (queryParams[0].equals("p")) {
			this.activity.setQueryParams(itemView.getTag(R.id.name).toString(), 0, queryParams[1], "");
			this.activity.loadPage();
			this.activity.getSlidingMenu().onShow();
			processed = true;
		}

		return processed;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View itemView, int groupIndex, int childIndex, long id) {
		// A child's value tag is passed whole as the third parameter. Returning true consumes the
		// click.
		String queryValue = (String) itemView.getTag(R.id.value);
		this.activity.setQueryParams(itemView.getTag(R.id.name).toString(), 0, queryValue, "");
		this.activity.loadPage();
		this.activity.getSlidingMenu().onShow();
		return true;
	}
}
