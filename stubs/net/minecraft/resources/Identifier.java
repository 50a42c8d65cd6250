// Stand-in for Minecraft's namespaced identifier ("namespace:path").
package net.minecraft.resources;

import java.util.regex.Pattern;

public record Identifier(String getNamespace, String getPath) {
	private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
	private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

	public Identifier {
		// Empty parts are refused; Minecraft accepts an empty namespace or path.
		if (!NAMESPACE.matcher(getNamespace).matches() || !PATH.matcher(getPath).matches()) {
			throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + getNamespace + ":" + getPath);
		}
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	/** "path" alone means the minecraft namespace. */
	public static Identifier parse(String text) {
		int colon = text.indexOf(':');
		return colon < 0 ? new Identifier("minecraft", text)
				: new Identifier(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
	}

	@Override
	public String toString() {
		return getNamespace + ":" + getPath;
	}
}
