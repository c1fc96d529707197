/*
 * The host's part of running the app under Robolectric, shared by the run command (AppDriver)
 * and the tests: starts the stand-in server, launches activities, follows every activity the app
 * starts or finishes, and acts on views and dialogs as a user's taps would.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public final class Host {
    public static final String PACKAGE = "net.synero.shzh";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Intents the app started that no activity of the app answers (ACTION_VIEW, ACTION_SEND...). */
    public final Deque<Intent> outside = new ArrayDeque<>();
    /** The app's services the app started, one running instance a class. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** The last camera intent the app started, for camera(). */
    private Intent capture;

    public Host() {
        StubServer.start();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches an activity of the app and settles. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(controller);
        settle(100);
        return cls.cast(current());
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper for about ms milliseconds of real and clock time, following activities. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds or timeoutMs passes; returns the condition. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            start(next);
        }
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            startService(next);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            if (!stack.isEmpty()) {
                // Here the result reaches the finished activity's caller while the caller is still
                // stopped, before restart, start and resume. Android instead calls
                // onActivityResult immediately before onResume.
                try {
                    // hands a started-for-result activity's result back, as the system does
                    shadowOf(stack.peek().get()).receiveResult(done.getIntent(),
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                }
                stack.peek().restart().start().resume();
            }
        }
    }

    /** Runs a service of the app the app started: created once, then each start is a start command. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (cls == null || !cls.startsWith(PACKAGE)) {
            return;
        }
        // A service, once built, stays in the map for the Host's life. Nothing here destroys it on
        // stopSelf or stopService, while Android destroys it then and creates it afresh on the
        // next start.
        ServiceController<? extends Service> controller = services.get(cls);
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), intent).create();
                services.put(cls, controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Sets the device's GPS fix (GPS switched on), which location listeners are told of. */
    public void location(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix); // the last known fix, told to the registered listeners
        settle(100);
    }

    /**
     * Answers the newest camera intent the app started as a camera app would: a photo (1600x1200
     * JPEG) goes to the intent's EXTRA_OUTPUT; a clip goes to EXTRA_OUTPUT or, without one, to the
     * camera's own folder and its Uri is returned. The activity then gets RESULT_OK.
     */
    public File camera() throws IOException {
        Intent request = capture;
        capture = null;
        outside.remove(request);
        boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction());
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = output != null ? new File(output.getPath()) : new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/VID_" + System.currentTimeMillis() + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (video) {
                out.write(new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
                out.write(new byte[4096]);
            } else {
                java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(1600, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB);
                Random random = new Random(1600);
                for (int y = 0; y < 1200; y++) {
                    for (int x = 0; x < 1600; x++) {
                        photo.setRGB(x, y, random.nextInt(0x1000000));
                    }
                }
                javax.imageio.ImageIO.write(photo, "jpg", out); // a real JPEG whatever the graphics mode
            }
        }
        Intent result = new Intent();
        // Without EXTRA_OUTPUT, a photo is still written to a file here and its Uri is returned.
        // Android's ACTION_IMAGE_CAPTURE returns a small Bitmap in the "data" extra in that case.
        if (output == null) {
            result.setData(Uri.fromFile(file));
        }
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, result);
        settle(100);
        return file;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (cls == null || !cls.startsWith(PACKAGE)) {
            outside.push(intent);
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
                capture = intent;
            }
            return;
        }
        try {
            // Only FLAG_ACTIVITY_CLEAR_TOP is followed. The matching instance and everything above
            // it are destroyed, and a new one is built from the intent, as Android does without
            // SINGLE_TOP. Other flags are ignored, so FLAG_ACTIVITY_SINGLE_TOP still builds a new
            // instance here, while Android would pass the intent to the top instance's
            // onNewIntent.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.stream().anyMatch(c -> c.get().getClass().getName().equals(cls))) {
                while (!stack.isEmpty() && !stack.peek().get().getClass().getName().equals(cls)) {
                    stack.pop().pause().stop().destroy();
                }
                if (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
            } else if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            stack.push(Robolectric.buildActivity(c, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view of the current activity, or of the showing dialog, with that id name. */
    public View view(String idName) {
        int id = idName.startsWith("android:")
                ? app().getResources().getIdentifier(idName.substring(8), "id", "android")
                : app().getResources().getIdentifier(idName, "id", PACKAGE);
        View dialog = dialogView();
        View v = dialog == null || id == 0 ? null : dialog.findViewById(id);
        if (v == null && id != 0) {
            v = current().getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return v;
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public void click(String idName) {
        view(idName).performClick();
        settle(100);
    }

    /** Focuses the field, as a tap would, then types the text into it. */
    public void type(String idName, String text) {
        TextView field = (TextView) view(idName);
        field.requestFocus();
        shadowOf(current()).setCurrentFocus(field);
        field.setText(text);
        settle(50);
    }

    /** Taps the first view showing the label: the nearest clickable view around it gets the click. */
    public void tapText(String label) {
        View dialog = dialogView();
        View found = dialog == null ? null : find(dialog, label);
        if (found == null) {
            found = find(current().getWindow().getDecorView(), label);
        }
        if (found == null) {
            throw new IllegalArgumentException("no view shows " + label);
        }
        View target = found;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.hasOnClickListeners() && target.getParent() instanceof AdapterView) {
            // a list row: the list's item click, as a tap on the row gives
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int row = list.getPositionForView(target);
            list.performItemClick(target, row, list.getAdapter().getItemId(row));
        } else {
            target.performClick();
        }
        settle(100);
    }

    private static View find(View root, String label) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = find(group.getChildAt(i), label);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps row `row` of an AdapterView (a ListView, GridView or Spinner) with that id name. */
    public void item(String idName, int row) {
        AdapterView<?> list = (AdapterView<?>) view(idName);
        View rowView = list instanceof ListView && row >= list.getFirstVisiblePosition()
                && row - list.getFirstVisiblePosition() < list.getChildCount()
                ? list.getChildAt(row - list.getFirstVisiblePosition())
                : list.getAdapter().getView(row, null, list);
        if (list instanceof android.widget.Spinner) {
            // as a pick in its drop-down: the spinner lays the row out and reports it with its view
            ((android.widget.Spinner) list).setSelection(row, false);
        } else {
            list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
        }
        settle(100);
    }

    /**
     * Taps marker number index of the map (of the markers on screen) where it shows, so the map
     * calls the code's own marker listener and info window adapter, then taps the info window the
     * map opened.
     */
    public void tapMarker(int index) {
        com.amap.api.maps2d.MapView map = findMap(current().getWindow().getDecorView());
        com.amap.api.maps2d.model.Marker marker = map.getMap().getMapScreenMarkers().get(index);
        android.graphics.Point p;
        try {
            // the centre of the icon's screen rect, the one the map's own hit test uses
            java.lang.reflect.Field delegate = com.amap.api.maps2d.model.Marker.class.getDeclaredField("a");
            delegate.setAccessible(true);
            android.graphics.Rect icon = ((com.amap.api.mapcore2d.ab) delegate.get(marker)).a();
            p = new android.graphics.Point(icon.centerX(), icon.centerY());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ViewGroup layer = (ViewGroup) map.getChildAt(0);
        java.util.List<View> before = new java.util.ArrayList<>();
        for (int i = 0; i < layer.getChildCount(); i++) {
            before.add(layer.getChildAt(i));
        }
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
        View[] window = new View[1];
        waitFor(() -> {
            for (int i = 0; i < layer.getChildCount(); i++) {
                window[0] = before.contains(layer.getChildAt(i)) ? window[0] : layer.getChildAt(i);
            }
            return window[0] != null;
        }, 2000);
        if (window[0] == null) {
            throw new IllegalStateException("marker " + index + " opened no info window");
        }
        window[0].performClick();
        settle(100);
    }

    private static com.amap.api.maps2d.MapView findMap(View v) {
        if (v instanceof com.amap.api.maps2d.MapView) {
            return (com.amap.api.maps2d.MapView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            com.amap.api.maps2d.MapView map = findMap(((ViewGroup) v).getChildAt(i));
            if (map != null) {
                return map;
            }
        }
        return null;
    }

    /** The root view of the window showing over the current activity (a dialog), if any. */
    public View dialogView() {
        java.util.List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(current().getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (v.isShown() && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type
                    != android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return v;
            }
        }
        return null;
    }

    /** Taps a dialog's button, or its list item, with that text. */
    public void dialog(String text) {
        View root = dialogView();
        ListView list = root == null ? null : findList(root);
        if (list != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    settle(100);
                    return;
                }
            }
        }
        tapText(text);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    public void back() {
        View d = dialogView();
        if (d != null) {
            d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else {
            current().onBackPressed();
        }
        settle(100);
    }

    /** The current screen's visible texts, each with its id name, and those of an open dialog. */
    public String dump() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getName() + "\n");
        dump(current().getWindow().getDecorView(), out);
        View d = dialogView();
        if (d != null) {
            out.append("== dialog\n");
            dump(d, out);
        }
        return out.toString();
    }

    private static void dump(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String name = v.getId() > 0 ? idName(v) : "";
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0 || !name.isEmpty()) {
                out.append(name).append(": ").append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** Draws the current window (or the open dialog over it) into a PNG. */
    public void shot(String file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View dv = dialogView();
        if (dv != null) {
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
