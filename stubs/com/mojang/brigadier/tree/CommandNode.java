// Stand-in for Brigadier's command tree node: a literal, an argument or the root, with its guard,
// its command and its children. Adding a child of an existing name merges the two.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
	private final String name;
	private final ArgumentType<?> argumentType;
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private Predicate<S> requirement;
	private Command<S> command;

	public CommandNode(String name, ArgumentType<?> argumentType, Predicate<S> requirement, Command<S> command) {
		this.name = name;
		this.argumentType = argumentType;
		this.requirement = requirement;
		this.command = command;
	}

	public String getName() {
		return name;
	}

	/** Null for a literal or the root. */
	public ArgumentType<?> getArgumentType() {
		return argumentType;
	}

	public Command<S> getCommand() {
		return command;
	}

	public boolean canUse(S source) {
		return requirement.test(source);
	}

	public CommandNode<S> getChild(String name) {
		return children.get(name);
	}

	public Collection<CommandNode<S>> getChildren() {
		// A copy, while Brigadier hands out the live values of its child map.
		return List.copyOf(children.values());
	}

	public void addChild(CommandNode<S> node) {
		CommandNode<S> existing = children.get(node.name);
		if (existing == null) {
			children.put(node.name, node);
			return;
		}
		// The first node's guard stays; a command and children of the second are merged in.
		if (node.command != null) {
			existing.command = node.command;
		}
		for (CommandNode<S> grandchild : node.getChildren()) {
			existing.addChild(grandchild);
		}
	}
}
