/*
 * Reads config.yml through the plug-in's Bukkit configuration, upgrades an old or unversioned file
 * to the current layout, and serves range-checked quiz settings. loadConfig compares
 * quiz.conf_version with LATEST_CONF_VERSION. A missing or lower version goes through
 * migrateConfig, which backs the file up, overwrites it with the bundled template and copies valid
 * old values across. A higher version disables the plug-in. reloadConfig wraps this with resetting
 * the quiz, reopening the database and restarting the scheduler, and the getters read the live
 * config object, so values set during migration or reload reach later calls.
 */
package top.altenex.quizzerBot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import top.altenex.quizzerBot.config.CommentedConfigWriter;

public class ConfigManager
{
    private final QuizzerBot plugin;
    private FileConfiguration config;
    private final File configFile;
    /**
     * Version written into the file after migration; files below it are migrated, files above it
     * disable the plug-in.
     */
    public static final int LATEST_CONF_VERSION = 2;
    /**
     * Version read by the last loadConfig, -1 when the key is missing; migrateConfig also uses it
     * to pick the first backup number.
     */
    public int fileVersion;

    public ConfigManager(JavaPlugin plugin)
    {
        this.plugin = (QuizzerBot) plugin;
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
        // Writes the bundled config.yml only if none exists yet, so a first start reads the
        // template rather than nothing.
        plugin.saveDefaultConfig();
    }

    public void loadConfig()
    {
        config = plugin.getConfig();
        // -1 marks a file without quiz.conf_version, which is migrated as if it were version 0.
        fileVersion = config.getInt("quiz.conf_version", -1);
        if (fileVersion == -1) {
            QuizzerBot.log.info("配置文件版本未找到，正在迁移配置文件...");
            migrateConfig(0);
        } else if (fileVersion < LATEST_CONF_VERSION) {
            QuizzerBot.log.info("配置文件版本过时(v" + fileVersion +")，正在迁移配置文件至 v."+LATEST_CONF_VERSION+" ... ");
            migrateConfig(fileVersion);
        } else if (fileVersion > LATEST_CONF_VERSION) {
            QuizzerBot.log.warning("配置文件版本较新(v"+fileVersion+")，请更新插件至最新版本。");
            // Disabling and returning here also skips the language defaults below, so a newer file
            // is not rewritten by this code.
            plugin.getServer().getPluginManager().disablePlugin(plugin);
            return;
        }

        if (!config.contains("quiz.language")) {
            // Each missing key is added and written at once; a file that already holds both keys
            // is not rewritten.
            config.set("quiz.language","zh_CN");
            saveConfigSafe();
        }
        if (!config.contains("quiz.auto_language")) {
            config.set("quiz.auto_language",false);
            saveConfigSafe();
        }
    }

    public void reloadConfig() {
        // Quiz state and the database connection are shut down before the file is reread, so no
        // round keeps running on old settings or an old connection.
        plugin.getQuizManager().reset();
        plugin.getDbManager().closeConnection();

        plugin.reloadConfig();
        this.config = plugin.getConfig();
        this.loadConfig();
        // A newer file disables the plug-in in loadConfig; it then stays without database and scheduler.
        if (!plugin.isEnabled()) return;

        plugin.getDbManager().initializeDatabase();

        // The scheduler restarts only when the bot switch is on and enough opted-in players are
        // online; e.g. min_players 3 with 2 effective players leaves it stopped until a join
        // reaches 3.
        int minPlayers = plugin.getConfigManager().getMinPlayers();
        int onlinePlayers = plugin.getQuizManager().getEffectivePlayerCount();
        if (plugin.botEnable && onlinePlayers >= minPlayers) {
            plugin.getSchedulerManager().startQuizScheduler();
        }
        QuizzerBot.log.info("配置文件已重新加载。");
    }

    public FileConfiguration getConfig() {
        return this.config;
    }

