/*
 * Callback the upload list calls with a row's key and map.
 */
package net.synero.shzh.dmt;

import java.util.HashMap;

public interface OnItemDeleteListener
{
	void onItemDelete(String delKeyId, HashMap item);
}
