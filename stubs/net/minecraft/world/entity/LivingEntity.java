// Stand-in for Minecraft's living entity: a named entity with a UUID and a block position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public abstract class LivingEntity {
	private final UUID uuid;
	private final String name;

	protected LivingEntity(UUID uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Component getName() {
		return Component.literal(name);
	}

	/** Every entity of the stand-in stands at the origin. */
	public BlockPos blockPosition() {
		return BlockPos.ZERO;
	}
}
