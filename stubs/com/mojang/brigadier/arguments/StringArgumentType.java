// Stand-in for Brigadier's string argument: a single word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/**
 * word() stops only at spaces; Brigadier's stops at any character invalid unquoted.
 */
public final class StringArgumentType implements ArgumentType<String> {
	private final boolean greedy;

	private StringArgumentType(boolean greedy) {
		this.greedy = greedy;
	}

	public static StringArgumentType word() {
		return new StringArgumentType(false);
	}

	public static StringArgumentType greedyString() {
		return new StringArgumentType(true);
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	@Override
	public String consume(String remaining) {
		String text = greedy ? remaining : remaining.split(" ", 2)[0];
		return text.isEmpty() ? null : text;
	}

	@Override
	public String parse(String text) {
		return text;
	}
}
