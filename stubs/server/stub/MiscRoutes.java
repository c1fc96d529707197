/*
 * Stand-in routes of the disaster, rescue, rain isoline, wind, flood material, flood plan,
 * socio-economic and video snapshot modules, answering from stubs/data/misc.
 * Readings are hourly series computed from each station's data and the hour, so every queried
 * window has values; images are drawn from those readings.
 */
package stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MiscRoutes {
    static final String HOST = "http://shzh.example:45043";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final ZoneOffset CHINA = ZoneOffset.ofHours(8);
    static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    /** Rainfall classes (mm) and their colours for the isoline image. */
    static final double[] RAIN_LEVELS = {10, 25, 50, 100, 250};
    static final int[] RAIN_COLORS = {0xFFFFFF, 0xA6F28F, 0x3DBA3D, 0x61B8FF, 0x0000FE, 0xFA00FA};

    public static void register(StubServer server) {
        server.route("/misc/dzzh", request -> StubServer.success(byPrefix(server.array("misc/dzzh.json"), "adcd", request.get("adcd"))));
        server.route("/misc/qxdw", request -> StubServer.success(byPrefix(server.array("misc/qxdw.json"), "adcd", request.get("adcd"))));
        server.route("/misc/dzm", request -> rainImage(server.array("misc/rain.json"),
                hours(request.get("beginTime"), request.get("endTime")), request.get("t")));
        server.route("/misc/fqxx", request -> windStations(server.array("misc/wind.json"),
                hours(request.get("startTime"), request.get("endTime")), request.get("o")));
        server.route("/misc/fqxx/detail", request -> windReadings(server.array("misc/wind.json"), request.get("stcd"),
                hours(request.get("startTime"), request.get("endTime"))));
        server.route("/misc/fxwz/", request -> materialUnits(server.array("misc/fxwz.json"),
                request.path.substring(request.path.lastIndexOf('/') + 1), request.get("id")));
        server.route("/misc/wzck", request -> {
            JSONArray depots = new JSONArray();
            for (JSONObject depot : list(server.array("misc/wzck.json"))) {
                depots.put(pick(depot, "ID", "NAME", "LGTD", "LTTD"));
            }
            return StubServer.success(depots);
        });
        server.route("/misc/wzck/items", request -> {
            JSONObject depot = find(server.array("misc/wzck.json"), "ID", request.get("id"));
            return StubServer.success(depot == null ? "" : depot.getJSONArray("ITEMS"));
        });
        server.route("/misc/fxya", request -> plans(server.array("misc/fxya.json")));
        server.route("/misc/shjj/", request -> regions(server.array("misc/shjj.json"),
                request.path.substring(request.path.lastIndexOf('/') + 1), request.get("id")));
        server.route("/misc/sptx", request -> levelStations(server.object("misc/sptx.json").getJSONArray("STATIONS"),
                hours(request.get("startTime"), request.get("endTime"))));
        server.route("/misc/sptx/types", request -> StubServer.success(server.object("misc/sptx.json").getJSONArray("TYPES")));
        server.route("/misc/sptx/pics", request -> snapshots(request.get("stcd"), request.get("type")));
        server.route("/misc/sptx/img/", request -> snapshot(server.object("misc/sptx.json").getJSONArray("STATIONS"),
                request.path.substring(request.path.lastIndexOf('/') + 1)));
    }

    static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    static JSONArray byPrefix(JSONArray records, String key, String prefix) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject record : list(records)) {
            if (record.optString(key).startsWith(prefix)) {
                found.put(record);
            }
        }
        return found;
    }

    static JSONObject find(JSONArray records, String key, String value) throws Exception {
        for (JSONObject record : list(records)) {
            if (record.optString(key).equals(value)) {
                return record;
            }
        }
        return null;
    }

    static JSONObject pick(JSONObject record, String... keys) throws Exception {
        JSONObject picked = new JSONObject();
        for (String key : keys) {
            picked.put(key, record.opt(key));
        }
        return picked;
    }

    static JSONObject keyValue(String key, Object value) throws Exception {
        return new JSONObject().put("KEY", key).put("VALUE", String.valueOf(value));
    }

    /** The whole hours (hours since the epoch, China time) from begin to end. */
    static List<Long> hours(String begin, String end) {
        long first = LocalDateTime.parse(begin, TIME).toEpochSecond(CHINA) / 3600;
        long last = LocalDateTime.parse(end, TIME).toEpochSecond(CHINA) / 3600;
        List<Long> hours = new ArrayList<>();
        for (long hour = first; hour <= last; hour++) {
            hours.add(hour);
        }
        return hours;
    }

    static String time(long hour, String pattern) {
        return LocalDateTime.ofEpochSecond(hour * 3600, 0, CHINA).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** A station's phase, so the stations' series differ. */
    static int phase(JSONObject station) throws Exception {
        return Math.abs(station.getString("STCD").hashCode()) % 24;
    }

    static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /** Hourly rainfall (mm): showers of the station's BASE strength. */
    static double rain(JSONObject station, long hour) throws Exception {
        return round(Math.max(0, station.getDouble("BASE") * Math.sin((hour + phase(station)) / 5.0)));
    }

    static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The rainfall totals of the window interpolated between the stations (inverse distance):
     * type "m" fills the rainfall classes, "x" draws only the lines between classes.
     */
    static byte[] rainImage(JSONArray stations, List<Long> hours, String type) throws Exception {
        List<JSONObject> all = list(stations);
        double[] totals = new double[all.size()];
        for (int s = 0; s < totals.length; s++) {
            for (long hour : hours) {
                totals[s] += rain(all.get(s), hour);
            }
        }
        int width = 240;
        int height = 160;
        int[][] classes = new int[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                double lng = 120.85 + 0.4 * x / width;
                double lat = 29.3 - 0.3 * y / height;
                double weights = 0;
                double sum = 0;
                for (int s = 0; s < totals.length; s++) {
                    double d = Math.pow(lng - all.get(s).getDouble("LGTD"), 2) + Math.pow(lat - all.get(s).getDouble("LTTD"), 2);
                    weights += 1 / (d + 1e-6);
                    sum += totals[s] / (d + 1e-6);
                }
                int level = 0;
                while (level < RAIN_LEVELS.length && sum / weights >= RAIN_LEVELS[level]) {
                    level++;
                }
                classes[x][y] = level;
            }
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean edge = x + 1 < width && classes[x + 1][y] != classes[x][y]
                        || y + 1 < height && classes[x][y + 1] != classes[x][y];
                image.setRGB(x, y, "x".equals(type) ? (edge ? 0x0000FE : 0xFFFFFF) : RAIN_COLORS[classes[x][y]]);
            }
        }
        return png(image);
    }

    /** Wind speed (m/s) of the hour, around the station's BASE. */
    static JSONObject wind(JSONObject station, long hour) throws Exception {
        double speed = round(station.getDouble("BASE") * (0.6 + 0.4 * Math.sin((hour + phase(station)) / 4.0)));
        int force = 0;
        double[] beaufort = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
        while (force < beaufort.length && speed >= beaufort[force]) {
            force++;
        }
        return pick(station, "STCD", "STNM").put("WNDV", speed).put("WNDPWR", force)
                .put("WNDDIR", DIRECTIONS[(int) ((hour + phase(station)) / 3 % 8)]);
    }

    /** Each station's strongest wind in the window, sorted by the key o (ADDVNM or BSNM) if given. */
    static JSONObject windStations(JSONArray stations, List<Long> hours, String sortKey) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject station : list(stations)) {
            JSONObject strongest = null;
            for (long hour : hours) {
                JSONObject reading = wind(station, hour);
                if (strongest == null || reading.getDouble("WNDV") > strongest.getDouble("WNDV")) {
                    strongest = reading;
                }
            }
            if (strongest != null) {
                rows.add(strongest.put("LGTD", station.get("LGTD")).put("LTTD", station.get("LTTD"))
                        .put("ADDVNM", station.get("ADDVNM")).put("BSNM", station.get("BSNM")));
            }
        }
        if (!sortKey.isEmpty()) {
            rows.sort(Comparator.comparing((JSONObject row) -> row.optString(sortKey)).thenComparing(row -> row.optString("STNM")));
        }
        return StubServer.success(rows.isEmpty() ? "" : new JSONArray(rows));
    }

    /** The station's hourly readings of the window, newest first. */
    static JSONObject windReadings(JSONArray stations, String stcd, List<Long> hours) throws Exception {
        JSONObject station = find(stations, "STCD", stcd);
        JSONArray rows = new JSONArray();
        for (int i = hours.size() - 1; station != null && i >= 0; i--) {
            rows.put(wind(station, hours.get(i)).put("TM", time(hours.get(i), "yyyy-MM-dd HH:mm:ss")));
        }
        return StubServer.success(rows.length() == 0 ? "" : rows);
    }

    /** Type "fx": the material units; "fxone": the unit's stock as key/value rows. */
    static JSONObject materialUnits(JSONArray units, String type, String id) throws Exception {
        JSONArray rows = new JSONArray();
        if ("fx".equals(type)) {
            for (JSONObject unit : list(byPrefix(units, "ADCD", id))) {
                rows.put(pick(unit, "ADCD", "ADNM", "LGTD", "LTTD"));
            }
        } else {
            JSONObject unit = find(units, "ADCD", id);
            if (unit != null) {
                rows.put(keyValue("单位名称", unit.get("ADNM"))).put(keyValue("地址", unit.get("ADDRESS")));
                for (JSONObject item : list(unit.getJSONArray("ITEMS"))) {
                    rows.put(keyValue(item.getString("NAME"), item.get("WZCOUNT") + item.getString("WZDW") + " (" + item.get("GUIGE") + ")"));
                }
            }
        }
        return StubServer.success(rows.length() == 0 ? "" : rows);
    }

    /** The plans grouped by category, in order of appearance; a plan without a file has no URL. */
    static JSONObject plans(JSONArray plans) throws Exception {
        JSONArray groups = new JSONArray();
        JSONArray groupItems = new JSONArray();
        List<Object> names = new ArrayList<>();
        for (JSONObject plan : list(plans)) {
            String category = plan.getString("CATEGORY");
            if (!names.contains(category)) {
                names.add(category);
                groups.put(category);
                groupItems.put(new JSONArray());
            }
            String file = plan.getString("FILE");
            groupItems.getJSONArray(names.indexOf(category)).put(pick(plan, "FILENAME", "CREATETIME")
                    .put("URL", file.isEmpty() ? "" : HOST + "/files/misc/docs/" + file));
        }
        return StubServer.success(new JSONObject().put("GROUPS", groups).put("GROUPSITEM", groupItems));
    }

    /** An area code without its trailing "000" groups: the prefix of the codes below it. */
    static String node(String adcd) {
        while (adcd.endsWith("000")) {
            adcd = adcd.substring(0, adcd.length() - 3);
        }
        return adcd;
    }

    /** Level of a region: county 1, town 2, village 3. */
    static int level(String adcd) {
        return node(adcd).length() / 3 - 1;
    }

    /** Type "sh": every region with its level, child count and child prefix; "shone": one region. */
    static JSONObject regions(JSONArray regions, String type, String id) throws Exception {
        if ("shone".equals(type)) {
            JSONObject region = find(regions, "ADCD", id);
            return StubServer.success(region == null ? "" : new JSONArray().put(keyValue("地区名称", region.get("ADNM")))
                    .put(keyValue("地区编码", region.get("ADCD"))).put(keyValue("人口(万人)", region.get("POP")))
                    .put(keyValue("面积(平方公里)", region.get("AREA"))).put(keyValue("生产总值(亿元)", region.get("GDP")))
                    .put(keyValue("房屋(间)", region.get("HOUSE"))));
        }
        JSONArray rows = new JSONArray();
        int start = Integer.MAX_VALUE;
        for (JSONObject region : list(regions)) {
            String adcd = region.getString("ADCD");
            int children = 0;
            for (JSONObject other : list(regions)) {
                String code = other.getString("ADCD");
                children += code.startsWith(node(adcd)) && level(code) == level(adcd) + 1 ? 1 : 0;
            }
            start = Math.min(start, level(adcd));
            rows.put(pick(region, "ADCD", "ADNM").put("JISHU", level(adcd)).put("NUM", children).put("NODE", node(adcd)));
        }
        return StubServer.success(new JSONObject().put("STARTINDEX", start).put("LIST", rows));
    }

    /** Water level (m) of the hour: the station's BASEZ with a tide of ±3 m. */
    static double level(JSONObject station, long hour) throws Exception {
        return Math.round((station.getDouble("BASEZ") + 3 * Math.sin((hour + phase(station)) / 8.0)) * 100) / 100.0;
    }

    /** Each station's last level of the window and the window's rainfall. */
    static JSONObject levelStations(JSONArray stations, List<Long> hours) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject station : list(stations)) {
            double rain = 0;
            for (long hour : hours) {
                rain += Math.max(0, station.getDouble("RAIN") * Math.sin((hour + phase(station)) / 5.0));
            }
            if (!hours.isEmpty()) {
                rows.put(pick(station, "STCD", "STNM", "WRZ").put("Z", level(station, hours.get(hours.size() - 1))).put("DRP", round(rain)));
            }
        }
        return StubServer.success(rows.length() == 0 ? "" : rows);
    }

    /** The station's snapshots of the last six hours, oldest first. */
    static JSONObject snapshots(String stcd, String type) throws Exception {
        long now = System.currentTimeMillis() / 3600000;
        JSONArray items = new JSONArray();
        for (long hour = now - 5; hour <= now; hour++) {
            items.put(new JSONObject().put("TIME", time(hour, "yyyy-MM-dd HH:00"))
                    .put("URL", HOST + "/misc/sptx/img/" + stcd + "_" + type + "_" + time(hour, "yyyyMMddHH") + ".png"));
        }
        return StubServer.success(items);
    }

    /** A snapshot <stcd>_<type>_<yyyyMMddHH>.png: the river at the hour's level against the warning level. */
    static byte[] snapshot(JSONArray stations, String file) throws Exception {
        String[] parts = file.replace(".png", "").split("_");
        JSONObject station = find(stations, "STCD", parts[0]);
        long hour = LocalDateTime.parse(parts[2] + "0000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toEpochSecond(CHINA) / 3600;
        double z = level(station, hour);
        double warning = station.getDouble("WRZ");
        int width = 160;
        int height = 120;
        int water = (int) Math.max(0, Math.min(height, height / 2 + (z - warning) * 10));
        int warningLine = height / 2;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color sky = "sp".equals(parts[1]) ? new Color(0x9DB4C8) : new Color(0xBFE3FF);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, y == warningLine ? 0xFF0000 : (y >= height - water ? (z >= warning ? 0x8C5A2B : 0x2F6FB5) : sky.getRGB()));
            }
        }
        return png(image);
    }
}
