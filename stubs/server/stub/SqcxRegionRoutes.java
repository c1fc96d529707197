/*
 * Stand-in routes of the regional water-level screens (chenzhou, dali, daxie, hangzhou, heyuan, jiangxi, heshan).
 * stubs/data/sqcxregion/stations.json holds each screen's stations (by "set"); readings are computed for each
 * whole hour from the station's base level, so any queried range has data (see the file's _readme).
 */
package stub;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SqcxRegionRoutes {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static void register(StubServer server) {
        // the stations of a set with their readings at the end time's hour, filtered by area
        server.route("/sqcxregion/list", request -> {
            long hour = hour(request.get("endTime"));
            String area = request.get("area").replaceAll("0+$", "");
            JSONArray rows = new JSONArray();
            for (JSONObject station : stations(server, request.get("set"))) {
                boolean inArea = request.get("set").equals("hy") ? station.getString("ADDVNM").equals(request.get("area"))
                        : station.optString("ADDVCD").startsWith(area);
                if (area.isEmpty() || inArea) {
                    JSONObject row = reading(station, hour, "Z", "Z2");
                    for (String key : new String[] {"STCD", "STNM", "TYPE", "ADDVNM", "BSNM", "LGTD", "LTTD", "WRZ", "WRZ2"}) {
                        row.putOpt(key, station.opt(key));
                    }
                    if (station.has("BASE")) {
                        double before = level(station, hour - 1, "");
                        double change = row.getDouble("Z") - before;
                        row.put("WPTN", Math.abs(change) < 0.005 ? "平" : change > 0 ? "涨" : "落");
                    }
                    if (request.get("set").equals("bz") && row.has("Z2")) {
                        row.put("WRZ", row.remove("Z2"));
                    }
                    rows.put(row);
                }
            }
            return StubServer.success(rows.length() == 0 ? "" : rows);
        });
        // the hourly readings of one station in the range, newest first
        server.route("/sqcxregion/detail", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject station : stations(server, request.get("set"))) {
                if (station.getString("STCD").equals(request.get("stcd")) && station.has("BASE")) {
                    long first = hour(request.get("startTime"));
                    for (long hour = hour(request.get("endTime")); hour >= first; hour--) {
                        JSONObject row = request.get("set").equals("bz") ? reading(station, hour, "PPUPZ", "PPDWZ")
                                : reading(station, hour, "Z", "Z2");
                        rows.put(row.put("TM", LocalDateTime.ofInstant(Instant.ofEpochSecond(hour * 3600), ZONE).format(TM)));
                    }
                }
            }
            return StubServer.success(rows.length() == 0 ? "" : rows);
        });
        // the hangzhou warning list (jld): level, warning level and the rise over the range
        server.route("/sqcxregion/jld", request -> {
            JSONArray rows = new JSONArray();
            long end = hour(request.get("endTime"));
            for (JSONObject station : stations(server, "hz")) {
                JSONObject row = new JSONObject().put("name", station.get("STNM")).put("STCD", station.get("STCD"))
                        .put("TYPE", station.get("TYPE")).put("warn_val", station.get("WRZ"))
                        .put("latitude", station.get("LTTD")).put("longitude", station.get("LGTD"));
                if (station.has("BASE")) {
                    double val = level(station, end, "");
                    row.put("val", val).put("increase_val", round(val - level(station, hour(request.get("startTime")), "")));
                }
                rows.put(row);
            }
            return StubServer.success(rows);
        });
        // heyuan's area list: the distinct areas of its stations
        server.route("/sqcxregion/areas", request -> {
            JSONArray rows = new JSONArray();
            java.util.Set<String> seen = new java.util.LinkedHashSet<>();
            for (JSONObject station : stations(server, request.get("set"))) {
                if (seen.add(station.getString("ADDVNM"))) {
                    rows.put(new JSONObject().put("AREA", station.getString("ADDVNM")));
                }
            }
            return StubServer.success(rows);
        });
        // the label layer: the stations labelled from the given zoom on
        server.route("/sqcxregion/layer", request -> {
            JSONArray rows = new JSONArray();
            double zoom = Double.parseDouble(request.get("zoom"));
            for (JSONObject station : stations(server, request.get("set"))) {
                if (station.optDouble("MINZOOM", 99) <= zoom) {
                    rows.put(new JSONObject().put("FeatureID", station.getString("STCD")));
                }
            }
            return StubServer.success(rows);
        });
    }

    /** The stations of a set; "czsk" is chenzhou's reservoirs. */
    static java.util.List<JSONObject> stations(StubServer server, String set) throws Exception {
        JSONArray all = server.object("sqcxregion/stations.json").getJSONArray(set.equals("czsk") ? "cz" : set);
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (!set.equals("czsk") || all.getJSONObject(i).getString("TYPE").equals("sk")) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    /** The readings of a station at an hour: level and second level under the given keys, tide and storage. */
    static JSONObject reading(JSONObject station, long hour, String key, String key2) throws Exception {
        JSONObject row = new JSONObject();
        if (station.has("BASE")) {
            double z = level(station, hour, "");
            row.put(key, z);
            if (station.has("KR0")) {
                row.put("KR", round(station.getDouble("KR0") + station.getDouble("KRK") * (z - station.getDouble("BASE"))));
            }
        }
        if (station.has("BASE2")) {
            row.put(key2, level(station, hour, "2"));
        }
        if (station.has("TBASE")) {
            row.put("TDZ", round(station.getDouble("TBASE") + station.getDouble("TAMP") * Math.sin(2 * Math.PI * hour / 12.42)));
        }
        return row;
    }

    static double level(JSONObject station, long hour, String suffix) throws Exception {
        return round(station.getDouble("BASE" + suffix) + station.getDouble("AMP" + suffix)
                * Math.sin(2 * Math.PI * (hour + station.getInt("PHASE")) / 24));
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Hours since the epoch of a "yyyy-MM-dd HH:mm:ss" time (China time), the minutes dropped. */
    static long hour(String time) {
        LocalDateTime t = LocalDateTime.parse(time, TIME).truncatedTo(ChronoUnit.HOURS);
        return t.atZone(ZONE).toEpochSecond() / 3600;
    }
}
