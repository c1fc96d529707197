/*
 * Stand-in routes of the summaries and forecasts: the rain, river and reservoir summary,
 * water quality, sluices, gates and pumps, salinity, the rain table, weather, warnings and responses,
 * and the tide forecast. Readings are worked out per station and hour from the station data in
 * stubs/data/summary (a smooth wave whose phase comes from the station code), so every queried
 * window has values; totals and extremes are computed from those readings.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SummaryRoutes {
    static final long HOUR = 3600000L;
    static final String[] BANDS = {"0-10毫米", "10-25毫米", "25-50毫米", "50-100毫米", "100毫米以上"};
    static final double[] BAND_FROM = {0, 10, 25, 50, 100};

    public static void register(StubServer server) {
        server.route("/summary/sszy", r -> StubServer.success(summary(server.object("summary/rain.json"),
                time(r.get("start")), time(r.get("end")), r.get("area"))));
        server.route("/summary/quality", r -> StubServer.success(quality(server.object("summary/quality.json"),
                time(r.get("end")).getTime() / HOUR)));
        server.route("/summary/sluice", r -> StubServer.success(sluices(server.array("summary/sluices.json"),
                time(r.get("end")).getTime() / HOUR)));
        server.route("/summary/sluice/detail", r -> StubServer.success(sluiceSeries(server.array("summary/sluices.json"),
                r.get("stcd"), time(r.get("start")), time(r.get("end")))));
        server.route("/summary/gates", r -> StubServer.success(server.object("summary/gates.json").getJSONArray(r.get("type"))));
        server.route("/summary/salinity", r -> StubServer.success(salinity(server.array("summary/salinity.json"),
                time(r.get("end")).getTime() / HOUR, r.get("o"))));
        server.route("/summary/salinity/detail", r -> StubServer.success(salinitySeries(server.array("summary/salinity.json"),
                r.get("stcd"), time(r.get("start")), time(r.get("end")))));
        server.route("/summary/zxyq", r -> StubServer.success(rainTable(server.object("summary/rain.json"),
                r.get("type"), r.get("adcd"), new Date())));
        server.route("/summary/weather", r -> weather(server.object("summary/weather.json"), r.get("type"), r.get("w"), new Date()));
        server.route("/summary/weather/3hour", r -> StubServer.success(threeHours(
                server.object("summary/weather.json").getJSONObject("WEATHER").getJSONObject(r.get("w")), new Date())));
        server.route("/summary/warn", r -> warnings(server.object("summary/warnings.json"), r.get("type"), r.get("id"), new Date()));
        server.route("/summary/tide", r -> StubServer.success(tides(server.array("summary/tide.json"), r.get("stcd"), new Date())));
    }

    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format;
    }

    static Date time(String text) throws Exception {
        return format("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    static String hourText(long hour, String pattern) {
        return format(pattern).format(new Date(hour * HOUR));
    }

    static double round(double value, double step) {
        return Math.round(value / step) / (1 / step);
    }

    /** The reading of a station at an hour: base + amp * sin over a period, phase from the code. */
    static double wave(String code, double base, double amp, double period, long hour) {
        double phase = Math.floorMod(code.hashCode(), 360) * Math.PI / 180;
        return round(base + amp * Math.sin(2 * Math.PI * hour / period + phase), 0.01);
    }

    /** Rain of a station in [start, end): hourly rain is the positive half of a 31-hour wave of height PEAK. */
    static double rain(JSONObject station, long startHour, long endHour) throws Exception {
        double sum = 0;
        for (long h = startHour; h < endHour; h++) {
            sum += Math.max(0, round(wave(station.getString("STCD"), 0, station.getDouble("PEAK"), 31, h), 0.5));
        }
        return round(sum, 0.1);
    }

    static List<JSONObject> in(JSONArray records, String adcdPrefix) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).optString("ADCD").startsWith(adcdPrefix)) {
                list.add(records.getJSONObject(i));
            }
        }
        return list;
    }

    /** Rain bands (with their stations), area averages and the rivers/reservoirs over their limits. */
    static JSONObject summary(JSONObject data, Date start, Date end, String area) throws Exception {
        long from = start.getTime() / HOUR, to = end.getTime() / HOUR;
        JSONArray bands = new JSONArray();
        for (String band : BANDS) {
            bands.put(new JSONObject().put("LVL", band).put("COUNT", 0).put("LIST", new JSONArray()));
        }
        JSONArray averages = new JSONArray();
        double total = 0, max = -1;
        String maxName = "";
        List<JSONObject> stations = in(data.getJSONArray("stations"), area);
        for (JSONObject county : in(data.getJSONArray("counties"), area)) {
            double countySum = 0;
            List<JSONObject> countyStations = in(data.getJSONArray("stations"), county.getString("ADCD"));
            for (JSONObject station : countyStations) {
                double drp = rain(station, from, to);
                int band = BAND_FROM.length - 1;
                while (drp < BAND_FROM[band]) {
                    band--;
                }
                JSONObject level = bands.getJSONObject(band);
                level.put("COUNT", level.getInt("COUNT") + 1);
                level.getJSONArray("LIST").put(new JSONObject().put("STNM", station.getString("STNM")).put("DRP", drp));
                countySum += drp;
                if (drp > max) {
                    max = drp;
                    maxName = station.getString("STNM");
                }
            }
            total += countySum;
            if (!countyStations.isEmpty()) {
                averages.put(new JSONObject().put("ADNM", county.getString("ADNM")).put("avg", round(countySum / countyStations.size(), 0.1)));
            }
        }
        String rainText = stations.isEmpty() ? "" : String.format("%d个雨量站平均降雨%.1f毫米，最大%s站%.1f毫米。",
                stations.size(), total / stations.size(), maxName, max);
        JSONArray rivers = overLimit(in(data.getJSONArray("rivers"), area), from, to);
        JSONArray reservoirs = overLimit(in(data.getJSONArray("reservoirs"), area), from, to);
        return new JSONObject().put("RAINDESC", rainText).put("RAINDETAIL", rainText).put("RAINLVL", bands)
                .put("RAINAVG", averages).put("HDCHAO", rivers).put("SKCHAO", reservoirs)
                .put("HDDESC", String.format("%d个河道站超警戒水位。", rivers.length()))
                .put("SKDESC", String.format("%d座水库超汛限水位。", reservoirs.length()));
    }

    /** The stations whose level at the end hour is above WRZ, with the peak of the window and its time. */
    static JSONArray overLimit(List<JSONObject> stations, long from, long to) throws Exception {
        JSONArray over = new JSONArray();
        for (JSONObject s : stations) {
            double z = wave(s.getString("STCD"), s.getDouble("BASE"), s.getDouble("AMP"), 24, to);
            if (z > s.getDouble("WRZ")) {
                long peakHour = to;
                for (long h = from; h <= to; h++) {
                    if (wave(s.getString("STCD"), s.getDouble("BASE"), s.getDouble("AMP"), 24, h)
                            > wave(s.getString("STCD"), s.getDouble("BASE"), s.getDouble("AMP"), 24, peakHour)) {
                        peakHour = h;
                    }
                }
                over.put(new JSONObject().put("STNM", s.getString("STNM")).put("Z", z).put("WRZ", s.getDouble("WRZ"))
                        .put("maxz", wave(s.getString("STCD"), s.getDouble("BASE"), s.getDouble("AMP"), 24, peakHour))
                        .put("TM", hourText(peakHour, "yyyy-MM-dd HH:mm")));
            }
        }
        return over;
    }

    static JSONObject station(JSONObject s, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, s.get(key));
        }
        return out;
    }

    static JSONArray quality(JSONObject data, long hour) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray stations = data.getJSONArray("stations"), params = data.getJSONArray("params");
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            JSONArray list = new JSONArray();
            for (int j = 0; j < params.length(); j++) {
                JSONObject p = params.getJSONObject(j);
                double value = wave(s.getString("STCD") + p.getString("NAME"), p.getDouble("BASE"), p.getDouble("AMP"), 24, hour);
                list.put(new JSONObject().put("NAME", p.getString("NAME"))
                        .put("VALUE", String.format("%.2f%s", value, p.getString("UNIT"))).put("TIME", hourText(hour, "MM-dd HH:mm")));
            }
            out.put(station(s, "STCD", "STNM", "LGTD", "LTTD").put("LIST", list));
        }
        return out;
    }

    static double level(JSONObject sluice, String key, long hour) throws Exception {
        JSONArray wave = sluice.getJSONArray(key);
        return wave(sluice.getString("STCD") + key, wave.getDouble(0), wave.getDouble(1), 12.4, hour);
    }

    static JSONArray sluices(JSONArray sluices, long hour) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < sluices.length(); i++) {
            JSONObject s = sluices.getJSONObject(i);
            JSONArray list = new JSONArray()
                    .put(new JSONObject().put("NAME", "闸上水位").put("VALUE", String.format("%.2f米", level(s, "UP", hour))))
                    .put(new JSONObject().put("NAME", "闸下水位").put("VALUE", String.format("%.2f米", level(s, "DW", hour))));
            out.put(station(s, "STCD", "STNM", "LGTD", "LTTD").put("LIST", list));
        }
        return out;
    }

    static JSONObject find(JSONArray records, String key, String value) throws Exception {
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).optString(key).equals(value)) {
                return records.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no " + key + " " + value);
    }

    /** Hourly upstream/downstream levels of a sluice from start to end, newest first. */
    static JSONArray sluiceSeries(JSONArray sluices, String stcd, Date start, Date end) throws Exception {
        JSONObject s = find(sluices, "STCD", stcd);
        JSONArray out = new JSONArray();
        for (long h = end.getTime() / HOUR; h >= start.getTime() / HOUR; h--) {
            out.put(new JSONObject().put("TM", hourText(h, "yyyy-MM-dd HH:mm")).put("UPZ", level(s, "UP", h)).put("DWZ", level(s, "DW", h)));
        }
        return out;
    }

    /** Salinity (SALT, per mille) and chlorinity (CL, mg/L) of a station at an hour. */
    static JSONObject salt(JSONObject s, long hour) throws Exception {
        double salt = Math.max(0, wave(s.getString("STCD"), s.getDouble("BASE"), s.getDouble("AMP"), 12.4, hour));
        return new JSONObject().put("SALT", salt).put("CL", Math.round(salt / 1.80655 * 1000));
    }

    /** The stations with their salinity at the end hour, ordered by the grouping field o (BSNM or ADDVNM) when given. */
    static JSONArray salinity(JSONArray stations, long hour, String o) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            JSONObject row = station(s, "STCD", "STNM", "BSNM", "ADDVNM", "LGTD", "LTTD");
            JSONObject value = salt(s, hour);
            list.add(row.put("SALT", value.get("SALT")).put("CL", value.get("CL")));
        }
        if (!o.isEmpty()) {
            list.sort((a, b) -> a.optString(o).compareTo(b.optString(o)));
        }
        return new JSONArray(list);
    }

    static JSONArray salinitySeries(JSONArray stations, String stcd, Date start, Date end) throws Exception {
        JSONObject s = find(stations, "STCD", stcd);
        JSONArray out = new JSONArray();
        for (long h = end.getTime() / HOUR; h >= start.getTime() / HOUR; h--) {
            out.put(salt(s, h).put("TM", hourText(h, "yyyy-MM-dd HH:mm")));
        }
        return out;
    }

    /** Station count, average, maximum and count over CHAO of a set of stations in [from, to). */
    static void rainStats(JSONObject row, String prefix, List<JSONObject> stations, long from, long to, double chao) throws Exception {
        int raining = 0, over = 0;
        double sum = 0, max = 0;
        for (JSONObject s : stations) {
            double drp = rain(s, from, to);
            raining += drp > 0 ? 1 : 0;
            over += drp >= chao ? 1 : 0;
            sum += drp;
            max = Math.max(max, drp);
        }
        row.put(prefix + "NUMS", raining).put(prefix + "AVGDRP", stations.isEmpty() ? 0 : round(sum / stations.size(), 0.1))
                .put(prefix + "MAXDRP", max).put(prefix + "CHAONUM", over);
    }

    /** Rain table by city (type shi) or by the counties of one city (type xian): yesterday 08-08 (Y) and today from 08:00 (T). */
    static JSONArray rainTable(JSONObject data, String type, String adcd, Date now) throws Exception {
        long today8 = (now.getTime() / HOUR) - Integer.parseInt(format("H").format(now)) + 8;
        today8 -= today8 > now.getTime() / HOUR ? 24 : 0;
        JSONArray units = type.equals("xian") ? new JSONArray(in(data.getJSONArray("counties"), adcd.substring(0, 4)))
                : data.getJSONArray("cities");
        JSONArray out = new JSONArray();
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            String prefix = type.equals("xian") ? unit.getString("ADCD") : unit.getString("ADCD").substring(0, 4);
            List<JSONObject> stations = in(data.getJSONArray("stations"), prefix);
            JSONObject row = station(unit, "ADNM", "ADCD").put("STCDS", stations.size());
            rainStats(row, "Y", stations, today8 - 24, today8, data.getDouble("CHAO"));
            rainStats(row, "T", stations, today8, now.getTime() / HOUR + 1, data.getDouble("CHAO"));
            out.put(row);
        }
        return out;
    }

    static Object weather(JSONObject data, String type, String id, Date now) throws Exception {
        if (type.equals("city")) {
            return StubServer.success(station(data, "LVL", "TQDEFAULT", "CITIES"));
        }
        JSONObject city = data.getJSONObject("WEATHER").optJSONObject(id);
        if (city == null) {
            return StubServer.error("no city " + id);
        }
        JSONArray days = city.getJSONArray("DAYS");
        JSONArray today = days.getJSONArray(0);
        int hour = Integer.parseInt(format("H").format(now));
        long temp = Math.round(today.getInt(4) + (today.getInt(3) - today.getInt(4)) * Math.sin(Math.PI * Math.max(0, Math.min(hour - 6, 12)) / 12));
        JSONObject current = station(city, "CITY", "WS", "WD", "SD").put("TEMP", String.valueOf(temp))
                .put("TIME", format("HH:00").format(now)).put("ICON1", today.getString(1)).put("ICON2", today.getString(2));
        JSONObject forecast = new JSONObject().put("DATE_Y", format("yyyy年MM月dd日").format(now));
        for (int i = 0; i < days.length(); i++) {
            JSONArray day = days.getJSONArray(i);
            forecast.put("WEATHER" + (i + 1), day.getString(0)).put("TEMP" + (i + 1), day.getInt(3) + "℃~" + day.getInt(4) + "℃")
                    .put("ICON" + (2 * i + 1), day.getString(1)).put("ICON" + (2 * i + 2), day.getString(2));
        }
        return StubServer.success(new JSONObject().put("NOW", current).put("YB", forecast));
    }

    /** The next eight three-hour slots of a city as text lines: time, weather of that day, temperature. */
    static String threeHours(JSONObject city, Date now) throws Exception {
        StringBuilder text = new StringBuilder(city.getString("CITY") + "未来24小时逐3小时预报\n");
        long first = now.getTime() / HOUR / 3 * 3 + 3;
        for (long h = first; h < first + 24; h += 3) {
            int day = (int) ((h * HOUR + 8 * HOUR) / (24 * HOUR) - (now.getTime() + 8 * HOUR) / (24 * HOUR));
            JSONArray forecast = city.getJSONArray("DAYS").getJSONArray(Math.min(day, 5));
            int clock = Integer.parseInt(format("H").format(new Date(h * HOUR)));
            long temp = Math.round(forecast.getInt(4) + (forecast.getInt(3) - forecast.getInt(4)) * Math.sin(Math.PI * Math.max(0, Math.min(clock - 6, 12)) / 12));
            text.append(hourText(h, "dd日HH时")).append(' ').append(forecast.getString(0)).append(' ').append(temp).append("℃\n");
        }
        return text.toString();
    }

    /** Warnings (yj) or responses (xy, of one warning when id is given), or one record's details (yjone/xyone). */
    static Object warnings(JSONObject data, String type, String id, Date now) throws Exception {
        boolean warning = type.startsWith("yj");
        JSONArray records = data.getJSONArray(warning ? "yj" : "xy");
        JSONArray out = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            String start = format("yyyy-MM-dd HH:mm").format(new Date(now.getTime() - r.getLong("HOURS") * HOUR));
            if (type.equals("yj")) {
                out.put(station(r, "WARNID", "ADNM", "WARNGRADENM", "WARNSTATUSNM").put("WARNSTM", start));
            } else if (type.equals("xy") && (id.isEmpty() || r.getString("WARNID").equals(id))) {
                out.put(station(r, "RESPID", "ADNM", "RESPGRADENM").put("RESPSTIME", start).put("TIME", r.getLong("HOURS") + "小时"));
            } else if (r.getString(warning ? "WARNID" : "RESPID").equals(id)) {
                String[][] rows = {{"地区", r.getString("ADNM")}, {"等级", r.getString(warning ? "WARNGRADENM" : "RESPGRADENM")},
                        {warning ? "发布时间" : "启动时间", start}, {"内容", r.getString("CONTENT")}};
                for (String[] row : rows) {
                    out.put(new JSONObject().put("KEY", row[0]).put("VALUE", row[1]));
                }
            }
        }
        return StubServer.success(out.length() == 0 ? "" : out);
    }

    /** High and low tides of a station for the next 48 hours: the extremes of a 12.42-hour cosine. */
    static JSONArray tides(JSONArray stations, String stcd, Date now) throws Exception {
        JSONObject s = find(stations, "STCD", stcd);
        double period = 12.42 * HOUR, phase = s.getDouble("PHASE") * HOUR;
        JSONArray out = new JSONArray();
        long k = (long) Math.ceil((now.getTime() - phase) / (period / 2));
        for (long t; (t = (long) (phase + k * period / 2)) < now.getTime() + 48 * HOUR; k++) {
            double z = s.getDouble("MEAN") + (k % 2 == 0 ? 1 : -1) * s.getDouble("AMP");
            out.put(new JSONObject().put("TM", format("yyyy-MM-dd HH:mm").format(new Date(t))).put("Z", z));
        }
        return out;
    }
}
