/*
 * Places every adapter cell in pages of rowNum x colNum, each page one view width wide, and moves
 * between pages by scrolling this view horizontally. A swipe is caught once it passes the touch
 * slop and follows the finger. On release, showPage settles on a page and updates the attached
 * CircleFlow.
 */
package net.synero.exview.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Grid of rowNum x colNum cells per page; pages lie side by side and a horizontal swipe turns
 * them. The CircleFlow shows the page count and the current page.
 */
public class HGridView extends ViewGroup {
	public int rowNum = 3;
	public int colNum = 4;
	private BaseAdapter adapter;
	private CircleFlow circleFlow;
	private AdapterView.OnItemClickListener itemClickListener;
	private int page;
	private float downX;
	private final int touchSlop;

	public HGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setGridAdapter(final BaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Each cell is built once, with no view to recycle; later adapter changes show only
			// after setGridAdapter runs again.
			View cell = adapter.getView(i, null, this);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						// No AdapterView exists here, so the listener gets null as its parent;
						// position is the cell's index in the adapter.
						itemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
					}
				}
			});
			addView(cell);
		}
		page = 0;
		scrollTo(0, 0);
		updateCircleFlow();
	}

	public void setCircleFlow(CircleFlow circleFlow) {
		this.circleFlow = circleFlow;
		updateCircleFlow();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public int getPageCount() {
		int count = adapter == null ? 0 : adapter.getCount();
		// Ceiling division with a floor of one page. Example for a 3x4 grid: 13 items give
		// (13+11)/12 = 2 pages, while 0 items or no adapter give 1.
		return Math.max(1, (count + rowNum * colNum - 1) / (rowNum * colNum));
	}

	public int getCurrentPage() {
		return page;
	}

	public void showPage(int newPage) {
		// The page is clamped to the valid range, so a swipe past either end settles on the first
		// or last page.
		page = Math.max(0, Math.min(getPageCount() - 1, newPage));
		scrollTo(page * getWidth(), 0);
		updateCircleFlow();
	}

	private void updateCircleFlow() {
		if (circleFlow != null) {
			circleFlow.setPages(getPageCount(), page);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int cellWidth = MeasureSpec.makeMeasureSpec(width / colNum, MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(height / rowNum, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidth, cellHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int cellWidth = width / colNum;
		int cellHeight = (b - t) / rowNum;
		int perPage = rowNum * colNum;
		for (int i = 0; i < getChildCount(); i++) {
			// The page offset is i/perPage times the width, plus column i%colNum. Example for 3x4
			// with i = 13: page 1, column 1, row (13%12)/4 = 0, so left = width + cellWidth and
			// top = 0.
			int left = i / perPage * width + i % colNum * cellWidth;
			int top = i % perPage / colNum * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
		// Applies the page offset again so the current page stays in view when the width changes.
		scrollTo(page * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		// A down event is never intercepted, so taps reach the cells; only a horizontal move past
		// the slop becomes a page drag.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX;
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				scrollTo((int) (page * getWidth() - dx), 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A drag longer than a quarter of the width turns the page. With width 400, dx
				// -150 moves to the next page and dx 60 stays on the current one.
				showPage(dx < -getWidth() / 4 ? page + 1 : dx > getWidth() / 4 ? page - 1 : page);
				break;
		}
		return true;
	}
}
