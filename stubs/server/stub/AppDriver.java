/*
 * The start command's host: launches the app's start screen under Robolectric on the stand-in
 * server and runs the commands of a script file (or a named pipe), one a line:
 *   type <id> <text> | click <id> | menu <label> | tap <text> | item <list id> <row>
 *   dialog <button text or list item> | back | wait <ms> | dump | shot <file.png> | # comment
 *   marker <n> (taps map marker n, then the info window it opens)
 *   camera (answers the app's photo/video capture) | location <lat> <lon> (sets the GPS fix)
 * Run it through ./run.sh SCRIPT.
 */
package stub;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.synero.shzh.login.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(ShzhRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppDriver {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        String script = System.getProperty("script");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(script), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    run(host, line);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                while (!host.outside.isEmpty()) {
                    System.out.println("intent to outside: " + host.outside.pop());
                }
            }
        }
    }

    private static void run(Host host, String line) throws Exception {
        String[] p = line.split("\\s+", 3);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (p[0]) {
            case "type": host.type(p[1], p.length > 2 ? p[2] : ""); break;
            case "click": host.click(p[1]); break;
            case "menu": case "tap": host.tapText(arg); break;
            case "item": host.item(p[1], Integer.parseInt(p[2])); break;
            case "dialog": host.dialog(arg); break;
            case "back": host.back(); break;
            case "marker": host.tapMarker(Integer.parseInt(p[1])); break;
            case "wait": host.settle(Long.parseLong(p[1])); break;
            case "dump": System.out.print(host.dump()); break;
            case "camera": System.out.println("captured " + host.camera()); break;
            case "location": host.location(Double.parseDouble(p[1]), Double.parseDouble(p[2])); break;
            case "shot": host.shot(p[1]); System.out.println("saved " + p[1]); break;
            default: System.out.println("unknown command " + p[0]);
        }
    }
}
