/*
 * Drives the settings screens opened through CoreMenu: logout, refresh period, the city wheel and
 * the area lists. Values are checked both on screen and where they are stored, in default
 * SharedPreferences and through ShzhCommon's getters. tapRow feeds the wheel a raw down/up touch
 * pair, so the row picked comes from the touch position.
 */
package net.synero.shzh.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import kankan.wheel.widget.WheelView;

import net.synero.shzh.CoreMenu;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SettingTest {

    @Test
    public void logoutReturnsToLogin() {
        Host host = CoreMenu.open("系统设置", "设置");
        // On this screen btnReg is the button that leads back to login.
        host.click("btnReg");
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 4000));
    }

    @Test
    public void refreshPeriodIsCheckedAndSavedOnLeaving() {
        Host host = CoreMenu.open("系统管理", "刷新设置");
        assertEquals("3", host.text("edt_refresh_time"));
        // A period of 400 is refused: leaving does not close RefreshSetting.
        host.type("edt_refresh_time", "400");
        host.click("ibBack");
        assertTrue(host.current() instanceof RefreshSetting);
        // Unticking the checkbox hides the time input, as the GONE check shows.
        host.click("checkbox");
        host.settle(500);
        assertEquals(View.GONE, host.view("lly_time_input").getVisibility());
        host.type("edt_refresh_time", "10");
        host.click("ibBack");
        assertFalse(host.current() instanceof RefreshSetting);
        // getInt defaults to 0 and getBoolean to true, so reading 10 and false proves that both
        // values were written on leaving.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(host.current()).getInt("PERIOD", 0));
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(host.current()).getBoolean("AUTO_REFRESH", true));
    }

    @Test
    public void cityIsChosenOnTheWheel() {
        Host host = CoreMenu.open("系统管理", "城市设置");
        ViewGroup cities = (ViewGroup) host.view("llCities");
        // The wait also needs the wheel laid out with a height, because tapRow computes its y from
        // that height; at height 0 every tap would land at 0.
        assertTrue(host.waitFor(() -> cities.getChildCount() == 1 && cities.getChildAt(0).getHeight() > 0, 8000));
        // One row below the centre.
        tapRow((WheelView) cities.getChildAt(0), 1);
        host.click("btnOK");
        assertEquals("黄岩区", host.text("btn_city_sel"));
        assertEquals("331003", ShzhCommon.getPrefString(host.current(), "KEY_CITY_SELCET_ID"));
        // Offline, the list comes from the cache.
        host.back();
        // Clearing the active network info makes the device read as offline.
        shadowOf((ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CoreMenu.tap(host, "城市设置");
        ViewGroup cached = (ViewGroup) host.view("llCities");
        // Offline, the wheel still holds five cities, and the earlier choice is still shown.
        assertEquals(5, ((WheelView) cached.getChildAt(0)).a().getItemsCount());
        assertEquals("黄岩区", host.text("btn_city_sel"));
    }

    @Test
    public void areaIsTickedAndSaved() {
        Host host = CoreMenu.open("系统管理", "保山地区");
        host.item("list", 2);
        // Tapping the third row stores that area's id.
        assertEquals("530502000000000", ShzhCommon.getAreaId(host.current()));
        host.back();
        CoreMenu.tap(host, "福建地区");
        host.item("list", 1);
        assertEquals("350100", ShzhCommon.getAreaId(host.current()));
        // The checkbox id is looked up by name in Host.PACKAGE; row 1 must show as ticked after it
        // is chosen.
        assertTrue(((CheckBox) ((ViewGroup) host.view("list")).getChildAt(1).findViewById(
                host.current().getResources().getIdentifier("cb_selected", "id", Host.PACKAGE))).isChecked());
    }

    /** Taps the wheel `rows` rows below its centre, as a user picking that row. */
    static void tapRow(View wheel, int rows) {
        // The wheel is treated as five rows, each a fifth of its height: with height 500 and rows
        // 1, y = 250 + 100 = 350.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and the up event comes 50 ms later, at the fixed x of
        // 10.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
