/*
 * Stand-in routes of the water-level query (sssq): the stations with their level at the asked end
 * time, and one station's hourly readings in a time range. Stations are in
 * stubs/data/sqcx/stations.json; each hourly level is worked out from the station's BASE, AMP and
 * PEAK (level = BASE + AMP * cos(2 pi (hour - PEAK) / 24), China time), with no reading at the
 * hours of day in MISSING and none after the present hour.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SqcxRoutes {
    static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
    static final long HOUR = 3600_000L;

    public static void register(StubServer server) {
        server.route("/sqcx/stations", request -> {
            long time = lastHour(parse(request.get("endTime")));
            JSONArray result = new JSONArray();
            JSONArray stations = server.array("sqcx/stations.json");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                JSONObject row = new JSONObject(station, new String[]{"STCD", "STNM", "ADDVNM", "TYPE", "WRZ", "LGTD", "LTTD"});
                Double level = level(station, time);
                result.put(level == null ? row : row.put("Z", level));
            }
            return StubServer.success(result);
        });
        server.route("/sqcx/readings", request -> {
            long start = parse(request.get("startTime"));
            JSONArray rows = new JSONArray();
            JSONArray stations = server.array("sqcx/stations.json");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                if (!station.getString("STCD").equals(request.get("stcd").trim())
                        || !station.getString("TYPE").equals(request.get("type"))) {
                    continue;
                }
                SimpleDateFormat format = format("yyyy-MM-dd HH:mm");
                // newest first, as the detail screen reads them
                for (long t = lastHour(parse(request.get("endTime"))); t >= start; t -= HOUR) {
                    JSONObject row = new JSONObject().put("TM", format.format(t));
                    Double level = level(station, t);
                    rows.put(level == null ? row : row.put("Z", level));
                }
            }
            return StubServer.success(rows.length() == 0 ? "" : rows);
        });
    }

    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(CHINA);
        return format;
    }

    static long parse(String text) throws Exception {
        return format("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
    }

    /** The whole hour at or before time, and not after the present. */
    static long lastHour(long time) {
        long last = Math.min(time, System.currentTimeMillis());
        return last - Math.floorMod(last, HOUR);
    }

    static Double level(JSONObject station, long time) throws Exception {
        Calendar calendar = Calendar.getInstance(CHINA);
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        JSONArray missing = station.getJSONArray("MISSING");
        for (int i = 0; i < missing.length(); i++) {
            if (missing.getInt(i) == hour) {
                return null;
            }
        }
        double level = station.getDouble("BASE") + station.getDouble("AMP")
                * Math.cos(2 * Math.PI * (hour - station.getInt("PEAK")) / 24);
        return Math.round(level * 100) / 100.0;
    }
}
