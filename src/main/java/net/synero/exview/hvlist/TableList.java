/*
 * A ListView that turns horizontal drags into sideways scrolls of a TableHeader's second child and
 * of any other registered Scrollable, then flings them after the finger lifts. setHeader must run
 * before the first touch, because onTouchEvent reads header sizes and the fling starts from
 * contentView's scroll position. During a drag every listener moves by the same delta. During a
 * fling, computeScroll sets every listener to the Scroller's current x. Item clicks are switched
 * off once a drag passes the touch slop and switched back on at the next down.
 */
package net.synero.exview.hvlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 表体, 内容随表头水平滚动.<br>
 * 细节:<br>
 * 使用时考虑到列表的点击效果, 有时需调用setSelector()定义item被click时的效果
 */
public class TableList extends ListView{

	private Scroller scroller;
	private TableHeader header;
    private ScrollDispatcher scrollDispatcher = new ScrollDispatcher();
    // 用于跟踪touch events
    private int lastX = 0;
    /**
     * Fling limit, read from the header whenever the cached value is zero, so a header that
     * reports zero is read again on each event.
     */
    private int maxScrollX;
    private int headerWidth;
    /**
     * 2 after a down, 1 once a horizontal drag has started; only 1 lets ACTION_UP start a fling.
     */
    private int touchState = 0;
    private int touchSlop;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnItemClickListener itemClickListener;
    /**
     * The header's second child, taken once in setHeader; its scrollX is where each fling starts.
     */
    private View contentView;
    
    public TableList(Context context) {
        super(context);
        init();
    }
	
    public TableList(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public TableList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}

    private void init() {
        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 必须调用该方法, 表头会被add到滚动更新列表中.
     * @param header
     */
    public final void setHeader(TableHeader header) {
        this.header = header;
        this.contentView = header.getSecondChild();
        scrollDispatcher.addListener(header);
    }

    /**
     * 为自定义的标题栏调用该方法注册滚动监听, TableList#setHeader(TableHeader header)已自动注册表头.
     * @param scrollable
     * @see #setHeader
     */
    public final void addScrollListener(Scrollable scrollable) {
        this.scrollDispatcher.addListener(scrollable);
    }

    @Override
    public void computeScroll() {
		// 添加计算水平滚动条的逻辑,只更新X轴上的滚动位置
		if (scroller.computeScrollOffset()) {
            // Each fling frame places every listener at the same absolute x, and postInvalidate
            // keeps computeScroll running until the Scroller finishes.
            int currX = scroller.getCurrX();
            int size = scrollDispatcher.listeners.size();
            for (int i = 0; i < size; i++) {
                ((Scrollable) scrollDispatcher.listeners.get(i)).scrollContentTo(currX);
            }
            postInvalidate();
		}
	}
    
    public final void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(velocityTracker==null){
			velocityTracker=VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
        // 得到List Header宽度, 判断列表项是否被触摸时使用
		if(headerWidth==0){		
			// Touches left of this width, over the fixed first child, never start a horizontal
			// drag.
			headerWidth=header.getFirstChildWidth();
		}
		// 得到需要滚动的Right区域的长度
		if(maxScrollX==0){
			maxScrollX=header.getScrollRange();
		}
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(!scroller.isFinished()){
				scroller.abortAnimation();
			}
			touchState=2;
			lastX=(int) event.getX();
			// Restores the click listener that a previous drag cleared.
			setOnItemClickListener(itemClickListener);
			break;
		case MotionEvent.ACTION_MOVE:
			int x=(int)event.getX();
			int dx=lastX-x;
			int absDx=Math.abs(dx);
			// Example: touch slop 16, lastX 300, finger at 280. dx is 20, more than the slop, so
			// each listener scrolls by +20 and lastX becomes 280. Because lastX moves only when a
			// step passes the slop, small moves add up until one does, and each later step must
			// pass it too.
			if(absDx>touchSlop&&event.getX()>headerWidth){
				// Clearing the listener keeps the item under the finger from getting a click when
				// the drag ends.
				setOnItemClickListener(null);
				touchState=1;
				// 通知各同步列表同步位移
				dx=lastX-x;
				int size = scrollDispatcher.listeners.size();
				for (int i = 0; i < size; i++) {
					((Scrollable) scrollDispatcher.listeners.get(i)).scrollContentBy(dx);
				}
				lastX=x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(touchState==1){
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second, capped at the system maximum. It is negated
                // because a leftward finger motion must raise scrollX, and the fling stays within
                // 0 to maxScrollX.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int xVelocity = (int) velocityTracker.getXVelocity();
            	scroller.fling(contentView.getScrollX(), 0, -xVelocity, 0,0, maxScrollX, 0, 0);
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			break;
		}
		// The event still goes to ListView, so vertical scrolling and item presses keep working.
		return super.onTouchEvent(event);
	}

}
