// Stand-in for Minecraft's level: a dimension with the shared spawn position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Level {
	public static final ResourceKey<Level> OVERWORLD = dimension("overworld");
	/**
	 * Minecraft also defines an END dimension key, which this stub lacks.
	 */
	public static final ResourceKey<Level> NETHER = dimension("the_nether");

	private final ResourceKey<Level> dimension;
	private final BlockPos sharedSpawnPos;

	public Level(ResourceKey<Level> dimension, BlockPos sharedSpawnPos) {
		this.dimension = dimension;
		this.sharedSpawnPos = sharedSpawnPos;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public BlockPos getSharedSpawnPos() {
		return sharedSpawnPos;
	}

	private static ResourceKey<Level> dimension(String name) {
		return ResourceKey.create(Identifier.fromNamespaceAndPath("minecraft", "dimension"), Identifier.fromNamespaceAndPath("minecraft", name));
	}
}
