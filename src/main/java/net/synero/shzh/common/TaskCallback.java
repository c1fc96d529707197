/*
 * Background, start, result and progress hooks that JsonRequestTask invokes.
 */
package net.synero.shzh.common;

/**
 * 后台任务的回调
 * 
 */
public interface TaskCallback<P, R> {

	R runInBackground(P... params);

	void onStart();

	void onResult(R element);

	void onProgress(Object... progress);
}
