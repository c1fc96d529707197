package net.synero.shzh.xqcheck.db;

/**
 * 请求过程状态监听
 * 
 */
public interface StatusListener {
	/**
	 * 请求开始时触发事件
	 * 
	 * @param url
	 *            请求地址
	 */
	void onStart(String url);

	/**
	 * 更新进度条
	 * 
	 * @param url
	 *            请求地址
	 * @param progress
	 *            进度
	 */
	void onProgress(String url, double progress);

	/**
	 * 请求结束时触发事件
	 * 
	 * @param url
	 *            请求地址
	 */
	void onFinish(String url);

	/**
	 * 请求成功时触发事件
	 * 
	 * @param data
	 *            数据内容
	 */
	void onSuccess(String data);

	/**
	 * 请求失败时触发事件
	 * 
	 * @param error
	 *            错误信息
	 */
	void onFailure(String error);

	/**
	 * 消息提示
	 * 
	 * @param message
	 *            消息内容
	 */
	void onMessage(String message);
}
