/*
 * When the list drawer opens, the title's left icon becomes the title_down image and the time
 * panel is hidden (GONE).
 */
package net.synero.shzh.yqcx.cangnan;

final class YQCXActivity$9 implements android.widget.SlidingDrawer.OnDrawerOpenListener
{
	final YQCXActivity activity;
	
	YQCXActivity$9(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onDrawerOpened()
	{
		activity.titleDataShow.setCompoundDrawablesWithIntrinsicBounds(net.synero.shzh.R.drawable.title_down, 0, 0, 0);
		activity.timeLayout.setVisibility(8);
	}
}
