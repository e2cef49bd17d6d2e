/*
 * Backend stand-in (not the real server): the catalogue a real backend holds (app versions, user
 * defaults, stations, provinces and cities, and what other areas add: banners, products, FAQ,
 * banks, parks ...), read from the plain file stubs/backend/data.json. Each area reads its own
 * top-level member; queries filter these lists by their input.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Data {

    private final JsonObject root;

    private Data(JsonObject root) {
        this.root = root;
    }

    static Data load(File file) {
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            try {
                return new Data(JsonParser.parseReader(reader).getAsJsonObject());
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: cannot read " + file + ": " + e, e);
        }
    }

    /** The whole file. */
    public JsonObject root() {
        return root;
    }

    /** A top-level object, or an empty one when the file has none. */
    public JsonObject object(String name) {
        JsonElement element = root.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** A top-level array, or an empty one when the file has none. */
    public JsonArray array(String name) {
        JsonElement element = root.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /** The objects of a top-level array. */
    public List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : array(name)) {
            if (element.isJsonObject()) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    /** The objects of a top-level array whose member field equals value (as text). */
    public List<JsonObject> where(String name, String field, String value) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject object : list(name)) {
            String member = Json.string(object, field);
            if (member != null && member.equals(value)) {
                list.add(object);
            }
        }
        return list;
    }

    /** The first object of a top-level array whose member field equals value, or null. */
    public JsonObject first(String name, String field, String value) {
        List<JsonObject> list = where(name, field, value);
        return list.isEmpty() ? null : list.get(0);
    }
}
