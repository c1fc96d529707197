/*
 * Receives the JSON object of the data row whose cell was clicked.
 */
package net.synero.shzh.dzzh;

import org.json.JSONObject;

public interface RowClickListener {

	void onRowClick(JSONObject rowData);
	
}
