/*
 * Callback given the JSON row object behind a tapped non-header cell of GqAltTableAdapter.
 */
package net.synero.shzh.gqcx;

import org.json.JSONObject;

public interface AltRowClickListener {
    public void onRowClick(JSONObject data);
}
