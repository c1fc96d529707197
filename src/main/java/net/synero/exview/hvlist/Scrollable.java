package net.synero.exview.hvlist;

/**
 * 可滚动控件.
 */
public interface Scrollable {
	
	/**
	 * 滚动内容到指定坐标点
	 * @param x
	 */
	void scrollContentTo(int x);
	
	/**
	 * 按照指定的偏移量滚动
	 * @param dx
	 */
	void scrollContentBy(int dx);
}
