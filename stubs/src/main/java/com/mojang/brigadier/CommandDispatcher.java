// Stand-in for Brigadier: holds the registered trees, parses typed input against them, runs the
// executor of the node where the input ends and lists completions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);

    public void register(LiteralCommandNode<S> node) {
        root.addChild(node);
    }

    public boolean hasRoot(String literal) {
        return root.getChild(literal) != null;
    }

    /** Runs the input (no leading slash); input that does not parse throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Children are tried in insertion order, literals and arguments alike, and the first parse
        // that ends on a node with an executor wins; Brigadier tries only a literal matching the
        // word, else the arguments, and then compares the parses.
        Match<S> match = walk(root, input, 0, source, new HashMap<>(), false);
        if (match.node == null || match.node.getCommand() == null) {
            throw new CommandSyntaxException(match.error != null ? match.error : "Unknown or incomplete command: " + input);
        }
        return match.node.getCommand().run(new CommandContext<>(source, input, match.args));
    }

    /** Completions for the last word of the input. */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        int space = input.lastIndexOf(' ');
        String partial = input.substring(space + 1);
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        if (space >= 0) {
            Match<S> match = walk(root, input.substring(0, space), 0, source, args, true);
            if (match.node == null) return List.of();
            node = match.node;
        }
        List<String> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                out.add(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                CommandContext<S> context = new CommandContext<>(source, input, args);
                SuggestionsBuilder builder = new SuggestionsBuilder();
                if (argument.getCustomSuggestions() != null) {
                    out.addAll(argument.getCustomSuggestions().getSuggestions(context, builder).join().getList());
                } else {
                    out.addAll(argument.getType().listSuggestions(context, builder).join().getList());
                }
            }
        }
        // All completions are filtered here by a case-insensitive prefix of the last word, while
        // Brigadier leaves argument suggestions to their own providers.
        out.removeIf(s -> !s.toLowerCase().startsWith(partial.toLowerCase()));
        return out;
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> args, String error) {
    }

    private Match<S> walk(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> args, boolean anyNode) {
        String error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArgs = new HashMap<>(args);
            int end;
            if (child instanceof LiteralCommandNode<S> literal) {
                String word = literal.getLiteral();
                if (!input.startsWith(word, cursor)) continue;
                end = cursor + word.length();
            } else {
                ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
                StringReader reader = new StringReader(input, cursor);
                try {
                    childArgs.put(argument.getName(), argument.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e.getMessage() + ": " + input.substring(cursor);
                    continue;
                }
                end = reader.getCursor();
            }
            if (end == input.length()) {
                if (anyNode || child.getCommand() != null) return new Match<>(child, childArgs, null);
                if (error == null) error = "Unknown or incomplete command: " + input;
                continue;
            }
            if (input.charAt(end) != ' ') continue;
            Match<S> deeper = walk(child, input, end + 1, source, childArgs, anyNode);
            if (deeper.node != null) return deeper;
            if (error == null) error = deeper.error;
        }
        return new Match<>(null, args, error);
    }
}
