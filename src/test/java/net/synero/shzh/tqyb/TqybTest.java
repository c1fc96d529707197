/*
 * Drives the weather-forecast screens through the test host and checks the text and views filled
 * from the server's replies. The first test also scrolls the province wheel with raw touch events,
 * then leaves and reopens the screen to check that the chosen city was kept between launches.
 */
package net.synero.shzh.tqyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.SummaryMenu;
import net.synero.shzh.tqyb.taizhou.TQ3HourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class TqybTest {

    /** The default city's weather and forecast; another province chosen on the wheels is loaded and kept. */
    @Test
    public void showsTheWeatherAndKeepsTheChosenCity() {
        Host host = SummaryMenu.group("预报预警");
        SummaryMenu.tap(host, "天气预报", TQYBActivity.class);
        // The city text arrives after loading, so the check waits for it instead of reading it at
        // once.
        assertTrue(host.waitFor(() -> host.text("tvCity").equals("台州"), 8000));
        assertEquals("东北风3级", host.text("tvFl"));
        assertEquals(6, ((ListView) host.view("lvYbList")).getAdapter().getCount());
        // The weather icon is checked by the drawable resource it was created from, read through
        // the Robolectric shadow.
        assertEquals(R.drawable.tq_1, shadowOf(((ImageView) host.view("ivWeather1")).getDrawable()).getCreatedFromResId());
        host.click("ibSetting");
        assertEquals(View.VISIBLE, host.view("rlCity").getVisibility());
        View provinces = ((ViewGroup) host.view("llCities")).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // All three events share the down time `now`. The move and the up lift the finger 2100
        // pixels above the down point, a fling long enough to carry the province wheel off its
        // first entry.
        provinces.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        provinces.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, -2000, 0));
        provinces.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, -2000, 0));
        host.click("btnOK");
        assertTrue(host.waitFor(() -> host.text("tvCity").equals("南昌"), 8000));
        // Going back and reopening the screen shows that the city comes from kept state and not
        // from the wheel's position.
        host.back();
        SummaryMenu.tap(host, "天气预报", TQYBActivity.class);
        assertTrue(host.waitFor(() -> host.text("tvCity").equals("南昌"), 8000));
    }

    /** The three-hour forecast is shown as the server's text. */
    @Test
    public void showsTheThreeHourText() {
        Host host = SummaryMenu.open("预报预警", "三小时预报", TQ3HourActivity.class);
        assertTrue(host.waitFor(() -> host.text("tv_3hour").startsWith("台州未来24小时逐3小时预报\n"), 8000));
        // Nine lines are the header line plus 24 hours in 3-hour steps, that is 24 / 3 = 8 lines.
        assertEquals(9, host.text("tv_3hour").split("\n").length);
    }
}
