/*
 * Checks how LanguageManager picks a bundle and what it returns for an unknown language or key. A
 * scan of the main sources then collects the key literals from lines that call tr or trForPlayer.
 * Each key must have a text in both bundled YAML files. The paths are relative, so the test has to
 * run with the project root as its working directory.
 */
package top.altenex.quizzerBot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Bundle choice, fallbacks, and a text for every key the code reads in both bundles. */
class LanguageManagerTest extends PluginHostTest {

    @Test
    void missingBundleFallsBackToChineseAndMissingKeyShowsItself() throws Exception {
        start("language: 'fr_FR'");
        // No fr_FR bundle exists, so the manager switches to zh_CN and returns its Chinese texts.
        assertEquals("zh_CN", plugin.getLanguageManager().getCurrentLang());
        assertEquals("当前没有进行中的题目", tr("quiz.no_active"));
        assertEquals("no.such.key", tr("no.such.key"));
    }

    @Test
    void everyKeyTheCodeReadsHasATextInBothBundles() throws Exception {
        List<String> keys = new ArrayList<>();
        // Matches a line where tr( or trForPlayer( is followed by a string literal, for example
        // tr("quiz.no_active"). A call whose key sits on the next line is not found.
        Pattern call = Pattern.compile("(?:tr|trForPlayer)\\([^\"]*\"[^\"]+\"");
        // Takes every quoted dotted key on a matching line, such as "quiz.usage.add", not only the
        // call's first argument. The first part must be lower case.
        Pattern literal = Pattern.compile("\"([a-z_]+(?:\\.[A-Za-z0-9_]+)+)\"");
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                for (String line : Files.readAllLines(file)) {
                    if (!call.matcher(line).find()) continue;
                    Matcher m = literal.matcher(line);
                    while (m.find()) keys.add(m.group(1));
                }
            }
        }
        // The lower bound makes the test fail if the scan finds almost nothing, for instance when
        // run from another directory.
        assertTrue(keys.size() > 150, "keys found: " + keys.size());
        for (String bundle : List.of("messages_zh_CN.yml", "messages_en_US.yml")) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new File("src/main/resources/" + bundle));
            for (String key : keys) assertTrue(yaml.getString(key, null) != null, bundle + " lacks " + key);
        }
    }
}
