// Stand-in for Brigadier's syntax error: an unknown, incomplete or forbidden command, or a usage error.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		// Never records a stack trace, while Brigadier records one by default.
		super(message, null, false, false);
	}
}
