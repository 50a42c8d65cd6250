// Stand-in for Minecraft's server player: what it is sent is printed on the host's console with its name.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
	public ServerGamePacketListenerImpl connection;
	private final MinecraftServer server;
	private RespawnConfig respawnConfig;

	public ServerPlayer(MinecraftServer server, String name) {
		super(name);
		this.server = server;
	}

	public void sendSystemMessage(Component message) {
		server.out().println("[" + getName().getString() + "] " + message.getString());
	}

	public void displayClientMessage(Component message, boolean overlay) {
		server.out().println("[" + getName().getString() + "]" + (overlay ? " (action bar) " : " ") + message.getString());
	}

	/** The bed or anchor the player respawns at, or null. */
	public RespawnConfig getRespawnConfig() {
		return respawnConfig;
	}

	public void setRespawnPosition(RespawnConfig respawnConfig) {
		this.respawnConfig = respawnConfig;
	}

	/** Every player of the stand-in is connected locally. */
	public String getIpAddress() {
		// Minecraft returns the connection's remote address; this stub returns a fixed word.
		return "local";
	}

	public record RespawnConfig(ResourceKey<Level> dimension, BlockPos pos) {
	}
}
