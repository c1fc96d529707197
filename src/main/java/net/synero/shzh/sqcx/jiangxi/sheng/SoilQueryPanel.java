/*
 * Drives a query panel with four buttons and two lists, a city expandable list and a basin list,
 * each with a text empty view and a loading placeholder. The constructor starts an asynchronous
 * request to the URL under APPEXT.GROUP in the activity's app info. Its result fills the city list
 * from ADCDS and the basin list from BSNMS and removes the placeholders. Each selection sets the
 * activity's query parameters, calls requestData and then calls c() on the sliding menu.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 江西省专门定制的查询面板显示类 
 */
public final class SoilQueryPanel implements //
		View.OnClickListener, //
		AdapterView.OnItemClickListener, //
		AdapterView.OnItemLongClickListener, //
		ExpandableListView.OnChildClickListener //
{
	private Button alarmButton;
	private Button cityButton;
	private Button basinButton;
	private Button provinceButton;

	ExpandableListView cityList;
	ListView basinList;
	FrameLayout cityWaiting;
	FrameLayout basinWaiting;

	/**
	 * Selector values for createPlaceholderView.
	 */
	private static int TYPE_WAITING = 1;
	private static int TYPE_TEXT = 2;

	SQCXActivity activity;

	public SoilQueryPanel(SQCXActivity activity, View parentView) {
		this.activity = activity;

		// 根据id查找元素
		alarmButton = (Button) parentView.findViewById(R.id.btnChao);
		cityButton = (Button) parentView.findViewById(R.id.btnCity);
		basinButton = (Button) parentView.findViewById(R.id.btnLiuyu);
		provinceButton = (Button) parentView.findViewById(R.id.btnSheng);

		cityList = (ExpandableListView) parentView.findViewById(R.id.elCitys);
		basinList = (ListView) parentView.findViewById(R.id.lvBsnms);

		cityWaiting = (FrameLayout) parentView.findViewById(R.id.llcitysWaiting);
		basinWaiting = (FrameLayout) parentView
				.findViewById(R.id.llbsnmsWaiting);

		// 设置listview默认显示视图
		cityList.setEmptyView(createPlaceholderView(TYPE_TEXT,
				R.string.nocitydata));
		basinList.setEmptyView(createPlaceholderView(TYPE_TEXT,
				R.string.noliuyudata));

		// 加载中视图
		cityWaiting.addView(createPlaceholderView(TYPE_WAITING, 0));
		basinWaiting.addView(createPlaceholderView(TYPE_WAITING, 0));

		
		// 按钮及列表点击监听
		alarmButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		basinButton.setOnClickListener(this);
		provinceButton.setOnClickListener(this);
		cityList.setOnItemLongClickListener(this);
		cityList.setOnChildClickListener(this);
		basinList.setOnItemClickListener(this);
			
		//请求web端返回数据   
		String url = activity.appInfo.optJSONObject("APPEXT").optString("GROUP", "");

		//异步请求分组数据
		new JsonRequestTask().setCallback(new TaskCallback<String, String[]>() {
			@Override
			public void onStart() {
			}
			
			//做一些异步处理  
			@Override
			public String[] runInBackground(String... args) {
				String json = args[0];
				// Runs off the main thread; onResult reads the first element of the returned array
				// as a status and the second as the response body.
				return JsonRequestTask.parseResponse(activity, json);
			}
			
			@Override
			public void onProgress(Object... objects) {
			}
			
			@Override
			public void onResult(String[] objects) {
				JSONObject data = null; //定义里Json对象
				JSONArray adcds = null;
				JSONArray bsnms = null;
				// On any status other than success, or on a parse error, adcds and bsnms stay null
				// and the adapters are built from null.
				if (objects[0].equals("success")) { //请求成功
					try { 
						data = new JSONObject(objects[1]);//生成新的JSON对象   定义被转换的
						adcds = data.optJSONArray("ADCDS");
						bsnms = data.optJSONArray("BSNMS");  //取出key值为BSNMS的所有对象 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				cityWaiting.removeAllViews();
				basinWaiting.removeAllViews();

				SelectBoxExpandableAdapter cityAdapter = new SelectBoxExpandableAdapter(
						activity, adcds);
				SelectBoxAdapter basinAdapter = new SelectBoxAdapter(
						activity, bsnms);
				cityList.setAdapter(cityAdapter);
				basinList.setAdapter(basinAdapter);

				// Both lists are hidden after loading, so neither shows until the city or basin
				// button reveals one.
				cityList.setVisibility(View.GONE);
				basinList.setVisibility(View.GONE);

			};
		}).execute(url);
	}

	/**
	 * TYPE_WAITING inflates the loading layout and ignores id; TYPE_TEXT builds a TextView from
	 * string resource id in opaque white; any other type returns null.
	 */
	private View createPlaceholderView(int type, int id) {
		View view = null;
		if (type == TYPE_WAITING) {
			view = View.inflate(activity, R.layout.select_groupwaiting, null);
		} else if (type == TYPE_TEXT) {
			TextView text = new TextView(activity);
			text.setText(id);
			text.setTextColor(0xffffffff);
			view = text;
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// tab选择
		if (id == R.id.btnCity) {
			basinList.setVisibility(View.GONE);
			cityList.setVisibility(View.VISIBLE);
			cityButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_icon_up, 0, 0, 0);
			basinButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_icon_down, 0, 0, 0);

		} else if (id == R.id.btnLiuyu) {
			basinList.setVisibility(View.VISIBLE);
			cityList.setVisibility(View.GONE);
			cityButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_icon_down, 0, 0, 0);
			basinButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_icon_up, 0, 0, 0);

		} else if (id == R.id.btnChao) {
			// The alarm button queries by a fixed label with the second parameter set to yes.
			activity.setQueryParams("超警/超汛", "yes", "", "");
			activity.requestData();
			activity.getSlidingMenu().c();

		} else if (id == R.id.btnSheng) {
			// The province query uses the province label and leaves the other parameters empty.
			activity.setQueryParams(activity.getString(R.string.sheng), "", "",
					"");
			activity.requestData();
			activity.getSlidingMenu().c();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Basin rows carry their name as the view tag, which is passed as both the first and the
		// fourth query parameter.
		String name = (String) view.getTag();
		activity.setQueryParams(name, "", "", name);
		activity.requestData();
		activity.getSlidingMenu().c();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String value = (String) view.getTag(R.id.value);
		// The value tag is split on underscores, e.g. p_42 gives [p, 42] and queries with 42 as
		// the third parameter.
		String[] values = StringUtils.split(value, "_");
		boolean isLong = false;
		if (values[0].equals("p")) {
			activity.setQueryParams(view.getTag(R.id.name).toString(), "",
					values[1], "");
			activity.requestData();
			activity.getSlidingMenu().c();
			isLong = true;
		}
		// Returning false for values not starting with p leaves the long press unhandled.
		return isLong;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// Child rows carry their query value and display name as keyed tags, and the click is
		// always consumed.
		String value = (String) view.getTag(R.id.value);
		activity.setQueryParams(view.getTag(R.id.name).toString(), "", value,
				"");
		activity.requestData();
		activity.getSlidingMenu().c();
		return true;
	}
}
