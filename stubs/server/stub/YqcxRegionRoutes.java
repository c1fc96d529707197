/*
 * Stand-in routes of the regional rainfall screens (jiangxi, qingdao, jiangxi province,
 * nantong, sanya, shengze, taizhou, tiantai, yongding). Stations are in stubs/data/yqcxregion/stations.json;
 * the rain of the hour ending at each whole hour is RATE * (1 + hour of day % 3) mm (China time),
 * none after the present hour; a time range sums the hours ending inside it.
 */
package stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class YqcxRegionRoutes {
    static final double[] BANDS = {0, 10, 25, 50, 100, 250};
    static final int PAGE = 4;

    public static void register(StubServer server) {
        server.route("/yqcxregion/rain", request -> {
            List<JSONObject> rows = rows(server, request);
            String order = request.get("o");
            rows.sort((a, b) -> order.equals("ordernum") ? a.optInt("ORDERNUM") - b.optInt("ORDERNUM")
                    : order.isEmpty() ? Double.compare(b.optDouble("DRP"), a.optDouble("DRP"))
                    : a.optString(order).compareTo(b.optString(order)));
            if (request.query.containsKey("p")) {
                int page = Integer.parseInt(request.get("p"));
                JSONArray list = new JSONArray();
                for (int i = page * PAGE; i < Math.min(rows.size(), page * PAGE + PAGE); i++) {
                    list.put(rows.get(i));
                }
                return StubServer.success(new JSONObject().put("TOTAL", rows.size()).put("LIST", list));
            }
            return StubServer.success(rows.isEmpty() ? "" : new JSONArray(rows));
        });
        server.route("/yqcxregion/detail", request -> {
            long start = SqcxRoutes.parse(request.get("startTime"));
            int minutes = request.get("step").isEmpty() ? 60 : Integer.parseInt(request.get("step"));
            JSONArray rows = new JSONArray();
            for (JSONObject station : stations(server)) {
                if (station.getString("STCD").equals(request.get("stcd").trim())) {
                    // newest first
                    for (long t = SqcxRoutes.lastHour(SqcxRoutes.parse(request.get("endTime"))); t > start; t -= minutes * 60_000L) {
                        double rain = rain(station, t + SqcxRoutes.HOUR - 1) * minutes / 60;
                        rows.put(new JSONObject().put("TM", SqcxRoutes.format("yyyy-MM-dd HH:mm").format(t)).put("DRP", round(rain)));
                    }
                }
            }
            return StubServer.success(rows.length() == 0 ? "" : rows);
        });
        // qingdao: districts' average rain, read with Gson from the whole body (STATU first, DRP a string)
        server.route("/yqcxregion/districts", request -> {
            Map<String, List<JSONObject>> districts = districts(rows(server, request));
            JSONArray result = new JSONArray();
            for (List<JSONObject> members : districts.values()) {
                JSONObject first = members.get(0);
                result.put(new JSONObject().put("ADDVNM", first.getString("ADDVNM")).put("AVMID", first.getString("ADCD"))
                        .put("LGTD", first.getDouble("LGTD")).put("LTTD", first.getDouble("LTTD"))
                        .put("DRP", String.format("%.1f", average(members))));
            }
            return "{\"STATU\":\"success\",\"RESULT\":" + result + "}";
        });
        server.route("/yqcxregion/district", request -> {
            List<JSONObject> members = districts(rows(server, request)).get(request.get("ADCD"));
            JSONArray result = new JSONArray();
            for (JSONObject row : members == null ? new ArrayList<JSONObject>() : members) {
                result.put(row.put("AVG", String.format("%.1f", average(members))));
            }
            return "{\"STATU\":\"success\",\"RESULT\":" + result + "}";
        });
        server.route("/yqcxregion/group", request -> {
            Map<String, JSONObject> cities = new LinkedHashMap<>();
            Map<String, JSONObject> counties = new LinkedHashMap<>();
            Map<String, JSONObject> basins = new LinkedHashMap<>();
            for (JSONObject station : stations(server)) {
                if (!cities.containsKey(station.getString("CITY"))) {
                    cities.put(station.getString("CITY"), pair(station.getString("CITYNM"), station.getString("CITY")).put("LIST", new JSONArray()));
                }
                JSONObject city = cities.get(station.getString("CITY"));
                if (!counties.containsKey(station.getString("ADCD"))) {
                    JSONObject county = pair(station.getString("ADDVNM"), station.getString("ADCD"));
                    counties.put(station.getString("ADCD"), county);
                    city.getJSONArray("LIST").put(county);
                }
                basins.putIfAbsent(station.getString("BSNM"), pair(station.getString("BSNM"), station.getString("BSNM")));
            }
            boolean flat = request.query.containsKey("flat");
            return StubServer.success(new JSONObject().put("ADCDS", new JSONArray((flat ? counties : cities).values()))
                    .put("BSNMS", new JSONArray(basins.values())));
        });
        server.route("/yqcxregion/stnm", request -> {
            JSONArray attributes = server.object("yqcxregion/attributes.json").optJSONArray(request.get("stcd").trim());
            return StubServer.success(attributes == null ? "" : attributes);
        });
        // taizhou ZXYQ: each county's average rain and its wettest station
        server.route("/yqcxregion/zxyq", request -> {
            JSONArray result = new JSONArray();
            for (List<JSONObject> members : districts(rows(server, request)).values()) {
                JSONObject max = members.get(0);
                for (JSONObject row : members) {
                    max = row.getDouble("DRP") > max.getDouble("DRP") ? row : max;
                }
                result.put(new JSONObject().put("ADDVNM", max.getString("ADDVNM")).put("STNM", max.getString("STNM"))
                        .put("TAVGDRP", round(average(members))));
            }
            return StubServer.success(result.length() == 0 ? "" : result);
        });
        // map labels: the stations shown from their MINZOOM on
        server.route("/yqcxregion/layer", request -> {
            double zoom = Double.parseDouble(request.get("zoom"));
            JSONArray result = new JSONArray();
            for (JSONObject station : stations(server)) {
                if (station.getDouble("MINZOOM") <= zoom) {
                    result.put(new JSONObject().put("FeatureID", station.getString("STCD")));
                }
            }
            return StubServer.success(result.length() == 0 ? "" : result);
        });
        server.route("/yqcxregion/boundary", request -> StubServer.success(server.object("yqcxregion/boundary.json")));
    }

    static JSONObject pair(String name, String value) throws Exception {
        return new JSONObject().put("NAME", name).put("VALUE", value);
    }

    static List<JSONObject> stations(StubServer server) throws Exception {
        JSONArray array = server.array("yqcxregion/stations.json");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The stations matching the request's area, basin, rain level and name, with their range rain. */
    static List<JSONObject> rows(StubServer server, StubServer.Request request) throws Exception {
        long start = SqcxRoutes.parse(request.get("startTime"));
        long end = SqcxRoutes.parse(request.get("endTime"));
        String area = request.get("adcd").isEmpty() ? request.get("area") : request.get("adcd");
        int level = request.get("lv").isEmpty() ? 0 : Integer.parseInt(request.get("lv"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject station : stations(server)) {
            double drp = sum(station, start, end);
            if ((area.isEmpty() || area.equals(station.getString("ADCD")) || area.equals(station.getString("CITY")))
                    && (request.get("bsnm").isEmpty() || request.get("bsnm").equals(station.getString("BSNM")))
                    && (level == 0 || band(drp) == level) && station.getString("STNM").contains(request.get("stnm"))) {
                rows.add(new JSONObject(station, new String[]{"STCD", "STNM", "ADDVNM", "ADCD", "BSNM", "LGTD", "LTTD", "ORDERNUM"})
                        .put("DRP", drp).put("YDRP", sum(station, start - 24 * SqcxRoutes.HOUR, start)));
            }
        }
        return rows;
    }

    static Map<String, List<JSONObject>> districts(List<JSONObject> rows) throws Exception {
        Map<String, List<JSONObject>> districts = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            districts.computeIfAbsent(row.getString("ADCD"), key -> new ArrayList<>()).add(row);
        }
        return districts;
    }

    static double average(List<JSONObject> rows) throws Exception {
        double total = 0;
        for (JSONObject row : rows) {
            total += row.getDouble("DRP");
        }
        return total / rows.size();
    }

    static int band(double drp) {
        int level = 0;
        while (level < BANDS.length && drp > BANDS[level]) {
            level++;
        }
        return level;
    }

    /** Rain of the hour ending at the whole hour at or before time (0 after the present). */
    static double rain(JSONObject station, long time) throws Exception {
        long hour = time - Math.floorMod(time, SqcxRoutes.HOUR);
        if (hour > System.currentTimeMillis()) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance(SqcxRoutes.CHINA);
        calendar.setTimeInMillis(hour);
        return station.getDouble("RATE") * (1 + calendar.get(Calendar.HOUR_OF_DAY) % 3);
    }

    static double sum(JSONObject station, long start, long end) throws Exception {
        double total = 0;
        for (long t = SqcxRoutes.lastHour(end); t > start; t -= SqcxRoutes.HOUR) {
            total += rain(station, t);
        }
        return round(total);
    }

    static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
