/*
 * Shared helpers for the app's module launcher, per-user settings and external-storage folders.
 * Two static maps, filled once when the class loads, tie an app type key to a menu icon and to the
 * Activity that opens it. openApp takes an app JSON node, usually found with findAppByCode in the
 * nested APPCODE/APPNODE tree, and starts the matching screen or an external package. Most
 * settings live in a SharedPreferences file named after the user ID from getUser, so setUser must
 * run before those getters and setters reach the right user's file. The folder getters build paths
 * under external storage from getAppTag, which is itself read from that per-user file.
 */
package net.synero.shzh.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.synero.shzh.DrawableIds;
import net.synero.shzh.R;
import net.synero.shzh.about.AboutActivity;
import net.synero.shzh.cwyb.CWYBActivity;
import net.synero.shzh.dmt.DMTListActivity;
import net.synero.shzh.dzm.DZMActivity;
import net.synero.shzh.dzzh.DZZHActivity;
import net.synero.shzh.fengqing.FQXXActivity;
import net.synero.shzh.fxwz.FXWZActivity;
import net.synero.shzh.fxya.FXYAActivity;
import net.synero.shzh.gqcx.BZCSActivity;
import net.synero.shzh.gqcx.DFCXActivity;
import net.synero.shzh.gqcx.FHDActivity;
import net.synero.shzh.gqcx.GQCXActivity;
import net.synero.shzh.gqcx.HLCXActivity;
import net.synero.shzh.gqcx.HTActivity;
import net.synero.shzh.gqcx.SKCXActivity;
import net.synero.shzh.gqcx.SZActivity;
import net.synero.shzh.gqcx.WXQActivity;
import net.synero.shzh.gqcx.XLYActivity;
import net.synero.shzh.jrzb.activity.JRZBActivity;
import net.synero.shzh.main.MainActivity;
import net.synero.shzh.main.menu.SonMenuActivity;
import net.synero.shzh.qxdw.QXDWActivity;
import net.synero.shzh.setting.RefreshSetting;
import net.synero.shzh.setting.SettingActivity;
import net.synero.shzh.setting.baoshan.SelectAreaActivity;
import net.synero.shzh.setting.fjriver.SelectAreaActivity_fj;
import net.synero.shzh.shjj.SHJJActivity;
import net.synero.shzh.sptx.SPTXActivity;
import net.synero.shzh.sqcx.SQCXActivity;
import net.synero.shzh.sqcx.chenzhou.SQCXSKActivity;
import net.synero.shzh.sqcx.daxie.qz.SQCXActivity_QZ;
import net.synero.shzh.sqcx.daxie.sk.SQCXActivity_SK;
import net.synero.shzh.sqcx.hangzhou.SQCXJLDActivity;
import net.synero.shzh.sqcx.jiangxi.BZCXActivity;
import net.synero.shzh.sqcx.jiangxi.sheng.TRSQActivity;
import net.synero.shzh.sszy.SSZYActivity;
import net.synero.shzh.syxx.SZCXActivity;
import net.synero.shzh.tflj.TFLJActivity;
import net.synero.shzh.tqt.TQTActivity;
import net.synero.shzh.tqyb.TQYBActivity;
import net.synero.shzh.tqyb.taizhou.TQ3HourActivity;
import net.synero.shzh.txl.TXLActivity;
import net.synero.shzh.txl2.TXL2Activity;
import net.synero.shzh.update.DownloadCallback;
import net.synero.shzh.update.DownloadErrorListener;
import net.synero.shzh.update.DownloadTask;
import net.synero.shzh.update.UpdateActivity;
import net.synero.shzh.warn.XYXXActivity;
import net.synero.shzh.warn.YJXXActivity;
import net.synero.shzh.web.WebActivity;
import net.synero.shzh.web.WebTimeActivity;
import net.synero.shzh.web.WebViewUploadActivity;
import net.synero.shzh.wxyt.WXYTActivity;
import net.synero.shzh.xgzl.XGZLActivity;
import net.synero.shzh.xianqingxx.XQXXActivity;
import net.synero.shzh.xqcheck.TJBLogin;
import net.synero.shzh.yjxy.shengze.SZWebActivity;
import net.synero.shzh.yqcx.YQCXActivity;
import net.synero.shzh.zmjk.ZMJKActivity;
import net.synero.shzh.zxyq.ZXYQActivity;
import net.synero.util.FileOpener;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated. All state is the two lookup maps, the
 * weekday names and the SharedPreferences files it reads and writes.
 */
