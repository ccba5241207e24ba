/*
 * Runs each player and admin feature end to end. Each test starts the plug-in through the
 * inherited console host, joins players and types commands. The second argument of join decides
 * whether a player may use admin commands: in the help test Alice, joined with true, sees the add
 * usage and Bob does not. Output is read by taking mark() before an action and collecting only one
 * recipient's lines after it. Asynchronous results, such as a round starting or a CSV job
 * finishing, are waited for with await from that mark. Expected texts come from tr, so they follow
 * whichever bundle is loaded.
 */
package top.altenex.quizzerBot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import top.altenex.quizzerBot.model.Question;

/** One test for each job of shared/jobs.md, driven through the console host. */
class JobsTest extends PluginHostTest {

    @Test
    void startAndStop() throws Exception {
        start("min_players: 1");
        // Startup must create the config, both message bundles and the database file in the data
        // folder.
        for (String name : List.of("config.yml", "messages_zh_CN.yml", "messages_en_US.yml", "quizzerBook.db")) {
            assertTrue(new File(plugin.getDataFolder(), name).exists(), name);
        }
        assertTrue(server.getDispatcher().hasRoot("quiz"));
        host.join("Alice", false);
        UUID alice = uuid("Alice");
        assertNotNull(plugin.getDbManager().getPlayerStats(alice));
        // With min_players at 1, Alice joining is enough to schedule the next round.
        assertTrue(plugin.getSchedulerManager().hasPendingTask());

        host.stop();
        // host is cleared so the after-each hook does not stop the host a second time. Once
        // stopped, no task may stay pending and the stats lookup yields null.
        host = null;
        assertFalse(plugin.isEnabled());
        assertFalse(plugin.getSchedulerManager().hasPendingTask());
        assertNull(plugin.getDbManager().getPlayerStats(alice));
    }

    @Test
    void help() throws Exception {
        start();
        host.join("Alice", true);
        host.join("Bob", false);
        assertTrue(type("Alice", "/quiz help").contains(tr("quiz.usage.add")));
        String bob = type("Bob", "/quiz");
        assertTrue(bob.contains(tr("quiz.usage.ans")));
        assertFalse(bob.contains(tr("quiz.usage.add")));
        // A subcommand given without its arguments answers with exactly its usage line and nothing
        // else.
        assertEquals(tr("usage.delete_cmd"), type("Alice", "/quiz delete"));
        assertEquals(tr("usage.extra_modify_cmd"), type("Alice", "/quiz extra modify"));

        assertEquals(List.of("A", "B", "C", "D"), host.tab("Bob", "/quiz ans "));
        assertEquals(List.of("total", "correct", "quick", "rewards"), host.tab("Bob", "/quiz top "));
        // Completing a question field offers the field names, including enable and showCount.
        assertTrue(host.tab("Alice", "/quiz modify 1 ").containsAll(List.of("quiz", "optA", "answer", "enable", "showCount")));
        assertEquals(List.of("QuizzerBook", "extraQuizBook", "PlayerStats", "PlayerExtraStats"), host.tab("Alice", "/quiz database import "));
        // Players without admin rights are not offered admin subcommands.
        assertFalse(host.tab("Bob", "/quiz ").contains("add"));
    }

    @Test
    void automaticRound() throws Exception {
        // Two players are needed, with a 2-second interval and a 1-second reveal delay. This keeps
        // a whole automatic round, and the next one, within the await limit.
        start("min_players: 2", "trigger_interval_sec: [2, 2]", "answer_reveal_delay_sec: 1");
        addOneOptionQuestion();
        host.join("Alice", false);
        int from = mark();
        // Bob's join brings the count to min_players 2, so a round starts by itself. The broadcast
        // is awaited from the mark taken before he joined.
        host.join("Bob", false);
        var question = server.await("Bob", "#1. q", from, 10).component();
        // The broadcast carries a click action that types the answer command for the player.
        assertTrue(runsOnClick(question, "/quiz ans a"));
        type("Bob", "/quiz ans a");
        // The reveal reaches Alice even though she never answered.
        await("Alice", tr("quiz.reveal", "A", 1, 1), from);
        int revealed = mark();
        // Bob's correct answer runs the configured reward command with %player% replaced by his
        // name. Alice, who did not answer, has no attempt recorded.
        assertTrue(textSince("CONSOLE", from).contains("ran: give Bob diamond 1"));
        assertEquals(1, plugin.getDbManager().getPlayerStats(uuid("Bob")).getcorrect_answers());
        assertEquals(0, plugin.getDbManager().getPlayerStats(uuid("Alice")).gettotal_attempts());
        // After the reveal, the next round starts on its own and draws the same single question.
        await("Alice", "#1. q", revealed);
    }

