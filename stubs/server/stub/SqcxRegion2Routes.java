/*
 * Stand-in routes of the regional water-level screens 2 (qingdao, quanzhou, jiangxi province,
 * nantong, sanya, shengze, taizhou, tiantai). Stations per site come from
 * stubs/data/sqcxregion2/stations.json; their hourly readings are generated from each station's
 * BASE/AMP/PHASE for any queried hour (none in the last STOP hours), so every answer follows the
 * request's time range and filters.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SqcxRegion2Routes {

    private static final long HOUR = 3600000L;
    private static final String[] INTERNAL = {"BASE", "AMP", "PHASE", "STOP", "MINZOOM", "BASEINFO", "KR0", "KRK", "DIFF", "ADCD"};

    public static void register(StubServer server) {
        // stations?site=S&start=&end=[&o=][&adcd=][&chao=yes][&bsnm=][&stnm=][&type=][&summary=1][&p=P&size=N]:
        // each station's latest reading in the range (Z, TM; KR for reservoirs with KR0;
        // UPZ/DWZ for sluices with DIFF). summary=1 adds Qingdao's total row (STCD "10000");
        // p pages the rows into {"TOTAL", "LIST"}.
        server.route("/sqcxregion2/stations", request -> {
            JSONArray stations = server.object("sqcxregion2/stations.json").getJSONArray(request.get("site"));
            long start = parse(request.get("start"));
            long end = parse(request.get("end"));
            String adcd = request.get("adcd").replaceAll("(00)+$", "");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                JSONObject row = new JSONObject(station.toString());
                for (String key : INTERNAL) {
                    row.remove(key);
                }
                long hour = lastHour(station, start, end);
                if (hour >= 0) {
                    reading(station, hour, row);
                }
                boolean over = row.has("Z") && station.has("WRZ") && row.getDouble("Z") >= station.getDouble("WRZ");
                if (!station.optString("ADCD").startsWith(adcd)
                        || request.get("chao").equals("yes") && !over
                        || !request.get("bsnm").isEmpty() && !request.get("bsnm").equals(station.optString("BSNM"))
                        || !station.getString("STNM").contains(request.get("stnm"))
                        || !request.get("type").isEmpty() && !request.get("type").equals(station.optString("TYPE"))) {
                    continue;
                }
                rows.put(row);
            }
            if (request.get("summary").equals("1")) {
                rows.put(new JSONObject().put("STCD", "10000").put("STNM", "合计").put("ADDVNM", "合计")
                        .put("BSNM", "合计").put("TYPE", "").put("LGTD", 0).put("LTTD", 0));
            }
            if (!request.get("p").isEmpty()) {
                int size = Integer.parseInt(request.get("size"));
                int from = Integer.parseInt(request.get("p")) * size;
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(from + size, rows.length()); i++) {
                    page.put(rows.get(i));
                }
                return StubServer.success(new JSONObject().put("TOTAL", rows.length()).put("LIST", page));
            }
            return StubServer.success(rows.length() == 0 ? "" : rows);
        });
        // series?site=S&stcd=X&start=&end=: the station's hourly readings in the range, newest first.
        server.route("/sqcxregion2/series", request -> {
            JSONObject station = find(server, request.get("site"), request.get("stcd"));
            JSONArray rows = new JSONArray();
            long last = lastHour(station, parse(request.get("start")), parse(request.get("end")));
            for (long hour = last; hour >= 0 && hour * HOUR >= parse(request.get("start")); hour--) {
                rows.put(reading(station, hour, new JSONObject()));
            }
            return StubServer.success(rows.length() == 0 ? "" : rows);
        });
        // base?site=S&stcd=X: the reservoir's attributes, raw (no envelope), as {"base": {...}},
        // NVAL being its current level.
        server.route("/sqcxregion2/base", request -> {
            JSONObject station = find(server, request.get("site"), request.get("stcd"));
            JSONObject base = new JSONObject(station.getJSONObject("BASEINFO").toString());
            long hour = lastHour(station, 0, System.currentTimeMillis());
            return new JSONObject().put("base", hour < 0 ? base : base.put("NVAL", String.valueOf(reading(station, hour, new JSONObject()).get("Z"))));
        });
        // layer?site=S&zoom=Z: the features shown from that zoom on, [{FeatureID}] (padded ids).
        server.route("/sqcxregion2/layer", request -> {
            JSONArray stations = server.object("sqcxregion2/stations.json").getJSONArray(request.get("site"));
            JSONArray features = new JSONArray();
            for (int i = 0; i < stations.length(); i++) {
                if (stations.getJSONObject(i).getDouble("MINZOOM") <= Double.parseDouble(request.get("zoom"))) {
                    features.put(new JSONObject().put("FeatureID", " " + stations.getJSONObject(i).getString("STCD") + " "));
                }
            }
            return StubServer.success(features.length() == 0 ? "" : features);
        });
        // groups?site=S: {"ADCDS": the site's cities (with counties for jiangxi), "BSNMS": the
        // basins of its stations}.
        server.route("/sqcxregion2/groups", request -> {
            JSONObject data = server.object("sqcxregion2/stations.json");
            JSONArray stations = data.getJSONArray(request.get("site"));
            Set<String> basins = new LinkedHashSet<>();
            for (int i = 0; i < stations.length(); i++) {
                basins.add(stations.getJSONObject(i).getString("BSNM"));
            }
            JSONArray bsnms = new JSONArray();
            for (Iterator<String> it = basins.iterator(); it.hasNext(); ) {
                String basin = it.next();
                bsnms.put(new JSONObject().put("NAME", basin).put("VALUE", basin));
            }
            return StubServer.success(new JSONObject().put("ADCDS", data.getJSONArray(request.get("site") + "_cities"))
                    .put("BSNMS", bsnms));
        });
    }

    private static JSONObject find(StubServer server, String site, String stcd) throws Exception {
        JSONArray stations = server.object("sqcxregion2/stations.json").getJSONArray(site);
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getString("STCD").equals(stcd)) {
                return stations.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no station " + stcd);
    }

    private static long parse(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    /** The newest whole hour in [start, end] with a reading, or -1. */
    private static long lastHour(JSONObject station, long start, long end) {
        long hour = Math.min(end, System.currentTimeMillis() - station.optLong("STOP") * HOUR) / HOUR;
        return hour * HOUR >= start ? hour : -1;
    }

    /** Puts the station's reading of that hour (epoch hours) into row. */
    private static JSONObject reading(JSONObject station, long hour, JSONObject row) throws Exception {
        double z = round(station.getDouble("BASE") + station.getDouble("AMP")
                * Math.sin(2 * Math.PI * (hour + station.getDouble("PHASE")) / 24));
        row.put("TM", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(hour * HOUR))).put("Z", z);
        if (station.has("KR0")) {
            row.put("KR", round(station.getDouble("KR0") + station.getDouble("KRK") * (z - station.getDouble("BASE"))));
        }
        if (station.has("DIFF")) {
            row.put("UPZ", z).put("DWZ", round(z - station.getDouble("DIFF"))).remove("Z");
        }
        return row;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
