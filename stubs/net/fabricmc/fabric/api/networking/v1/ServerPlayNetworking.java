// Stand-in for Fabric API's server play networking: a payload is sent over the player's connection.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private ServerPlayNetworking() {
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		player.connection.send(payload);
	}
}
