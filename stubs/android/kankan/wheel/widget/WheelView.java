/*
 * Stand-in for the android-wheel library: a vertical picker that draws the adapter's item views
 * in a column, the current one centred on a highlighted band. A vertical drag scrolls it and on
 * release it settles on the nearest item; a tap selects the row tapped. Only a selection made by
 * the user is reported to the listeners. Members carry the names the callers use.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.WheelViewAdapter;

public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    private int currentItem;
    /** How far, in pixels, a drag has moved the column past the current item. */
    private float scrollOffset;
    private float downY;
    private float lastY;
    private final List<b> listeners = new ArrayList<b>();
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /** Parent given to the adapter, so inflated items get their layout params. */
    private final FrameLayout itemParent;
    private final Paint highlight = new Paint();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemParent = new FrameLayout(context);
        highlight.setColor(0x4033B5E5);
    }

    /** Sets the adapter; the current item is kept, clamped to the new count. */
    public void a(WheelViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        reset();
    }

    public WheelViewAdapter a() {
        return adapter;
    }

    public int e() {
        return currentItem;
    }

    /** Moves to the item (clamped to the count) without telling the listeners; never animated. */
    public void a(int index, boolean animated) {
        // An index out of range is clamped here; the library's setCurrentItem ignores it unless
        // the wheel is cyclic.
        currentItem = Math.max(0, Math.min(index, getCount() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public void a(b listener) {
        listeners.add(listener);
    }

    /** Called once by the callers after inflation; this wheel needs no further setup. */
    public void g() {
    }

    private void reset() {
        itemViews.clear();
        a(currentItem, false);
        requestLayout();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            view = adapter.getItemView(index, null, itemParent);
            itemViews.put(index, view);
        }
        return view;
    }

    /** The height of the current item at its natural size; 40dp while there are no items. */
    private int getItemHeight() {
        if (getCount() == 0) {
            return (int) (40 * getResources().getDisplayMetrics().density);
        }
        View view = getItemView(currentItem);
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = getItemHeight();
        int itemWidth = getCount() == 0 ? 0 : getItemView(currentItem).getMeasuredWidth();
        setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerTop = (getHeight() - itemHeight) / 2f;
        canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, highlight);
        for (int i = 0; i < getCount(); i++) {
            float top = centerTop + (i - currentItem) * itemHeight - scrollOffset;
            if (top > -itemHeight && top < getHeight()) {
                View view = getItemView(i);
                view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                view.layout(0, 0, getWidth(), itemHeight);
                canvas.save();
                canvas.translate(0, top);
                view.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset = Math.max(-currentItem * itemHeight, Math.min(scrollOffset + lastY - event.getY(),
                        (getCount() - 1 - currentItem) * itemHeight));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    scrollOffset = event.getY() - getHeight() / 2f;
                }
                // The wheel settles as soon as the finger lifts; the library keeps scrolling after
                // a fling.
                select(currentItem + Math.round(scrollOffset / itemHeight));
                break;
        }
        return true;
    }

    private void select(int index) {
        int previous = currentItem;
        a(index, false);
        if (currentItem != previous) {
            for (b listener : listeners) {
                listener.a(getItemView(currentItem));
            }
        }
    }
}
