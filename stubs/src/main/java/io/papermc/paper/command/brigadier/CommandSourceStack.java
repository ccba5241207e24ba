// Stand-in for the Paper server API: the source of a command, that is who typed it.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public class CommandSourceStack {
    private final CommandSender sender;

    public CommandSourceStack(CommandSender sender) {
        this.sender = sender;
    }

    public CommandSender getSender() {
        return sender;
    }
}
