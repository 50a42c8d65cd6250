// Stand-in for Minecraft's built-in registries, holding a few vanilla blocks.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
	public static final Registry<Block> BLOCK = new Registry<>();

	static {
		// Only these seven blocks, unlike Minecraft's full block registry.
		for (String name : new String[]{"air", "stone", "dirt", "grass_block", "oak_log", "oak_leaves", "water"}) {
			BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", name), new Block());
		}
	}

	private BuiltInRegistries() {
	}
}
