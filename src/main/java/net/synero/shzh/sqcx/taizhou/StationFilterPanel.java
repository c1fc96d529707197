/*
 * Builds the station filter inside the sliding menu: four buttons plus a city list and a basin
 * list, all handled by this one listener object. The constructor reads the group URL from the
 * app's APPEXT settings and starts an asynchronous request. When the request returns, the ADCDS
 * and BSNMS arrays go into the two lists, the waiting placeholders are removed, and both lists are
 * hidden until a button opens one. Each selection passes filter values to the activity through
 * setParams, then calls requestData, then calls c() on the sliding menu, always in that order.
 */
package net.synero.shzh.sqcx.taizhou;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public final class StationFilterPanel implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Log tag taken from the runtime class name, so it reads StationFilterPanel.
	 */
	private final String tag = getClass().getSimpleName();
	SQCXActivity activity;
	ListView cityList, liuyuList;
	FrameLayout cityWaitingContainer, liuyuWaitingContainer;

	private Button chaoButton, cityButton, liuyuButton, shengButton;

	/**
	 * Placeholder kinds passed to createPlaceholderView to pick between the loading layout and a
	 * text message.
	 */
	private static int TYPE_WAITING = 1;
	private static int TYPE_EMPTY = 2;

	public StationFilterPanel(SQCXActivity activity, View view, String menuKey) {
		this.activity = activity;

		this.chaoButton = (Button) view.findViewById(R.id.btnChao);
		this.cityButton = (Button) view.findViewById(R.id.btnCity);
		this.liuyuButton = (Button) view.findViewById(R.id.btnLiuyu);
		this.shengButton = (Button) view.findViewById(R.id.btnSheng);

		this.cityList = (ListView) view.findViewById(R.id.elCitys);
		this.liuyuList = (ListView) view.findViewById(R.id.lvBsnms);

		this.cityWaitingContainer = (FrameLayout) view.findViewById(R.id.llcitysWaiting);
		this.liuyuWaitingContainer = (FrameLayout) view.findViewById(R.id.llbsnmsWaiting);

		// Menu keys that contain "_cw" hide the chao button, so that filter cannot be used from
		// such a menu.
		if (menuKey.contains("_cw")) {
			this.chaoButton.setVisibility(View.GONE);
		}

		// A ListView shows its empty view by itself whenever its adapter has no rows, so these
		// messages need no further code.
		this.cityList.setEmptyView(createPlaceholderView(TYPE_EMPTY,
				R.string.nocitydata));
		this.liuyuList.setEmptyView(createPlaceholderView(TYPE_EMPTY,
				R.string.noliuyudata));

		// Loading indicators shown while the group request is running; onResult removes them
		// whatever the outcome.
		this.cityWaitingContainer.addView(createPlaceholderView(TYPE_WAITING, 0));
		this.liuyuWaitingContainer.addView(createPlaceholderView(TYPE_WAITING, 0));

		this.chaoButton.setOnClickListener(this);
		this.cityButton.setOnClickListener(this);
		this.liuyuButton.setOnClickListener(this);
		this.shengButton.setOnClickListener(this);
		this.cityList.setOnItemClickListener(this);
		this.liuyuList.setOnItemClickListener(this);

		// The request URL is the GROUP entry of APPEXT, or "" when that entry is absent.
		JSONObject appExt = this.activity.appInfo.optJSONObject("APPEXT");
		String url = appExt.optString("GROUP", "");
		Log.d(tag, "url:" + url);
		new JsonRequestTask().setCallback(new TaskCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(Object... values) {
			}

			@Override
			public Object runInBackground(Object... params) {
				// params holds the single URL passed to execute below.
				String[] urls = (String[]) params;
				return JsonRequestTask.parseResponse(StationFilterPanel.this.activity, urls[0]);
			}

			@Override
			public void onResult(Object result) {
				// results[0] is the status and results[1] the body. Any status other than
				// "success", or a body that fails to parse, leaves both arrays null, and they are
				// still handed to the adapters.
				String[] results = (String[]) result;
				JSONArray adcdArray = null;
				JSONArray bsnmArray = null;
				if (results[0].equals("success")) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(results[1]);
						adcdArray = obj.optJSONArray("ADCDS");
						bsnmArray = obj.optJSONArray("BSNMS");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs on both success and failure, so the loading indicators never stay on screen
				// after a reply.
				cityWaitingContainer.removeAllViews();
				liuyuWaitingContainer.removeAllViews();

				OptionAdapter cityAdapter = new OptionAdapter(StationFilterPanel.this.activity, adcdArray);
				cityList.setAdapter(cityAdapter);

				OptionAdapter liuyuAdapter = new OptionAdapter(StationFilterPanel.this.activity, bsnmArray);
				liuyuList.setAdapter(liuyuAdapter);

				// Both lists start hidden; onClick shows one of them only when the city or basin
				// button is pressed.
				cityList.setVisibility(View.GONE);
				liuyuList.setVisibility(View.GONE);

			}

		}).execute(url);

	}

	/**
	 * TYPE_WAITING inflates the loading layout and ignores resId. TYPE_EMPTY builds a white
	 * TextView from the string resId. Any other type returns null.
	 */
	private View createPlaceholderView(int type, int resId) {
		View errorView = null;
		if (type == TYPE_WAITING)
			errorView = View.inflate(activity, R.layout.select_groupwaiting, null);
		else if (type == TYPE_EMPTY) {
			TextView emptyView = new TextView(activity);
			emptyView.setText(resId);
			emptyView.setTextColor(Color.WHITE);
			errorView = emptyView;

		}

		return errorView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The city and basin buttons show one list and hide the other. The up icon marks the
		// button whose list is open and the down icon marks the other.
		if (id == R.id.btnCity) {
			this.liuyuList.setVisibility(View.GONE);
			this.cityList.setVisibility(View.VISIBLE);

			this.cityButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_icon_up, 0, 0, 0);
			this.liuyuButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_icon_down, 0, 0, 0);
		} else if (id == R.id.btnLiuyu) {
			this.liuyuList.setVisibility(View.VISIBLE);
			this.cityList.setVisibility(View.GONE);

			this.cityButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_icon_down, 0, 0, 0);
			this.liuyuButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.select_icon_up, 0, 0, 0);

		} else if (id == R.id.btnChao) {
			// The chao filter puts this fixed name in the first slot and "yes" in the second, and
			// clears the other two filter values.
			String name = "超警/超汛";
			activity.setParams(name, "yes", "", "");
			activity.requestData();
			activity.getSlidingMenu().c();

		} else if (id == R.id.btnSheng) {
			// The sheng button clears every filter and passes only the shi string as the display
			// name.
			activity.setParams(activity.getString(R.string.shi),"","","");
			activity.requestData();
			activity.getSlidingMenu().c();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener, so the list's view id tells whether a basin row or a
		// city row was tapped.
		int parentId = parent.getId();
		if (parentId == R.id.lvBsnms) {
			// Basin rows carry their name as a view tag. That name fills both the display-name
			// slot and the fourth, basin slot.
			String name = (String) view.getTag(R.id.name);
			activity.setParams(name, "", "", name);
			activity.requestData();
			activity.getSlidingMenu().c();
		}
		else if (parentId == R.id.elCitys) {
			
			// City rows carry a code under R.id.value and a name under R.id.name. The code goes
			// into the third slot and the name becomes the display name.
			String adcd = (String) view.getTag(R.id.value);
			String adnm = view.getTag(R.id.name).toString();
			activity.setParams(adnm, "", adcd, "");
			activity.requestData();
			activity.getSlidingMenu().c();

		}
	}

	/**
	 * Splits the row's value tag on "_". When the first piece is "p", the second piece becomes the
	 * code, so "p_123" gives code "123". Only then is a reload started and true returned, marking
	 * the long press as consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean refreshed = false;
		String adcdValue = (String) view.getTag(R.id.value);

		String[] pieces = StringUtils.split(adcdValue, "_");
		if (pieces[0].equals("p")) {
			activity.setParams(view.getTag(R.id.name).toString(), "", pieces[1],"");
			activity.requestData();
			activity.getSlidingMenu().c();
			refreshed = true;
		}

		return refreshed;
	}

}
