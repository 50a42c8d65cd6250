package net.alrorix.engine.ui.ingame.network;

import java.util.UUID;

/**
 * Shared transaction packet definitions for authoritative containers and equipment.
 */
public final class PckrInGamePayloads {
    private PckrInGamePayloads() {
    }

    /**
     * Packet describing a container to open.
     */
    public record ContainerOpenPayload(
        String containerId,
        int rows,
        String title
    ) {}

    /**
     * Client sent payload to indicate synchronized click interaction.
     */
    public record SlotClickPayload(
        long transactionId,
        int slotIndex,
        int button,
        int clickType
    ) {}

    /**
     * Apparel change payload. Syncs custom equipment changes.
     */
    public record ApparelSyncPayload(
        UUID playerUuid,
        String slotId,
        String itemStackId
    ) {}

    /**
     * Server acknowledgment for optimistic client transactions.
     */
    public record TransactionAckPayload(
        long transactionId,
        boolean success
    ) {}

    /**
     * Server rollback to correct desynced client input.
     */
    public record TransactionRollbackPayload(
        long transactionId,
        int slotIndex,
        String authoritativeItem
    ) {}
}
