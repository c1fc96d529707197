/*
 * Drives the regional water-situation modules end to end: each test logs in, opens one entry of
 * the '区域水情' sub-menu by its position in MODULES, waits for the expected screen, then checks row
 * counts, header summaries, cell texts and chart series. Every helper works through the one Host
 * field, so each acts on whatever activity is current. open must run first, and rows, cell,
 * openDetail, series and concern read the screen it, or a later tap, leaves behind. Lists are read
 * through their adapters rather than on-screen children, and chart and map objects are reached by
 * reflection through fieldOfType.
 */
package net.synero.shzh.sqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;
import net.synero.shzh.main.menu.SonMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SqcxRegionTest {
    /**
     * One Host per test instance; all helpers route taps, typing and waits through it, so they
     * share the same notion of the current activity.
     */
    private final Host host = new Host();

    /** The group's entries, in the order of stubs/data/modules/04_sqcxregion.json. */
    static final String[] MODULES = {"郴州水情", "郴州水库", "大理水情", "大榭闸站", "大榭水库", "杭州水情", "杭州警戒",
        "河源水情", "江西水情", "江西泵站", "鹤山水情", "选择区域"};

    /** Logs in, opens the module from the 区域水情 group and waits for its screen. */
    private void open(String label, Class<? extends Activity> screen) {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        // Login completes asynchronously, so the main screen is polled for with an 8000 limit
        // rather than checked at once.
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("区域水情");
        // The sub-menu is asserted without waiting, so tapText must leave it current by the time
        // it returns.
        assertTrue(host.current() instanceof SonMenuActivity);
        // The position comes from MODULES, e.g. '郴州水库' is 1 and '选择区域' is 11; a label not in
        // MODULES gives -1.
        host.item("lvSonMenu", java.util.Arrays.asList(MODULES).indexOf(label));
        // host.dump() is the failure message, so a timeout reports the screen state; isInstance
        // also accepts subclasses of screen.
        assertTrue(host.dump(), host.waitFor(() -> screen.isInstance(host.current()), 8000));
    }

    /**
     * Counts rows through the adapter, so rows scrolled off screen still count; a list with no
     * adapter yet reads as 0, which lets waitFor poll before data has arrived.
     */
    private int rows(String listId) {
        ListView list = (ListView) host.view(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Waits for the list of the current screen to show n rows. */
    private void waitRows(String listId, int n) {
        // Equality, not a minimum: a list that shows more than n rows keeps the wait failing until
        // the timeout.
        assertTrue(host.dump(), host.waitFor(() -> rows(listId) == n, 8000));
    }

    /** The titles of the series in the chart shown in vGraphic (read through the chart's fields by type). */
    private java.util.List<String> series() throws Exception {
        // The first child of the vGraphic container is taken as the chart view; its first
        // AbstractChart-typed field gives the chart, and that chart's dataset field gives the
        // series.
        android.view.ViewGroup frame = (android.view.ViewGroup) host.view("vGraphic");
        Object chart = fieldOfType(frame.getChildAt(0), org.achartengine.chart.AbstractChart.class);
        org.achartengine.model.XYMultipleSeriesDataset data = (org.achartengine.model.XYMultipleSeriesDataset)
                fieldOfType(chart, org.achartengine.model.XYMultipleSeriesDataset.class);
        java.util.List<String> titles = new java.util.ArrayList<>();
        // Titles are collected in dataset order, so callers comparing whole lists also check the
        // order of the series.
        for (int i = 0; i < data.getSeriesCount(); i++) {
            titles.add(data.getSeriesAt(i).getTitle());
        }
        return titles;
    }

    /**
     * Walks from the runtime class up through each superclass and returns the value of the first
     * declared field whose type is type or a subtype, in the order getDeclaredFields reports;
     * throws IllegalArgumentException with the type's name when no class in the chain has one.
     */
    private static Object fieldOfType(Object owner, Class<?> type) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    // Such fields are usually private, so the access check is turned off before
                    // reading.
                    f.setAccessible(true);
                    return f.get(owner);
                }
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    /** The text of view `id` in row `row` of the list. */
    private String cell(String listId, int row, String id) {
        ListView list = (ListView) host.view(listId);
        // A fresh row view is built from the adapter with no convertView, so the row need not be
        // visible; the id name is resolved at run time against Host.PACKAGE.
        android.view.View rowView = list.getAdapter().getView(row, null, list);
        return ((android.widget.TextView) rowView.findViewById(Host.app().getResources()
                .getIdentifier(id, "id", Host.PACKAGE))).getText().toString();
    }

    /** Taps row `row` of the station list and waits for the detail screen's rows. */
    private void openDetail(int row, Class<? extends Activity> detail) {
        host.item("yq_sddetail_list", row);
        assertTrue(host.waitFor(() -> detail.isInstance(host.current()), 8000));
        // The detail screen is waited for first, then its own list; the dump on the second wait
        // shows what an empty detail screen held.
        assertTrue(host.dump(), host.waitFor(() -> rows("yq_detail_list") > 0, 8000));
    }

    @Test
    public void chenzhouListsTheChosenAreaByBasinAndOpensTheDetail() {
        // The region is picked through the '选择区域' entry, then back on the sub-menu position 0
        // opens the Chenzhou list, which should hold three stations.
        open("选择区域", net.synero.shzh.setting.baoshan.SelectAreaActivity.class);
        host.item("list", 2); // 隆阳区
        host.back();
        host.item("lvSonMenu", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.chenzhou.SQCXActivity, 8000));
        waitRows("yq_sddetail_list", 3);
        assertEquals("共3个站,超警1个,超汛限0个", host.text("title_data_show"));
        // the time panel reloads, here grouped by basin
        host.click("ibSetting");
        host.click("rbBsnm");
        host.click("time_set_wc_btn");
        // The column header changing to '流域' marks the reload as done before the first row's group
        // cell is read.
        assertTrue(host.waitFor(() -> host.text("tvAddvcd").equals("流域"), 8000));
        assertEquals("怒江", cell("yq_sddetail_list", 0, "tvAddvcd"));
        // The Chenzhou list opens the jiangxi detail activity, which the reservoir, Jiangxi and
        // Heshan tests below also expect.
        openDetail(0, net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity.class);
        assertEquals("隆阳水文站", host.text("tvStnm"));
        assertTrue(host.text("tvHeji"), host.text("tvHeji").startsWith("当前水位:"));
        // the day before: 08:00 to 08:00, hourly
        host.click("ibBackTime");
        // 25 rows: 08:00 to 08:00 the next day in one-hour steps is 24 intervals plus the starting
        // hour.
        waitRows("yq_detail_list", 25);
    }

    @Test
    public void chenzhouReservoirsListTheirStorage() {
        open("郴州水库", net.synero.shzh.sqcx.chenzhou.SQCXSKActivity.class);
        waitRows("yq_sddetail_list", 2);
        assertEquals("共2个站,超警0个,超汛限1个", host.text("title_data_show"));
        assertEquals("库容", host.text("tvType"));
        // The header reads '库容', and the first row's cell in that column must be a plain decimal
        // such as 12 or 3.5.
        assertTrue(cell("yq_sddetail_list", 0, "tvType").matches("\\d+(\\.\\d+)?"));
        openDetail(0, net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity.class);
        assertEquals("北海水库", host.text("tvStnm"));
    }

    @Test
    public void daliCountsInnerAndOuterWarningsAndChartsBothLevels() throws Exception {
        open("大理水情", net.synero.shzh.sqcx.dali.SQCXActivity.class);
        waitRows("yq_sddetail_list", 3);
        // Dali's summary has no over-limit part, only the count over warning.
        assertEquals("共3个站,超警2个", host.text("title_data_show"));
        openDetail(0, net.synero.shzh.sqcx.dali.SQCXDetailActivity.class);
        // Compared as a list, so both the three titles and their order are checked.
        assertEquals(java.util.Arrays.asList("外江水位", "内江水位", "外江警戒"), series());
        String range = host.text("tvTimeShow");
        host.click("ibBackTime");
        // Stepping back is detected by the shown range text changing, plus the detail list being
        // filled, rather than by a fixed row count.
        assertTrue(host.waitFor(() -> !host.text("tvTimeShow").equals(range) && rows("yq_detail_list") > 0, 8000));
    }

    @Test
    public void daxieSluicesShowLevelTideAndTrend() throws Exception {
        open("大榭闸站", net.synero.shzh.sqcx.daxie.qz.SQCXActivity_QZ.class);
        waitRows("yq_sddetail_list", 2);
        assertEquals("共2个站", host.text("title_data_show"));
        // The trend cell must be exactly one character: 涨, 落 or 平.
        assertTrue(cell("yq_sddetail_list", 0, "tvWptn").matches("[涨落平]"));
        openDetail(0, net.synero.shzh.sqcx.daxie.qz.SQCXDetailActivity_QZ.class);
        assertEquals(java.util.Arrays.asList("水位", "潮位"), series());
        host.click("ibBackTime");
        waitRows("yq_detail_list", 25);
    }

    @Test
    public void daxieReservoirsCountOverLimitAndShowStorage() throws Exception {
        open("大榭水库", net.synero.shzh.sqcx.daxie.sk.SQCXActivity_SK.class);
        waitRows("yq_sddetail_list", 3);
        // the station without a reading is not counted
        assertEquals("共3个站,超汛限1个", host.text("title_data_show"));
        openDetail(0, net.synero.shzh.sqcx.daxie.sk.SQCXDetailActivity_SK.class);
        // the rows' storage column: the stand-in's storage of 大榭水库 is 52 + 8 * (Z - 12.5)
        double z = Double.parseDouble(cell("yq_detail_list", 0, "tvZ"));
        // Worked case: Z = 13.0 gives 52 + 8 × 0.5 = 56; the 0.011 delta absorbs the rounding of
        // both displayed values.
        assertEquals(52 + 8 * (z - 12.5), Double.parseDouble(cell("yq_detail_list", 0, "tvKr")), 0.011);
        assertTrue(series().contains("警戒水位"));
    }

    /** Sends the auto-refresh tick, as AutoRefreshService does, and waits for list `listId` to get a new adapter. */
    private void tick(String listId) {
        // The old adapter is kept so the wait can test identity: a reload shows as a new adapter
        // object even when its rows are unchanged.
        Object before = ((ListView) host.view(listId)).getAdapter();
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the tick.
        android.support.v4.content.LocalBroadcastManager.getInstance(Host.app())
                .sendBroadcast(new Intent("net.synero.action.auto_refresh_data"));
        // Adapter identity is compared with !=, so reuse of the same adapter after a reload would
        // not satisfy the wait.
        assertTrue(host.waitFor(() -> ((ListView) host.view(listId)).getAdapter() != before, 8000));
    }

    @Test
    public void hangzhouRefusesOver30DaysAndReloadsOnEveryTick() {
        open("杭州水情", net.synero.shzh.sqcx.hangzhou.SQCXActivity.class);
        waitRows("yq_sddetail_list", 4);
        tick("yq_sddetail_list");
        host.click("ibSetting");
        host.type("editBegin", "2026-10-01 08:00");
        // The typed begin time must lie more than 30 days from the panel's end for the refusal
        // message to show in the dump.
        host.click("time_set_wc_btn");
        assertTrue(host.dump(), host.dump().contains("查询的时间范围不能超过30天"));
        // it closes itself after 4 s
        assertTrue(host.waitFor(() -> !host.dump().contains("查询的时间范围不能超过30天"), 12000));
        openDetail(0, net.synero.shzh.sqcx.hangzhou.SQCXDetailActivity.class);
        // The detail screen is expected to rebuild its list on the same tick.
        tick("yq_detail_list");
    }

    @Test
    public void hangzhouWarningListNumbersAndMarksTheStationsOverWarning() {
        open("杭州警戒", net.synero.shzh.sqcx.hangzhou.SQCXJLDActivity.class);
        waitRows("yq_sddetail_list", 4);
        assertEquals("共4个站,超警1个,超汛限1个", host.text("title_data_show"));
        // Row 1 shows '2' in the first column, so the list numbers its rows from 1.
        assertEquals("2", cell("yq_sddetail_list", 1, "tvAddvcd"));
        ListView list = (ListView) host.view("yq_sddetail_list");
        // Row 0 is the station over warning and gets table_row_wrz_change; the drawable is
        // identified by the resource id its background was created from, through Robolectric's
        // shadow.
        assertEquals(net.synero.shzh.R.drawable.table_row_wrz_change, org.robolectric.Shadows.shadowOf(
                list.getAdapter().getView(0, null, list).getBackground()).getCreatedFromResId());
        assertEquals(net.synero.shzh.R.drawable.table_row_change, org.robolectric.Shadows.shadowOf(
                list.getAdapter().getView(1, null, list).getBackground()).getCreatedFromResId());
        tick("yq_sddetail_list");
        host.click("ibSetting");
        host.type("editBegin", "2026-12-01 08:00");
        host.type("editEnd", "2026-12-02 08:00");
        host.click("time_set_wc_btn");
        // The time line echoes the typed begin and end joined by ' ~ '.
        assertTrue(host.waitFor(() -> host.text("yq_time_show").equals("2026-12-01 08:00 ~ 2026-12-02 08:00"), 8000));
    }

    @Test
    public void heyuanFillsTheAreasAndQueriesTheChosenOne() throws Exception {
        open("河源水情", net.synero.shzh.sqcx.heyuan.SQCXActivity.class);
        waitRows("yq_sddetail_list", 4);
        android.widget.Spinner areas = (android.widget.Spinner) host.view("sprArea");
        // The area spinner holds four entries, the first being the whole city.
        assertEquals(4, areas.getCount());
        host.item("sprArea", 2); // 东源县
        host.click("ibSetting");
        // The spinner change is sent through the time panel's confirm button; position 2 narrows
        // the list to two rows and position 0 restores all four.
        host.click("time_set_wc_btn");
        waitRows("yq_sddetail_list", 2);
        host.item("sprArea", 0); // back to the whole city
        host.click("ibSetting");
        host.click("time_set_wc_btn");
        waitRows("yq_sddetail_list", 4);
        openDetail(0, net.synero.shzh.sqcx.heyuan.SQCXDetailActivity.class);
        assertTrue(series().contains("警戒水位"));
    }

    /** Ticks station `row` in the concerned-reservoirs selector and confirms; returns the names kept in preferences. */
    private java.util.Set<String> concern(int row) {
        host.click("concern_sk_selector");
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.qingdao.ConcernSKSelectorActivity, 8000));
        ListView list = (ListView) host.view("sk_selector");
        list.getAdapter().getView(row, null, list).findViewById(net.synero.shzh.R.id.stnm).performClick();
        host.click("btn_positive");
        // Waits for the selector to close so the preferences are read after it returns.
        assertTrue(host.waitFor(() -> !(host.current() instanceof net.synero.shzh.sqcx.jiangxi.qingdao.ConcernSKSelectorActivity), 8000));
        return Host.app().getSharedPreferences("SKConcernInSharedPreferences", 0).getAll().keySet();
    }

    /** Zooms the map in, which reloads the label layer for the new zoom. */
    private void zoomIn() throws Exception {
        // The AMap is the current activity's first AMap-typed field; zoom 13 is applied directly
        // and the host settles 500 so the label layer can reload.
        com.amap.api.maps2d.AMap map = (com.amap.api.maps2d.AMap) fieldOfType(host.current(), com.amap.api.maps2d.AMap.class);
        map.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.zoomTo(13));
        host.settle(500);
    }

    /**
     * The current clock shifted by days and formatted in the default time zone; now(-1,
     * "yyyy-MM-dd HH:mm") is this minute yesterday.
     */
    private static String now(int days, String pattern) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, days);
        return new java.text.SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void jiangxiSearchesAndShowsTheConcernedReservoirs() throws Exception {
        open("江西水情", net.synero.shzh.sqcx.jiangxi.SQCXActivity.class);
        waitRows("yq_sddetail_list", 4);
        assertEquals("共4个站,超警1个,超汛限1个", host.text("title_data_show"));
        // minute precision (SHOW_MINCHOCE): the last 24 h up to now
        assertEquals(now(-1, "yyyy-MM-dd HH:mm"), host.text("editBegin"));
        // Typing '水库' into the search box filters the four stations down to two.
        host.type("gq_edit_seach", "水库");
        waitRows("yq_sddetail_list", 2);
        zoomIn();
        // concern(2) ticks the third row of the selector; only that station name is then stored.
        assertEquals(java.util.Collections.singleton("柘林水库"), concern(2));
        openDetail(0, net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity.class);
        assertEquals("柘林水库", host.text("tvStnm"));
    }

    @Test
    public void jiangxiPumpsShowBothLevels() throws Exception {
        open("江西泵站", net.synero.shzh.sqcx.jiangxi.BZCXActivity.class);
        waitRows("yq_sddetail_list", 2);
        assertEquals("站上水位", host.text("tvZ"));
        // hour precision
        assertTrue(host.text("editBegin").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:00"));
        zoomIn();
        assertEquals(java.util.Collections.singleton("蒋巷泵站"), concern(1));
        openDetail(0, net.synero.shzh.sqcx.jiangxi.BZCXDetailActivity.class);
        assertEquals(java.util.Arrays.asList("站上水位", "站下水位"), series());
        // Both level columns of the first detail row must be filled, tvZ and PPDWZ.
        assertEquals(cell("yq_detail_list", 0, "tvZ").isEmpty(), false);
        assertEquals(cell("yq_detail_list", 0, "PPDWZ").isEmpty(), false);
    }

    @Test
    public void heshanListsTheDifferenceToTheWarningLevel() throws Exception {
        open("鹤山水情", net.synero.shzh.sqcx.jiangxi.heshan.SQCXActivity.class);
        waitRows("yq_sddetail_list", 3);
        assertEquals("差值", host.text("tvType"));
        double z = Double.parseDouble(cell("yq_sddetail_list", 0, "tvZ"));
        // Worked case: Z = 4.25 gives a difference of 1.25; the 0.006 delta covers two-decimal
        // display rounding.
        assertEquals(z - 3.0, Double.parseDouble(cell("yq_sddetail_list", 0, "tvType")), 0.006);
        zoomIn();
        assertEquals(java.util.Collections.singleton("沙坪站"), concern(0));
        openDetail(0, net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity.class);
    }
}
