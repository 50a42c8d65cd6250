// Stand-in for Minecraft's mutable chat component; a translatable one resolves through the language table.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
	private final String literal;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args.clone();
	}

	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(literal, key, args);
		copy.siblings.addAll(siblings);
		return copy;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	@Override
	public String getString() {
		StringBuilder text = new StringBuilder(own());
		siblings.forEach(sibling -> text.append(sibling.getString()));
		return text.toString();
	}

	private String own() {
		if (key == null) {
			return literal;
		}
		Object[] resolved = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			resolved[i] = args[i] instanceof Component component ? component.getString() : args[i];
		}
		String pattern = Language.getOrDefault(key);
		try {
			// String.format accepts more conversions than Minecraft's parser, which allows only
			// %s, %n$s and %%.
			return String.format(pattern, resolved);
		} catch (IllegalFormatException malformed) {
			return pattern;
		}
	}

	@Override
	public String toString() {
		return getString();
	}
}
