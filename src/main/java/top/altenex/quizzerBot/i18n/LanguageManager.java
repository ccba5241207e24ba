/*
 * Loads YAML message bundles named messages_<code>.yml from the plugin's data folder and picks one
 * of them as the active language. Callers are expected to run ensureDefaultFiles and then load
 * before any translation. Until load runs, messages is null and tr cannot look anything up.
 * Translation looks up a key in the active bundle, with a nested-section fallback. If arguments
 * are passed, the result is formatted with MessageFormat using the active language's locale; if
 * nothing is found, the key itself is returned.
 */
package top.altenex.quizzerBot.i18n;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LanguageManager {
    private final JavaPlugin plugin;
    /**
     * Active bundle used by every lookup; it is replaced on each load and is non-null once load
     * has returned.
     */
    private YamlConfiguration messages;
    /**
     * Every bundle found in the data folder, keyed by the code taken from its file name, such as
     * "en_US".
     */
    private final Map<String, YamlConfiguration> bundles = new HashMap<>();
    private String currentLang;

    public LanguageManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Copies the bundled defaults only when they are absent, so files that admins have edited in
     * the data folder are never overwritten.
     */
    public void ensureDefaultFiles() {
        saveResourceIfMissing("messages_zh_CN.yml");
        saveResourceIfMissing("messages_en_US.yml");
    }

    private void saveResourceIfMissing(String name) {
        File f = new File(plugin.getDataFolder(), name);
        if (!f.exists()) {
            plugin.saveResource(name, false);
        }
    }

    public void load(String lang) {
        // A null language falls back to "zh_CN" before the bundles are scanned.
        this.currentLang = lang == null ? "zh_CN" : lang;
        // Clearing first means a bundle whose file has been deleted stops being offered after a
        // reload.
        bundles.clear();
        // Load all bundles present in folder
        File data = plugin.getDataFolder();
        // File.listFiles returns null when the data folder does not exist or cannot be read, hence
        // the null check.
        File[] files = data.listFiles((dir, name) -> name.startsWith("messages_") && name.endsWith(".yml"));
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                // The prefix "messages_" is 9 characters long and ".yml" is 4, so
                // "messages_en_US.yml" becomes the code "en_US".
                String code = name.substring("messages_".length(), name.length() - 4);
                bundles.put(code, YamlConfiguration.loadConfiguration(f));
            }
        }
        // Ensure selected exists; fallback to zh_CN or first available
        if (!bundles.containsKey(currentLang)) {
            // The fallback order is the requested code, then zh_CN, then any other loaded bundle
            // (HashMap iteration order, so not a fixed choice), then the name zh_CN even when
            // nothing is loaded.
            currentLang = bundles.containsKey("zh_CN") ? "zh_CN" : bundles.keySet().stream().findFirst().orElse("zh_CN");
        }
        messages = bundles.get(currentLang);
        // Reached only when no bundle was loaded at all; the direct load below makes sure messages
        // is non-null afterwards.
        if (messages == null) {
            // as a last resort, load the default zh_CN file
            File f = new File(plugin.getDataFolder(), "messages_zh_CN.yml");
            messages = YamlConfiguration.loadConfiguration(f);
            bundles.put("zh_CN", messages);
            currentLang = "zh_CN";
        }
    }

    /**
     * When there are no arguments, the raw pattern is returned unformatted, so MessageFormat
     * quoting rules only matter for calls that pass arguments; for example, "It's {0}" with an
     * argument loses its apostrophe. An example: "Total: {0}" with argument 5 gives "Total: 5".
     */
    public String tr(String key, Object... args) {
        String pattern = getStringWithFallback(messages, key);
        if (args == null || args.length == 0) return pattern;
        // Locale.forLanguageTag expects BCP 47 hyphens, so "en_US" is turned into "en-US" first.
        MessageFormat mf = new MessageFormat(pattern, Locale.forLanguageTag(currentLang.replace("_", "-")));
        return mf.format(args);
    }

    /**
     * The player argument is not used; every player gets the server language.
     */
    public String trForPlayer(Player player, String key, Object... args) {
        // All players use the server language.
        return tr(key, args);
    }

    public String getCurrentLang() {
        return currentLang;
    }

    /**
     * getString already walks dotted paths through nested sections. The fallback below looks up
     * the rest of the key as a single path inside the first section. Returning the key itself
     * means a missing translation shows up as its key rather than as null.
     */
    private String getStringWithFallback(YamlConfiguration bundle, String key) {
        // Try direct finding via proper YAML traversal
        String val = bundle.getString(key, null);
        if (val != null) return val;
        // Fallback: simple split on first dot
        int dot = key.indexOf('.');
        // dot > 0 skips keys that start with a dot or contain none, since there is no section name
        // to split off.
        if (dot > 0) {
            String first = key.substring(0, dot);
            String rest = key.substring(dot + 1);
            ConfigurationSection section = bundle.getConfigurationSection(first);
            if (section != null) {
                String nested = section.getString(rest, null);
                if (nested != null) return nested;
            }
        }
        return key;
    }
}
