/*
 * Receives the list a query task produces; the query tasks pass an empty list rather than null.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.callback;

import java.util.List;

public interface ResultCallback {
	void onResult(List result);
}
