/*
 * Fetches district rainfall JSON off the main thread, parses it with Gson into ADCDInfo, and then,
 * on the main thread, shows the rows through a new ADCDAdapter and passes them to the listener.
 * The ProgressDialog is shown in onPreExecute and dismissed in onPostExecute. The task must be
 * executed with the URL as its first parameter. setListener must be called before the task
 * finishes, because onPostExecute calls the listener without a null check.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.yqcx.jiangxi.qingdao.adapter.ADCDAdapter;
import net.synero.shzh.yqcx.jiangxi.qingdao.callback.ResultCallback;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.ADCDInfo;
import net.synero.util.HttpUtils;

/**
 * desc：查询行政区划雨情任务类，解析结果并显示到列表
 */
public final class ADCDQueryTask extends AsyncTask {
	// 异步更新线程依赖的视图控件
	private Context context;
	private ListView listView;
	private ProgressDialog dialog;
	public ResultCallback listener = null;

	// 给异步更新线程注入依赖的视图控件
	public ADCDQueryTask(ListView tableView, Context context,
			ProgressDialog loadingDialog) {
		this.listView = tableView;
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

		/* 把jsonResult转成ADCDInfo对象，再根据STATU过滤掉不是success的请求 */
		ADCDInfo jsonData = new Gson().fromJson(jsonResult, ADCDInfo.class);
		if (jsonData == null)
			return null;
		String STATUS = jsonData.getSTATU();
		// jsonData is non-null here, so the result is RESULT only when STATU is "success"; any
		// other status yields null, which onPostExecute turns into an empty list for the listener.
		return (jsonData == null || STATUS.equals("success")) ? jsonData
				.getRESULT() : null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		List items = (List) result;
		dialog.dismiss();
		if (items != null) {
			ADCDAdapter adapter = new ADCDAdapter(context, items);
			listView.setAdapter(adapter);
			listener.onResult(items);
		} else {
			// 查询结果为空，则回调空集合
			listener.onResult(new ArrayList());
		}
	}

	@Override
	protected final void onPreExecute() {
		dialog.show();
	}
}