    @Test
    void answer() throws Exception {
        // The quick-answer limit is 1. Alice's first answer takes the only quick slot and the
        // other players are told through quick_success.
        start("player_QuickAnswer_limit: 1");
        addOneOptionQuestion();
        host.join("Alice", false);
        host.join("Bob", false);
        host.join("Carol", false);
        // Before any round starts, an answer is refused with no_active.
        assertTrue(type("Alice", "/quiz ans a").contains(tr("quiz.no_active")));

        startRound();
        int from = mark();
        assertTrue(type("Alice", "/quiz ans a").contains(tr("quiz.answer_submitted", "a")));
        assertTrue(textSince("Bob", from).contains(tr("quiz.quick_success", "Alice", 1, 1)));
        assertTrue(type("Alice", "/quiz ans b").contains(tr("quiz.already_answered")));
        // "ab" is not a single letter, so it is refused as a bad format and not stored.
        assertTrue(type("Bob", "/quiz ans ab").contains(tr("quiz.bad_format")));
        assertTrue(type("Carol", "/quiz ans b").contains(tr("quiz.submit_notice", "Carol")));
        // Only Alice's first answer and Carol's are stored. Alice's second answer and Bob's
        // malformed one are not.
        assertEquals(2, plugin.getQuizManager().getPlayerAnswers().size());
    }

    @Test
    void optInOutAndPresence() throws Exception {
        start("min_players: 1");
        addOneOptionQuestion();
        host.join("Alice", false);
        // Alice's opt-out is saved in the database. When she quits, no one counts, so the pending
        // task is cancelled. Rejoining while opted out schedules nothing.
        assertTrue(plugin.getSchedulerManager().hasPendingTask());
        assertTrue(type("Alice", "/quiz off").contains(tr("quiz.off_success")));
        assertFalse(plugin.getDbManager().getPlayerReceiveQuiz(uuid("Alice")));
        host.quit("Alice");
        assertFalse(plugin.getSchedulerManager().hasPendingTask());
        host.join("Alice", false);
        assertFalse(plugin.getSchedulerManager().hasPendingTask());
        assertEquals(0, plugin.getQuizManager().getEffectivePlayerCount());

        host.join("Bob", false);
        host.join("Carol", false);
        int from = mark();
        startRound();
        // Alice is still opted out, so the round's question is not sent to her.
        assertFalse(textSince("Alice", from).contains("#1. q"));
        type("Alice", "/quiz on");
        assertTrue(plugin.getDbManager().getPlayerReceiveQuiz(uuid("Alice")));
        // Opting back in counts her at once, giving three effective players.
        assertEquals(3, plugin.getQuizManager().getEffectivePlayerCount());

        type("Carol", "/quiz ans a");
        UUID carol = uuid("Carol");
        from = mark();
        host.quit("Carol");
        assertTrue(textSince("Bob", from).contains(tr("quiz.player_leave", "Carol")));
        // Carol answered and then left. Other players are told she left, and settling the round
        // records no attempt for her.
        endRound();
        assertEquals(0, plugin.getDbManager().getPlayerStats(carol).gettotal_attempts());
    }

    @Test
    void ownStats() throws Exception {
        start();
        host.join("Bob", false);
        String me = type("Bob", "/quiz me");
        assertTrue(me.contains(tr("common.total_attempts", 0)));
        // Bob has main stats with no attempts but no extra stats, so the extra part shows only the
        // no-data line.
        assertTrue(me.contains(tr("stats.no_data")));
        plugin.getDbManager().initPlayerExtraData(uuid("Bob"), "Bob");
        // Creating extra data with 2 attempts and 1 correct makes /quiz me add the extra header
        // and show the 2 attempts.
        plugin.getDbManager().incrementPlayerExtraStats(uuid("Bob"), 2, 1);
        me = type("Bob", "/quiz me");
        assertTrue(me.contains(tr("stats.header_me_extra").trim()));
        assertTrue(me.contains(tr("common.total_attempts", 2)));
    }

