package net.alrorix.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Bridges representative Fabric networking payload-registry names across supported releases. */
public final class PckrNetworkingCompatibility {
    private PckrNetworkingCompatibility() {
    }

    /**
     * Registers a clientbound play payload type.
     *
     * @param type the packet type and channel identifier
     * @param codec the registry-aware stream codec for the payload
     * @param <T> the concrete custom-payload type
     * @throws PckrCompatibilityException when the bound Fabric API lacks a safe registration method
     */
    public static <T extends CustomPacketPayload> void registerClientboundPlay(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec
    ) {
        // Candidate names are tried in order, so the first one present on the bound Fabric API is
        // used.
        Method factory = findStaticNoArgMethod(PayloadTypeRegistry.class, "clientboundPlay", "playS2C");
        try {
            Object registryObject = factory.invoke(null);
            // Guards against an adapter method with a matching name but a different return type.
            if (!(registryObject instanceof PayloadTypeRegistry<?> registry)) {
                throw new PckrCompatibilityException("Fabric networking adapter returned an invalid payload registry");
            }
            registerUnchecked(registry, type, codec);
        } catch (IllegalAccessException | InvocationTargetException reflectionFailure) {
            // Unwraps InvocationTargetException so the message shows the real failure from the
            // Fabric method.
            Throwable cause = reflectionFailure instanceof InvocationTargetException invocation
                    && invocation.getCause() != null ? invocation.getCause() : reflectionFailure;
            throw new PckrCompatibilityException(
                    "Could not register clientbound play payload: " + cause.getMessage());
        }
    }

    /**
     * Registers a serverbound play payload type.
     *
     * @param type the packet type and channel identifier
     * @param codec the registry-aware stream codec for the payload
     * @param <T> the concrete custom-payload type
     * @throws PckrCompatibilityException when the bound Fabric API lacks a safe registration method
     */
    public static <T extends CustomPacketPayload> void registerServerboundPlay(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec
    ) {
        Method factory = findStaticNoArgMethod(
                PayloadTypeRegistry.class, "serverboundPlay", "playC2S", "c2s");
        try {
            Object registryObject = factory.invoke(null);
            if (!(registryObject instanceof PayloadTypeRegistry<?> registry)) {
                throw new PckrCompatibilityException("Fabric networking adapter returned an invalid payload registry");
            }
            registerUnchecked(registry, type, codec);
        } catch (IllegalAccessException | InvocationTargetException reflectionFailure) {
            Throwable cause = reflectionFailure instanceof InvocationTargetException invocation
                    && invocation.getCause() != null ? invocation.getCause() : reflectionFailure;
            throw new PckrCompatibilityException(
                    "Could not register serverbound play payload: " + cause.getMessage());
        }
    }

    /**
     * Only public methods are found, and the first existing name wins; if none exist the exception
     * lists all candidates joined by " or ".
     */
    static Method findStaticNoArgMethod(Class<?> owner, String... candidateNames) {
        for (String candidateName : candidateNames) {
            try {
                return owner.getMethod(candidateName);
            } catch (NoSuchMethodException ignored) {
                // Try the next supported Fabric adapter name.
            }
        }
        throw new PckrCompatibilityException("No supported networking adapter exists on "
                + owner.getName() + " for " + String.join(" or ", candidateNames));
    }

    /** Concentrates the one unavoidable wildcard cast used after runtime adapter verification. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void registerUnchecked(
            PayloadTypeRegistry<?> registry,
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec
    ) {
        ((PayloadTypeRegistry<RegistryFriendlyByteBuf>) registry).register(type, codec);
    }
}
