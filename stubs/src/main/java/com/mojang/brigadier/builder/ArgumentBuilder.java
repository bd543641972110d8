// Stand-in for Brigadier's node builder: each builder is also the node that it describes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /**
     * Hands words[index] to the first child visible to the source that takes it, and so on down the
     * tree; the command of the node that the last word reaches runs with the parsed arguments.
     */
    public int run(String[] words, int index, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (index == words.length) {
            if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
            return command.run(new CommandContext<>(source, arguments));
        }
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.requirement.test(source) && child.accept(words[index], arguments)) {
                return child.run(words, index + 1, source, arguments);
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }

    /** Whether this node takes the word, storing what it parsed; an argument that cannot parse it throws. */
    protected abstract boolean accept(String word, Map<String, Object> arguments) throws CommandSyntaxException;

    protected abstract T getThis();
}
