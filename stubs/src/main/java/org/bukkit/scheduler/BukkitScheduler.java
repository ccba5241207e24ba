// Stand-in for the Paper server API: runTask queues on the server thread, runTaskAsynchronously on
// a pool; tasks of a disabled plug-in are refused.
package org.bukkit.scheduler;

import java.util.concurrent.Executor;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Executor mainThread;
    private final Executor asyncPool;

    public BukkitScheduler(Executor mainThread, Executor asyncPool) {
        this.mainThread = mainThread;
        this.asyncPool = asyncPool;
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        check(plugin);
        mainThread.execute(task);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        check(plugin);
        asyncPool.execute(task);
    }

    private static void check(JavaPlugin plugin) {
        // Paper throws IllegalPluginAccessException here, not IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
    }
}