public final class ShzhCommon {
    /**
     * Maps an app type key to a drawable resource id for its menu icon. Keys match the first
     * "_"-separated part of an APPCODE, sometimes with a "$" suffix. Different keys can share one
     * drawable, as "txl" and "txl2" do.
     */
    public static final HashMap iconIds = new HashMap();
    /**
     * Maps an app type key to the Activity class openApp starts for it. The raw HashMap forces
     * openApp to cast each value to Class. A key missing here gives no intent, so the menu entry
     * does nothing.
     */
    public static final HashMap activityClasses = new HashMap();
    /**
     * Indexed from 0 for Sunday to 6 for Saturday, matching the Calendar.DAY_OF_WEEK value minus
     * one.
     */
    public static final String[] weekNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    static {
        // Runs once when the class is first used, so both maps are full before any caller reads
        // them. Keys with a "$" suffix are separate entries from the plain key, so a lookup must
        // use the full suffixed string.
        iconIds.put("ssyq$sanya", R.drawable.and_ssyq);
        iconIds.put("sssq$sy", R.drawable.and_sqxx);
        iconIds.put("tflj$sanya", R.drawable.and_tflj);
        iconIds.put("web_ldgc", R.drawable.and_ldgc);
        iconIds.put("jrzb", R.drawable.and_jrzb);
        iconIds.put("sssq", R.drawable.and_sssq);
        iconIds.put("ssyq", R.drawable.and_ssyq);
        iconIds.put("menus_gqxx", R.drawable.and_gqxx);
        iconIds.put("tqyb", R.drawable.and_tqyb);

        iconIds.put("sszy", R.drawable.and_sszy);
        iconIds.put("sszy$cz", R.drawable.and_sszy);
        iconIds.put("tflj", R.drawable.and_tflj);
        iconIds.put("yldzm", R.drawable.and_yldzm);
        iconIds.put("qxld", R.drawable.and_qxld);
        iconIds.put("wxyt", R.drawable.and_wxyt);
        iconIds.put("yztqt", R.drawable.and_yztqt);
        iconIds.put("web_yztqt", R.drawable.and_yztqt);
        iconIds.put("txl", R.drawable.and_txl);

        iconIds.put("txl2", R.drawable.and_txl);

        iconIds.put("xgzl", R.drawable.and_xgzl);
        iconIds.put("xtsj", R.drawable.and_xtsj);
        iconIds.put("menus_sz", R.drawable.and_sz);
        iconIds.put("fxya", R.drawable.and_fxya);
        iconIds.put("gqhl", R.drawable.hl);
        iconIds.put("gqsk", R.drawable.sk);
        iconIds.put("gqsk$cz", R.drawable.sk);
        iconIds.put("gqhl$cz", R.drawable.hl);

        iconIds.put("gqdf", R.drawable.df);

        iconIds.put("menus_yjxy", R.drawable.yjxy);
        iconIds.put("shjj", R.drawable.shjj);
        iconIds.put("yjxx", R.drawable.yjfb);
        iconIds.put("xyxx", R.drawable.xyxx);
        iconIds.put("web_help", R.drawable.help);
        iconIds.put("dmt", R.drawable.dmt);
        iconIds.put("fxwz", R.drawable.fxwz);
        iconIds.put("zx", R.drawable.zuxiao);
        iconIds.put("gy", R.drawable.about_zy);
        iconIds.put("zxyq", R.drawable.zxyq);
        iconIds.put("sz", R.drawable.and_sz);

        iconIds.put("dmt$jx$sheng", R.drawable.dmt);
        iconIds.put("yjxy$sz", R.drawable.yjxy);


        iconIds.put("ssyq$hy", R.drawable.and_ssyq);
        iconIds.put("sssq$hy", R.drawable.and_sssq);

        iconIds.put("tflj$yd", R.drawable.and_tflj);
        iconIds.put("xqcheck", R.drawable.and_xhjcb);
        iconIds.put("autoRefresh$hangzhou", R.drawable.xtsz_and);
        iconIds.put("sssq$jx", R.drawable.and_sssq);
        iconIds.put("qxdw", R.drawable.and_qxdw);
        iconIds.put("dzzh", R.drawable.and_dzzh);
        iconIds.put("dlsyq", R.drawable.and_dlsyq);
        iconIds.put("ssyq$hangzhou", R.drawable.and_ssyq);
        iconIds.put("tflj$hangzhou", R.drawable.and_tflj);

        iconIds.put("ssyq$tt", R.drawable.and_ssyq);
        iconIds.put("sssq$tt", R.drawable.and_sssq);
        iconIds.put("dzzh$tt", R.drawable.and_dzzh);

        iconIds.put("sluice", R.drawable.menu_sz);
        iconIds.put("sptx$fs", R.drawable.and_spjk);
        // This key appears in both maps: it has an icon and a screen to open.
        activityClasses.put("sptx$fs", SPTXActivity.class);


        activityClasses.put("sz", SettingActivity.class);
        activityClasses.put("yztqt", TQTActivity.class);
        activityClasses.put("wxyt", WXYTActivity.class);
        activityClasses.put("qxld", WXYTActivity.class);
        activityClasses.put("ssyq", YQCXActivity.class);
        activityClasses.put("sssq", SQCXActivity.class);
        activityClasses.put("tqyb", TQYBActivity.class);
        activityClasses.put("xgzl", XGZLActivity.class);
        activityClasses.put("sszy", SSZYActivity.class);
        activityClasses.put("sszy$cz", net.synero.shzh.sszy.chenzhou.SSZYActivity.class);
        activityClasses.put("fxya", FXYAActivity.class);
        activityClasses.put("yldzm", DZMActivity.class);
        activityClasses.put("tflj", TFLJActivity.class);
        activityClasses.put("xtsj", UpdateActivity.class);
        activityClasses.put("gqhl", HLCXActivity.class);
        activityClasses.put("gqsk", SKCXActivity.class);
        activityClasses.put("gqdf", DFCXActivity.class);
        activityClasses.put("gqcx", GQCXActivity.class);
        activityClasses.put("gqsz", SZActivity.class);
        activityClasses.put("gqxly", XLYActivity.class);
        activityClasses.put("gqfhd", FHDActivity.class);
        activityClasses.put("gqwxq", WXQActivity.class);
        activityClasses.put("gqbzcs", BZCSActivity.class);
        activityClasses.put("gqht", HTActivity.class);
        activityClasses.put("yjxx", YJXXActivity.class);
        activityClasses.put("xyxx", XYXXActivity.class);
        activityClasses.put("menus", SonMenuActivity.class);
        activityClasses.put("web", WebViewUploadActivity.class);
        activityClasses.put("webtime", WebTimeActivity.class);
        activityClasses.put("webfile", WebActivity.class);
        activityClasses.put("shjj", SHJJActivity.class);
        activityClasses.put("dmt", DMTListActivity.class);
        activityClasses.put("fxwz", FXWZActivity.class);
        activityClasses.put("gy", AboutActivity.class);
        activityClasses.put("zxyq", ZXYQActivity.class);
        activityClasses.put("yjxy$sz", SZWebActivity.class);
        activityClasses.put("txl", TXLActivity.class);
        activityClasses.put("txl2", TXL2Activity.class);
        activityClasses.put("cwyb", CWYBActivity.class);
        activityClasses.put("szcx", SZCXActivity.class);
        activityClasses.put("zmjk", ZMJKActivity.class);

        //江西特殊的
        activityClasses.put("trsq$jx", TRSQActivity.class);
        activityClasses.put("sssq$jx", net.synero.shzh.sqcx.jiangxi.SQCXActivity.class);
        activityClasses.put("sssq$jx$bz", BZCXActivity.class);

        activityClasses.put("sssq$cz", net.synero.shzh.sqcx.chenzhou.SQCXActivity.class);
        activityClasses.put("sssq$cz$sk", SQCXSKActivity.class);

        //南通
        activityClasses.put("sssq$nantong", net.synero.shzh.sqcx.nantong.SQCXActivity.class);
        activityClasses.put("ssyq$nantong", net.synero.shzh.yqcx.nantong.YQCXActivity.class);

        activityClasses.put("ssyq$jx", net.synero.shzh.yqcx.jiangxi.YQCXActivity.class);
        activityClasses.put("yldzm$jx", net.synero.shzh.dzm.jiangxi.DZMActivity.class);
        activityClasses.put("sszy$jx", net.synero.shzh.sszy.jiangxi.SSZYActivity.class);
        activityClasses.put("sssq$jx$sheng", net.synero.shzh.sqcx.jiangxi.sheng.SQCXActivity.class);
        activityClasses.put("ssyq$jx$sheng", net.synero.shzh.yqcx.jiangxi.sheng.YQCXActivity.class);
        activityClasses.put("dmt$jx$sheng", net.synero.shzh.dmt.jiangxi.sheng.DMTListActivity.class);

        activityClasses.put("sssq$dx$qz", SQCXActivity_QZ.class);
        activityClasses.put("sssq$dx$sk", SQCXActivity_SK.class);

        activityClasses.put("sssq$sz", net.synero.shzh.sqcx.shengze.SQCXActivity.class);
        activityClasses.put("ssyq$sz", net.synero.shzh.yqcx.shengze.YQCXActivity.class);
        activityClasses.put("sssq$yd", net.synero.shzh.sqcx.yongding.SQCXActivity.class);
        activityClasses.put("ssyq$yd", net.synero.shzh.yqcx.yongding.YQCXActivity.class);
        activityClasses.put("sszy$yd", net.synero.shzh.sszy.yongding.SSZYActivity.class);
        activityClasses.put("tflj$yd", net.synero.shzh.tflj.yongding.TFLJActivity.class);
        activityClasses.put("ssyq$hy", net.synero.shzh.yqcx.heyuan.YQCXActivity.class);
        activityClasses.put("sssq$hy", net.synero.shzh.sqcx.heyuan.SQCXActivity.class);

        activityClasses.put("sssq$tz", net.synero.shzh.sqcx.taizhou.SQCXActivity.class);
        activityClasses.put("ssyq$tz", net.synero.shzh.yqcx.taizhou.YQCXActivity.class);
        activityClasses.put("city", net.synero.shzh.setting.taizhou.SettingActivity.class);
        activityClasses.put("zxyq$tz", net.synero.shzh.yqcx.taizhou.ZXYQActivity.class);
        activityClasses.put("tqyb$tz", TQ3HourActivity.class);
        activityClasses.put("tflj$tz", net.synero.shzh.tflj.taizhou.TFLJActivity.class);
        activityClasses.put("xqcheck", TJBLogin.class);

        activityClasses.put("sssq$hz", net.synero.shzh.sqcx.hangzhou.SQCXActivity.class);
        activityClasses.put("xgzl$hz", net.synero.shzh.xgzl.hangzhou.XGZLActivity.class);
        activityClasses.put("ssyq$hangzhou", net.synero.shzh.yqcx.hangzhou.YQCXActivity.class);
        activityClasses.put("tflj$hangzhou", net.synero.shzh.tflj.hangzhou.TFLJActivity.class);
        activityClasses.put("sqjld", SQCXJLDActivity.class);
        activityClasses.put("sz$wr", net.synero.shzh.sqcx.wenrui.SQCXActivity.class);
        //大荔
        activityClasses.put("sqcx$dl", net.synero.shzh.sqcx.dali.SQCXActivity.class);
        activityClasses.put("zmjk$dl", net.synero.shzh.zmjk.dali.ZMJKActivity.class);
        activityClasses.put("sssq$zss", net.synero.shzh.sqcx.zss.SQCXActivity.class);
        activityClasses.put("fxwz$zs", net.synero.shzh.fxwz.zhongshan.FXWZActivity.class);
        activityClasses.put("fxwz$map", net.synero.shzh.fxwz.map.WzMapActivity.class);


        activityClasses.put("xianqingxx", XQXXActivity.class);
        activityClasses.put("fqxx", FQXXActivity.class);
        activityClasses.put("developing", DevelopingActivity.class);

        activityClasses.put("sssq$sy", net.synero.shzh.sqcx.sanya.SQCXActivity.class);
        activityClasses.put("ssyq$sanya", net.synero.shzh.yqcx.sanya.YQCXActivity.class);
        activityClasses.put("tflj$sanya", net.synero.shzh.tflj.sanya.TFLJActivity.class);
        iconIds.put("yacx$sanya", R.drawable.and_xgzl);
        activityClasses.put("yacx$sanya", net.synero.shzh.xgzl.sy.yacx.XGZLActivity.class);


        activityClasses.put("sssq$jx$quanzhou", net.synero.shzh.sqcx.jiangxi.quanzhou.SQCXActivity.class);


        activityClasses.put("qxdw", QXDWActivity.class);


        activityClasses.put("dzzh", DZZHActivity.class);
        // Several keys, including "wxyt", "qxld" and "dlsyq", resolve to the same Activity class,
        // so one screen serves more than one menu entry.
        activityClasses.put("dlsyq", WXYTActivity.class);
        activityClasses.put("autoRefresh$hangzhou", RefreshSetting.class);
        activityClasses.put("selectArea", SelectAreaActivity.class);
        activityClasses.put("sqzy$bs", net.synero.shzh.sszy.hc.SSZYActivity.class);
        activityClasses.put("selectFj", SelectAreaActivity_fj.class);

        activityClasses.put("ssyq$qd", net.synero.shzh.yqcx.jiangxi.qingdao.activity.YQCXActivity.class);
        activityClasses.put("sssq$qd", net.synero.shzh.sqcx.jiangxi.qingdao.SQCXActivity.class);


        activityClasses.put("gqsk$cz", net.synero.shzh.gqcx.chenzhou.SKCXActivity.class);
        activityClasses.put("gqhl$cz", net.synero.shzh.gqcx.chenzhou.HLCXActivity.class);
        activityClasses.put("ssyq$cz", net.synero.shzh.yqcx.chenzhou.YQCXActivity.class);
        activityClasses.put("ssyq$cn", net.synero.shzh.yqcx.cangnan.YQCXActivity.class);
        activityClasses.put("sssq$xd", net.synero.shzh.sqcx.xundian.SQCXActivity.class);
        activityClasses.put("jrzb", JRZBActivity.class);

        activityClasses.put("jrzb", JRZBActivity.class);


        activityClasses.put("ssyq$tt", net.synero.shzh.yqcx.tiantai.YQCXActivity.class);
        activityClasses.put("sssq$tt", net.synero.shzh.sqcx.tiantai.SQCXActivity.class);
        activityClasses.put("dzzh$tt", net.synero.shzh.dz.tiantai.DZZHActivity.class);
        activityClasses.put("sssq$hss", net.synero.shzh.sqcx.jiangxi.heshan.SQCXActivity.class);
        activityClasses.put("sluice", net.synero.shzh.gqcx.nantong.SZActivity.class);


    }

