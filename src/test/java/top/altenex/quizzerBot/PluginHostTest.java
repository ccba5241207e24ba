package top.altenex.quizzerBot;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import io.papermc.paper.registry.data.dialog.ActionButton;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import stubhost.ConsoleHost;

/**
 * Starts the plug-in through the console host from stubs/ as the start command does, in a
 * temporary folder, and reads back what each recipient got.
 */
abstract class PluginHostTest {
    @TempDir
    Path dir;
    ConsoleHost host;
    Server server;
    QuizzerBot plugin;

    /** Starts the host; each setting ("key: value") replaces that line of the bundled config.yml. */
    QuizzerBot start(String... settings) throws Exception {
        if (settings.length > 0) {
            // Settings patch the bundled template, so every other key keeps its default.
            String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
            for (String setting : settings) {
                String key = setting.substring(0, setting.indexOf(':'));
                // Only lines indented two spaces under quiz: match. For example, "min_players: 1"
                // replaces "  min_players: 3". A key absent from the template changes nothing, and
                // the key is used as a regex as it stands.
                config = config.replaceAll("(?m)^  " + key + ":.*$", "  " + setting);
            }
            writeConfig(config);
        }
        // Keeps the plug-in's info logging out of test output.
        Logger.getLogger(QuizzerBot.PLUGIN_ID).setLevel(Level.WARNING);
        // Console text is discarded. Replies are read from server.getMessages() instead.
        host = new ConsoleHost(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        server = host.getServer();
        plugin = (QuizzerBot) host.start();
        return plugin;
    }

    void writeConfig(String text) throws Exception {
        Path config = dir.resolve("plugins/QuizzerBot/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, text);
    }

    @AfterEach
    void stopHost() {
        if (host != null) host.stop();
    }

    String tr(String key, Object... args) {
        return plugin.getLanguageManager().tr(key, args);
    }

    /**
     * A message index. Passed to textSince or await, it limits them to messages after this point.
     */
    int mark() {
        return server.getMessages().size();
    }

    /** Types the command as the player (or the console, for null) and returns what that sender got. */
    String type(String who, String command) {
        // The command runs through onMain, so whatever it sends before returning is in the list
        // when it is read.
        return onMain(() -> {
            int from = mark();
            host.type(who, command);
            // Console replies are stored under the recipient "CONSOLE".
            return textSince(who == null ? "CONSOLE" : who, from);
        });
    }

    String textSince(String who, int from) {
        return server.getMessages().subList(from, mark()).stream()
                .filter(m -> m.recipient().equals(who)).map(Server.Message::text).collect(Collectors.joining("\n"));
    }

    Server.Message await(String who, String text, int from) throws InterruptedException {
        return server.await(who, text, from, 10);
    }

    <T> T onMain(Callable<T> task) {
        return server.callOnMain(task);
    }

    UUID uuid(String name) {
        return server.getPlayerExact(name).getUniqueId();
    }

    /** Adds a question whose only option "right" is the answer, so it stays answer A when shuffled. */
    void addOneOptionQuestion() {
        // Sent from the console, so no player has to be online.
        type(null, "/quiz add \"q\" right - - - A");
    }

    void startRound() {
        onMain(() -> plugin.getQuizManager().startNewQuiz());
    }

    void endRound() {
        onMain(() -> {
            // endQuiz returns nothing, so null fills the Callable's result.
            plugin.getQuizManager().endQuiz();
            return null;
        });
    }

    String dialogText(String who) {
        var dialog = server.getPlayerExact(who).getDialog();
        StringBuilder sb = new StringBuilder(plain(dialog.base().title()));
        dialog.base().body().forEach(b -> sb.append('\n').append(plain(b.contents())));
        dialog.type().buttons().forEach(b -> sb.append("\n[").append(plain(b.label())).append(']'));
        return sb.toString();
    }

    /** Presses the first button of the player's dialog whose label holds the text. */
    void press(String who, String label) {
        Player player = server.getPlayerExact(who);
        var buttons = player.getDialog().type().buttons();
        for (int i = 0; i < buttons.size(); i++) {
            ActionButton button = buttons.get(i);
            if (plain(button.label()).contains(label)) {
                // clickButton counts from 1.
                player.clickButton(i + 1);
                return;
            }
        }
        throw new AssertionError("No button '" + label + "' in " + dialogText(who));
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Whether the component or one of its children runs the command when clicked. */
    static boolean runsOnClick(Component component, String command) {
        // A component without a click event is skipped, and its children are searched depth first.
        if (component.clickEvent() != null && component.clickEvent().value().equals(command)) return true;
        return component.children().stream().anyMatch(c -> runsOnClick(c, command));
    }
}
