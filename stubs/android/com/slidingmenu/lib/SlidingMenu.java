/*
 * Stand-in for the SlidingMenu library: a side panel (the menu, or "behind" view) laid over the
 * activity content from the left, leaving a strip of the content uncovered on the right. Toggling,
 * a horizontal swipe (while the touch mode allows it: right opens, left closes) or a tap on the
 * uncovered strip opens and closes it. Obfuscated members carry the names the callers use.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Touch mode in which a swipe anywhere on the screen opens or closes the menu. */
    private static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout panel;
    private final int touchSlop;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        panel = new FrameLayout(context);
        panel.setBackgroundColor(0xFF303030);
        panel.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = (int) (60 * getResources().getDisplayMetrics().density);
        addView(panel, params);
    }

    public void setMenu(View menu) {
        panel.removeAllViews();
        panel.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the activity content under the menu panel. */
    public void setContent(View content) {
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return panel.getVisibility() == VISIBLE;
    }

    /**
     * Here the argument says whether the menu shows, and the change is instant; in the library
     * showMenu(boolean) always opens the menu and the argument only chooses whether to animate.
     */
    public void showMenu(boolean show) {
        panel.setVisibility(show ? VISIBLE : GONE);
    }

    /** Toggles the menu. */
    public void a() {
        showMenu(!isMenuShowing());
    }

    /** Sets the touch mode above the content: 1 swipes anywhere, 2 turns swiping off. */
    public void a(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Shows the content, closing the menu. */
    public void c() {
        showMenu(false);
    }

    /** Shows the content, closing the menu. */
    public void onShow() {
        showMenu(false);
    }

    /** Called once at setup by the callers; the defaults here need nothing more. */
    public void f() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // A touch on the content strip beside the open menu is kept here to close it.
                return isMenuShowing() && downX > panel.getRight();
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                return touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > 2 * Math.abs(event.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop && touchModeAbove == TOUCHMODE_FULLSCREEN) {
                showMenu(dx > 0);
            } else if (Math.abs(dx) <= touchSlop && downX > panel.getRight()) {
                showMenu(false);
            }
        }
        return true;
    }
}
