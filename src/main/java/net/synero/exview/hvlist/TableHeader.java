/*
 * A LinearLayout header whose first child stays fixed while its second child, which may be wider
 * than the header, is scrolled sideways. Children are measured with unbounded width, so the second
 * child keeps its full width. getScrollRange then gives how far it can move, and the two scroll
 * methods move only that child. With fewer than two children, getSecondChild returns a new
 * detached View, so scroll calls change nothing visible and its width reads as zero.
 */
package net.synero.exview.hvlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 表的标题栏. 标题栏可以自定义外观, 但必须是LinearLayout且结构固定, 必须有两个子元素, 第一个子元素是固定的部分, 第二个子元素的
 * 可见部分会被TableList滚动.
 */
public class TableHeader extends LinearLayout implements Scrollable {

	public TableHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TableHeader(Context context) {
		super(context);
	}

	/**
	 * 1. 得到第二个子元素.
	 * 2. 滚动至指定坐标x点.
	 */
	@Override
	public final void scrollContentTo(int x) {
		View part2 = getSecondChild();
		part2.scrollTo(x, 0);		
	}
	
	/**
	 * 1. 得到第二个子元素.
	 * 2. 滚动指定距离.
	 */
	@Override
	public final void scrollContentBy(int dx) {
		View part2 = getSecondChild();
		part2.scrollBy(dx, 0);
	}

	// 子元素宽度不受父布局限制, 以便内容可以超出可见范围并被滚动
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
            int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // The width spec carries only the margins in UNSPECIFIED mode, so the child picks its own
        // width; padding, margins and heightUsed still bound the height.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed,
                lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
	
	public final int getFirstChildWidth() {
		if(getChildCount() != 0)
		    return this.getChildAt(0).getWidth();
		
		return 0;
	}
	
	public final int getScrollRange() {
		// Example: a first child of 100 px, a second child of 600 px and a header 400 px wide give
		// a range of 300 px. The result is zero or negative when the content fits.
		return getFirstChildWidth() + getSecondChild().getWidth() - getWidth();
	}

	public final View getSecondChild() {
		return getChildCount() > 1 ? this.getChildAt(1) : new View(getContext());
	}
}
