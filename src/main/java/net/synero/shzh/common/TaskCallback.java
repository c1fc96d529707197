package net.synero.shzh.common;

/**
 * 后台任务的回调
 * 
 */
public interface TaskCallback {

	/**
	 * Runs on a worker thread; the other three methods run on the UI thread.
	 */
	Object runInBackground(Object... params);

	void onStart();

	void onResult(Object element);

	void onProgress(Object... progress);
}
