/*
 * Checks how DatabaseManager draws questions and rewrites stats, using the database of a freshly
 * started plug-in. Option order is random, so each draw test repeats 20 times to make a bad
 * permutation likely to appear. The two helpers turn the four option getters into a list and map
 * an answer letter to its index in that list.
 */
package top.altenex.quizzerBot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import top.altenex.quizzerBot.model.ExtraQuestion;
import top.altenex.quizzerBot.model.Question;

/** How questions are drawn: shuffled options that keep the answer, and word-question distractors. */
class DatabaseManagerTest extends PluginHostTest {

    private static List<String> options(String a, String b, String c, String d) {
        return List.of(a, b, c, d);
    }

    private static String at(List<String> options, String letter) {
        // Maps the letter to an index by its offset from 'A'. For example, "A" gives 0 and "C"
        // gives 2.
        return options.get(letter.charAt(0) - 'A');
    }

    @Test
    void shufflingKeepsTheAnswerTextAndDropsDashes() throws Exception {
        start();
        DatabaseManager db = plugin.getDbManager();
        // Option B is the "-" placeholder and answer C points at "right". After the shuffle, the
        // test can check both where the placeholder lands and that the answer still follows its
        // text.
        db.addQuestion(new Question(0, "q", "x", "-", "right", "y", "C", true, 0));
        db.addExtraQuestion(new ExtraQuestion(0, "normal", "q", "x", "-", "right", "y", "C", true, 0));
        for (int i = 0; i < 20; i++) {
            Question q = db.getRandomQuestion();
            List<String> normal = options(q.getOptA(), q.getOptB(), q.getOptC(), q.getOptD());
            // The bank stores the type as "normal", but the lookup uses "NORMAL". The test relies
            // on type matching ignoring case.
            ExtraQuestion e = db.getRandomExtraQuestion("NORMAL");
            List<String> extra = options(e.getOptA(), e.getOptB(), e.getOptC(), e.getOptD());
            for (var pair : List.of(List.of(normal, q.getAnswer()), List.of(extra, e.getAnswer()))) {
                @SuppressWarnings("unchecked") List<String> opts = (List<String>) pair.get(0);
                assertEquals("right", at(opts, (String) pair.get(1)));
                // Every "-" must move to the last slot and never appear among the first three. The
                // answer letter must still point at "right".
                assertEquals("-", opts.get(3));
                assertFalse(opts.subList(0, 3).contains("-"), opts.toString());
            }
        }
    }

    @Test
    void rewritingExtraStatsKeepsTheCorrectCount() throws Exception {
        start();
        DatabaseManager db = plugin.getDbManager();
        UUID id = UUID.randomUUID();
        db.initPlayerExtraData(id, "Ann");
        // Two attempts and one correct answer are recorded. Reading the stats and writing them
        // straight back must leave correct_answers at 1.
        db.incrementPlayerExtraStats(id, 2, 1);
        db.updatePlayerExtraStats(db.getPlayerExtraStats(id));
        assertEquals(1, db.getPlayerExtraStats(id).getcorrect_answers());
    }

    @Test
    void wordQuestionsTakeDistractorsFromTheirOwnType() throws Exception {
        start();
        DatabaseManager db = plugin.getDbManager();
        // Two cet4 words and one cet6 word. A cet4 draw may only use the other cet4 word as a
        // distractor.
        db.addExtraQuestion(new ExtraQuestion(0, "cet4", "w1", "apple", "-", "-", "-", "A", true, 0));
        db.addExtraQuestion(new ExtraQuestion(0, "cet4", "w2", "banana", "-", "-", "-", "A", true, 0));
        db.addExtraQuestion(new ExtraQuestion(0, "cet6", "w3", "cherry", "-", "-", "-", "A", true, 0));
        for (int i = 0; i < 20; i++) {
            ExtraQuestion q = db.getRandomExtraQuestion("CET4");
            List<String> opts = new ArrayList<>(options(q.getOptA(), q.getOptB(), q.getOptC(), q.getOptD()));
            assertEquals(q.getQuiz().equals("w1") ? "apple" : "banana", at(opts, q.getAnswer()));
            // After sorting, the options must be exactly two "-" placeholders, apple and banana.
            // This proves "cherry" from cet6 never appears. With only two cet4 words, the unused
            // slots stay "-".
            assertEquals("[-, -, apple, banana]", opts.stream().sorted().toList().toString());
        }
    }
}
