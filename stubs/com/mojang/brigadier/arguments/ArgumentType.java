// Stand-in for Brigadier's argument type: reads one argument from the rest of a command line.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
	/** The text this argument takes from the start of {@code remaining}, or null when there is none. */
	String consume(String remaining);

	T parse(String text);
}
