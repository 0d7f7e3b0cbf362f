package standin.loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/**
 * Stand-in for Fabric Loader's entrypoint lookup: creates the classes fabric.mod.json lists.
 */
public final class Entrypoints {
    private Entrypoints() {
    }

    static JsonObject modJson() {
        try (Reader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("fabric.mod.json is unreadable", e);
        }
    }

    public static <T> List<T> create(String key, Class<T> type) {
        List<T> created = new ArrayList<>();
        // Reads a single fabric.mod.json from the class path, whereas Fabric Loader gathers
        // entrypoints from every loaded mod.
        JsonArray entries = modJson().getAsJsonObject("entrypoints").getAsJsonArray(key);
        for (JsonElement entry : entries != null ? entries : new JsonArray()) {
            try {
                // Only plain class names work; Fabric Loader also accepts adapter objects and
                // Class::member references.
                created.add(type.cast(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + entry, e);
            }
        }
        return created;
    }

    /** Starts the mod on the client as the loader does: every main entrypoint, then every client one. */
    public static void launchClient() {
        create("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        create("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }
}
