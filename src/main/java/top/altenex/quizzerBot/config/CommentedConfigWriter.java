/*
 * Rewrites the config file from hand-built YAML text under a quiz: root. Each key's value is read
 * from the given configuration with a fallback default and is preceded by a Chinese and an English
 * comment line. The text is then written to the file as UTF-8. Only the keys listed here are
 * written, so any other key in the configuration is dropped from the file.
 */
package top.altenex.quizzerBot.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

import top.altenex.quizzerBot.QuizzerBot;

public class CommentedConfigWriter {

    public static void write(QuizzerBot plugin, File file, FileConfiguration cfg) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("quiz:\n");

        // conf_version
        int confVersion = cfg.getInt("quiz.conf_version", 2);
        appendComment(sb, "配置文件版本号", "Config file version");
        sb.append("  conf_version: ").append(confVersion).append('\n');

        // min_players
        int minPlayers = cfg.getInt("quiz.min_players", 1);
        appendComment(sb, "触发答题要求的最少在线玩家数量", "Minimum online players to trigger quiz");
        sb.append("  min_players: ").append(minPlayers).append('\n');

        // trigger_interval_sec
        List<Integer> interval = cfg.getIntegerList("quiz.trigger_interval_sec");
        if (interval == null || interval.size() != 2) interval = List.of(600, 900);
        appendComment(sb, "答题触发间隔时间（秒），[最小值, 最大值]", "Trigger interval in seconds [min, max]");
        sb.append("  trigger_interval_sec: [")
                .append(interval.get(0)).append(", ").append(interval.get(1)).append("]\n");

        // answer_reveal_delay_sec
        int reveal = cfg.getInt("quiz.answer_reveal_delay_sec", 60);
        appendComment(sb, "答题持续时间（秒）", "Answer reveal delay in seconds");
        sb.append("  answer_reveal_delay_sec: ").append(reveal).append('\n');

        // reward_commands
        List<String> cmds = cfg.getStringList("quiz.reward_commands");
        appendComment(sb, "触发奖励时执行的指令列表，%player% 会被替换为玩家名", "Reward commands, %player% will be replaced by player name");
        // With no commands the key is written with no items, which YAML reads as null.
        sb.append("  reward_commands:\n");
        for (String c : cmds) {
            // Each entry is single-quoted, so %player% and other YAML-special characters stay
            // literal text.
            sb.append("    - '").append(escapeSingleQuotes(c)).append("'\n");
        }

        // daily_reward_limit
        int dailyLimit = cfg.getInt("quiz.daily_reward_limit", 5);
        appendComment(sb, "每日奖励上限", "Daily reward limit");
        sb.append("  daily_reward_limit: ").append(dailyLimit).append('\n');

        // player_reward_limit
        int playerLimit = cfg.getInt("quiz.player_reward_limit", 3);
        appendComment(sb, "单次答题奖励人数上限", "Max rewarded players per quiz");
        sb.append("  player_reward_limit: ").append(playerLimit).append('\n');

        // player_QuickAnswer_limit
        int quickLimit = cfg.getInt("quiz.player_QuickAnswer_limit", 3);
        appendComment(sb, "抢答人数上限", "Quick answer player limit");
        sb.append("  player_QuickAnswer_limit: ").append(quickLimit).append('\n');

        // language
        String lang = cfg.getString("quiz.language", "zh_CN");
        appendComment(sb, "默认语言（zh_CN 或 en_US）", "Default language (zh_CN or en_US)");
        sb.append("  language: '").append(escapeSingleQuotes(lang)).append("'\n");

        // auto_language
        appendComment(sb, "是否自动选择语言", "Choose language automatically");
        // Only an actual Boolean true counts. A missing key or a string value such as 'yes' is
        // written as false.
        sb.append("  auto_language: ").append(Boolean.TRUE.equals(cfg.get("quiz.auto_language"))).append('\n');

        // Files.writeString with default options truncates and replaces any existing content.
        Files.writeString(file.toPath(), sb.toString(), StandardCharsets.UTF_8);
    }

    private static void appendComment(StringBuilder sb, String zh, String en) {
        // The two-space indent keeps the comments inside the quiz block.
        sb.append("  # ").append(zh).append('\n');
        sb.append("  # ").append(en).append('\n');
    }

    /**
     * YAML single-quoted scalars escape a quote by doubling it, so it's becomes it''s. A null
     * input becomes an empty string, which is written as ''.
     */
    private static String escapeSingleQuotes(String s) {
        if (s == null) return "";
        return s.replace("'", "''");
    }
}
