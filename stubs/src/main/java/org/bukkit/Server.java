// Stand-in for the Paper server API: the server's state (players online, console, commands,
// scheduler, plug-in manager). Everything sent to a player or the console is kept and printed as
// plain text with its recipient's name. Commands, events, dialog clicks and runTask all run on the
// one server thread.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class Server {
    /** One message as its recipient got it. */
    public record Message(String recipient, Component component) {
        public String text() {
            return PlainTextComponentSerializer.plainText().serialize(component);
        }
    }

    private final PrintStream out;
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final PluginManager pluginManager = new PluginManager();
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor(r -> daemon(r, "Server thread"));
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(r -> daemon(r, "Async task"));
    private final BukkitScheduler scheduler = new BukkitScheduler(mainThread, asyncPool);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<Message> messages = new ArrayList<>();
    private volatile Thread serverThread;

    public Server(PrintStream out) {
        this.out = out;
        mainThread.execute(() -> serverThread = Thread.currentThread());
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // This returns a snapshot; Bukkit returns a live view that reflects later joins and
            // quits.
            return List.copyOf(players.values());
        }
    }

    public Player getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    public Player getPlayerExact(String name) {
        // Names must match in case here; Bukkit's getPlayerExact ignores case.
        return getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public void addPlayer(Player player) {
        synchronized (players) {
            players.put(player.getUniqueId(), player);
        }
    }

    public void removePlayer(Player player) {
        synchronized (players) {
            players.remove(player.getUniqueId());
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Permissions that plugin.yml gives to every player (default: true). */
    public Set<String> getDefaultPermissions() {
        return defaultPermissions;
    }

    public void broadcast(Component message) {
        // Every online player gets the message here; Bukkit sends it only to holders of
        // bukkit.broadcast.user, which players have by default.
        getOnlinePlayers().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
    }

    /** A registered command goes through the command tree; any other is printed as run. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String input = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        if (!dispatcher.hasRoot(input.split(" ", 2)[0])) {
            if (sender == console) console.sendMessage("ran: " + input);
            else sender.sendMessage(Component.text("Unknown command: " + input, NamedTextColor.RED));
            return false;
        }
        try {
            dispatcher.execute(input, new CommandSourceStack(sender));
        } catch (CommandSyntaxException e) {
            sender.sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage(Component.text("An internal error occurred while running this command", NamedTextColor.RED));
        }
        return true;
    }

    /** Runs the task on the server thread and waits for its result. */
    public <T> T callOnMain(Callable<T> task) {
        try {
            if (Thread.currentThread() == serverThread) return task.call();
            return mainThread.submit(task).get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void shutdown() {
        mainThread.shutdownNow();
        asyncPool.shutdownNow();
    }

    public void deliver(String recipient, Component component) {
        Message message = new Message(recipient, component);
        synchronized (messages) {
            messages.add(message);
            messages.notifyAll();
        }
        print(recipient, message.text());
    }

    /** Prints a line for the recipient without keeping it as a message (sounds, dialogs). */
    public synchronized void print(String recipient, String text) {
        for (String line : text.split("\n", -1)) out.println("[" + recipient + "] " + line);
        out.flush();
    }

    public List<Message> getMessages() {
        synchronized (messages) {
            return List.copyOf(messages);
        }
    }

    /**
     * Waits until the recipient has got a message at or after index `from` whose text holds `text`,
     * and returns it; fails after `seconds`.
     */
    public Message await(String recipient, String text, int from, double seconds) throws InterruptedException {
        long deadline = System.nanoTime() + (long) (seconds * 1e9);
        synchronized (messages) {
            while (true) {
                for (int i = from; i < messages.size(); i++) {
                    Message m = messages.get(i);
                    if (m.recipient.equals(recipient) && m.text().contains(text)) return m;
                }
                long left = deadline - System.nanoTime();
                if (left <= 0) throw new IllegalStateException("No message to " + recipient + " containing '" + text + "' within " + seconds + " s");
                messages.wait(left / 1_000_000 + 1);
            }
        }
    }
}
