/*
 * Backend stand-in (not the real server): the app centre. The self-update check of
 * com.solvefen.UpdateManager (its own DES key) and AboutJsonBaoActivity's check (JsonHandler's key)
 * answer "need" with value{versionCode, versionDesc, downLoadUrl, mustUpdate "yes"|"no" ...} when a
 * newer version than the path's versionCode is set (data.json "app", or
 * Backend.state().setLatestVersion(code, mustUpdate)), else "noneed". The package download that
 * follows, and the version history page that AboutJsonBaoActivity shows.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.add(Envelope.UPDATE_MANAGER, "/appcenter/version/free/app/{versionCode}/and/check.htm", this::check);
        routes.add(Envelope.JSON_HANDLER, "/appcenter/version/free/jxb/{versionCode}/and/check.htm", this::check);
        routes.add(Envelope.PLAIN, "/appcenter/apk/{fileName}", this::apk);
        routes.get(Envelope.PLAIN, "/appcenter/version/free/version.htm", this::versionPage);
    }

    private Object check(Request request) {
        int versionCode;
        try {
            versionCode = Integer.parseInt(request.pathVar("versionCode"));
        } catch (NumberFormatException e) {
            throw new Failure("版本号错误");
        }
        Store state = Backend.state();
        if (state.latestVersionCode() <= versionCode) {
            return Reply.of("noneed", "当前已经是最新版本", null);
        }
        JsonObject app = Backend.data().object("app");
        JsonObject value = Json.obj(
                "projectCode", Json.string(app, "projectCode"),
                "sysType", Json.string(app, "sysType"),
                "versionCode", String.valueOf(state.latestVersionCode()),
                "versionDesc", Json.string(app, "versionDesc"),
                "downLoadUrl", downLoadUrl(),
                "mustUpdate", state.mustUpdate() ? "yes" : "no");
        return Reply.of("need", "有新版本", value);
    }

    /** data.json's downLoadUrl for the newest version: each version is a file of its own. */
    private static String downLoadUrl() {
        return Json.string(Backend.data().object("app"), "downLoadUrl")
                .replace("{versionCode}", String.valueOf(Backend.state().latestVersionCode()));
    }

    /** The package named by downLoadUrl: a small archive, not an installable app. */
    private Object apk(Request request) throws IOException {
        String url = downLoadUrl();
        String name = request.pathVar("fileName");
        if (url == null || !url.endsWith("/" + name)) {
            return Reply.text(404, "no such file");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(("Package of version " + Backend.state().latestVersionCode()
                + ", served by the backend stand-in (not the real server).\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return Reply.file("application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** The version history (appCode, appVersion, platform in the query). */
    private Object versionPage(Request request) {
        JsonObject app = Backend.data().object("app");
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>版本介绍</title></head><body>")
                .append("<h3>版本介绍</h3>")
                .append("<p>当前版本号：").append(escape(request.field("appVersion", ""))).append("</p>");
        JsonArray history = app.has("history") ? app.getAsJsonArray("history") : new JsonArray();
        for (JsonElement element : history) {
            JsonObject version = element.getAsJsonObject();
            html.append("<h4>").append(escape(Json.string(version, "versionName")))
                    .append(" (").append(escape(Json.string(version, "date"))).append(")</h4>")
                    .append("<p>").append(escape(Json.string(version, "versionDesc"))).append("</p>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}
