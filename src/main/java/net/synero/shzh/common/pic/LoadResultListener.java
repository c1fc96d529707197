package net.synero.shzh.common.pic;

import org.json.JSONArray;

/**
 * Receives the image list when it has items.
 */
public interface LoadResultListener {
	/**
	 * When PicLoadTask calls this, data always holds at least one element.
	 */
	void onSuccess(JSONArray data);
}
