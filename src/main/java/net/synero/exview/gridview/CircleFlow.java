/*
 * Draws a centred horizontal row of page dots. HGridView passes the page count and current page
 * through setPages, which stores them and redraws. Colours and sizes come from the
 * HGridViewFlowIndicator attributes.
 */
package net.synero.exview.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.synero.shzh.R;

/**
 * Page dots under an HGridView: one dot a page, the current one in the select colour.
 */
public class CircleFlow extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int selectColor;
	private final int unselectColor;
	private final float radius;
	private final float separator;
	private int pages;
	private int current;

	public CircleFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HGridViewFlowIndicator);
		float density = getResources().getDisplayMetrics().density;
		selectColor = a.getColor(R.styleable.HGridViewFlowIndicator_selectColor, Color.rgb(0x1E, 0x6E, 0xD2));
		unselectColor = a.getColor(R.styleable.HGridViewFlowIndicator_unselectColor, Color.LTGRAY);
		// The defaults are a 4 dp radius and an 8 dp gap, turned into pixels by the screen
		// density.
		radius = a.getDimension(R.styleable.HGridViewFlowIndicator_gradius, 4 * density);
		separator = a.getDimension(R.styleable.HGridViewFlowIndicator_gradiusSeperater, 8 * density);
		a.recycle();
	}

	public void setPages(int pages, int current) {
		this.pages = pages;
		this.current = current;
		invalidate();
	}

	public int getPages() {
		return pages;
	}

	public int getCurrent() {
		return current;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = radius * 2 + separator;
		// The row is step*pages-separator wide and its left edge is centred; radius is added to
		// reach the first centre. Example: radius 4, separator 8, width 100, 3 pages gives step 16
		// and a first centre at (100-48+8)/2+4 = 34, then 50 and 66.
		float x = (getWidth() - step * pages + separator) / 2 + radius;
		for (int i = 0; i < pages; i++) {
			// A current value outside 0..pages-1 leaves every dot unselected.
			paint.setColor(i == current ? selectColor : unselectColor);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
