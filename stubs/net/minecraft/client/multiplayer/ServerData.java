// Stand-in for Minecraft's entry of a remote server.
package net.minecraft.client.multiplayer;

public final class ServerData {
	public final String name;
	public final String ip;

	public ServerData(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}
}
