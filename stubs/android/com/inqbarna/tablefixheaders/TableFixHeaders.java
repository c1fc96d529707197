/*
 * Stand-in for the TableFixHeaders library: a table that scrolls both ways by dragging while its
 * header row (row -1) and first column (column -1) stay in place, the corner cell (-1, -1) over
 * both. setAdapter takes every cell from the adapter at once (the tables are small). After
 * setRowFoucs a tapped row gets the pressed drawable and the row tapped before it the normal one;
 * the tap itself goes on to the cell, whose click listener the adapter set.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class TableFixHeaders extends ViewGroup {

    /** Row and column of each child, in child order. */
    private final List<int[]> cellPositions = new ArrayList<int[]>();
    /** Edges of the columns and rows from column/row -1 on: lefts[column + 1] is a left edge. */
    private int[] lefts = new int[1];
    private int[] tops = new int[1];
    private float scrolledX;
    private float scrolledY;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;
    private int pressedDrawable;
    private int normalDrawable;
    private int pressedRow = -1;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        removeAllViews();
        cellPositions.clear();
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        lefts = new int[columns + 2];
        tops = new int[rows + 2];
        for (int column = -1; column < columns; column++) {
            lefts[column + 2] = lefts[column + 1] + adapter.getWidth(column);
        }
        for (int row = -1; row < rows; row++) {
            tops[row + 2] = tops[row + 1] + adapter.getHeight(row);
        }
        // Scrolled cells first, then the first column, the header row and the corner, so each
        // fixed part is drawn over, and touched before, what scrolls under it.
        for (int part = 0; part < 4; part++) {
            for (int row = -1; row < rows; row++) {
                for (int column = -1; column < columns; column++) {
                    if (part == (row < 0 ? 2 : 0) + (column < 0 ? 1 : 0)) {
                        // Every cell is built here at once and convertView is always null, so
                        // getItemViewType and getViewTypeCount go unused; the library builds only
                        // the visible cells and hands scrolled-out views back as convertView.
                        addView(adapter.getView(row, column, null, this));
                        cellPositions.add(new int[] {row, column});
                    }
                }
            }
        }
        scrolledX = scrolledY = 0;
        pressedRow = -1;
        requestLayout();
    }

    public void setRowFoucs(int pressedDrawable, int normalDrawable) {
        this.pressedDrawable = pressedDrawable;
        this.normalDrawable = normalDrawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = cellPositions.get(i)[0];
            int column = cellPositions.get(i)[1];
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(lefts[column + 2] - lefts[column + 1], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tops[row + 2] - tops[row + 1], MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(lefts[lefts.length - 1], widthMeasureSpec),
                resolveSize(tops[tops.length - 1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollTable(0, 0);
    }

    /** Scrolls by the given distance, kept within the table, and places every cell. */
    private void scrollTable(float dx, float dy) {
        scrolledX = Math.max(0, Math.min(scrolledX + dx, lefts[lefts.length - 1] - getWidth()));
        scrolledY = Math.max(0, Math.min(scrolledY + dy, tops[tops.length - 1] - getHeight()));
        for (int i = 0; i < getChildCount(); i++) {
            int row = cellPositions.get(i)[0];
            int column = cellPositions.get(i)[1];
            int x = column < 0 ? 0 : (int) scrolledX;
            int y = row < 0 ? 0 : (int) scrolledY;
            getChildAt(i).layout(lefts[column + 1] - x, tops[row + 1] - y, lefts[column + 2] - x, tops[row + 2] - y);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging && pressedDrawable != 0) {
            pressRowAt((int) event.getX(), (int) event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackDrag(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackDrag(event);
        return true;
    }

    private void trackDrag(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
            if (dragging) {
                // Scrolling stops when the finger lifts; the library keeps scrolling after a
                // fling.
                scrollTable(lastX - event.getX(), lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
            }
        }
    }

    /** Highlights the row of the topmost cell under the point; header taps change nothing. */
    private void pressRowAt(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View cell = getChildAt(i);
            if (x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) {
                int row = cellPositions.get(i)[0];
                if (row >= 0) {
                    if (pressedRow >= 0) {
                        setRowBackground(pressedRow, normalDrawable);
                    }
                    setRowBackground(row, pressedDrawable);
                    pressedRow = row;
                }
                return;
            }
        }
    }

    private void setRowBackground(int row, int drawable) {
        for (int i = 0; i < getChildCount(); i++) {
            if (cellPositions.get(i)[0] == row) {
                getChildAt(i).setBackgroundResource(drawable);
            }
        }
    }
}
