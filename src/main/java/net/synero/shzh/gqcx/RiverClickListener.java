/*
 * Callback that receives the JSON object of a clicked river table row.
 */
package net.synero.shzh.gqcx;

import org.json.JSONObject;

public abstract interface RiverClickListener
{
  public abstract void onRowClick(JSONObject item);
}
