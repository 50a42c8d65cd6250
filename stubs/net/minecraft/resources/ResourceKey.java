// Stand-in for Minecraft's registry key: a registry name and a location in it.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier location) {
	public static <T> ResourceKey<T> create(Identifier registry, Identifier location) {
		return new ResourceKey<>(registry, location);
	}
}
