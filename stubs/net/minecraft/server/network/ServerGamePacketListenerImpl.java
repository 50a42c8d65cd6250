// Stand-in for Minecraft's server side of a player's connection: a payload sent to the player is
// encoded with the codec its type registered, decoded again and handed to the receiving side.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerGamePacketListenerImpl {
	public final ServerPlayer player;
	private final Consumer<CustomPacketPayload> receiver;

	public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<CustomPacketPayload> receiver) {
		this.player = player;
		this.receiver = receiver;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	@SuppressWarnings("unchecked")
	public void send(CustomPacketPayload payload) {
		StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec =
				PayloadTypeRegistry.clientboundPlay().codec(payload.type().id());
		if (codec == null) {
			throw new IllegalStateException("Payload type " + payload.type().id() + " is not registered for clientbound play");
		}
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
		((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec).encode(buffer, payload);
		// Delivery is immediate and on the sending thread, unlike Minecraft's network send.
		receiver.accept(codec.decode(buffer));
	}
}