    @Test
    void playerStats() throws Exception {
        start();
        host.join("Alice", false);
        host.join("Bob", false);
        // The arguments are 4 total, 3 correct and 2 quick answers. The leaderboard ordering below
        // shows the same order of arguments.
        plugin.getDbManager().incrementPlayerStats(uuid("Bob"), 4, 3, 2);
        String out = type("Alice", "/quiz query Bob");
        assertTrue(out.contains(tr("common.correct_count", 3)));
        assertTrue(out.contains(tr("stats.quick", 2)));
        // An unknown player name answers with the query usage line.
        assertEquals(tr("stats.usage_query"), type("Alice", "/quiz query Nobody"));
    }

    @Test
    void leaderboard() throws Exception {
        start();
        host.join("Alice", false);
        DatabaseManager db = plugin.getDbManager();
        // These players are created directly in the database and are never online. P1 has totals
        // 5, 1 and 3 with one daily reward; P2 has 2, 2 and 1 with two rewards. In extra stats, P1
        // has 1 attempt and 1 correct, P2 has 4 attempts and 0 correct. So P1 leads total, quick
        // and correctExtra, and P2 leads correct, rewards and totalExtra, as the table expects.
        UUID p1 = UUID.randomUUID();
        UUID p2 = UUID.randomUUID();
        db.initPlayerData(p1, "P1");
        db.initPlayerData(p2, "P2");
        db.incrementPlayerStats(p1, 5, 1, 3);
        db.incrementPlayerStats(p2, 2, 2, 1);
        db.incrementDailyRewards(p1);
        db.incrementDailyRewards(p2);
        db.incrementDailyRewards(p2);
        db.initPlayerExtraData(p1, "P1");
        db.initPlayerExtraData(p2, "P2");
        db.incrementPlayerExtraStats(p1, 1, 1);
        db.incrementPlayerExtraStats(p2, 4, 0);
        for (String[] row : new String[][] {{"total", "P1"}, {"correct", "P2"}, {"quick", "P1"}, {"rewards", "P2"},
                {"totalExtra", "P2"}, {"correctExtra", "P1"}}) {
            String other = row[1].equals("P1") ? "P2" : "P1";
            String out = type("Alice", "/quiz top " + row[0]);
            assertTrue(out.contains("1. " + row[1]) && out.contains("2. " + other), row[0] + ": " + out);
        }
        int from = mark();
        type("Alice", "/quiz top");
        // A bare /quiz top sends one clickable board. Its parts link to the correctExtra ranking
        // and to a query of the top player.
        var board = server.getMessages().get(from).component();
        assertTrue(runsOnClick(board, "/quiz top correctExtra"));
        assertTrue(runsOnClick(board, "/quiz query P1"));
    }

    @Test
    void questionBank() throws Exception {
        start();
        host.join("Alice", true);
        // The quotes keep "1+1=?" as one argument. The four options follow, and the last argument
        // is the answer letter.
        assertEquals(tr("admin.add_success", "1+1=?"), type("Alice", "/quiz add \"1+1=?\" 1 2 3 4 B"));
        int from = mark();
        assertTrue(type("Alice", "/quiz list").contains("[1]"));
        // The first message of the list carries a click action for page 2.
        assertTrue(runsOnClick(server.getMessages().get(from).component(), "/quiz list 2"));
        assertTrue(type("Alice", "/quiz list 1 true").contains("[1] - 0"));
        assertTrue(type("Alice", "/quiz detail 1").contains(tr("detail.answer", "B").trim()));

        type("Alice", "/quiz toggle 1 false");
        // The status word is passed in Chinese (禁用 for disabled, 启用 for enabled) whatever bundle
        // is loaded.
        assertTrue(type("Alice", "/quiz detail 1").contains(tr("detail.status", "禁用").trim()));
        // modify reports the enable field under the name isEnable.
        assertEquals(tr("admin.modify_success", 1, "isEnable"), type("Alice", "/quiz modify 1 enable true"));
        assertTrue(type("Alice", "/quiz detail 1").contains(tr("detail.status", "启用").trim()));
        type("Alice", "/quiz modify 1 enable false");
        // With its only question disabled, the bank has nothing to draw.
        assertNull(plugin.getDbManager().getRandomQuestion());
        type("Alice", "/quiz modify 1 quiz \"2+2=?\"");
        assertEquals("2+2=?", plugin.getDbManager().getQuestionById(1).getQuiz());
        // E is outside A to D and is refused, with nothing changed.
        assertEquals(tr("admin.modify_invalid_answer"), type("Alice", "/quiz modify 1 answer E"));

        assertEquals(tr("admin.delete_success", 1), type("Alice", "/quiz delete 1"));
        assertEquals(tr("detail.not_found", 1), type("Alice", "/quiz detail 1"));
    }

