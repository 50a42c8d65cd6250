// Stand-in for Minecraft's command source: the console or a player, with its permissions and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public final class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerPlayer player;

	public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}
		return player;
	}

	public PermissionSet permissions() {
		// Only all or none, by op status; Minecraft grades permissions by op level.
		return player == null || server.getPlayerList().isOp(player) ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS;
	}

	/**
	 * broadcastToAdmins is ignored; Minecraft also tells other operators.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
		send(message.get().getString());
	}

	public void sendFailure(Component message) {
		send(message.getString());
	}

	private void send(String text) {
		if (player == null) {
			server.out().println(text);
		} else {
			player.sendSystemMessage(Component.literal(text));
		}
	}
}
