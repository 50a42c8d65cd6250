// Stand-in for Minecraft's registry-aware packet buffer.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
