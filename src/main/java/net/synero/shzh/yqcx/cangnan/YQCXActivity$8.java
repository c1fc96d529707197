/*
 * When the list drawer closes, the title's left icon switches to the title_up image, with no top,
 * right or bottom drawable.
 */
package net.synero.shzh.yqcx.cangnan;

final class YQCXActivity$8 implements android.widget.SlidingDrawer.OnDrawerCloseListener
{
	final YQCXActivity activity;
	
	YQCXActivity$8(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onDrawerClosed()
	{
		activity.titleDataShow.setCompoundDrawablesWithIntrinsicBounds(net.synero.shzh.R.drawable.title_up, 0, 0, 0);
	}
}
