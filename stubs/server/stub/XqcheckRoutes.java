/*
 * Stand-in routes of the field checks (xqcheck). Users, objects to check and embankment-ring
 * names come from stubs/data/xqcheck; uploads go to target/uploads/xqcheck/: media files under
 * media/<media id>/, and every accepted record (form fields + its media sets) to records.json.
 * An object whose record came in (field id, type in the query key code) drops out of its type's list.
 */
package stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class XqcheckRoutes {
    private static final Map<Integer, JSONObject> mediaSets = new HashMap<>();
    private static JSONArray records = new JSONArray();
    private static JSONArray rings;

    public static void register(StubServer server) throws Exception {
        File store = new File(server.dataDir.getParentFile().getParentFile(), "target/uploads/xqcheck");
        // the media sets ({ID, MESSAGE, MEDIA}) that the objects' records already carry
        JSONObject known = server.object("xqcheck/objects.json");
        for (Iterator<String> types = known.keys(); types.hasNext(); ) {
            JSONArray list = known.getJSONArray(types.next());
            for (int i = 0; i < list.length(); i++) {
                for (Iterator<String> keys = list.getJSONObject(i).keys(); keys.hasNext(); ) {
                    JSONObject set = list.getJSONObject(i).optJSONObject(keys.next());
                    if (set != null && set.has("MEDIA")) {
                        mediaSets.put(set.getInt("ID"), new JSONObject(set.toString()));
                    }
                }
            }
        }
        server.route("/xqcheck/login", request -> {
            JSONArray users = server.array("xqcheck/users.json");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("USER").equals(request.get("uid")) && user.getString("PWD").equals(request.get("pwd"))) {
                    return StubServer.success(new JSONObject().put("USERID", user.get("USERID")).put("ADNM", user.get("ADNM")));
                }
            }
            return new JSONObject().put("STATU", "LOGIN_ERROR").put("RESULT", "用户名或密码错误");
        });
        server.route("/xqcheck/list", request -> {
            JSONArray objects = server.object("xqcheck/objects.json").optJSONArray(request.get("type"));
            JSONArray list = new JSONArray();
            for (int i = 0; objects != null && i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                if (!checked(request.get("type"), object.getString("ID"))) {
                    list.put(new JSONObject().put("ID", object.get("ID")).put("NAME", object.get("NAME"))
                            .put("CHECK_TIME", object.get("CHECK_TIME")));
                }
            }
            return StubServer.success(list);
        });
        server.route("/xqcheck/detail", request -> {
            JSONArray objects = server.object("xqcheck/objects.json").optJSONArray(request.get("type"));
            for (int i = 0; objects != null && i < objects.length(); i++) {
                if (objects.getJSONObject(i).getString("ID").equals(request.get("id"))) {
                    return StubServer.success(objects.getJSONObject(i));
                }
            }
            return StubServer.error("无此检查对象");
        });
        server.route("/xqcheck/media", request -> {
            Map<String, String> fields = request.multipart();
            String fileName = request.fileName;
            byte[] data = request.data;
            if (data == null || data.length == 0) {
                return StubServer.error("没有收到文件");
            }
            synchronized (XqcheckRoutes.class) {
                int id = fields.getOrDefault("id", "").isEmpty() ? newMediaSet() : Integer.parseInt(fields.get("id"));
                File dir = new File(store, "media/" + id);
                dir.mkdirs();
                Files.write(new File(dir, fileName).toPath(), data);
                return StubServer.success(id);
            }
        });
        server.route("/xqcheck/sync", request -> {
            synchronized (XqcheckRoutes.class) {
                int id = request.get("id").isEmpty() ? newMediaSet() : Integer.parseInt(request.get("id"));
                mediaSets.get(id).put("MESSAGE", request.get("message")).put("MEDIA", request.get("media"));
                return StubServer.success(id);
            }
        });
        server.route("/xqcheck/record", request -> {
            if (request.get("checker_js").isEmpty()) {
                return StubServer.error("没有检查人");
            }
            synchronized (XqcheckRoutes.class) {
                JSONObject record = new JSONObject(request.query);
                for (String key : request.query.keySet()) {
                    if (request.get(key).matches("\\d+") && mediaSets.containsKey(Integer.parseInt(request.get(key)))
                            && !key.equals("id") && !key.equals("code")) {
                        record.put(key, mediaSets.get(Integer.parseInt(request.get(key))));
                    }
                }
                records.put(record);
                store.mkdirs();
                Files.write(new File(store, "records.json").toPath(), records.toString(1).getBytes(StandardCharsets.UTF_8));
                return StubServer.success(records.length());
            }
        });
        server.route("/xqcheck/bwq/list", request -> StubServer.success(rings(server)));
        server.route("/xqcheck/bwq/add", request -> {
            synchronized (XqcheckRoutes.class) {
                JSONArray list = rings(server);
                int id = 1;
                for (int i = 0; i < list.length(); i++) {
                    id = Math.max(id, list.getJSONObject(i).getInt("ID") + 1);
                }
                list.put(new JSONObject().put("ID", String.valueOf(id)).put("NAME", request.get("name")));
                return StubServer.success(id);
            }
        });
        server.route("/xqcheck/bwq/delete", request -> {
            synchronized (XqcheckRoutes.class) {
                JSONArray list = rings(server);
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("ID").equals(request.get("id"))) {
                        list.remove(i);
                        return StubServer.success(request.get("id"));
                    }
                }
                return StubServer.error("无此圩垸");
            }
        });
    }

    private static synchronized boolean checked(String type, String id) throws Exception {
        for (int i = 0; i < records.length(); i++) {
            if (type.equals(records.getJSONObject(i).optString("code")) && id.equals(records.getJSONObject(i).optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static int newMediaSet() throws Exception {
        int id = 9100 + mediaSets.size();
        mediaSets.put(id, new JSONObject().put("ID", id));
        return id;
    }

    private static synchronized JSONArray rings(StubServer server) throws Exception {
        if (rings == null) {
            rings = server.array("xqcheck/bwq.json");
        }
        return rings;
    }
}
