package com.mojang.brigadier.exceptions;

/** Replacement for Brigadier's syntax error (Brigadier is not served): a typed line that was refused. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