    /**
     * Looks up a field of DrawableIds by name through reflection and returns its int value, or -1
     * when no such field exists or reading it as an int fails. For example, a name with no
     * matching declared field throws NoSuchFieldException, which is caught, so the result is -1.
     */
    public static int getStaticIntField(String var_name) {
        int value;
        try {
            DrawableIds instance = new DrawableIds();
            // getDeclaredField finds only fields declared on DrawableIds itself, not inherited
            // ones. For a static field, getInt ignores the instance argument.
            value = DrawableIds.class.getDeclaredField(var_name).getInt(instance);
        } catch (Exception e) {
            value = -1;
        }
        return value;
    }

    //获得用户ID
    public static String getUser(Context context) {
        // The current user ID lives under "user" in the fixed "shzhsoft" file and defaults to "".
        // Every per-user setter and getter below calls this first, so changing it with setUser
        // switches which preference file they all use.
        return context.getSharedPreferences("shzhsoft", 0).
                getString("user", "");
    }

    /**
     * Walks the tree depth-first. It checks each node's APPCODE, then descends into its APPNODE
     * array before moving to the next sibling. It returns the first node whose code contains
     * appcode, or null when none match or the array is null or empty.
     */
    public static JSONObject findAppByCode(JSONArray array, String appcode) {
        JSONObject jsonObject = null;
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                jsonObject = array.optJSONObject(i);
                String code = jsonObject.optString("APPCODE", "");
                // The match is by substring, not equality. Searching "sssq" also matches a node
                // with APPCODE "sssq$jx" if that node is reached first.
                if (code.contains(appcode)) {
                    return jsonObject;
                }
                // The recursive result reuses jsonObject. A null result lets the loop continue
                // with the next sibling.
                jsonObject = findAppByCode(jsonObject.optJSONArray("APPNODE"), appcode);
                if (jsonObject != null) {
                    return jsonObject;
                }
            }
        }
        // Reaching here means no node matched. jsonObject is then either the initial null or the
        // last recursive null.
        return jsonObject;
    }

    //创建文件夹
    public static void createAppDir(Context context, String dir_name) {
        // Does nothing unless external storage is mounted.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File file = Environment.getExternalStorageDirectory()
                    .getAbsoluteFile();
            // dir_name is appended straight after the tag with no separator added. Passing
            // "/netmedia" with the default tag "shzh" gives "shzh/netmedia" under the storage
            // root.
            File file2 = new File(file, getAppTag(context) + dir_name);
            // mkdir creates only the last path level, so the tag folder must already exist. Its
            // boolean result is ignored.
            file2.mkdir();
        }
    }

    public static void saveStringPref(Context context, String name, String value) {
        // Writes to the current user's preference file. commit writes synchronously, and its
        // success flag is dropped.
        Editor editor = context.getSharedPreferences(getUser(context), 0).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void setAutoLogin(Context context, boolean auto) {
        Editor editor = context.getSharedPreferences(getUser(context), 0)
                .edit();
        // Read back by isAutoLogin, which defaults to true when nothing has been saved.
        editor.putBoolean("isautoLogin", auto);
        editor.commit();
    }

    /**
     * Starts the screen for an app node from the menu tree. context must be an Activity, because
     * its launching intent supplies the current "ismain" depth. A null app or an empty APPCODE
     * does nothing. The three special types "txl", "zx" and names starting with "otherApp" are
     * handled first. Any other type is looked up in activityClasses. Only an intent left non-null
     * at the end gets the "ismain" and "app" extras and is started.
     */
    public static void openApp(JSONObject app, Context context) {
        if (app != null) {
            String appcode = app.optString("APPCODE", "");
            if (appcode.length() != 0) {
                // The first "_"-separated part picks the handler. "menus_gqxx", for example, gives
                // type "menus" and a second part "gqxx".
                String appTypes[] = StringUtils.split(appcode, "_");
                String appType = appTypes[0];
                Intent intent = null;
                Activity activity = (Activity) context;
                // A screen opened without an "ismain" extra counts as depth 0.
                int ismain = activity.getIntent().getIntExtra("ismain", 0);
                if (appType.equals("txl")) {
                    // APPSHOW on the first APPNODE child decides between the built-in "txl" screen
                    // (false or missing) and an external contacts client (true). When flag is
                    // true, tempapp is always non-null.
                    boolean flag = false;
                    JSONArray appnodes = app.optJSONArray("APPNODE");
                    JSONObject tempapp = null;
                    if (appnodes != null && appnodes.length() > 0) {
                        tempapp = appnodes.optJSONObject(0);
                        flag = tempapp.optBoolean("APPSHOW", false);
                    }
                    if (!flag) {
                        intent = new Intent(context, (Class) ShzhCommon.activityClasses.get(appType));
                    } else {
                        // Scans every installed package for one whose sharedUserId equals the
                        // fixed id below. The loop skips packages with an empty sharedUserId and
                        // stops at the first match. Its process name becomes appProcess and is
                        // then used as the package name for the launch intent.
                        List<PackageInfo> installPackInfo = context.getPackageManager()
                                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                        String appProcess = "";
                        int index = 0;
                        String sharedUserId = null;

                        // find the installed app that shares the contacts client's user id
                        while (true) {
                            if (index < installPackInfo.size()) {
                                PackageInfo info = installPackInfo.get(index);
                                sharedUserId = info.sharedUserId;
                                if (TextUtils.isEmpty(sharedUserId)) { index++;
                                    continue; }
                                if (sharedUserId.equals("com.suixing.im.ui.txl")) {
                                    appProcess = info.applicationInfo.processName;
                                    break;
                                }
                                index++;
                                continue;
                            }
                            break;

                        }
                        // No matching package was found. The user is asked to confirm a download
                        // of the client from the first child's APPURL. intent stays null, so
                        // nothing else starts.
                        if (appProcess.equals("")) {
                            final JSONArray appArray = app.optJSONArray("APPNODE");
                            final String appUrl = tempapp.optString("APPURL");
                            // FileOpener derives the local save path from the URL. DownloadTask
                            // receives both, and on success the callback's first result is the
                            // saved file's path, which is handed to FileOpener to open.
                            final String fileName = FileOpener.getSavePath(appUrl);
                            DownloadCallback callback = new DownloadCallback() {

                                @Override
                                public void onResult(Object... results) {
                                    String path = (String) results[0];
                                    FileOpener.openFile(path, context);
                                }
                            };
                            DownloadErrorListener errorListener = new DownloadErrorListener() {

                            };
                            new AlertDialog.Builder(context).setTitle("安装软件").setMessage("该模块需要安装随行通软件,系统将为您自动下载")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DownloadTask downloadTask = new DownloadTask(context, true);
                                            downloadTask.setCallback(callback);
                                            downloadTask.setErrorListener(errorListener);
                                            downloadTask.execute(appUrl, fileName);
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                        } else {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher activity. In that case no credentials are attached and the
                            // final block does not start anything.
                            intent = context.getPackageManager().getLaunchIntentForPackage(appProcess);
                            if (intent != null) {
                                // The external client receives the stored user ID, password and
                                // auto-login flag. The password comes from the separate "pwd"
                                // file, not the per-user one.
                                intent.putExtra("name", getUser(context));
                                intent.putExtra("pwd", getPassword(context));
                                intent.putExtra("flag", isAutoLogin(context));
                            }
                        }
                    }
                } else if (appType.equals("zx")) {
                    // Returns to MainActivity with "zuxiao" set. CLEAR_TOP removes the activities
                    // above it. The early return skips the shared "ismain"/"app" step.
                    Intent localIntent = new Intent(context, MainActivity.class);
                    localIntent.putExtra("zuxiao", true);
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(localIntent);
                    return;
                } else if (appType.startsWith("otherApp")) {
                    // Expects an APPEXT object carrying PACKAGENAME. The download URL is read from
                    // the node's own APPURL, not from a child as in the "txl" branch.
                    JSONObject jsonObject = app.optJSONObject("APPEXT");
                    String packageName = jsonObject.optString("PACKAGENAME", "");
                    final String appUrl = app.optString("APPURL");
                    boolean flag = true;
                    // If the package has a launcher intent, it is started right away.
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        context.startActivity(intent);
                        flag = false;
                        // intent is cleared after starting so the shared block at the end does not
                        // start the same package a second time with app extras.
                        intent = null;
                    }
                    if (flag) {
                        final String fileName = FileOpener.getSavePath(appUrl);
                        DownloadCallback downloadCallback = new DownloadCallback() {

                            @Override
                            public void onResult(Object... results) {
                                String path = (String) results[0];
                                FileOpener.openFile(path, context);
                            }
                        };
                        DownloadErrorListener errorListener = new DownloadErrorListener() {

                        };
                        // Only reached when the package is not installed. The download starts only
                        // after the user confirms. Cancel simply dismisses the dialog.
                        new AlertDialog.Builder(context).setTitle("安装软件").setMessage("该模块需要安装海康iVMS软件,系统将为您自动下载")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DownloadTask downloadTask = new DownloadTask(context, true);
                                        downloadTask.setCallback(downloadCallback);
                                        downloadTask.setErrorListener(errorListener);
                                        downloadTask.execute(appUrl, fileName);
                                    }
                                }).setNegativeButton("取消", null).create().show();
                        intent = null;
                    }


                } else if (activityClasses.containsKey(appType)) {
                    // Covers every ordinary key, including suffixed ones such as "sssq$jx". The
                    // key must match exactly.
                    intent = new Intent(context, (Class) activityClasses.get(appType));
                }

                // A "menus" code with a sub-part opens a submenu at the first level. ismain resets
                // to 0 and becomes 1 below, whatever the current depth.
                if (appType.equals("menus") && appTypes.length > 1) {
                    ismain = 0;
                }
                if (intent != null && app != null) {
                    // Each launch goes one level deeper. Opening "ssyq" from a screen with ismain
                    // 2 passes 3, while "menus_gqxx" from that same screen passes 1.
                    ismain++;
                    intent.putExtra("ismain", ismain);

                    // The whole node is passed as a JSON string, so the target screen can read its
                    // APPCODE, APPNODE children and other fields.
                    intent.putExtra("app", app.toString());
                    context.startActivity(intent);
                }

            }
        }
    }

    public static String getPassword(Context context) {
        // The password is kept in one fixed "pwd" file shared by all users and defaults to "".
        return context.getSharedPreferences("pwd", 0).getString("password",
                "");
    }

    public static void setUser(Context context, String user) {
        // Changes which per-user preference file every other per-user accessor here uses.
        Editor editor = context.getSharedPreferences("shzhsoft", 0).edit();
        editor.putString("user", user);
        editor.commit();
    }

    public static void setRememberPwd(Context context, boolean remember) {
        Editor editor = context.getSharedPreferences(getUser(context), 0)
                .edit();
        editor.putBoolean("rememberpwd", remember);
        editor.commit();
    }

    public static void setPassword(Context context, String password) {
        Editor editor = context.getSharedPreferences("pwd", 0).edit();

        editor.putString("password", password);
        editor.commit();
    }

    public static void setZuxiao(Context context, boolean zx) {
        Editor editor = context.getSharedPreferences(getUser(context), 0)
                .edit();
        editor.putBoolean("zuxiao", zx);
        editor.commit();
    }

    public static boolean isAutoLogin(Context context) {
        // Defaults to true, so a user with no saved choice is treated as auto-login.
        return context.getSharedPreferences(getUser(context), 0)
                .getBoolean("isautoLogin", true);
    }

    public static void setGrants(Context context, String grants) {
        Editor editor = context.getSharedPreferences(getUser(context), 0)
                .edit();
        editor.putString("grants", grants);
        editor.commit();
    }

    public static boolean isRememberPwd(Context context) {
        // Defaults to false until setRememberPwd stores a value.
        return context.getSharedPreferences(getUser(context), 0).getBoolean(
                "rememberpwd", false);
    }

    public static JSONObject getCurApp(Context context) {
        String curappStr = context.getSharedPreferences(getUser(context), 0)
                .getString("curapp", "");
        JSONObject result;
        try {
            // An unset value of "" or malformed text throws and falls back to an empty JSONObject,
            // so callers never get null.
            result = new JSONObject(curappStr);
        } catch (Exception e) {
            result = new JSONObject();
        }
        return result;
    }

    public static void setCurApp(Context context, String app) {
        Editor editor = context.getSharedPreferences(getUser(context), 0)
                .edit();
        editor.putString("curapp", app);
        editor.commit();
    }

    //从SharedPreferences中取String值
    public static String getPrefString(Context context, String key) {
        // Same per-user file as saveStringPref. A missing key returns "".
        return context.getSharedPreferences(getUser(context), 0).getString(key, "");
    }

    public static boolean isZuxiao(Context context) {
        return context.getSharedPreferences(getUser(context), 0).getBoolean(
                "zuxiao", false);
    }

    public static JSONObject getAboutInfo(Context context) {
        String objStr = context.getSharedPreferences(getUser(context), 0)
                .getString("about", "");
        JSONObject result;
        try {
            // Only JSONException is caught. An unset value of "" throws it and yields an empty
            // object.
            result = new JSONObject(objStr);
        } catch (JSONException e) {
            result = new JSONObject();
        }
        return result;
    }

    public static void setAboutInfo(Context context, String obj) {
        Editor editor = context.getSharedPreferences(getUser(context), 0)
                .edit();
        editor.putString("about", obj);
        editor.commit();
    }

    public static String getAppTag(Context context) {
        // Defaults to "shzh". This tag is the folder name that all the directory getters below
        // build on.
        return context.getSharedPreferences(getUser(context), 0).getString(
                "applicationtag", "shzh");
    }

    public static void setAppTag(Context context, String obj) {
        Editor editor = context.getSharedPreferences(getUser(context), 0)
                .edit();
        editor.putString("applicationtag", obj);
        editor.commit();
    }

    public static String getAreaId(Context context) {
        String tag = "baoshan";
        // Reads from the fixed "baoshan" file, not the per-user one, so the area id is the same
        // whichever user is logged in.
        return context.getSharedPreferences(tag, 0).getString("areaId", "");
    }

    public static void setAreaId(Context context, String areaId) {
        String user = getUser(context);
        // The fixed file name makes this writer match what getAreaId reads.
        user = "baoshan";
        Editor editor = context.getSharedPreferences(user, 0)
                .edit();
        editor.putString("areaId", areaId);
        editor.commit();
    }

    /**
     * ***************文档）********************
     */
    public static String getDocumentDir(Context context) {
        //检测外存是否加载
        String DocumentDir;
        // Returns the path without creating the folder. It returns "" when external storage is not
        // mounted, so callers must check for "" before using it.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            //获取外部存储路径
            File externalDir = Environment.getExternalStorageDirectory();
            File mediaDir = new File(externalDir,
                    getAppTag(context) + "/docment");
            DocumentDir = mediaDir.getAbsolutePath();
        } else
            DocumentDir = "";
        return DocumentDir;
    }

    /**
     * ***************存放视频图片）********************
     */
    public static String getNetMediaDir(Context context) {
        //检测外存是否加载
        String netMediaDirStr;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            //获取外部存储路径
            File externalDir = Environment.getExternalStorageDirectory();
            File mediaDir = new File(externalDir,
                    getAppTag(context) + "/netmedia");
            // Unlike the document and image getters, this one creates the folder, including any
            // missing parent, before returning it.
            if (!mediaDir.exists()) mediaDir.mkdirs();

            //android对于视频文件,如果文件夹中存在nomedia文件就不扫描这个目录下的多媒体文件
            File nomediaFile = new File(mediaDir, ".nomedia");
            // The marker file stops the media scanner from indexing downloaded videos and images
            // here. A failure to create it is ignored and the path is still returned.
            try {
                if (!nomediaFile.exists())
                    nomediaFile.createNewFile();
            } catch (IOException e) {

            }
            // Returns the absolute path even if mkdirs failed, so the folder may not exist.
            netMediaDirStr = mediaDir.getAbsolutePath();
        } else
            netMediaDirStr = "";
        return netMediaDirStr;
    }

    /**
     * ***************存放图片）********************
     */
    public static String getNetImageDir(Context context) {
        //检测外存是否加载
        String DocumentDir;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            //获取外部存储路径
            File externalDir = Environment.getExternalStorageDirectory();
            File mediaDir = new File(externalDir,
                    getAppTag(context) + "/netimage");
            // Like getDocumentDir, this only builds the path and creates nothing.
            DocumentDir = mediaDir.getAbsolutePath();
        } else
            DocumentDir = "";
        return DocumentDir;
    }

    /**
     * ***************通讯录）********************
     */
    public static String getContactsCacheDir(Context context) {
        //检测外存是否加载
        String contactsCacheDirStr;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            //获取外部存储路径
            File externalDir = Environment.getExternalStorageDirectory();
            File mediaDir = new File(externalDir,
                    getAppTag(context) + "/contancts_cache");
            // Only builds the path. The folder name keeps the spelling shown, so any code that
            // writes this folder must use the same string.
            contactsCacheDirStr = mediaDir.getAbsolutePath();
        } else
            contactsCacheDirStr = "";
        return contactsCacheDirStr;
    }

    public static String getConfigDir(Context context) {
        //检测外存是否加载
        String appDir;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            //获取外部存储路径
            File externalDir = Environment.getExternalStorageDirectory();
            // Unlike the other getters, the path nests the tag under a fixed two-level prefix
            // instead of placing it at the storage root. It then creates the folder if it is
            // missing.
            File mediaDir = new File(externalDir, "/ExampleCorp/shzh/" + getAppTag(context)
                    + "/config_dir");
            if (!mediaDir.exists())
                mediaDir.mkdirs();
            appDir = mediaDir.getAbsolutePath();

        } else
            appDir = "";
        return appDir;
    }
}
