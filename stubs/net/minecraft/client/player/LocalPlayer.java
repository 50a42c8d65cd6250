// Stand-in for Minecraft's local player: its connection, and action-bar messages printed by the host.
package net.minecraft.client.player;

import java.io.PrintStream;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
	public final ClientPacketListener connection;
	private final PrintStream out;

	public LocalPlayer(String name, ClientPacketListener connection, PrintStream out) {
		super(name);
		this.connection = connection;
		this.out = out;
	}

	public void sendOverlayMessage(Component message) {
		out.println("[" + getName().getString() + "] (action bar) " + message.getString());
	}

	public Vec3 getEyePosition() {
		// Fixed 1.62 over the block centre; Minecraft uses exact position and pose eye height.
		return new Vec3(blockPosition().getX() + 0.5, blockPosition().getY() + 1.62, blockPosition().getZ() + 0.5);
	}
}
