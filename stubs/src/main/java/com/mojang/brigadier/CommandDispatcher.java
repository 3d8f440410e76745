package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for Brigadier's dispatcher (Brigadier is not served). The registered builders are the
 * tree: a typed line is parsed word by word against it, and only a line that reaches a command is run.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Brigadier's register returns the built root node; this stub keeps the builder and returns
     * nothing.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> nodes = roots;
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = null;
        // Unlike Brigadier's StringReader parsing, the line is split on whitespace, so no argument
        // can span a space.
        for (String word : input.trim().split("\\s+")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException refused = null;
            for (ArgumentBuilder<S, ?> node : nodes) {
                if (node instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().equals(word)) {
                        next = node;
                        break;
                    }
                } else if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = node;
                        break;
                    } catch (CommandSyntaxException e) {
                        refused = e;
                    }
                }
            }
            if (next == null) {
                throw refused != null ? refused : new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            nodes = next.getArguments();
            command = next.getCommand();
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }
}
