// Stand-in for Minecraft's trunk placer; this release keeps the base height in a field without a getter.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

public abstract class TrunkPlacer {
	protected final int baseHeight;

	protected TrunkPlacer(int baseHeight) {
		this.baseHeight = baseHeight;
	}
}
