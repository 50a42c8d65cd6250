/*
 * Defines the server-to-client play payload that carries config entries, each tagged with its
 * owning mod id and key. The codec writes the entry list, and each entry as three UTF-8 strings in
 * the order mod id, key, value; decoding reads them in that same order. register() must run before
 * the payload is sent or received.
 */
package net.alrorix.engine.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.alrorix.engine.PckrNetworkingCompatibility;

/**
 * Server-to-client payload carrying a list of config entries, each one
 * identified by its owning mod id and key.
 */
public record PckrConfigSyncPacket(List<Entry> entries) implements CustomPacketPayload {

    public static final Type<PckrConfigSyncPacket> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("pckr_engine", "config_sync"));

    /** One key/value pair belonging to an owning mod. */
    public record Entry(String modId, String key, String valueStr) {}

    /**
     * Field order here is the wire order, so sender and receiver must agree on it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Entry> ENTRY_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Entry::modId,
            ByteBufCodecs.STRING_UTF8, Entry::key,
            ByteBufCodecs.STRING_UTF8, Entry::valueStr,
            Entry::new
        );

    /**
     * The list codec writes the element count and then each entry through ENTRY_CODEC.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PckrConfigSyncPacket> CODEC =
        StreamCodec.composite(
            ENTRY_CODEC.apply(ByteBufCodecs.list()), PckrConfigSyncPacket::entries,
            PckrConfigSyncPacket::new
        );

    /**
     * Registers the payload id and codec for clientbound play traffic.
     */
    public static void register() {
        PckrNetworkingCompatibility.registerClientboundPlay(TYPE, CODEC);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
