/*
 * Lets the user tick which reservoirs to follow from the StationItem list passed in the "SKarray"
 * extra. Selection lives in two shared structures that the adapter edits as checkboxes change: a
 * name-to-name map seeded from the "SKConcernInSharedPreferences" preferences, and a list of
 * items. The setting button toggles select all and select none. The positive button rewrites the
 * preferences from the map and returns the list as "SKArraySelected"; the negative button just
 * finishes.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;

public class ConcernSKSelectorActivity extends BaseActivity {

	// 全选按钮
	Boolean allSelected = true;
	private final String selectAllLabel = "全选/全不选";

	private ListView listView = null;
	private Button positiveButton = null;
	private Button negativeButton = null;

	// 标签
	private final String tagName = "ConcernSKSelectorActivity";

	// 选择的水库列表
	List selectedList = new ArrayList();

	// 水库选择器
	HashMap selectedMap;
	/**
	 * The preferences file whose keys and values are both station names.
	 */
	SharedPreferences prefs;

	// 标题
	private final String titleLabel = "水库选择";

	// 数组
	StationItem[] items;
	ConcernSkAdapter adapter = null;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		// onCreate's findViewById calls need this layout to have been set before they run.
		setContentView(R.layout.activity_concern_skselector);

	}

	@Override
	public final void onHide() {

		setTitle2(titleLabel);
		showBackButton();
		showSettingButton();
		// The inherited setting button is reused as the all/none toggle.
		settingButton.setText(selectAllLabel);
		settingButton.setOnClickListener(selectAllListener);

	}

	View.OnClickListener selectAllListener = new View.OnClickListener() {

		public void onClick(View arg0) {

			// When allSelected is set and the map size differs from the item count, every item is
			// put back into the list and the map. E.g. 5 items with 2 ticked gives a list of 5 and
			// 5 map entries. Only the sizes are compared, not which names are present.
			if (allSelected) {
				// 全部选
				if (items.length != selectedMap.size()) {
					// 将所有的添加到Map到
					selectedList.clear();
					fillList(items, selectedList);
					for (Iterator iterator = selectedList.iterator(); iterator
							.hasNext();) {
						StationItem stationItem = (StationItem) iterator.next();
						selectedMap.put(stationItem.stationName,
								stationItem.stationName);
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				// 全部不选
				selectedMap.clear();
				adapter.notifyDataSetChanged();
			}
			// The flag flips on every press, even when selecting all changed nothing.
			allSelected = !allSelected;
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		// 当传入的水库数组不为空的时候
		if (null != intent.getSerializableExtra("SKarray")) {
			// Items are copied into the array in list order; each element must be a StationItem or
			// the cast fails.
			final List stationArray = (List) intent
					.getSerializableExtra("SKarray");
			// 装水库的数组
			items = new StationItem[stationArray.size()];

			// 将所有的数组中的水库，存储到数组
			for (int i = 0; i < stationArray.size(); i++) {
				items[i] = (StationItem) stationArray.get(i);
			}
			Log.i("", "");
		} else {
			// Without the extra, an empty array gives zero rows instead of a null.
			items = new StationItem[0];
		}

		prefs = getSharedPreferences("SKConcernInSharedPreferences",
				MODE_PRIVATE);

		// selectedMap为关注的Map
		selectedMap = (HashMap) prefs.getAll();
		// When the saved count equals the item count, e.g. 3 and 3, the first press deselects all.
		if (items.length == selectedMap.size()) {
			allSelected = false;
		} else {
			allSelected = true;
		}

		listView = (ListView) findViewById(R.id.sk_selector);
		positiveButton = (Button) findViewById(R.id.btn_positive);
		negativeButton = (Button) findViewById(R.id.btn_negative);

		// The list starts with every item, not only the saved ones.
		fillList(items, selectedList);

		adapter = new ConcernSkAdapter(ConcernSKSelectorActivity.this, items,
				selectedMap, selectedList);
		listView.setAdapter(adapter);

		// 点击确定
		positiveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// 将选择的内容写入到preferences中
				final HashMap map = selectedMap;
				final SharedPreferences.Editor editor = prefs.edit();
				// Clearing first makes names that were unticked disappear from the preferences.
				// commit writes synchronously before the result is set.
				editor.clear();
				for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) map
						.entrySet()) {

					editor.putString(entry.getKey(), entry.getValue());

				}
				editor.commit();

				// The returned list is the live selectedList that the adapter edited.
				final List sqarray = selectedList;

				final Bundle b = new Bundle();

				b.putSerializable("SKArraySelected", (Serializable) sqarray);

				final Intent intent = new Intent();

				intent.putExtras(b);
				ConcernSKSelectorActivity.this.setResult(Activity.RESULT_OK,
						intent);
				ConcernSKSelectorActivity.this.finish();
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// No result is set, so the caller gets RESULT_CANCELED and the preferences stay as
				// they were.
				finish();
			}
		});
	}

	/**
	 * Appends without clearing the list; a null array adds nothing.
	 */
	@SuppressWarnings("unchecked")
	private static void fillList(final StationItem[] array, final List list) {

		if (array != null) {
			for (int i = 0, len = array.length; i < len; ++i) {
				list.add(array[i]);
			}
		}
	}
}
