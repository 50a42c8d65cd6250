// Stand-in for Minecraft's chunk position: 16 by 16 block columns.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
	public int getBlockX(int localX) {
		return (x << 4) + localX;
	}

	public int getBlockZ(int localZ) {
		return (z << 4) + localZ;
	}
}
