/*
 * Callback through which DateTimePopup hands a picked Date to its owner.
 */
package net.synero.exview.widget;

import java.util.Date;

public abstract interface DateSelectListener
{
  public abstract void onDateSelected(Date date);
}
