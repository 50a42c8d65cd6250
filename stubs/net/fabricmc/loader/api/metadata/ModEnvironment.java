// Stand-in for the Fabric loader's mod environment, read from a fabric.mod.json "environment" field.
package net.fabricmc.loader.api.metadata;

public enum ModEnvironment {
	CLIENT,
	SERVER,
	UNIVERSAL;

	static ModEnvironment of(String raw) {
		return switch (raw == null ? "*" : raw) {
			case "client" -> CLIENT;
			case "server" -> SERVER;
			// Any other value counts as universal here; Fabric rejects it as invalid metadata.
			default -> UNIVERSAL;
		};
	}
}