    /**
     * 迁移到当前版本：
     * 1. 保留旧文件备份（config.old.yml，若已存在则递增命名）。
     * 2. 用内置 resource 覆盖配置文件以获得注释和最新结构（旧值已在此前读入）。
     * 3. 从旧配置中抽取键值并进行范围校验，无效时使用新模板中的值：
     *    - min_players: >=1
     *    - trigger_interval_sec: [min,max]，两值均 >=1 且 min<=max
     *    - answer_reveal_delay_sec: >=1
     *    - daily_reward_limit: >=0
     *    - player_reward_limit / player_QuickAnswer_limit: >=1
     *    - reward_commands: 为空时使用模板中的列表
     * 4. 更新版本号到最新（2）并写出文件。
     */
    private void migrateConfig(int fromVersion) {
        // Keeps the object read before the template is written, so the user's previous values stay
        // available while the new file is loaded.
        FileConfiguration old = this.config; // 旧版本值（来自现有文件）
        try {
            // 1. 备份旧配置
            File backup = new File(plugin.getDataFolder(), "config.old.yml");
            // The first candidate is config.old.yml; if it is taken, numbering starts above the
            // version, e.g. from version 1 with config.old.yml present the next try is
            // config.old.2.yml, then 3, until a free name is found.
            int backupIndex = fileVersion == -1 ? 1 : fileVersion;
            while (backup.exists()) {
                backupIndex++;
                backup = new File(plugin.getDataFolder(), "config.old." + backupIndex + ".yml");
            }
            if (configFile.exists() && !backup.exists()) {
                Files.copy(
                        configFile.toPath(),
                        backup.toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                );
                QuizzerBot.log.info("已创建旧配置文件的备份: " + backup.getName());
            }

            // 2. 释放新版本模板
            plugin.saveResource("config.yml", true);
            // The template was just written over config.yml with the replace flag set; rereading
            // makes getConfig return a fresh object with the template's comments and keys, and
            // each block below puts back only keys present in old.
            plugin.reloadConfig();
            this.config = plugin.getConfig();

            // 3. 逐项迁移与校验
            // min_players
            if (old.contains("quiz.min_players")) {
                int v = old.getInt("quiz.min_players");
                if (v < 1) {
                    // An invalid old value falls back to the template's value, and to the literal
                    // default only if the template lacks the key.
                    v = config.getInt("quiz.min_players", 3);
                }
                config.set("quiz.min_players", v);
            }

            // trigger_interval_sec
            if (old.contains("quiz.trigger_interval_sec")) {
                List<Integer> def = config.getIntegerList("quiz.trigger_interval_sec");
                List<Integer> cur = old.getIntegerList("quiz.trigger_interval_sec");
                // Example: old [900, 600] has min above max, so the template list is kept, or
                // [600, 900] when the template has none.
                List<Integer> ok = normalizeInterval(cur, def.isEmpty()? List.of(600,900): def);
                config.set("quiz.trigger_interval_sec", ok);
            }

            // answer_reveal_delay_sec
            if (old.contains("quiz.answer_reveal_delay_sec")) {
                int v = old.getInt("quiz.answer_reveal_delay_sec");
                if (v < 1) {
                    v = config.getInt("quiz.answer_reveal_delay_sec", 60);
                }
                config.set("quiz.answer_reveal_delay_sec", v);
            }

            // reward_commands
            if (old.contains("quiz.reward_commands")) {
                List<String> cmds = old.getStringList("quiz.reward_commands");
                if (cmds == null || cmds.isEmpty()) {
                    cmds = config.getStringList("quiz.reward_commands");
                }
                config.set("quiz.reward_commands", cmds);
            }

            // daily_reward_limit
            if (old.contains("quiz.daily_reward_limit")) {
                int v = old.getInt("quiz.daily_reward_limit");
                if (v < 0) {
                    v = config.getInt("quiz.daily_reward_limit", 5);
                }
                config.set("quiz.daily_reward_limit", v);
            }

            // 每回合奖励限制
            if (old.contains("quiz.player_reward_limit")) {
                int v = old.getInt("quiz.player_reward_limit");
                if (v < 1) {
                    v = config.getInt("quiz.player_reward_limit", 3);
                }
                config.set("quiz.player_reward_limit", v);
            }

            // 快速抢答限制
            if (old.contains("quiz.player_QuickAnswer_limit")) {
                int v = old.getInt("quiz.player_QuickAnswer_limit");
                if (v < 1) {
                    v = config.getInt("quiz.player_QuickAnswer_limit", 3);
                }
                config.set("quiz.player_QuickAnswer_limit", v);
            }

            // language
            if (old.contains("quiz.language")) {
                String lang = old.getString("quiz.language", config.getString("quiz.language", "zh_CN"));
                config.set("quiz.language", lang);
            }

            // auto_language
            if (old.contains("quiz.auto_language")) {
                // Copied exactly as read, with no type check.
                config.set("quiz.auto_language", old.get("quiz.auto_language"));
            }

            // 4. 设定新版本号并写出
            config.set("quiz.conf_version", LATEST_CONF_VERSION);
            // The version is set before writing so the saved file counts as current on the next
            // load and is not migrated again.
            CommentedConfigWriter.write(plugin, configFile, config);
            QuizzerBot.log.info("配置文件已从版本 " + fromVersion + " 更新到最新版本(" + LATEST_CONF_VERSION + ")。");
        } catch (IOException e) {
            // On an I/O error the template may already be loaded without the old values put back;
            // only a warning is logged.
            QuizzerBot.log.warning("无法保存配置文件: " + e.getMessage());
        }
    }

