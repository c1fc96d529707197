/*
 * Stand-in routes of typhoon tracks, documents, emergency reports and contacts, from
 * the data files in stubs/data/documents. Track times are computed from the request time (the
 * current typhoon's last point is the current hour) or from the years-ago offset of a past
 * typhoon; reports uploaded as multipart are kept for the run and listed on the responses page.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DocumentRoutes {
    static final String FILES = "http://shzh.example:45043/files/documents/files/";
    /** Reports uploaded while the server runs, each with its fields and photo size. */
    static final List<JSONObject> reports = new ArrayList<>();

    public static void register(StubServer server) {
        server.route("/documents/typhoon", request -> {
            String year = request.get("year");
            List<String> numbers = Arrays.asList(request.get("tfbh").split("@"));
            JSONArray result = new JSONArray();
            JSONArray all = server.object("documents/typhoons.json").getJSONArray("typhoons");
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                Calendar start = start(t);
                String no = start.get(Calendar.YEAR) + t.getString("NO");
                if (!year.isEmpty()) {
                    if (no.startsWith(year)) {
                        result.put(new JSONObject().put("TYPHOONNO", no).put("TYPHOONNAME", t.getString("NAME")));
                    }
                } else if (request.get("tfbh").isEmpty() ? t.optBoolean("CURRENT") : numbers.contains(no)) {
                    result.put(tracks(t, start));
                }
            }
            return StubServer.success(result);
        });
        server.route("/documents/doctypes", request -> {
            JSONArray result = new JSONArray();
            for (JSONObject type : records(server, "documents/doctypes.json", "SET", request.get("set"))) {
                result.put(new JSONObject().put("ID", type.get("ID")).put("TYPENAME", type.get("TYPENAME")));
            }
            return StubServer.success(result);
        });
        server.route("/documents/docs", request -> {
            String set = request.get("set");
            List<String> groups = new ArrayList<>();
            Map<String, JSONArray> items = new HashMap<>();
            JSONArray files = new JSONArray();
            for (JSONObject doc : records(server, "documents/docs.json", "TYPE", request.get("deptid"))) {
                String file = doc.getString("FILE");
                JSONObject item = new JSONObject().put("FILENAME", doc.get("FILENAME"))
                        .put("CREATETIME", doc.optString("CREATETIME")).put("URL", file.isEmpty() ? "" : FILES + file);
                String group = doc.optString("GROUP");
                if (!items.containsKey(group)) {
                    groups.add(group);
                    items.put(group, new JSONArray());
                }
                items.get(group).put(item);
                files.put(item);
            }
            if (!request.get("form").equals("groups")) {
                return StubServer.success(files);
            }
            JSONArray groupItems = new JSONArray();
            for (String group : groups) {
                groupItems.put(items.get(group));
            }
            return StubServer.success(new JSONObject().put("GROUPS", new JSONArray(groups)).put("GROUPSITEM", groupItems));
        });
        server.route("/documents/depts", request -> StubServer.success(server.array("documents/depts.json")));
        server.route("/documents/events", request -> StubServer.success(server.array("documents/events.json")));
        server.route("/documents/report", request -> {
            Map<String, String> fields = new HashMap<>();
            int photo = multipart(request, fields);
            for (String key : new String[] {"depid", "applocal", "problem", "dealstatus", "createtime", "dealtime"}) {
                if (fields.getOrDefault(key, "").isEmpty()) {
                    return StubServer.error("缺少" + key);
                }
            }
            JSONObject report = new JSONObject(fields).put("photo", photo);
            synchronized (reports) {
                reports.add(report);
            }
            return new JSONObject().put("STATU", "success");
        });
        server.route("/documents/responses", request -> {
            JSONArray depts = server.array("documents/depts.json");
            List<JSONObject> all = records(server, "documents/responses.json", null, null);
            synchronized (reports) {
                all.addAll(reports);
            }
            StringBuilder page = new StringBuilder("<html><body><h3>应急响应</h3><table>");
            for (JSONObject r : all) {
                String dept = r.getString("depid");
                for (int i = 0; i < depts.length(); i++) {
                    if (depts.getJSONObject(i).getString("DEPID").equals(dept)) {
                        dept = depts.getJSONObject(i).getString("DNAME");
                    }
                }
                page.append("<tr><td>").append(dept).append("</td><td>").append(r.getString("applocal"))
                        .append("</td><td>").append(r.getString("problem")).append("</td><td>")
                        .append(r.getString("dealstatus").equals("2") ? "已处理" : "正在处理").append("</td><td>")
                        .append(r.getString("createtime")).append("</td></tr>");
            }
            return page.append("</table></body></html>").toString();
        });
        server.route("/documents/contacts", request -> {
            JSONObject contacts = server.object("documents/contacts.json");
            JSONArray organize = new JSONArray();
            if (CoreRoutes.user(server, request.get("uid")) != null) {
                JSONArray groups = contacts.getJSONArray("groups");
                JSONArray persons = contacts.getJSONArray("persons");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = new JSONObject(groups.getJSONObject(i).toString());
                    JSONArray users = new JSONArray();
                    for (int j = 0; j < persons.length(); j++) {
                        JSONObject p = persons.getJSONObject(j);
                        if (p.getString("oid").equals(group.getString("ID"))) {
                            users.put(new JSONObject().put("UserName", p.get("UserName")).put("Duties", p.get("Duties"))
                                    .put("Phones", new JSONArray().put(new JSONObject().put("Phone", p.get("MOBILEID")))
                                            .put(new JSONObject().put("Phone", p.get("PHONE"))))
                                    .put("Emails", new JSONArray().put(new JSONObject().put("Email", p.get("EMAIL")))));
                        }
                    }
                    organize.put(group.put("Users", users));
                }
            }
            return new JSONObject().put("organizes", new JSONArray().put(new JSONObject().put("organize", organize)));
        });
        server.route("/documents/groups", request ->
                new JSONObject().put("RESULT", server.object("documents/contacts.json").getJSONArray("groups")));
        server.route("/documents/persons", request -> {
            JSONArray persons = server.object("documents/contacts.json").getJSONArray("persons");
            for (int i = 0; i < persons.length(); i++) {
                JSONObject p = persons.getJSONObject(i);
                p.put("Email", p.remove("EMAIL")).put("Gerder", p.remove("Gender"));
            }
            return new JSONObject().put("RESULT", persons);
        });
    }

    /** The first track point's time: the current hour less the track's length, or a date years ago. */
    static Calendar start(JSONObject t) throws Exception {
        Calendar c = Calendar.getInstance();
        if (t.optBoolean("CURRENT")) {
            JSONArray track = t.getJSONArray("TRACK");
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, -track.getJSONObject(track.length() - 1).getInt("H"));
        } else {
            int year = c.get(Calendar.YEAR) - t.getInt("YEARSAGO");
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(year + "-" + t.getString("START")));
        }
        return c;
    }

    /** TN (the last track point), TH (the track) and TF (each agency's forecast from the last point). */
    static JSONObject tracks(JSONObject t, Calendar start) throws Exception {
        JSONArray track = t.getJSONArray("TRACK");
        JSONArray th = new JSONArray();
        for (int i = 0; i < track.length(); i++) {
            th.put(point(track.getJSONObject(i), start, 0).put("TFM", t.getString("NAME")));
        }
        JSONObject last = th.getJSONObject(th.length() - 1);
        int lastHour = track.getJSONObject(track.length() - 1).getInt("H");
        JSONArray tf = new JSONArray();
        JSONArray forecasts = t.getJSONArray("FORECAST");
        for (int i = 0; i < forecasts.length(); i++) {
            JSONArray points = forecasts.getJSONObject(i).getJSONArray("POINTS");
            for (int j = 0; j < points.length(); j++) {
                tf.put(point(points.getJSONObject(j), start, lastHour).put("TM", forecasts.getJSONObject(i).get("TM"))
                        .put("YBSJ", last.get("RQSJ")));
            }
        }
        return new JSONObject().put("TN", new JSONArray().put(new JSONObject(last.toString())))
                .put("TH", th).put("TF", tf);
    }

    static JSONObject point(JSONObject p, Calendar start, int offset) throws Exception {
        JSONObject point = new JSONObject(p.toString());
        Calendar c = (Calendar) start.clone();
        c.add(Calendar.HOUR_OF_DAY, offset + (Integer) point.remove("H"));
        return point.put("RQSJ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
    }

    /** The records of a data file whose key has the value (all when key is null). */
    static List<JSONObject> records(StubServer server, String file, String key, String value) throws Exception {
        JSONArray all = server.array(file);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (key == null || all.getJSONObject(i).optString(key).equals(value)) {
                result.add(all.getJSONObject(i));
            }
        }
        return result;
    }

    /** Reads a multipart body's text fields; returns the byte count of its file part (0 if none). */
    static int multipart(StubServer.Request request, Map<String, String> fields) {
        fields.putAll(request.multipart());
        return request.data == null ? 0 : request.data.length;
    }
}
