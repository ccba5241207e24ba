// Stand-in for Brigadier: a cursor over the typed command that argument types read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    /** Reads up to the next space (or the end). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    /** Reads a "quoted text" (\" and \\ are escapes) or, without a quote, one word. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') return readUnquotedString();
        cursor++;
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '\\' && canRead()) {
                sb.append(string.charAt(cursor++));
            } else if (c == '"') {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }
}
