// Stand-in for Minecraft's client side of the connection to the integrated server: a command is run
// there as the local player.
package net.minecraft.client.multiplayer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPacketListener {
	private final MinecraftServer server;
	private final ServerPlayer serverPlayer;

	public ClientPacketListener(MinecraftServer server, ServerPlayer serverPlayer) {
		this.server = server;
		this.serverPlayer = serverPlayer;
	}

	public void sendCommand(String command) {
		// Runs directly on the server; Minecraft sends a command packet.
		server.performCommand(new CommandSourceStack(server, serverPlayer), command);
	}
}