    @Test
    void extraBank() throws Exception {
        start();
        host.join("Alice", true);
        type("Alice", "/quiz extra add normal \"Capital?\" Paris Rome Berlin Madrid A");
        assertTrue(type("Alice", "/quiz extra list").contains("[1]"));
        type("Alice", "/quiz extra toggle 1 false");
        assertTrue(type("Alice", "/quiz extra detail 1").contains(tr("detail.status", "禁用").trim()));
        assertEquals(tr("admin.modify_extra_success", 1, "isEnable"), type("Alice", "/quiz extra modify 1 enable true"));
        assertTrue(type("Alice", "/quiz extra detail 1").contains(tr("detail.status", "启用").trim()));
        // The type can be changed after adding. The dialog test uses this to turn questions into
        // cet4 word questions.
        type("Alice", "/quiz extra modify 1 type cet4");
        assertEquals("cet4", plugin.getDbManager().getExtraQuestionById(1).getType());
        type("Alice", "/quiz extra delete 1");
        assertEquals(tr("detail.not_found", 1), type("Alice", "/quiz extra detail 1"));
    }

    @Test
    void practiceDialogs() throws Exception {
        start();
        host.join("Alice", true);
        type("Alice", "/quiz extra add normal \"Capital of France?\" Paris Rome Berlin Madrid A");
        // Word questions keep their meaning in optA with "-" placeholders. The two modify lines
        // below turn ids 2 and 3 into cet4 words.
        type("Alice", "/quiz extra add normal \"w1\" apple - - - A");
        type("Alice", "/quiz extra add normal \"w2\" banana - - - A");
        type("Alice", "/quiz extra modify 2 type cet4");
        type("Alice", "/quiz extra modify 3 type cet4");

        type("Alice", "/quiz gui");
        assertTrue(dialogText("Alice").startsWith(tr("menu.title")));
        press("Alice", tr("type.normal"));
        assertTrue(dialogText("Alice").contains("Capital of France?"));
        // press clicks the first button whose label contains the text. Choosing Paris is scored at
        // once and records one attempt and one correct answer in the extra stats.
        press("Alice", "Paris");
        assertTrue(dialogText("Alice").startsWith(tr("dialog.correct.title")));
        var stats = plugin.getDbManager().getPlayerExtraStats(uuid("Alice"));
        assertEquals(1, stats.gettotal_attempts());
        assertEquals(1, stats.getcorrect_answers());
        // Next draws again. With a single normal question, the same question comes back.
        press("Alice", tr("dialog.next"));
        assertTrue(dialogText("Alice").contains("Capital of France?"));
        press("Alice", tr("dialog.back"));
        press("Alice", tr("type.cet4"));
        String word = dialogText("Alice");
        // A cet4 question shows both words: its own meaning and the other cet4 word as a
        // distractor.
        assertTrue(word.contains("apple") && word.contains("banana"), word);
        press("Alice", tr("dialog.back"));
        press("Alice", tr("type.cet6"));
        // No question has type cet6, so the no-question dialog appears instead.
        assertTrue(dialogText("Alice").startsWith(tr("dialog.no_question.title")));
        press("Alice", tr("dialog.close"));
        assertNull(server.getPlayerExact("Alice").getDialog());
    }

    @Test
    void roundControl() throws Exception {
        start();
        addOneOptionQuestion();
        host.join("Alice", true);
        type("Alice", "/quiz enable false");
        // While the bot is disabled, startnow refuses. Once it is enabled again, startnow starts a
        // round at once, and a second startnow during that round is refused.
        assertEquals(tr("quiz.startnow_disabled"), type("Alice", "/quiz startnow"));
        assertEquals(tr("quiz.enable_status", "true"), type("Alice", "/quiz enable true"));
        int from = mark();
        assertEquals(tr("quiz.startnow_started"), type("Alice", "/quiz startnow"));
        await("Alice", "#1. q", from);
        assertEquals(tr("quiz.startnow_already_active"), type("Alice", "/quiz startnow"));
        assertEquals(tr("quiz.stop"), type("Alice", "/quiz stop"));
        // stop ends the active round and also turns the bot off.
        assertFalse(plugin.botEnable);
        assertFalse(plugin.getQuizManager().isQuizActive());
    }

