/*
 * Loads the area tree in the background. doInBackground fetches params[0] and parses it with Gson
 * into an AreaListResult, then onPostExecute puts an AreaTreeAdapter on the given ListView on the
 * main thread. The progress dialog is shown before the request and dismissed on each outcome.
 * Subclasses override only loadData.
 */
package net.synero.shzh.jrzb.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.jrzb.adapter.AreaTreeAdapter;
import net.synero.shzh.jrzb.model.AreaListResult;
import net.synero.shzh.jrzb.listener.ItemActionListener;
import net.synero.shzh.jrzb.util.ToastUtil;
import net.synero.util.HttpUtils;

public class AreaLoadTask extends AsyncTask {

	protected ListView listView;
	protected Context context;
	protected ProgressDialog progressDialog;
	protected List items;
	protected AreaTreeAdapter adapter;
	public ItemActionListener listener;

	public AreaLoadTask(ListView listView, Context context,
			ProgressDialog progressDialog) {
		this.items = new ArrayList();
		this.listener = null;
		this.listView = listView;
		this.context = context;
		this.progressDialog = progressDialog;
	}

	/**
	 * If Gson yields null, onPostExecute treats the result as a network failure and shows a toast.
	 */
	protected AreaListResult loadData(String[] params) {
		String resultStr = HttpUtils.get(params[0]);
		Gson gson = new Gson();
		AreaListResult loadResult = gson.fromJson(resultStr,
				AreaListResult.class);
		return loadResult;
	}

	public final void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.loadData((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		AreaListResult res = (AreaListResult) result;
		if (res == null) {
			this.progressDialog.dismiss();
			ToastUtil.showToast(this.context, "网络连接失败", 2000);
		} else {
			// Any message other than "success" leaves the list unchanged and only closes the
			// dialog.
			if (res.message.equals("success")) {
				try {
					this.adapter = new AreaTreeAdapter(this.listView,
							this.context, res.list);
					this.listView.setAdapter(this.adapter);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				// onListLoaded runs before onAreaSelected. If the adapter constructor threw,
				// onAreaSelected receives the previous adapter, which is null on first use.
				if (this.listener != null) {
					this.listener.onListLoaded(res.list);
					this.listener.onAreaSelected(this.adapter);
				}

			}
			this.progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.show();
	}
}
