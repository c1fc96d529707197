/*
 * Sets the title from APPNAME and gives PicActivity's date, names and urls fields one entry each,
 * taken from APPURL, APPNAME and APPCODE.
 */
package net.synero.shzh.tqt;

import net.synero.shzh.common.pic.PicActivity;

public class TQTActivity extends PicActivity {

    @Override
    public final void onHide() {
        setTitle2(appInfo.optString("APPNAME"));
        showBackButton();

        date = appInfo.optString("APPURL");
        names = new String[] { appInfo.optString("APPNAME") };
        urls = new String[] { appInfo.optString("APPCODE") };
    }

}
