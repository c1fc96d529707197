package net.synero.shzh.dz.tiantai;

import org.json.JSONObject;

/**
 * Receives the JSON object of the table row that was tapped.
 */
public interface RowClickListener {
	
	/**
	 * 监听事件, 接口对外输出一个JSONObject
	 * @param data
	 */
	void onRowClick(JSONObject data);

}
