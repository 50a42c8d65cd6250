// Stand-in for Minecraft's ray-cast request.
package net.minecraft.world.level;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, LivingEntity entity) {
	/**
	 * Lacks Minecraft's VISUAL block mode.
	 */
	public enum Block {
		COLLIDER,
		OUTLINE
	}

	public enum Fluid {
		NONE,
		ANY
	}
}
