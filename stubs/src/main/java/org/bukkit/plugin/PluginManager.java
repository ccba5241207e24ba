// Stand-in for the Paper server API: enables and disables plug-ins and calls their listeners'
// @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        // Only public methods are found, while Bukkit also registers the listener class's own
        // non-public handlers; calls then follow registration order, with no priorities.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls onEnable; a plug-in whose onEnable throws is disabled again. */
    public void enablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName() + ": " + e.getMessage());
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } finally {
            // Only event handlers are dropped here; scheduled tasks keep running, unlike Bukkit,
            // which cancels a disabled plug-in's tasks.
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }
}
