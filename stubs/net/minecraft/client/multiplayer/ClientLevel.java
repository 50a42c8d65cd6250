// Stand-in for Minecraft's client level; it holds no blocks, so every ray reaches its end.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ClientLevel extends Level {
	public ClientLevel(ResourceKey<Level> dimension, BlockPos sharedSpawnPos) {
		super(dimension, sharedSpawnPos);
	}

	public HitResult clip(ClipContext context) {
		return new HitResult(HitResult.Type.MISS);
	}
}
