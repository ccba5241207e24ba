// Stand-in for the Paper server API: the player argument reads a name and resolves it against the
// players online when the command runs.
package io.papermc.paper.command.brigadier.argument;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver;

public final class ArgumentTypes {
    private ArgumentTypes() {
    }

    public static ArgumentType<PlayerSelectorArgumentResolver> player() {
        return new ArgumentType<>() {
            @Override
            public PlayerSelectorArgumentResolver parse(StringReader reader) throws CommandSyntaxException {
                // Only a plain name is read; Paper's player argument also accepts selectors such
                // as @p or @s, which here would match no player.
                String name = reader.readUnquotedString();
                if (name.isEmpty()) throw new CommandSyntaxException("Expected a player name");
                return source -> Bukkit.getOnlinePlayers().stream()
                        .filter(p -> p.getName().equalsIgnoreCase(name))
                        .map(p -> (Player) p)
                        .toList();
            }

            @Override
            public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
                Bukkit.getOnlinePlayers().forEach(p -> builder.suggest(p.getName()));
                return builder.buildFuture();
            }
        };
    }
}
