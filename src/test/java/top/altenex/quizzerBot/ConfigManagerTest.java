/*
 * Tests ConfigManager through a full plug-in start. Each test first writes or edits config.yml in
 * the temporary plugins/QuizzerBot folder, then start() loads it. The assertions then read the
 * parsed values, the backup files and the plug-in state. Checking after a real start also covers
 * the file the plug-in writes back.
 */
package top.altenex.quizzerBot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The config rules: interval normalisation, migration of older files, refusal of newer ones. */
class ConfigManagerTest extends PluginHostTest {

    @Test
    void badIntervalFallsBackToDefault() throws Exception {
        // The interval [700, 600] has its first value above the second. The expected result is the
        // default pair [600, 900], not the same two numbers swapped.
        start("trigger_interval_sec: [700, 600]");
        assertEquals(List.of(600, 900), plugin.getConfigManager().getTriggerIntervalSec());
    }

    @Test
    void versionOneFileIsBackedUpAndMigrated() throws Exception {
        String old = """
                quiz:
                  conf_version: 1
                  min_players: 0
                  trigger_interval_sec: [900, 600]
                  answer_reveal_delay_sec: 30
                  reward_commands: []
                  daily_reward_limit: 7
                  player_reward_limit: 2
                  language: en_US
                """;
        writeConfig(old);
        Path folder = dir.resolve("plugins/QuizzerBot");
        // A config.old.yml already exists, so the backup must take the next free name,
        // config.old.2.yml. The earlier backup must not be overwritten.
        Files.writeString(folder.resolve("config.old.yml"), "earlier backup");
        start();

        assertEquals(old, Files.readString(folder.resolve("config.old.2.yml")));
        ConfigManager config = plugin.getConfigManager();
        assertEquals(2, config.getConfig().getInt("quiz.conf_version"));
        // During migration, min_players 0 becomes 3 and the empty reward_commands list becomes the
        // default give command. The interval [900, 600] is normalised to [600, 900]. The reveal
        // delay, both reward limits and the language keep their old values.
        assertEquals(3, config.getMinPlayers());
        assertEquals(List.of(600, 900), config.getTriggerIntervalSec());
        assertEquals(30, config.getAnswerRevealDelaySec());
        assertEquals(List.of("give %player% diamond 1"), config.getRewardCommands());
        assertEquals(7, config.getDailyRewardLimit());
        assertEquals(2, config.getPlayerRewardLimit());
        assertEquals("en_US", config.getLanguage());
        String written = Files.readString(folder.resolve("config.yml"));
        // The rewritten file puts the Chinese and English comment lines above each key. This check
        // covers daily_reward_limit.
        assertTrue(written.contains("  # 每日奖励上限\n  # Daily reward limit\n  daily_reward_limit: 7\n"), written);
    }

    @Test
    void newerVersionDisablesThePlugin() throws Exception {
        // A conf_version of 3 is newer than the version 2 the migration writes, so startup must
        // refuse the file rather than load it.
        String newer = "quiz:\n  conf_version: 3\n  min_players: 1\n  language: zh_CN\n  auto_language: false\n";
        writeConfig(newer);
        start();
        assertFalse(plugin.isEnabled());
        // The quiz command is never registered. The file must stay exactly as written, with no
        // migration and no rewrite.
        assertFalse(server.getDispatcher().hasRoot("quiz"));
        assertEquals(newer, Files.readString(dir.resolve("plugins/QuizzerBot/config.yml")));
    }
}
