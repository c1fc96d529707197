/*
 * Stand-in routes of the core: the two login steps, sign-up, the update check, the about info,
 * the city list, the picture series and the web modules' pages. Users are in stubs/data/users.json,
 * the applications in stubs/data/apps; an application without its own APPS lists every module
 * entry of stubs/data/modules. The other core data is in stubs/data/core.
 */
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoreRoutes {
    /** Users signed up while the server runs. */
    static final Map<String, JSONObject> registered = new HashMap<>();

    public static void register(StubServer server) {
        server.route("/SCOAuth/PhoneAuthorize.ashx", request -> {
            JSONObject user = user(server, request.get("uid"));
            if (user == null || !user.getString("PASSWORD").equals(request.get("pwd"))) {
                return StubServer.error("用户名或密码错误");
            }
            JSONArray apps = new JSONArray();
            JSONArray names = user.getJSONArray("APPS");
            for (int i = 0; i < names.length(); i++) {
                JSONObject app = server.object("apps/" + names.getString(i) + ".json");
                if (!app.has("APPS")) {
                    app.put("APPS", server.joinArrays("modules"));
                }
                apps.put(app);
            }
            return StubServer.success(apps);
        });
        // The password comes RC4-encoded with the app's key; the account is name@area.
        server.route("/SCOAuth/SignUp.aspx", request -> {
            String name = request.get("us") + (request.get("cd").isEmpty() ? "" : "@" + request.get("cd"));
            if (request.get("us").isEmpty() || user(server, name) != null) {
                return StubServer.error("用户名已存在");
            }
            registered.put(name, new JSONObject().put("PASSWORD", rc4(request.get("pw")))
                    .put("APPS", new JSONArray().put("demo")));
            return StubServer.success("注册成功");
        });
        // The newest release of the channel named by "app" (the update module's own URL).
        server.route("/AppUpdate/SHZH/update.aspx", request -> {
            JSONObject release = server.object("core/update.json").getJSONObject(request.get("app"));
            release.put("UPDATEURL", "http://update.example:45043/core/download/" + release.remove("FILE"));
            return StubServer.success(release);
        });
        server.route("/core/about", request -> {
            JSONObject about = server.object("core/about.json");
            JSONArray list = about.getJSONArray("LIST");
            for (int i = 0; i < list.length(); i++) {
                JSONObject product = list.getJSONObject(i);
                product.put("IMGURL", "http://shzh.example:45043/core/img/" + product.getString("CODE") + ".png");
            }
            return StubServer.success(about);
        });
        server.route("/core/cities", request -> StubServer.success(server.array("core/cities.json")));
        // Picture types of a kind, and the timed images of a type: one each step back from now.
        server.route("/core/pictypes", request -> StubServer.success(
                server.object("core/pictures.json").getJSONObject("KINDS").getJSONArray(request.get("kind"))));
        server.route("/core/pics", request -> {
            JSONObject series = server.object("core/pictures.json").getJSONObject("SERIES").getJSONObject(request.get("type"));
            int step = series.getInt("STEP_MINUTES");
            Calendar time = Calendar.getInstance();
            time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) / step * step);
            time.add(Calendar.MINUTE, -step * (series.getInt("COUNT") - 1));
            JSONArray images = new JSONArray();
            for (int i = 0; i < series.getInt("COUNT"); i++, time.add(Calendar.MINUTE, step)) {
                images.put(new JSONObject().put("TIME", format(time.getTime(), "MM月dd日HH:mm"))
                        .put("URL", "http://shzh.example:45043/core/img/" + request.get("type") + "_"
                                + format(time.getTime(), "yyyyMMddHHmm") + ".png"));
            }
            return StubServer.success(images);
        });
        // A picture drawn from its name: the name's hash gives the colour.
        server.route("/core/img/", request -> {
            String name = request.path.substring(request.path.lastIndexOf('/') + 1);
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(name.hashCode() & 0xffffff));
            graphics.fillRect(0, 0, 64, 48);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
        server.route("/core/web", request -> server.text("core/web.html").replace("@area@", request.get("area")));
        server.route("/core/rain.htm", request -> rainPage(server, "", ""));
        server.route("/core/rain.do", request -> rainPage(server, request.get("startTime"), request.get("endTime")));
        server.route("/core/docs", request -> server.text("core/docs.html"));
        // Packages and documents to download, with their length for the progress bars.
        server.route("/core/download/", request -> Files.readAllBytes(
                server.file("core/download/" + request.path.substring("/core/download/".length())).toPath()));
    }

    /** The rain page: each station's total over the range, from its hourly readings. */
    static String rainPage(StubServer server, String start, String end) throws Exception {
        StringBuilder rows = new StringBuilder();
        if (!start.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long from = format.parse(start).getTime();
            long to = format.parse(end).getTime();
            JSONArray stations = server.array("core/rain.json");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                JSONArray hourly = station.getJSONArray("HOURLY");
                double total = 0;
                for (long t = from / 3600000 + 1; t <= to / 3600000; t++) {
                    total += hourly.getDouble((int) ((t + 8) % 24));
                }
                rows.append(String.format("<tr><td>%s</td><td>%.1f</td></tr>", station.getString("NAME"), total));
            }
        }
        return server.text("core/rain.html").replace("@range@", start.isEmpty() ? "" : start + " 至 " + end)
                .replace("@rows@", rows);
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** RC4 with the sign-up key: the same function encodes and decodes. */
    static String rc4(String text) {
        String key = "RC4_KEY_PLACEHOLDER";
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + key.charAt(i % key.length())) % 256;
            int swap = box[i];
            box[i] = box[j];
            box[j] = swap;
        }
        char[] out = new char[text.length()];
        for (int n = 0, i = 0, j = 0; n < out.length; n++) {
            i = (i + 1) % 256;
            j = (j + box[i]) % 256;
            int swap = box[i];
            box[i] = box[j];
            box[j] = swap;
            out[n] = (char) (box[(box[i] + box[j]) % 256] ^ text.charAt(n));
        }
        return new String(out);
    }

    static JSONObject user(StubServer server, String name) throws Exception {
        JSONObject users = server.object("users.json");
        return registered.containsKey(name) ? registered.get(name) : users.optJSONObject(name);
    }
}
