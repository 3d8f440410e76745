package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Replacement for Brigadier's argument type (Brigadier is not served): reads one word or refuses it. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
