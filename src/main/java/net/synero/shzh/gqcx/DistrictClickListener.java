/*
 * Callback that receives the JSON object of a clicked district table row.
 */
package net.synero.shzh.gqcx;

import org.json.JSONObject;

public abstract interface DistrictClickListener
{
  public abstract void onRowClick(JSONObject item);
}
