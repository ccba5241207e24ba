/*
 * Plays one round per test: startRound, answers typed by players, then endRound. Settlement is
 * judged from the reward commands that appear on the console after a mark and from the messages
 * the player got.
 */
package top.altenex.quizzerBot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** How endQuiz hands out rewards. */
class RoundSettlementTest extends PluginHostTest {

    @Test
    void quickAnswerersAreRewardedBeforeNormalOnes() throws Exception {
        // One quick slot and player_reward_limit 1. Bob answers first and takes the only reward,
        // even though Alice is also correct.
        start("player_QuickAnswer_limit: 1", "player_reward_limit: 1");
        addOneOptionQuestion();
        host.join("Alice", false);
        host.join("Bob", false);
        startRound();
        type("Bob", "/quiz ans a");
        type("Alice", "/quiz ans a");
        int from = mark();
        endRound();
        String console = textSince("CONSOLE", from);
        assertTrue(console.contains("ran: give Bob diamond 1"), console);
        assertFalse(console.contains("give Alice"), console);
    }

    @Test
    void dailyLimitRefusesTheNextReward() throws Exception {
        start("daily_reward_limit: 1");
        addOneOptionQuestion();
        host.join("Bob", false);
        // Bob already has one reward today, which reaches daily_reward_limit 1. His correct answer
        // gets the limit message with 1 and 1, and no give command runs.
        plugin.getDbManager().incrementDailyRewards(uuid("Bob"));
        startRound();
        type("Bob", "/quiz ans a");
        int from = mark();
        endRound();
        assertTrue(textSince("Bob", from).contains(tr("quiz.reward_daily_limit", 1, 1)));
        assertFalse(textSince("CONSOLE", from).contains("give Bob"));
    }
}
