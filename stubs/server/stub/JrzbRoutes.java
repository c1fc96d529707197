/*
 * Stand-in routes of the duty roster (jrzb), in its own envelope {"message":...,"list":[...]}.
 * stubs/data/jrzb/groups.json: the duty groups, each of one area (parentId = area code), with
 * teams [label, duty staff id, leader id, director id] (0 = role vacant) taking turns by day;
 * staff.json: the people's cards by id.
 */
package stub;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JrzbRoutes {
    static final String[] ROLES = {"值班人员", "带班领导", "值班主任"};

    public static void register(StubServer server) {
        server.route("/jrzb/getAllZRGroup.do", request -> {
            JSONArray groups = server.array("jrzb/groups.json");
            for (int i = 0; i < groups.length(); i++) {
                groups.getJSONObject(i).remove("teams");
            }
            return answer("success", groups);
        });
        // one group per day of the range: the area's team on duty that day, one entry per role
        server.route("/jrzb/getAllZRUsers.do", request -> {
            JSONArray groups = server.array("jrzb/groups.json");
            JSONObject staff = server.object("jrzb/staff.json");
            JSONArray list = new JSONArray();
            LocalDate end = LocalDate.parse(request.get("endTime"));
            for (LocalDate day = LocalDate.parse(request.get("startTime")); !day.isAfter(end); day = day.plusDays(1)) {
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    if (group.getString("parentId").equals(request.get("id"))) {
                        JSONArray teams = group.getJSONArray("teams");
                        JSONArray team = teams.getJSONArray((int) (day.toEpochDay() % teams.length()));
                        for (int role = 0; role < ROLES.length; role++) {
                            int id = team.getInt(role + 1);
                            if (id != 0) {
                                list.put(new JSONObject().put("id", id).put("label", staff.getJSONObject("" + id).getString("name"))
                                        .put("name", day + " " + team.getString(0)).put("code", ROLES[role]));
                            }
                        }
                    }
                }
            }
            return answer("success", list);
        });
        server.route("/jrzb/getUsersInf.do", request -> {
            JSONObject person = server.object("jrzb/staff.json").optJSONObject(request.get("userid"));
            return person == null ? answer("error", new JSONArray()) : answer("success", new JSONArray().put(person));
        });
    }

    /** The message comes first: the app reads the body only when its 11th and 12th characters differ. */
    static String answer(String message, JSONArray list) {
        return "{\"message\":\"" + message + "\",\"list\":" + list + "}";
    }
}
