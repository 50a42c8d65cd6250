// Stand-in for Minecraft's named permission.
package net.minecraft.server.permissions;

public record Permission(String name) {
}
