/*
 * Browses an organisation directory as a tree. loadData either reads a cached tree or downloads a
 * flat list of nodes, links each node under its parent with buildTree, caches the result and shows
 * the top level through a ContactAdapter. Tapping an item with an "ID" pushes the current node and
 * title onto two stacks and drills in, while tapping a person opens TXLDetailActivity. goBack and
 * the back key pop those stacks together, and they finish the screen once the stacks are empty.
 */
package net.synero.shzh.txl;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Stack;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.FileChecker;
import net.synero.util.HttpUtils;
import net.synero.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class TXLActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key in the app's extra settings that picks which parent id marks top-level nodes.
	 */
	public static String ROOT_PARENT_ID_KEY = "ROOT_PARENT_ID";
	/**
	 * Static, so the value read in onHide carries over to later loads; -1 is used when the setting
	 * is absent.
	 */
	static int rootParentId = -1;
	/**
	 * Attaches the nodes in temp beneath treeList one level at a time, changing the JSON objects
	 * in place. For each parent in the current level, every node whose "PanrentID" equals the
	 * parent's "ID" goes into that parent's "sonorg" and into the next level, and the rest are
	 * kept for the following parent. Example: level [A id 1], temp [B parent 1 id 2, C parent 2];
	 * the first pass puts B under A, the second puts C under B, and temp is then empty.
	 */
	private static void buildTree(JSONArray treeList, JSONArray temp) throws JSONException {
		while (temp.length() != 0) {
			JSONArray startTemp = new JSONArray();
			for (int i = 0; i < treeList.length(); i++) {
				JSONArray tempremain = new JSONArray();
				JSONObject item = treeList.optJSONObject(i);
				String itemId = item.optString("ID", "-99");
				// Creating the array here gives every parent, even a leaf, a "sonorg" entry.
				JSONArray sonOrg = item.optJSONArray("sonorg");
				if (sonOrg == null) {
					sonOrg = new JSONArray();
					item.putOpt("sonorg", sonOrg);
				}
				for (int j = 0; j < temp.length(); j++) {
					JSONObject secondItem = temp.optJSONObject(j);
					String secondParentId = secondItem
							.optString("PanrentID", "-1");
					if (secondParentId.equals(itemId)) {
						sonOrg.put(secondItem);
						startTemp.put(secondItem);
					
					} else {
						tempremain.put(secondItem);
					}
				}
				// Only unmatched nodes are searched for the next parent, so each node is attached
				// at most once.
				temp = tempremain;
			}
			System.out.println("node:" + startTemp.length());
			System.out.println("tempremain:" + temp.length());
			// 剩余节点找不到父节点时停止，避免死循环
			if (startTemp.length() == 0) {
				break;
			}
			// The children found in this pass become the parents searched in the next.
			treeList = startTemp;
		}
	}

	ContactAdapter adapter;
	/**
	 * parentStack and titleStack are pushed and popped together, so they stay the same size; an
	 * empty parentStack means the root level is showing.
	 */
	Stack parentStack = new Stack();
	Stack titleStack = new Stack();
	ListView listView;
	JSONObject currentNode;
	String currentTitle;
	ProgressDialog progressDialog;
	boolean showDuty = false;

	public TXLActivity() {
	}
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (adapter != null) {
				adapter.getFilter().filter(s);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// The tag is the JSON object ContactAdapter.getView attached to the row.
			JSONObject item = (JSONObject) view.getTag();
			String groupid = item.optString("ID", "-99");
			String name = item.optString("Name", "");
			System.out.println("groupid:" + groupid + "|name:" + name);
			// Any item with an "ID" is treated as a group; only items lacking one open the detail
			// screen.
			if (!groupid.equals("-99")) {
				parentStack.push(currentNode);
				titleStack.push(currentTitle);
				currentNode = item;
				currentTitle = name;
				updateBackIcon();
				adapter = new ContactAdapter(TXLActivity.this, currentNode);
				adapter.setShowDuties(showDuty);
				listView.setAdapter(adapter);
				setTitle2(currentTitle.trim().toString());
				backButton.setText(R.string.back);
			} else {
				Intent intent = new Intent(TXLActivity.this,
						TXLDetailActivity.class);
				// The detail screen parses the person back from this "person" extra.
				intent.putExtra("person", item.toString());
				startActivity(intent);
			}
		}
	};
	private EditText searchEdit;


	// 加载官方通讯录数据
	@SuppressWarnings("unchecked")
	private void loadData(final boolean useCache) {

		// With useCache false the cached tree is returned if one exists; with true, or when the
		// cache is empty, the list is downloaded. On a download, the background step builds the
		// tree, stores it in currentNode and saves it to the cache before onResult shows it.
		String url = appInfo.optString("APPURL");
		String loginName = ShzhCommon.getUser(this);
		// The "@uid@" placeholder is replaced by the URI-encoded login name.
		url = url.replace("@uid@", Uri.encode(loginName));
		TaskCallback callback = new TaskCallback() {

			private final TXLActivity owner = TXLActivity.this;
			private ProgressDialog progressDialog = null;

			// 是否加载了缓存
			boolean fromCache = false;

			// Runs off the main thread and sets fromCache, which onResult reads to decide how to
			// show the payload.
			@Override
			public Object runInBackground(Object... params) {

				String[] retValue = (String[]) params;
				String data = "";

				// Holds a status ("success", "nonetdata", "nodata" or "dataparseerror") and either
				// the data or a message for the alert.
				String[] result = new String[2];

				// 判断是否使用缓存数据,首先加载缓存数据
				if (useCache == false) {
					data = owner.readCache();
					fromCache = true;
					// 先使用读取到的缓存数据
					result[0] = "success";
					result[1] = data;
					if (!data.equals("")) {
						return result;
					}
				}

				// 如果没有缓存，或者是缓存是过时的，则需要重新下载缓存数据
				if (data.equals("") || useCache == true) {

					// 如果网络不可用，则提示使用缓存数据
					if (!NetworkUtil.isNetworkAvailable(owner)) {
						result[0] = "nonetdata";
						result[1] = getString(R.string.nonetwork);
						return result;
					}

					// 表示从网络加载新数据
					fromCache = false;

					// 加载通讯录数据
					data = HttpUtils.get(retValue[0]);
				}

				// 新建json对象
				JSONObject json;
				// 设置数据
				if (!data.equals("")) {
					try {
						json = new JSONObject(data);
						// Expects organizes[0].organize; a missing or empty organizes array is
						// treated as no data.
						JSONArray orgs = json.optJSONArray("organizes");
						JSONObject org0 = orgs == null ? null : orgs.optJSONObject(0);
						JSONArray temp = org0 == null ? null : org0.optJSONArray("organize");
						if (temp == null || temp.length() == 0) {
							result[0] = "nodata";
							result[1] = getString(R.string.nodata);
						} else {
							result[0] = "success";
							// For a download, result[1] is the flat list; onResult ignores it and
							// shows currentNode instead.
							result[1] = temp.toString();

							Log.d(tag,temp.toString());
							
							long start = System.currentTimeMillis();
						
							JSONArray list = new JSONArray();
							JSONArray remain = new JSONArray();
							// Top-level nodes are those whose "PanrentID" text equals this id,
							// "-1" by default; a node without that field also reads as "-1".
							int rootId = rootParentId;
							int length = temp == null ? 0 : temp.length();
							for (int index = 0; index < length; index++) {
								JSONObject item = temp.optJSONObject(index);
								if (item == null)
									continue;
								String tempParentId = item.optString(
										"PanrentID", "-1");
								System.out.println("tempParentId:"
										+ tempParentId);
								if (tempParentId.equals(rootId + "")) {
									list.put(item);
								} else {
									remain.put(item);
								}
							}
							System.out.println("list:" + list.length());
							System.out.println("remain:" + remain.length());
							buildTree(list, remain);
						
							// The top-level nodes are wrapped in a synthetic root under "sonorg",
							// the shape ContactAdapter reads, so the cached text parses straight
							// back into a node.
							JSONObject node = new JSONObject();
							node.put("sonorg", list);
							currentNode = node;
							long end = System.currentTimeMillis();
							Log.d(tag, "Parser Date Use Time:" + (end - start)
									+ " ms" + " " + "Record=" + temp.length());
							if (currentNode != null) {
								owner.saveCache(currentNode.toString());
							}
						}
					} catch (JSONException e) {
						result[0] = "dataparseerror";
						result[1] = getString(R.string.dataparseerror);
					}
				} else {
					result[0] = "nodata";
					result[1] = getString(R.string.nodata);
				}

				return result;
			}

			@Override
			public void onStart() {

				owner.progressDialog = new ProgressDialog(owner);
				owner.progressDialog.setTitle(R.string.tishi);
				owner.progressDialog.setCanceledOnTouchOutside(false);
				progressDialog = owner.progressDialog;
				progressDialog.setMessage(getString(R.string.dataloading));
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {

				String[] response = (String[]) result;
				progressDialog.dismiss();
				String status = response[0];

				System.out.println("isCache:" + fromCache);

				if (status.equals("success")) {
					// 如果是使用的缓存数据,则加载显示缓存数据
					if (fromCache == true) {
						// Cached text is an already built tree, so it is parsed into a node rather
						// than rebuilt.
						owner.showCachedData(response[1]);
					} else {
						try {
							adapter = new ContactAdapter(owner, currentNode);
							adapter.setShowDuties(showDuty);
							listView.setAdapter(adapter);
							// A fresh tree replaces any drilled-in state, so the stacks are
							// cleared and the title reset.
							owner.resetToRoot();
						} catch (Exception e) {
						}
					}
				} else {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A retry passes true, forcing a download instead of the cache.
							owner.loadData(true);
						}
					};
					owner.showAlert(response[1], listener).show();
				}
			}

			@Override
			public void onProgress(Object... progress) {
			}
		};

		// 异步加载
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(callback).execute(url);
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {
		// Relies on onShow having found listView and searchEdit first.
		listView.setOnItemClickListener(itemClickListener);
		searchEdit.addTextChangedListener(searchWatcher);
	}

	@Override
	public void onShow() {
		setContentView(R.layout.txl);
		listView = (ListView) findViewById(R.id.list);
		View searchBar = (View) findViewById(R.id.tempsearch);
		searchEdit = (EditText) searchBar.findViewById(R.id.gq_edit_seach);
	}

	/**
	 * 保存联系人缓存数据
	 * 
	 * @param content
	 *            缓存数据
	 * @return 写入成功返回 true
	 */
	public boolean saveCache(String content) {
		// With an empty directory path there is nowhere to cache, and false is returned; an empty
		// result from writeFile counts as success.
		String cacheDir = ShzhCommon.getContactsCacheDir(this);

		if (!"".equals(cacheDir)) {
			// 如果缓存文件夹不存在，则创建
			File f = new File(cacheDir);
			if (!f.exists()) {
				f.mkdirs();
			}

			// 缓存文件名称
			String fileName = "/contacts_cache.dat";
			// 写入文件内容
			String result = FileChecker.writeFile(new File(f, fileName)
					.getPath(), content);
			if ("".equals(result)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onHide() {
		// 获得指定的标题
		currentTitle = appInfo.optString("APPNAME");
		// 显示返回按钮
		showBackButton();
		setTitle2(currentTitle);
		// 显示设置按钮
		showSettingButton();
		settingButton.setBackgroundResource(R.drawable.refresh);
		settingButton.setText("");
		settingButton.setOnClickListener(this);
		
		backButton.setBackgroundResource(R.drawable.goback);
		backButton.setText(R.string.mainString);
		backButton.setOnClickListener(this);
		JSONObject ext = this.getAppExt();
		if (ext != null) {
			// Read before loadData so the first load uses this root id and duty setting.
			rootParentId = ext.optInt(ROOT_PARENT_ID_KEY, -1);
			showDuty = ext.optBoolean("SHOW_DUTY", false);
			Log.e(tag, "-----showduty---"+showDuty);
		}
		loadData(false);
	}

	public void updateBackIcon() {
		// The refresh icon shows only at the root, matching onClick, where this button reloads at
		// the root and closes the screen elsewhere.
		if (parentStack.size() == 0) {
			settingButton.setBackgroundResource(R.drawable.refresh);
		} else {
			settingButton.setBackgroundResource(R.drawable.ibsetting);
		}
	}

	// 重新设置成根节点
	public void resetToRoot() {
		currentTitle = appInfo.optString("APPNAME");
		setTitle2(currentTitle);
		parentStack.clear();
		titleStack.clear();
	}

	/**
	 * 读取联系人缓存数据
	 * 
	 * @return 缓存数据，没有缓存时为空字符串
	 */
	public String readCache() {

		// Returns an empty string when there is no cache directory or file, which loadData treats
		// as having no cache.
		String data = "";
		String cahceDir = ShzhCommon.getContactsCacheDir(this);
		if (!"".equals(cahceDir)) {
			// 缓存数据文件名称
			String cacheFileName = "/contacts_cache.dat";
			File f = new File(cahceDir + File.separator + cacheFileName);
			// 如果数据文件存在，则读取
			if (f.exists()) {
				System.out.println("读取缓存文件位置：" + f.getPath());
				// 读取文件所有数据
				data = FileChecker.readFile(f);
			}
		}
		return data;
	}

	/**
	 * 系统后退键监听
	 */
	@Override
	public void onBackPressed() {
		// 调用执行返回功能
		this.goBack();
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		// At the root this button forces a fresh download; below it, it closes the screen.
		if (id == R.id.ibSetting) {
			if (parentStack.size() == 0) {
				loadData(true);
			} else {
				finish();
			}
		} else if (id == R.id.ibBack) {
			this.goBack();
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();;
        progressDialog.dismiss();
    }
	
	/**
	 * 加载缓存数据
	 */
	final boolean showCachedData(String data) {
		// Returns false for empty text or text that does not parse, leaving the list unchanged.
		if (!data.equals("")) {
			try {
			
				currentNode = new JSONObject(data);

				adapter = new ContactAdapter(this, currentNode);
				adapter.setShowDuties(showDuty);
				listView.setAdapter(adapter);
				Log.e("getData()", "加载了缓存数据");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * 后退功能
	 */
	private void goBack() {
		// Popping restores the node and title shown before the last drill-in.
		if (parentStack.size() != 0) {
			currentNode = (JSONObject) parentStack.pop();
			currentTitle = (String) titleStack.pop();
			adapter = new ContactAdapter(TXLActivity.this, currentNode);
			adapter.setShowDuties(showDuty);
			listView.setAdapter(adapter);
			setTitle2(currentTitle.trim().toString());
			// Back at the root, the buttons return to their root-level label and icon.
			if (parentStack.size() == 0) {
				backButton.setText(R.string.mainString);
				settingButton.setBackgroundResource(R.drawable.refresh);
			}else{
				settingButton.setBackgroundResource(R.drawable.ibsetting);
			}
		} else {
			// Already at the root, going back closes the screen.
			finish();
		}
	}
}
