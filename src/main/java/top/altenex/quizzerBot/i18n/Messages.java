/*
 * Static shortcut that translates a key with the plugin's language manager.
 */
package top.altenex.quizzerBot.i18n;

import top.altenex.quizzerBot.QuizzerBot;

public class Messages {
    public static String tr(QuizzerBot plugin, String key, Object... args) {
        return plugin.getLanguageManager().tr(key, args);
    }
}
