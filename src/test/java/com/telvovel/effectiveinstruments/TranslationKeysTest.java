/*
 * Checks that every translation key the main sources use, plus the description key of every
 * catalog spell, exists in the bundled English language file. It loads en_us.json from the
 * classpath and scans every .java file under src/main/java with a regex. It then reports the set
 * difference, so a failure lists exactly the missing keys.
 */
package com.telvovel.effectiveinstruments;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvovel.effectiveinstruments.spell.DefaultSpellCatalog;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** Every translation key the sources use has an entry in the shipped en_us.json. */
class TranslationKeysTest {

    /**
     * Only quoted literals count: one of these prefixes, then .effectiveinstruments., then a last
     * character that is a letter, digit or underscore. A literal ending in a dot, such as a prefix
     * meant to have more appended, is therefore not matched.
     */
    private static final Pattern KEY = Pattern.compile(
            "\"((?:tooltip|aura|status|selector|narration|widget|message|spell|command)\\.effectiveinstruments\\.[a-z0-9_.]*[a-z0-9_])\"");

    @Test
    void everyKeyInTheCodeHasAnEnglishEntry() throws IOException {
        JsonObject lang;
        try (var in = getClass().getResourceAsStream("/assets/effectiveinstruments/lang/en_us.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Set<String> used = new TreeSet<>();
        // The path is relative, so the test must run with the project root as the working
        // directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher m = KEY.matcher(Files.readString(f));
                while (m.find()) used.add(m.group(1));
            }
        }
        // Spell description keys are added from the enum, since descriptionKey() results need not
        // appear as literals the regex can find.
        for (DefaultSpellCatalog.CatalogSpell spell : DefaultSpellCatalog.CatalogSpell.values()) {
            used.add(spell.descriptionKey());
        }
        // Guards against a scan that finds next to nothing, for example from a wrong working
        // directory, which would make the missing-key check pass vacuously.
        assertTrue(used.size() > 100, "keys found: " + used.size());
        Set<String> missing = new TreeSet<>(used);
        missing.removeAll(lang.keySet());
        // Comparing against an empty set makes a failure print every missing key, sorted by the
        // TreeSet.
        assertEquals(Set.of(), missing);
    }
}
