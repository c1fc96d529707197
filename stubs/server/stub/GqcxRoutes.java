/*
 * Stand-in routes of the engineering information (gqcx): lists of each kind of works from
 * stubs/data/gqcx/works.json, filtered by area (rows without AREA belong to "demo"), optionally
 * grouped by a field; the key/value detail of one object; and the Nantong sluice readings of the
 * current hour, computed from each sluice's stored levels and gate openings.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GqcxRoutes {

    public static void register(StubServer server) {
        // list?type=T[&area=A][&group=FIELD]: the rows of T in area A; with group, the
        // {"GROUPS":[value...],"GROUPSITEM":[[row...]...]} object of the expandable lists.
        server.route("/gqcx/list", request -> {
            String area = request.get("area").isEmpty() ? "demo" : request.get("area");
            JSONArray rows = server.object("gqcx/works.json").getJSONObject(request.get("type")).getJSONArray("ROWS");
            JSONArray found = new JSONArray();
            JSONArray groups = new JSONArray();
            JSONArray groupItems = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (!row.optString("AREA", "demo").equals(area)) {
                    continue;
                }
                found.put(row);
                if (!request.get("group").isEmpty()) {
                    String group = row.getString(request.get("group"));
                    int index = 0;
                    while (index < groups.length() && !groups.getString(index).equals(group)) {
                        index++;
                    }
                    if (index == groups.length()) {
                        groups.put(group);
                        groupItems.put(new JSONArray());
                    }
                    groupItems.getJSONArray(index).put(row);
                }
            }
            if (found.length() == 0) {
                return StubServer.success("");
            }
            return StubServer.success(request.get("group").isEmpty() ? found
                    : new JSONObject().put("GROUPS", groups).put("GROUPSITEM", groupItems));
        });
        // detail?type=T&id=X: {KEY: label, VALUE: value} rows of the object whose id is X.
        server.route("/gqcx/detail", request -> {
            JSONObject kind = server.object("gqcx/works.json").getJSONObject(request.get("type"));
            JSONArray rows = kind.getJSONArray("ROWS");
            JSONArray labels = kind.getJSONArray("LABELS");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getString(kind.getString("ID")).equals(request.get("id"))) {
                    JSONArray detail = new JSONArray();
                    for (int j = 0; j < labels.length(); j++) {
                        detail.put(new JSONObject().put("KEY", labels.getJSONArray(j).getString(1))
                                .put("VALUE", row.optString(labels.getJSONArray(j).getString(0))));
                    }
                    return StubServer.success(detail);
                }
            }
            return StubServer.success("");
        });
        // sluices: each Nantong sluice at the current hour. The downstream level follows the
        // tide (period 12.42 h); the flow sums the free outflow of the open gates,
        // 0.6 * width * opening * sqrt(2g * head).
        server.route("/gqcx/sluices", request -> {
            long hour = System.currentTimeMillis() / 3600000;
            JSONArray sluices = server.array("gqcx/sluices_nantong.json");
            JSONArray result = new JSONArray();
            for (int i = 0; i < sluices.length(); i++) {
                JSONObject sluice = sluices.getJSONObject(i);
                double upz = sluice.getDouble("UPZ");
                double dwz = Math.round((sluice.getDouble("DWZ") + 0.5 * Math.sin(2 * Math.PI * hour / 12.42)) * 100) / 100.0;
                JSONArray openings = sluice.getJSONArray("GATES");
                JSONArray gates = new JSONArray();
                int open = 0;
                double flow = 0;
                for (int g = 0; g < openings.length(); g++) {
                    double opening = openings.getDouble(g);
                    gates.put(new JSONObject().put("NO", g + 1).put("GTOPHGT", opening));
                    if (opening > 0) {
                        open++;
                        flow += 0.6 * sluice.getDouble("GTWD") * opening * Math.sqrt(2 * 9.81 * Math.max(upz - dwz, 0));
                    }
                }
                result.put(new JSONObject().put("STNM", sluice.getString("STNM"))
                        .put("TM", new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date(hour * 3600000)))
                        .put("UPZ", upz).put("DWZ", dwz).put("TGTQ", Math.round(flow * 100) / 100.0)
                        .put("OPENNUM", open).put("GATENUM", openings.length())
                        .put("LGTD", sluice.getDouble("LGTD")).put("LTTD", sluice.getDouble("LTTD"))
                        .put("SLUICE", gates));
            }
            return StubServer.success(result);
        });
    }
}
