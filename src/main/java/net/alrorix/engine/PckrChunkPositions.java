/*
 * Converts a chunk-local X or Z offset into a world block coordinate by delegating to the chunk
 * position.
 */
package net.alrorix.engine;

import net.minecraft.world.level.ChunkPos;

public final class PckrChunkPositions {
    private PckrChunkPositions() {}

    public static int blockX(ChunkPos chunk, int localX) {
        return chunk.getBlockX(localX);
    }

    public static int blockZ(ChunkPos chunk, int localZ) {
        return chunk.getBlockZ(localZ);
    }
}
