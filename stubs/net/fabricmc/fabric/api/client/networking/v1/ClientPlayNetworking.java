// Stand-in for Fabric API's client play networking: receivers by payload id, reached when the
// connection hands a decoded payload to the client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ClientPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** Called by the connection for each payload it received; false when nothing receives it. */
	@SuppressWarnings("unchecked")
	public static boolean receive(CustomPacketPayload payload, Minecraft client) {
		PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
		if (handler == null) {
			return false;
		}
		// The handler runs on the caller's thread, while Fabric API runs play payload handlers on
		// the client thread.
		handler.receive(payload, () -> client);
		return true;
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	@FunctionalInterface
	public interface Context {
		Minecraft client();
	}
}
