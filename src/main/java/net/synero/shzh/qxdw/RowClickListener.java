/*
 * Callback that receives the full JSON object of a tapped table row.
 */
package net.synero.shzh.qxdw;

import org.json.JSONObject;

public interface RowClickListener {
	public void onRowClick(JSONObject rowData);
}
