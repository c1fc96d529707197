/*
 * Stand-in routes of the multimedia reports (dmt, dmt$jx$sheng): the report upload at the modules'
 * APPURL. Each post is multipart/form-data with the text parts title, message, jwd, guid and
 * username and at most one file part, named by the file's name (its filename is "media"). The files
 * go to target/uploads/dmt/<guid>/, the texts and the stored file names to report.json beside them.
 * A post without guid or title, or with an empty file, is refused.
 */
package stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DmtRoutes {

    public static void register(StubServer server) {
        File store = new File(server.dataDir.getParentFile().getParentFile(), "target/uploads/dmt");
        server.route("/dmt/upload", request -> {
            Map<String, String> fields = request.multipart();
            String fileName = request.fileName;
            byte[] data = request.data;
            String guid = fields.getOrDefault("guid", "");
            if (guid.isEmpty() || fields.getOrDefault("title", "").isEmpty()) {
                return StubServer.error("no guid or title");
            }
            if (data != null && data.length == 0) {
                return StubServer.error("empty file " + fileName);
            }
            synchronized (DmtRoutes.class) {
                File dir = new File(store, new File(guid).getName());
                dir.mkdirs();
                File reportFile = new File(dir, "report.json");
                JSONObject report = reportFile.exists() ? new JSONObject(new String(Files.readAllBytes(reportFile.toPath()),
                        StandardCharsets.UTF_8)) : new JSONObject().put("files", new JSONArray());
                for (String key : new String[] {"title", "message", "jwd", "username"}) {
                    report.put(key, fields.getOrDefault(key, ""));
                }
                if (data != null) {
                    Files.write(new File(dir, fileName).toPath(), data);
                    report.getJSONArray("files").put(fileName);
                }
                Files.write(reportFile.toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
                return StubServer.success(report.getJSONArray("files").length());
            }
        });
    }
}
