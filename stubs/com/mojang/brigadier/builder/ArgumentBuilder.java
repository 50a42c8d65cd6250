// Stand-in for Brigadier's node builder: children, guard and command of one node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<CommandNode<S>> arguments = new ArrayList<>();
	private Predicate<S> requirement = source -> true;
	private Command<S> command;

	protected abstract T getThis();

	public abstract CommandNode<S> build();

	/** The child is built now, as it stands. */
	public T then(ArgumentBuilder<S, ?> argument) {
		arguments.add(argument.build());
		return getThis();
	}

	/** Replaces any earlier guard. */
	public T requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return getThis();
	}

	public T executes(Command<S> command) {
		this.command = command;
		return getThis();
	}

	protected CommandNode<S> build(CommandNode<S> node) {
		arguments.forEach(node::addChild);
		return node;
	}

	protected Predicate<S> getRequirement() {
		return requirement;
	}

	protected Command<S> getCommand() {
		return command;
	}
}
