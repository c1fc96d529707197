/*
 * Loads one person's contact details from the URL in params[0] and writes them into the text views
 * held by a StaffInfo2. doInBackground only fetches and screens the body, passing "none" for an
 * unusable one. onPostExecute then parses it as a DutyListResult on the main thread and fills the
 * views from the first entry. The progress dialog opened in onPreExecute is closed on both
 * branches.
 */
package net.synero.shzh.jrzb.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import net.synero.shzh.R;
import net.synero.shzh.jrzb.model.DutyListResult;
import net.synero.shzh.jrzb.model.StaffInfo;
import net.synero.shzh.jrzb.model.StaffInfo2;
import net.synero.shzh.jrzb.util.ToastUtil;
import net.synero.util.HttpUtils;

public final class StaffDetailLoadTask extends AsyncTask {

	private int toastDuration = 1000;
	private DutyListResult response;
	private StaffInfo2 viewHolder;
	private Context context;
	private ProgressDialog progressDialog;

	public StaffDetailLoadTask(Context context, StaffInfo2 viewHolder,
			ProgressDialog progressDialog) {
		this.viewHolder = viewHolder;
		this.progressDialog = progressDialog;
		this.context = context;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String resultStr = "";
		resultStr = HttpUtils.get(((String[]) params)[0]);
		// an empty body, or one whose 11th and 12th characters are equal, counts as empty
		char[] res = resultStr.toCharArray();
		if (res.length < 12 || res[10] == res[11])
			resultStr = "none";
		return resultStr;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String resultStr = (String) result;
		// Only the first list entry is shown. A non-success message or an empty list leaves the
		// views as they were and shows no toast.
		if (!resultStr.equals("none")) {
			Gson gson = new Gson();
			response = gson.fromJson(resultStr, DutyListResult.class);
			this.progressDialog.dismiss();
			if (response.message.equals("success") && !response.list.isEmpty()) {
				StaffInfo staffInfo = (StaffInfo) response.list.get(0);
				viewHolder.nameText.setText(staffInfo.name);
				viewHolder.emailText.setText(staffInfo.email);
				viewHolder.faxText.setText(staffInfo.fax);
				viewHolder.homeAddressText.setText(staffInfo.homeAddress);
				viewHolder.homeTelText.setText(staffInfo.homeTel);
				viewHolder.mobileText.setText(staffInfo.mobile);
				viewHolder.reserveMobileText.setText(staffInfo.reserveMobile);
			}
		} else {
			this.progressDialog.dismiss();
			ToastUtil.showToast(context, R.string.jrzb_noData, toastDuration);
		}
	}

	@Override
	protected final void onPreExecute() {
		this.progressDialog.show();
	}
}
