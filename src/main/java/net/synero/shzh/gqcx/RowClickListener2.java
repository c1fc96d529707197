/*
 * Callback given the JSON row object behind a tapped non-header cell of GqTableAdapter.
 */
package net.synero.shzh.gqcx;

import org.json.JSONObject;

public interface RowClickListener2 {
    public void onRowClick(JSONObject data);
}
