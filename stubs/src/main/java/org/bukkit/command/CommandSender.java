// Stand-in for the Paper server API: anyone who can type commands and receive messages.
package org.bukkit.command;

import org.bukkit.Server;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public abstract class CommandSender implements Audience {
    protected final Server server;

    protected CommandSender(Server server) {
        this.server = server;
    }

    public abstract String getName();

    public abstract boolean hasPermission(String name);

    public void sendMessage(String message) {
        sendMessage(Component.text(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.deliver(getName(), message);
    }
}
