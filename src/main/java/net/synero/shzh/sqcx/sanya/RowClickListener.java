/*
 * Callback that receives the JSON object of a clicked table row.
 */
package net.synero.shzh.sqcx.sanya;

import org.json.JSONObject;

public interface RowClickListener {
    void onRowClick(JSONObject item);
}