    @Test
    void reset() throws Exception {
        start();
        host.join("Alice", true);
        host.join("Bob", false);
        type("Alice", "/quiz reset Bob");
        // reset removes Bob's record entirely, so /quiz me reports no record instead of zero
        // counts.
        assertEquals(tr("stats.no_record_me"), type("Bob", "/quiz me"));
        assertEquals(tr("admin.reset_usage"), type("Alice", "/quiz reset Nobody"));
    }

    @Test
    void reload() throws Exception {
        start();
        host.join("Alice", true);
        // The default min_players is 3, so one player online schedules nothing. Lowering it to 1
        // and reloading must schedule a round straight away.
        assertFalse(plugin.getSchedulerManager().hasPendingTask());
        String config = Files.readString(dir.resolve("plugins/QuizzerBot/config.yml"));
        writeConfig(config.replace("min_players: 3", "min_players: 1"));
        assertEquals(tr("admin.reload_success"), type("Alice", "/quiz reload"));
        assertEquals(1, plugin.getConfigManager().getMinPlayers());
        assertTrue(plugin.getSchedulerManager().hasPendingTask());
        // The database still accepts changes after the reload.
        assertEquals(tr("admin.add_success", "q"), type("Alice", "/quiz add q a b c d A"));
    }

    @Test
    void csvExportAndImport() throws Exception {
        start();
        host.join("Alice", true);
        // The question text and the third option hold commas, and the fourth option is "-". This
        // checks that such fields survive the CSV round trip unchanged.
        type("Alice", "/quiz add \"一加一, 等于?\" 1 2 \"x, y\" - B");
        type("Alice", "/quiz add q a b c d D");
        type("Alice", "/quiz toggle 2 false");
        // Snapshot taken before export, including question 2, which is disabled.
        String before = rows();
        int from = mark();
        type("Alice", "/quiz database export QuizzerBook");
        await("Alice", tr("db.export_success", "QuizzerBook"), from);
        assertTrue(Files.exists(plugin.getDataFolder().toPath().resolve("QuizzerBook.csv")));
        type("Alice", "/quiz delete 1");
        type("Alice", "/quiz add other a b c d A");
        from = mark();
        type("Alice", "/quiz database import QuizzerBook");
        await("Alice", tr("db.import_success", "QuizzerBook"), from);
        // Question 1 was deleted and another question added after the export. Importing must bring
        // back exactly the exported rows, ids and flags included.
        assertEquals(before, rows());
        // A file that fails to import, empty or with a bad number, leaves the table as it was.
        for (String bad : List.of("", "id,quiz,optA,optB,optC,optD,answer,isEnable,showCount\n9,q,a,b,c,d,A,1,x\n")) {
            Files.writeString(plugin.getDataFolder().toPath().resolve("QuizzerBook.csv"), bad);
            from = mark();
            type("Alice", "/quiz database import QuizzerBook");
            await("Alice", tr("db.import_fail", "QuizzerBook"), from);
            assertEquals(before, rows());
        }
    }

    /**
     * Builds a snapshot with one line per question from getQuestions(1, 10, false), listing every
     * field, so two table states can be compared as plain strings.
     */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        for (Question q : plugin.getDbManager().getQuestions(1, 10, false)) {
            sb.append(List.of(q.getId(), q.getQuiz(), q.getOptA(), q.getOptB(), q.getOptC(), q.getOptD(), q.getAnswer(), q.isEnable(), q.getShowCount())).append('\n');
        }
        return sb.toString();
    }

    @Test
    void language() throws Exception {
        start("language: 'en_US'");
        host.join("Bob", false);
        // With en_US selected, the English bundle's texts appear word for word.
        assertTrue(type("Bob", "/quiz help").contains("/quiz me - show your quiz stats"));
        assertEquals("There is no open question right now", type("Bob", "/quiz ans a"));
    }
}
