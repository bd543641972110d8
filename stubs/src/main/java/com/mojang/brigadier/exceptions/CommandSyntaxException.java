// Stand-in for Brigadier's error: a command that cannot run, with a message for whoever typed it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
