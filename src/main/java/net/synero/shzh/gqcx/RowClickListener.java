/*
 * Callback handed the JSON object behind a clicked table row.
 */
package net.synero.shzh.gqcx;

import org.json.JSONObject;

public interface RowClickListener {
	public void onRowClick(JSONObject json);
}
