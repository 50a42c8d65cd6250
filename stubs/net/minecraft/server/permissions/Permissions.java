// Stand-in for Minecraft's built-in permissions.
package net.minecraft.server.permissions;

public final class Permissions {
	public static final Permission COMMANDS_ADMIN = new Permission("commands.admin");

	private Permissions() {
	}
}
