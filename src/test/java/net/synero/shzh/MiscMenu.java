package net.synero.shzh;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;

import stub.Host;

/** Logs in and opens a module of its menu group, as a user does. */
public final class MiscMenu {
    /**
     * Searches the adapter items by APPNAME, so rows out of view are found too; storage is not set
     * up here, unlike CoreMenu.
     */
    public static Host open(String group, String module) {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText(group);
        ListView modules = (ListView) host.view("lvSonMenu");
        for (int row = 0; row < modules.getCount(); row++) {
            if (module.equals(((JSONObject) modules.getItemAtPosition(row)).optString("APPNAME"))) {
                // row is already an adapter position and is passed as it is.
                host.item("lvSonMenu", row);
                return host;
            }
        }
        throw new AssertionError("no module " + module);
    }

    /**
     * Pans the map to the place (the 2D map's camera animation does not run under the test) and
     * taps the map view there, as on a marker at that place.
     */
    public static void tapMap(Host host, String mapId, AMap map, LatLng place) {
        // A fixed zoom of 10 keeps the screen position of the place the same in every run.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 10));
        // Lets the map redraw before the projection is read.
        host.settle(500);
        Point at = map.getProjection().toScreenLocation(place);
        // just above the point: inside a marker icon anchored at its centre or at its bottom
        at.y -= 5;
        View mapView = host.view(mapId);
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart, so the map reads a tap, not a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        host.settle(500);
    }
}
