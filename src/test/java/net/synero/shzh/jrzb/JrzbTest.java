/*
 * Drives the roster screen through login, a menu tap and its list, and checks the rows against the
 * begin and end dates the screen shows. Every test calls openRoster first. The helpers rows, days
 * and value read the live jrzb_listv adapter and the date fields, so they only make sense after
 * that call has returned. value builds a row view from the adapter and reads one pair row inside
 * it. Tests that change the range or the area, or tap a name, wait on the list contents themselves
 * rather than on a fixed delay.
 */
package net.synero.shzh.jrzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import net.synero.shzh.R;
import net.synero.shzh.jrzb.activity.AreaSelectorActivity;
import net.synero.shzh.jrzb.activity.JRZBActivity;
import net.synero.shzh.jrzb.activity.StaffInfoActivity;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class JrzbTest {
    /**
     * One Host per test instance, shared by the helpers below; JUnit creates a fresh instance for
     * each test method.
     */
    private final Host host = new Host();

    /** Logs in and opens the roster from the menu; waits for its rows. */
    private ListView openRoster() {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        // The menu text can only be tapped once MainActivity is current.
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("今日值班");
        // The wait needs both the activity and a non-empty adapter, so callers can read rows as
        // soon as this returns.
        assertTrue(host.waitFor(() -> host.current() instanceof JRZBActivity && rows() > 0, 8000));
        return (ListView) host.view("jrzb_listv");
    }

    private int rows() {
        ListView list = (ListView) host.view("jrzb_listv");
        // A null adapter counts as zero rows, so waitFor conditions can call this before the list
        // is filled without throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** One roster row for each day from editBegin to editEnd, the range that the screen shows. */
    private int days() {
        // DAYS.between leaves out the end day, so one is added to count both ends: 2026-12-01 to
        // 2026-12-03 gives 2 + 1 = 3 rows. LocalDate.parse needs the ISO yyyy-MM-dd text in both
        // fields.
        return (int) ChronoUnit.DAYS.between(LocalDate.parse(host.text("editBegin")), LocalDate.parse(host.text("editEnd"))) + 1;
    }

    /** The value text of one pair row (e.g. R.id.jrzb_adcd) of roster row `row`. */
    private TextView value(int row, int pair) {
        ListView list = (ListView) host.view("jrzb_listv");
        // The adapter builds the row with no recycled view passed in, so the row read does not
        // depend on which children the ListView has laid out.
        View rowView = list.getAdapter().getView(row, null, list);
        // Each pair row is a container whose own R.id.username child holds the value text.
        return (TextView) rowView.findViewById(pair).findViewById(R.id.username);
    }

    @Test
    public void showsTheRosterOfTheDefaultAreaOneRowADay() {
        openRoster();
        assertEquals(days(), rows());
        assertEquals(host.text("editBegin"), value(0, R.id.jrzb_dutytime).getText().toString());
        String staff = value(0, R.id.jrzb_adcd).getText().toString();
        // The name is passed as the failure message, so a mismatch shows the name actually listed.
        assertTrue(staff, staff.equals("张伟") || staff.equals("赵磊"));
    }

    @Test
    public void timePanelRequeriesTheRoster() {
        openRoster();
        host.click("ibSetting");
        host.type("editBegin", "2026-12-01");
        host.type("editEnd", "2026-12-03");
        host.click("time_set_wc_btn");
        // Three days counted from both ends gives three rows.
        assertTrue(host.waitFor(() -> rows() == 3, 8000));
        assertEquals("2026-12-01~2026-12-03", host.text("yq_time_show"));
        // 2026-12-01 is epoch day 20788: team 20788 % 2 = 0 of Qingdao, 第一班
        assertEquals("2026-12-01 第一班", value(0, R.id.jrzb_name).getText().toString());
        assertEquals("李红", value(0, R.id.jrzb_groupname).getText().toString());
    }

    @Test
    public void areaPickerReloadsTheRosterForTheCheckedArea() {
        openRoster();
        host.click("btn_search");
        assertTrue(host.waitFor(() -> host.current() instanceof AreaSelectorActivity
                && ((ListView) host.view("area_selector")).getCount() == 3, 8000));
        // today's cached list, if it were used, would hold one area; refresh asks the server again
        host.current().getSharedPreferences("JRZBModlue", 0).edit().putString("netContent",
                "{\"message\":\"success\",\"list\":[{\"id\":\"x\",\"parentId\":\"1\",\"label\":\"x\"}]}").commit();
        host.click("ibSetting");
        // Three rows again shows that the one-area list planted in preferences was not used.
        assertTrue(host.waitFor(() -> ((ListView) host.view("area_selector")).getCount() == 3, 8000));
        ListView areas = (ListView) host.view("area_selector");
        // getChildAt uses the laid-out children, so index 1 is the second visible area; its
        // checkbox is clicked directly.
        areas.getChildAt(1).findViewById(R.id.cb_check).performClick();
        host.click("btn_positive");
        // All four conditions are polled together, so the test passes only once the area label,
        // the row count and the first staff name have all changed.
        assertTrue(host.waitFor(() -> host.current() instanceof JRZBActivity
                && "市南区防汛值班组".equals(host.text("area_selected")) && rows() == days()
                && "孙浩".equals(value(0, R.id.jrzb_adcd).getText().toString()), 8000));
        assertEquals("", value(0, R.id.jrzb_groupname).getText().toString());
    }

    @Test
    public void tappingANameShowsTheStaffCard() {
        openRoster();
        // The leader's name is read before the tap so it can be compared with the staff screen.
        String leader = value(0, R.id.jrzb_dutyperson).getText().toString();
        value(0, R.id.jrzb_dutyperson).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof StaffInfoActivity
                && leader.equals(host.text("username")), 8000));
        // The mobile field is a pair row too; its value sits in the username child.
        TextView mobile = (TextView) host.view("mobile").findViewById(R.id.username);
        assertTrue(mobile.getText().toString().startsWith("1380532"));
    }
}
