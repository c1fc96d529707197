/*
 * Follows the same fetch-and-parse flow as ADCDQueryTask, but for station data. The URL in
 * params[0] is fetched in the background and parsed into StationInfo, and the rows, or an empty
 * list, go to the listener; no adapter is built here. The dialog is shown before the request and
 * dismissed after it, and the listener must be set before completion.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.yqcx.jiangxi.qingdao.callback.ResultCallback;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.StationInfo;
import net.synero.util.HttpUtils;

public final class StationQueryTask extends AsyncTask {
	// 异步更新线程依赖的视图控件
	private Context context;
	private ProgressDialog dialog;
	public ResultCallback listener = null;

	// 给异步更新线程注入依赖的视图控件
	public StationQueryTask(Context context, ProgressDialog loadingDialog) {
		this.context = context;
		this.dialog = loadingDialog;
	}

	public final void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		String jsonResult = HttpUtils.get((String) params[0]);
		char[] cs = jsonResult.toCharArray();
		// 响应过短或第11、12个字符相同时视为无效结果
		if (cs.length < 12 || cs[10] == cs[11])
			return null;

		/* 把jsonResult转成StationInfo对象，再根据STATU过滤掉不是success的请求 */
		StationInfo jsonData = new Gson().fromJson(jsonResult, StationInfo.class);
		if (jsonData == null)
			return null;
		String STATUS = jsonData.getSTATU();
		return (jsonData == null || STATUS.equals("success")) ? jsonData
				.getRESULT() : null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		List items = (List) result;
		dialog.dismiss();
		if (items != null) {
			listener.onResult(items);
		} else {
			// 查询结果为空，则回调空集合
			listener.onResult(new ArrayList(){});
		}
	}

	@Override
	protected final void onPreExecute() {
		dialog.show();
	}
}
