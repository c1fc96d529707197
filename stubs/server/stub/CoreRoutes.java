/*
 * Stand-in routes of the core: the two login steps. Users are in stubs/data/users.json, the
 * applications in stubs/data/apps; an application without its own APPS lists every module entry
 * of stubs/data/modules.
 */
package stub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoreRoutes {
    /** Users signed up while the server runs. */
    static final Map<String, JSONObject> registered = new HashMap<>();

    public static void register(StubServer server) {
        server.route("/SCOAuth/PhoneAuthorize.ashx", request -> {
            JSONObject user = user(server, request.get("uid"));
            if (user == null || !user.getString("PASSWORD").equals(request.get("pwd"))) {
                return StubServer.error("用户名或密码错误");
            }
            JSONArray apps = new JSONArray();
            JSONArray names = user.getJSONArray("APPS");
            for (int i = 0; i < names.length(); i++) {
                JSONObject app = server.object("apps/" + names.getString(i) + ".json");
                if (!app.has("APPS")) {
                    app.put("APPS", server.joinArrays("modules"));
                }
                apps.put(app);
            }
            return StubServer.success(apps);
        });
    }

    static JSONObject user(StubServer server, String name) throws Exception {
        JSONObject users = server.object("users.json");
        return registered.containsKey(name) ? registered.get(name) : users.optJSONObject(name);
    }
}
