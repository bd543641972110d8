// Stand-in for Brigadier's integer argument: a whole number within its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {

    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        try {
            int value = Integer.parseInt(word);
            if (value >= minimum && value <= maximum) return value;
        } catch (NumberFormatException e) {
            // Reported below like a number out of range.
        }
        // In this stub one message covers both a non-number and an out-of-range value; Brigadier
        // reports them as separate errors.
        throw new CommandSyntaxException("Expected a whole number from " + minimum + " to " + maximum + ", found " + word);
    }
}
