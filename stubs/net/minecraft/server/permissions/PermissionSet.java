// Stand-in for Minecraft's permission set of a command source.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
	/** What the console and operators hold. */
	PermissionSet ALL_PERMISSIONS = permission -> true;
	PermissionSet NO_PERMISSIONS = permission -> false;

	boolean hasPermission(Permission permission);
}
