// Stand-in for the Paper server: a console host that loads the plug-in named by plugin.yml on the
// class path, enables it, fires the COMMANDS lifecycle event, and then reads lines from standard
// input (see main). Timers run in real time. Tests drive the plug-in through the same methods.
package stubhost;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

public class ConsoleHost {
    private final File folder;
    private final Server server;
    private JavaPlugin plugin;

    public ConsoleHost(File folder, PrintStream out) {
        this.folder = folder;
        this.server = new Server(out);
        Bukkit.setServer(server);
    }

    public Server getServer() {
        return server;
    }

    /** Loads plugin.yml from the class path, creates and enables its main class. */
    public JavaPlugin start() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = ConsoleHost.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml is not on the class path");
            description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, attributes) -> {
                // Only a default of true is taken; a default of not op is ignored here, while
                // Paper would grant that permission to every non-op player.
                if (attributes instanceof Map<?, ?> a && Boolean.TRUE.equals(a.get("default"))) {
                    server.getDefaultPermissions().add(String.valueOf(node));
                }
            });
        }
        String name = String.valueOf(description.get("name"));
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.initialize(server, name, new File(folder, "plugins/" + name));
        server.callOnMain(() -> {
            server.getPluginManager().enablePlugin(plugin);
            if (plugin.isEnabled()) {
                plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> node -> server.getDispatcher().register(node));
            }
            return null;
        });
        return plugin;
    }

    public Player join(String name, boolean op) {
        Player player = new Player(server, name, op);
        return server.callOnMain(() -> {
            server.addPlayer(player);
            server.getPluginManager().callEvent(new PlayerJoinEvent(player));
            return player;
        });
    }

    public void quit(String name) {
        Player player = player(name);
        server.callOnMain(() -> {
            server.getPluginManager().callEvent(new PlayerQuitEvent(player));
            server.removePlayer(player);
            player.setOnline(false);
            return null;
        });
    }

    /** The named player (or the console, for null) types a command line. */
    public void type(String name, String commandLine) {
        CommandSender sender = name == null ? server.getConsoleSender() : player(name);
        server.callOnMain(() -> server.dispatchCommand(sender, commandLine));
    }

    public void click(String name, int button) {
        player(name).clickButton(button);
    }

    /** Completions for the last word of a partial command line. */
    public List<String> tab(String name, String partial) {
        CommandSender sender = player(name);
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        return server.callOnMain(() -> server.getDispatcher().suggest(input, new CommandSourceStack(sender)));
    }

    public void stop() {
        if (plugin != null) server.callOnMain(() -> {
            server.getPluginManager().disablePlugin(plugin);
            return null;
        });
        server.shutdown();
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online");
        return player;
    }

    /** Runs one input line; false once the host should stop. */
    public boolean handle(String line) throws InterruptedException {
        String[] words = line.stripLeading().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "" -> {
            }
            case "stop" -> {
                return false;
            }
            case "join" -> join(rest.split(" ")[0], rest.strip().endsWith(" op"));
            case "quit" -> quit(rest.strip());
            case "wait" -> Thread.sleep((long) (Double.parseDouble(rest.strip()) * 1000));
            case "click" -> click(rest.split(" ")[0], Integer.parseInt(rest.strip().split(" ")[1]));
            case "tab" -> {
                String[] parts = rest.split(" ", 2);
                server.print(parts[0], "(tab) " + String.join(", ", tab(parts[0], parts[1])));
            }
            default -> {
                if (words[0].startsWith("/")) type(null, line.strip());
                else type(words[0], rest.strip());
            }
        }
        return true;
    }

    /**
     * Input lines: join NAME [op], quit NAME, NAME /quiz ..., /quiz ... (the console), click NAME N,
     * tab NAME PARTIAL, wait SECONDS, stop (or the end of input).
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        ConsoleHost host = new ConsoleHost(new File(System.getProperty("user.dir")), System.out);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!host.handle(line)) break;
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
        host.stop();
    }
}
