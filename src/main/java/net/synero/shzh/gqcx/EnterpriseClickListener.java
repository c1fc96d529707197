/*
 * Callback that receives the JSON object of a clicked enterprise table row.
 */
package net.synero.shzh.gqcx;

import org.json.JSONObject;

public abstract interface EnterpriseClickListener
{
  public abstract void onRowClick(JSONObject item);
}
