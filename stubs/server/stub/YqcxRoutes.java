/*
 * Stand-in routes of the rainfall query (ssyq and its regional screens) and of the regional water
 * levels (wenrui, xundian, yongding, zss). Rain stations are in stubs/data/yqcx/rain.json (with
 * set=S in the query, rain_S.json: bs holds Baoshan's, whose area codes the settings pick): the rain
 * of the hour ending at hour h (China time) is AMP * cos(2 pi (h - PEAK) / 24) where positive, one
 * decimal, none after the present hour; a station's DRP is the sum over the asked range. Level
 * stations are in stubs/data/yqcx/levels.json, their levels worked out as in SqcxRoutes (the
 * outside level Z2 from OUT).
 */
package stub;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class YqcxRoutes {

    public static void register(StubServer server) {
        server.route("/yqcx/rain", request -> {
            long start = SqcxRoutes.parse(request.get("startTime"));
            long end = SqcxRoutes.parse(request.get("endTime"));
            JSONArray result = new JSONArray();
            JSONArray stations = server.array(stations(request));
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                String area = request.get("area");
                // an area name (heyuan) or an area code (530502000000000: the stations under 530502)
                if (!area.isEmpty() && !area.equals(station.getString("ADDVNM"))
                        && !(station.has("ADCD") && station.getString("ADCD").startsWith(area.replaceAll("0+$", "")))) {
                    continue;
                }
                double sum = 0;
                for (long t = SqcxRoutes.lastHour(end); t > start; t -= SqcxRoutes.HOUR) {
                    sum += rain(station, t);
                }
                result.put(new JSONObject(station, new String[]{"STCD", "STNM", "ADDVNM", "BSNM", "LGTD", "LTTD"})
                        .put("DRP", Math.round(sum * 10) / 10.0));
            }
            return StubServer.success(result.length() == 0 ? "" : result);
        });
        // the label layer: the main stations, all of them from zoom 12 on
        server.route("/yqcx/layer", request -> {
            int rank = Double.parseDouble(request.get("zoom")) >= 12 ? 2 : 1;
            JSONArray result = new JSONArray();
            JSONArray stations = server.array("yqcx/rain.json");
            for (int i = 0; i < stations.length(); i++) {
                if (stations.getJSONObject(i).getInt("RANK") <= rank) {
                    result.put(new JSONObject().put("FeatureID", stations.getJSONObject(i).getString("STCD") + " "));
                }
            }
            return StubServer.success(result);
        });
        server.route("/yqcx/hourly", request -> {
            long start = SqcxRoutes.parse(request.get("startTime"));
            JSONArray rows = new JSONArray();
            JSONObject station = find(server.array(stations(request)), request.get("stcd"));
            for (long t = SqcxRoutes.lastHour(SqcxRoutes.parse(request.get("endTime"))); station != null && t > start; t -= SqcxRoutes.HOUR) {
                rows.put(new JSONObject().put("TM", SqcxRoutes.format("yyyy-MM-dd HH:mm").format(t)).put("DRP", rain(station, t)));
            }
            return StubServer.success(rows.length() == 0 ? "" : rows);
        });
        server.route("/yqcx/areas", request -> {
            Set<String> areas = new LinkedHashSet<>();
            JSONArray stations = server.array("yqcx/rain.json");
            for (int i = 0; i < stations.length(); i++) {
                areas.add(stations.getJSONObject(i).getString("ADDVNM"));
            }
            JSONArray result = new JSONArray();
            for (String area : areas) {
                result.put(new JSONObject().put("AREA", area));
            }
            return StubServer.success(result);
        });
        server.route("/yqcx/levels", request -> {
            long time = SqcxRoutes.lastHour(SqcxRoutes.parse(request.get("endTime")));
            JSONArray result = new JSONArray();
            JSONArray stations = server.array("yqcx/levels.json");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                result.put(levels(new JSONObject(station, new String[]{"STCD", "STNM", "ADDVNM", "BSNM", "TYPE", "WPTN",
                        "WRZ", "WRZ2", "LGTD", "LTTD"}), station, time));
            }
            return StubServer.success(result);
        });
        server.route("/yqcx/readings", request -> {
            long start = SqcxRoutes.parse(request.get("startTime"));
            JSONArray rows = new JSONArray();
            JSONObject station = find(server.array("yqcx/levels.json"), request.get("stcd"));
            for (long t = SqcxRoutes.lastHour(SqcxRoutes.parse(request.get("endTime"))); station != null && t >= start; t -= SqcxRoutes.HOUR) {
                rows.put(levels(new JSONObject().put("TM", SqcxRoutes.format("yyyy-MM-dd HH:mm").format(t)), station, t));
            }
            return StubServer.success(rows.length() == 0 ? "" : rows);
        });
        server.route("/yqcx/boundary", request -> StubServer.success(server.object("yqcx/boundary.json")));
    }

    /** The rain stations' file: rain.json, or rain_S.json for set=S. */
    static String stations(StubServer.Request request) {
        return request.get("set").isEmpty() ? "yqcx/rain.json" : "yqcx/rain_" + request.get("set") + ".json";
    }

    static JSONObject find(JSONArray stations, String stcd) throws Exception {
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getString("STCD").equals(stcd.trim())) {
                return stations.getJSONObject(i);
            }
        }
        return null;
    }

    /** Puts Z (and Z2 from OUT) at the time into row, leaving out missing readings. */
    static JSONObject levels(JSONObject row, JSONObject station, long time) throws Exception {
        Double z = SqcxRoutes.level(station, time);
        Double z2 = station.has("OUT") ? SqcxRoutes.level(station.getJSONObject("OUT"), time) : null;
        return row.putOpt("Z", z).putOpt("Z2", z2);
    }

    static double rain(JSONObject station, long time) throws Exception {
        Calendar calendar = Calendar.getInstance(SqcxRoutes.CHINA);
        calendar.setTimeInMillis(time);
        double rain = station.getDouble("AMP") * Math.cos(2 * Math.PI * (calendar.get(Calendar.HOUR_OF_DAY) - station.getInt("PEAK")) / 24);
        return rain > 0 ? Math.round(rain * 10) / 10.0 : 0;
    }
}