    /**
     * Write failures are ignored: the change still holds in memory for this run but is absent from
     * the file.
     */
    private void saveConfigSafe()
    {
        try {
            CommentedConfigWriter.write(plugin, configFile, config);
        } catch (IOException ignored) {}
    }

    public int getMinPlayers()
    {
        // Returns the stored value, with 3 only when the key is absent; no range check happens
        // here.
        return config.getInt("quiz.min_players", 3);
    }

    public List<Integer> getTriggerIntervalSec() {
        // Example: [300, 300] is returned as is, while [0, 600] or a single number yields [600,
        // 900].
        List<Integer> l = config.getIntegerList("quiz.trigger_interval_sec");
        List<Integer> def = List.of(600,900);
        return normalizeInterval(l, def);
    }

    public int getAnswerRevealDelaySec() {
        int v = config.getInt("quiz.answer_reveal_delay_sec", 60);
        // Both an absent key and a value below 1 give 60.
        if (v < 1) v = 60;
        return v;
    }

    /**
     * 获取在正确答案揭晓时要执行的奖励指令列表。
     * 如果未配置则返回空列表，调用者应据此跳过奖励步骤。
     *
     * 这里返回的是配置中的原始字符串列表，占位符 %player% 由 QuizManager 在执行前替换。
     */
    public List<String> getRewardCommands() {
        List<String> cmds = config.getStringList("quiz.reward_commands");
        if (cmds == null) return List.of();
        return cmds;
    }

    public int getDailyRewardLimit() {
        int v = config.getInt("quiz.daily_reward_limit", 5);
        // 0 is allowed and means no daily rewards, because giveReward refuses once the count
        // reaches the limit and 0 >= 0.
        if (v < 0) v = 5;
        return v;
    }

    public int getPlayerRewardLimit() {
        int v = config.getInt("quiz.player_reward_limit", 3);
        // Per-round reward cap read by QuizManager.endQuiz; values below 1 become 3.
        if (v < 1) v = 3;
        return v;
    }

    public int getPlayerQuickAnswerLimit() {
        int v = config.getInt("quiz.player_QuickAnswer_limit", 3);
        // Quick-answer slots per round read by QuizManager.submitAnswer; values below 1 become 3.
        if (v < 1) v = 3;
        return v;
    }

    public String getLanguage()
    {
        return config.getString("quiz.language", "zh_CN");
    }

    // 若不是恰好两个数、任一值小于1或 min > max，则回退为给定的默认值。
    private List<Integer> normalizeInterval(List<Integer> cur, List<Integer> def)
    {
        if (cur == null || cur.size() != 2) return def;
        int min = cur.get(0);
        int max = cur.get(1);
        if (min < 1 || max < 1 || min > max) return def;
        // Returns a new immutable two-element list built from the checked numbers.
        return List.of(min, max);
    }
}
