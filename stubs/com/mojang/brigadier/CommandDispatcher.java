// Stand-in for Brigadier's dispatcher: registers literal trees (merging a root registered twice) and
// parses and runs a typed line against them for a source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		root.addChild(command.build());
		return root.getChild(command.getLiteral());
	}

	public CommandNode<S> getRoot() {
		return root;
	}

	/**
	 * Runs one line (without a leading slash). A node the source may not use is treated as absent,
	 * so an unknown, incomplete or forbidden command all throw.
	 */
	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new LinkedHashMap<>();
		CommandNode<S> node = root;
		String remaining = input.strip();
		while (!remaining.isEmpty()) {
			CommandNode<S> next = null;
			String consumed = null;
			// Takes the first argument child that reads any text and never backtracks, unlike
			// Brigadier, which tries every matching child.
			for (CommandNode<S> child : node.getChildren()) {
				if (!child.canUse(source)) {
					continue;
				}
				if (child.getArgumentType() == null) {
					if (remaining.equals(child.getName()) || remaining.startsWith(child.getName() + " ")) {
						next = child;
						consumed = child.getName();
						break;
					}
				} else if (next == null) {
					String text = child.getArgumentType().consume(remaining);
					if (text != null) {
						next = child;
						consumed = text;
						arguments.put(child.getName(), child.getArgumentType().parse(text));
					}
				}
			}
			if (next == null) {
				throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
			}
			node = next;
			remaining = remaining.substring(consumed.length()).stripLeading();
		}
		if (node == root || node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}
}
