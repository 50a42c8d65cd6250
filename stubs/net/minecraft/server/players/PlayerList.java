// Stand-in for Minecraft's player list: who is online and who is an operator.
package net.minecraft.server.players;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerList {
	private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
	private final Set<UUID> operators = ConcurrentHashMap.newKeySet();

	/**
	 * Returns an unmodifiable snapshot, unlike Minecraft, which hands out its live player list.
	 */
	public List<ServerPlayer> getPlayers() {
		return List.copyOf(players);
	}

	public ServerPlayer getPlayer(UUID id) {
		return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
	}

	public ServerPlayer getPlayerByName(String name) {
		return players.stream().filter(player -> player.getName().getString().equals(name)).findFirst().orElse(null);
	}

	public void placeNewPlayer(ServerPlayer player) {
		players.add(player);
	}

	public void remove(ServerPlayer player) {
		players.remove(player);
	}

	public void op(UUID id) {
		operators.add(id);
	}

	public boolean isOp(ServerPlayer player) {
		return operators.contains(player.getUUID());
	}
}
