// Stand-in for Minecraft's player; a player's UUID comes from its name as on an offline-mode server.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
	protected Player(String name) {
		super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
	}
}
