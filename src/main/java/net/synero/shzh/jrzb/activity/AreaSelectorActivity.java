/*
 * Lets the user pick one area from a tree list and returns it to the caller with result code 99
 * under the "ADCD" extra. onHide reads the caller's extras, sets up the title bar and calls
 * loadAreas. The CachedAreaLoadTask that loadAreas starts fills the list and hands back the tree
 * adapter and the raw node list through a listener. The OK button looks up the adapter's selected
 * node in that list, and the cancel button returns the "UNuseful" marker. The views found in
 * onShow must exist before onHide and onClose use them.
 */
package net.synero.shzh.jrzb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.jrzb.adapter.AreaTreeAdapter;
import net.synero.shzh.jrzb.model.AreaNode;
import net.synero.shzh.jrzb.listener.ItemActionListener;
import net.synero.shzh.jrzb.util.ToastUtil;
import net.synero.shzh.jrzb.loader.CachedAreaLoadTask;

public class AreaSelectorActivity extends BaseActivity implements
		ItemActionListener {

	AreaTreeAdapter adapter;
	List areas;
	String selectedAreaName = null;
	private List selectedItems = new ArrayList();
	private String appName;
	private String areaSelected;
	private ListView areaListView;
	private CachedAreaLoadTask loadTask;
	private Button positiveButton = null;
	private Button negativeButton = null;
	com.zhy.tree.bean.TreeNode selectedNode = null;
	int toastDuration = 1000;
	String requestMode = "";

	View.OnClickListener positiveListener = new View.OnClickListener() {
		public final void onClick(View view) {
			// "<id>@<label>" of the selected area, or "" when nothing matches
			String result = "";
			if (areas != null) {
				// adapter and areas both arrive from the load task's listener after a successful
				// load, so a non-null areas means the adapter has been set too.
				selectedNode = adapter.getSelectedNode();
				if (selectedNode != null) {
					selectedAreaName = selectedNode.getId();
					Iterator iterator = areas.iterator();

					while (iterator.hasNext()) {
						AreaNode myobj = (AreaNode) iterator.next();
						// Matches the tree node id against each AreaNode id and builds the reply
						// from the matching node's parentId and label, so parentId P and label L
						// give "P@L". If no node matches, result stays empty.
						if (myobj.id.equals(selectedAreaName)) {
							result = (new StringBuilder(String
									.valueOf(myobj.parentId)))
									.append("@").append(myobj.label)
									.toString();
							break;
						}
					}
				}
			}

			// The reply is sent whenever selectedAreaName has been set, even if no AreaNode
			// matched. Otherwise the user is asked to choose one.
			if (selectedAreaName != null) {
				Intent sendData = new Intent();
				sendData.putExtra("ADCD", result);
				setResult(99, sendData);
				finish();
			} else {
				ToastUtil.showToast(getApplicationContext(),
						R.string.jrzb_chooseOneAtLeast, toastDuration);
			}
		}
	};

	View.OnClickListener negativeListener = new View.OnClickListener() {
		public final void onClick(View view) {
			Intent sendData = new Intent();
			// The "UNuseful" marker tells the caller that no area was chosen. Result code 99 is
			// still used, so the caller's result branch runs.
			sendData.putExtra("ADCD", "UNuseful");
			setResult(99, sendData);
			finish();
		}
	};

	/**
	 * Starts an area load with the current requestMode. The listener is attached after execute(),
	 * which still works because AsyncTask delivers onPostExecute later on the main thread.
	 */
	final void loadAreas() {
		loadTask = new CachedAreaLoadTask(areaListView,
				this.getApplicationContext(), this.createLoadingDialog());
		String list_url = JRZBActivity.SERVER + "getAllZRGroup.do";
		loadTask.execute(new String[] { list_url, requestMode });
		loadTask.setListener(new ItemActionListener() {
			public final void onAreaSelected(
					final AreaTreeAdapter areaAdapter) {
				adapter = areaAdapter;
			}

			public final void onItemClick(int position) {
			}

			public final void onListLoaded(List list) {
				areas = list;
			}

			public final void onError(String message) {
				selectedAreaName = message;
			}
		});

	}

	@Override
	public final void onAreaSelected(final AreaTreeAdapter areaAdapter) {
	}

	@Override
	public final void onClose() {
		// Needs the buttons found in onShow. The setting button, restyled as a refresh icon in
		// onHide, forces a network load.
		this.positiveButton.setOnClickListener(this.positiveListener);
		this.negativeButton.setOnClickListener(this.negativeListener);
		settingButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				// loadAreas copies requestMode into the task parameters before it returns, so the
				// value can be reset right after. Later loads then go through the daily cache
				// again.
				requestMode = "REFRESS";
				loadAreas();
				requestMode = "";
			}
		});

	}

	@Override
	public final void onItemClick(int position) {
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onListLoaded(List list) {
	}

	@Override
	public final void onShow() {
		this.setContentView(R.layout.activity_area_selector);
		this.areaListView = ((ListView) findViewById(R.id.area_selector));
		this.positiveButton = ((Button) findViewById(R.id.btn_positive));
		this.negativeButton = ((Button) findViewById(R.id.btn_negative));
	}

	@Override
	public final void onError(String message) {
	}

	@Override
	public final void onHide() {
		Bundle extras = getIntent().getExtras();
		// Assumes the starting intent carries extras, as JRZBActivity supplies appName and
		// areaSelected.
		this.appName = ((String) extras.get("appName"));
		this.areaSelected = ((String) extras.get("areaSelected"));
		setTitle2(this.appName);
		showBackButton();
		showSettingButton();
		settingButton.setBackgroundResource(R.drawable.refresh);
		settingButton.setText("");
		loadAreas();
	}
}
