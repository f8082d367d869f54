// Stand-in for Brigadier's CommandSyntaxException: a parse/execution failure with message and input position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final CommandExceptionType GENERIC = new CommandExceptionType() {};

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Stack traces are never written here. Brigadier fills them in unless its
        // ENABLE_COMMAND_STACK_TRACES switch, which is true by default, is turned off.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException at(String message, String input, int cursor) {
        return new CommandSyntaxException(GENERIC, new LiteralMessage(message), input, cursor);
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input != null && cursor >= 0) {
            int start = Math.max(0, cursor - 10);
            text += " at position " + cursor + ": " + (start > 0 ? "..." : "")
                    + input.substring(start, Math.min(input.length(), cursor)) + "<--[HERE]";
        }
        return text;
    }

    public Message getRawMessage() { return message; }
    public CommandExceptionType getType() { return type; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
