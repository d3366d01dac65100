/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.locale.Language, the en_us translations: every assets/<ns>/lang/en_us.json on the classpath (the mod's and the stand-ins'), loaded on first use; a missing key renders as itself. */
package net.minecraft.locale;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance;

    private final Map<String, String> storage;

    public Language(Map<String, String> storage) {
        this.storage = Map.copyOf(storage);
    }

    /** getInstance: loads the classpath's en_us files on first use. */
    public static Language m_128107_() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load(MultiPackResourceManager.fromClasspath(PackType.CLIENT_RESOURCES, List.of()));
                }
                l = instance;
            }
        }
        return l;
    }

    /** Host helper: reads every {@code <ns>:lang/en_us.json}; a later pack's entry wins. */
    public static Language load(ResourceManager manager) {
        Map<String, String> map = new HashMap<>();
        for (String ns : manager.m_7187_()) {
            for (Resource r : manager.m_213829_(new ResourceLocation(ns, "lang/" + DEFAULT + ".json"))) {
                try (Reader reader = r.m_215508_()) {
                    JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                        // Values are stored as written, while Minecraft's loader rewrites %d and
                        // %f style placeholders to %s as it reads them.
                        map.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (Exception e) {
                    System.err.println("[Language] cannot read " + ns + ":lang/" + DEFAULT + ".json in " + r.m_215506_() + ": " + e);
                }
            }
        }
        return new Language(map);
    }

    /** getOrDefault(key): the translation, or the key itself. */
    public String m_6834_(String key) {
        return storage.getOrDefault(key, key);
    }
}
