// Stand-in for the Paper server API: turns a parsed player argument into the matching players.
package io.papermc.paper.command.brigadier.argument.resolvers.selector;

import java.util.List;

import org.bukkit.entity.Player;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.papermc.paper.command.brigadier.CommandSourceStack;

@FunctionalInterface
public interface PlayerSelectorArgumentResolver {
    List<Player> resolve(CommandSourceStack source) throws CommandSyntaxException;
}
