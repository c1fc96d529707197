/*
 * Stand-in for the SlidingMenu library's activity helper: builds the activity's SlidingMenu and,
 * once onCreate is over, puts it where the activity's content view was, with that view under the
 * menu panel. Members carry the obfuscated names the callers use.
 */
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class a {

    private static final String MENU_SHOWING = "SlidingActivityHelper.menuShowing";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View content;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** From onCreate, before the content is set. */
    public void a() {
        slidingMenu = new SlidingMenu(activity);
    }

    /** From onPostCreate: moves the content into the menu, and the menu into its place. */
    public void a(Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) content.getParent();
        parent.removeView(content);
        slidingMenu.setContent(content);
        parent.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState != null) {
            slidingMenu.showMenu(savedInstanceState.getBoolean(MENU_SHOWING));
        }
    }

    public void b(Bundle outState) {
        outState.putBoolean(MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    /** Finds a view in the menu or the content. */
    public View a(int id) {
        return slidingMenu.findViewById(id);
    }

    /** Registers the activity's content view. */
    public void a(View view) {
        content = view;
    }

    /** Sets the menu's view. */
    public void b(View view) {
        slidingMenu.setMenu(view);
    }

    public SlidingMenu c() {
        return slidingMenu;
    }

    /** Toggles the menu. */
    public void b() {
        slidingMenu.a();
    }

    /** From onKeyUp: back closes an open menu and counts as handled. */
    public boolean b(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.c();
            return true;
        }
        return false;
    }
}
