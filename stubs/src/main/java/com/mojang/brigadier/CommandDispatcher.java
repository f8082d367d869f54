// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses input and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        // Returns the node stored under the name, so when a node of that name was already
        // registered and merged into, the caller gets the existing node, while Brigadier returns
        // the freshly built one.
        return (LiteralCommandNode<S>) root.getChild(build.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getRange().isEmpty()) throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
            throw UNKNOWN_ARGUMENT.createWithContext(parse.getReader());
        }
        String command = parse.getReader().getString();
        List<CommandContext<S>> contexts = List.of(parse.getContext().build(command));
        int result = 0;
        int successfulForks = 0;
        boolean forked = false;
        boolean foundCommand = false;
        while (contexts != null) {
            List<CommandContext<S>> next = null;
            for (CommandContext<S> context : contexts) {
                CommandContext<S> child = context.getChild();
                if (child != null) {
                    forked |= context.isForked();
                    if (child.hasNodes()) {
                        foundCommand = true;
                        if (next == null) next = new ArrayList<>();
                        RedirectModifier<S> modifier = context.getRedirectModifier();
                        if (modifier == null) {
                            next.add(child.copyFor(context.getSource()));
                        } else {
                            try {
                                for (S source : modifier.apply(context)) next.add(child.copyFor(source));
                            } catch (CommandSyntaxException e) {
                                if (!forked) throw e;
                            }
                        }
                    }
                } else if (context.getCommand() != null) {
                    foundCommand = true;
                    // No result consumer is told whether each command ran or failed, unlike
                    // Brigadier, which reports every outcome, including a failed redirect modifier
                    // and the unknown-command case.
                    try {
                        result += context.getCommand().run(context);
                        successfulForks++;
                    } catch (CommandSyntaxException e) {
                        if (!forked) throw e;
                    }
                }
            }
            contexts = next;
        }
        if (!foundCommand) throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
        return forked ? successfulForks : result;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader,
                                       CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                // A RuntimeException thrown while a node parses escapes from here, while Brigadier
                // turns it into a syntax error recorded for that node.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    CommandContextBuilder<S> childContext =
                            new CommandContextBuilder<>(source, child.getRedirect(), reader.getCursor());
                    ParseResults<S> parse = parseNodes(child.getRedirect(), reader, childContext);
                    context.withChild(parse.getContext());
                    return new ParseResults<>(context, parse.getReader(), parse.getExceptions());
                }
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            ParseResults<S> best = potentials.get(0);
            for (ParseResults<S> candidate : potentials) {
                if (score(candidate) < score(best)) best = candidate;
            }
            return best;
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }

    // Lower is better: complete parses first, then parses without errors.
    private int score(ParseResults<S> result) {
        return (result.getReader().canRead() ? 2 : 0) + (result.getExceptions().isEmpty() ? 0 : 1);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        // Works on the whole input, not up to a cursor, and picks the parent from the last child
        // context, where Brigadier uses findSuggestionContext. For example, with "tp a " and the
        // last node ending at 4, the space there makes the last node the parent and start 5.
        CommandContextBuilder<S> context = parse.getContext().getLastChild();
        List<CommandNode<S>> nodes = context.getNodes();
        String input = parse.getReader().getString();
        int end = context.getRange().getEnd();
        CommandNode<S> parent;
        int start;
        if (nodes.isEmpty()) {
            parent = context.getRootNode();
            start = context.getRange().getStart();
        } else if (end < input.length() && input.charAt(end) == ' ') {
            parent = nodes.get(nodes.size() - 1);
            start = end + 1;
        } else {
            parent = nodes.size() > 1 ? nodes.get(nodes.size() - 2) : context.getRootNode();
            start = Math.max(context.getRange().getStart(), input.lastIndexOf(' ', Math.max(0, end - 1)) + 1);
        }
        CommandContext<S> built = context.build(input);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, Math.min(start, input.length()));
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                // Each child's future is waited on in turn and only its text is kept, while
                // Brigadier combines the futures and keeps each suggestion's range and tooltip.
                builder.add(suggestionsOf(child.listSuggestions(built, builder.createOffset(builder.getStart()))));
            } catch (CommandSyntaxException ignored) {
            }
        }
        return builder.buildFuture();
    }

    private SuggestionsBuilder suggestionsOf(CompletableFuture<Suggestions> future) {
        SuggestionsBuilder builder = new SuggestionsBuilder("", 0);
        for (String text : future.join().getList()) builder.suggest(text);
        return builder;
    }

    public Collection<String> getPath(CommandNode<S> target) {
        List<String> path = new ArrayList<>();
        return findPath(root, target, path) ? path : List.of();
    }

    private boolean findPath(CommandNode<S> node, CommandNode<S> target, List<String> path) {
        if (node == target) return true;
        for (CommandNode<S> child : node.getChildren()) {
            path.add(child.getName());
            if (findPath(child, target, path)) return true;
            path.remove(path.size() - 1);
        }
        return false;
    }

    public CommandNode<S> findNode(Collection<String> path) {
        CommandNode<S> node = root;
        for (String name : path) {
            node = node.getChild(name);
            if (node == null) return null;
        }
        return node;
    }

    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        List<String> result = new ArrayList<>();
        collectUsage(node, source, "", restricted, result, new LinkedHashSet<>());
        return result.toArray(String[]::new);
    }

    private void collectUsage(CommandNode<S> node, S source, String prefix, boolean restricted, List<String> result,
                              LinkedHashSet<CommandNode<S>> seen) {
        // Unlike Brigadier, a redirecting node adds no "..." or "-> target" entry, a node reached
        // again is skipped, and an executable start node adds no empty entry.
        if (restricted && !node.canUse(source) || !seen.add(node)) return;
        if (node.getCommand() != null && !prefix.isEmpty()) result.add(prefix);
        for (CommandNode<S> child : node.getChildren()) {
            collectUsage(child, source, prefix.isEmpty() ? child.getUsageText() : prefix + " " + child.getUsageText(),
                    restricted, result, seen);
        }
    }
}
