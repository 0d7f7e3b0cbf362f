package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's mutable text component. A key "a.ns.b" is looked up in
 * assets/ns/lang/en_us.json, then in assets/minecraft/lang/en_us.json; a missing one reads as itself.
 */
public class MutableComponent implements Component {
    private static final Map<String, JsonObject> LANGUAGES = new HashMap<>();

    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(translatable ? translate(text) : text);
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, translatable);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /**
     * Reads only the namespace named by the key's second dot-separated part, then minecraft, where
     * Minecraft's client merges the language files of every loaded namespace; "block.foo.bar"
     * looks in foo, then minecraft, and a key without dots checks minecraft twice.
     */
    private static String translate(String key) {
        String[] parts = key.split("\\.");
        for (String namespace : new String[] {parts.length > 1 ? parts[1] : "minecraft", "minecraft"}) {
            JsonObject language = LANGUAGES.computeIfAbsent(namespace, MutableComponent::loadLanguage);
            if (language.has(key)) {
                return language.get(key).getAsString();
            }
        }
        return key;
    }

    private static JsonObject loadLanguage(String namespace) {
        InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/lang/en_us.json");
        if (in == null) {
            return new JsonObject();
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
