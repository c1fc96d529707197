/*
 * Fetches duty roster entries from the URL in params[0] and turns them into one DutyInfo per group
 * for a JrzbActivityAdapter. doInBackground parses the StaffListResult, groups consecutive Option
 * entries by name and maps each entry's code to the staff, leader or director slot. onPostExecute
 * shows the rows and reports to the listener through onListLoaded and onError, using
 * onError("zero") when no rows came back.
 */
package net.synero.shzh.jrzb.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.jrzb.adapter.JrzbActivityAdapter;
import net.synero.shzh.jrzb.model.DutyInfo;
import net.synero.shzh.jrzb.model.Option;
import net.synero.shzh.jrzb.model.StaffListResult;
import net.synero.shzh.jrzb.listener.ItemActionListener;
import net.synero.util.HttpUtils;

public final class GroupedUserLoadTask extends AsyncTask {

	private List groups;
	private Context context;
	private Boolean loaded = Boolean.valueOf(true);
	private ProgressDialog progressDialog;
	public ItemActionListener listener = null;
	private ListView listView;

	public GroupedUserLoadTask(ListView listView, Context context,
			ProgressDialog progressDialog) {
		this.listView = listView;
		this.context = context;
		this.progressDialog = progressDialog;
	}

	public final void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String resultStr = "";
		resultStr = HttpUtils.getWithTimeout(((String[]) params)[0]);
		// a response whose 11th and 12th characters are equal is not parsed
		char[] res = resultStr.toCharArray();
		if (res.length >= 12 && res[10] != res[11]) {
			Gson gson = new Gson();
			StaffListResult loadResult = gson.fromJson(resultStr,
					StaffListResult.class);
			// A non-success message or an empty list falls through to the final null, which
			// onPostExecute shows as no data.
			if (loadResult.message.equals("success")) {
				List list = loadResult.list;
				if (list.size() > 0) {
					List result = new ArrayList();
					String tempStr = "";
					List groupsList = new ArrayList();
					Object idList = new ArrayList();

					// region 把从网络获取的数据根据名字NAME聚合，然后放在list里
					for (int i = 0; i < list.size(); ++i) {
						Option tempDepartStaff = (Option) list.get(i);
						if (!tempDepartStaff.name.equals(tempStr)) {
							tempStr = tempDepartStaff.name;
							idList = new ArrayList();
							((List) idList).add(tempDepartStaff);
							((List) groupsList).add(idList);
						} else {
							((List) idList).add(tempDepartStaff);
						}
					}
					// endregion

					// region 对聚合的list填充不同的职位
					for (ArrayList ll : ((List<ArrayList>) groupsList)) {
						DutyInfo result1 = new DutyInfo();
						// If a group holds two entries with the same code, the later one wins.
						// Codes other than the three listed are ignored.
						for (Option myobj : (ArrayList<Option>) ll) {
							if (myobj.code.equals("值班人员")) {
								result1.dutyStaffName = myobj.label;
								result1.dutyStaffId = myobj.id;
							}
							if (myobj.code.equals("带班领导")) {
								result1.leaderName = myobj.label;
								result1.leaderId = myobj.id;
							}
							if (myobj.code.equals("值班主任")) {
								result1.directorName = myobj.label;
								result1.directorId = myobj.id;
							}
							result1.groupName = myobj.name;
						}
						result.add(result1);
					}
					// endregion

					return result;
				}
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		List resultItemList = (List) result;
		if (resultItemList != null) {
			JrzbActivityAdapter userListAdapter = new JrzbActivityAdapter(
					this.context, resultItemList);
			// The adapter gets the same listener, so row taps reach the caller's onItemClick.
			userListAdapter.setListener(this.listener);
			this.listView.setAdapter(userListAdapter);
			if (this.listener != null) {
				this.listener.onListLoaded(resultItemList);
				// onError with an empty string tells the caller that the list has rows.
				this.listener.onError("");
			}
		} else {
			// An empty adapter replaces any earlier rows before "zero" is reported.
			List dutyInfoList = new ArrayList();
			JrzbActivityAdapter userListAdapter = new JrzbActivityAdapter(
					this.context, dutyInfoList);
			this.listView.setAdapter(userListAdapter);
			if (this.listener != null)
				this.listener.onError("zero");
		}
		this.progressDialog.dismiss();
	}

	@Override
	protected final void onPreExecute() {
		this.progressDialog.show();
	}

}
