package net.alrorix.engine.ui.ingame.network;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Routing facade for client-server synchronization of in-game interfaces.
 */
public class PckrInGamePacketRouter {
    private static final PckrInGamePacketRouter INSTANCE = new PckrInGamePacketRouter();

    private final PckrInGameSecurityGuard securityGuard = new PckrInGameSecurityGuard();
    
    // Handlers
    private BiConsumer<UUID, PckrInGamePayloads.SlotClickPayload> slotClickHandler;
    private BiConsumer<UUID, PckrInGamePayloads.ApparelSyncPayload> apparelSyncHandler;
    private Consumer<PckrInGamePayloads.TransactionAckPayload> ackHandler;
    private Consumer<PckrInGamePayloads.TransactionRollbackPayload> rollbackHandler;

    public static PckrInGamePacketRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Gets the security guard instance.
     */
    public PckrInGameSecurityGuard getSecurityGuard() {
        return securityGuard;
    }

    /**
     * Registers a handler for click events (Server processing).
     */
    public void setSlotClickHandler(BiConsumer<UUID, PckrInGamePayloads.SlotClickPayload> handler) {
        this.slotClickHandler = handler;
    }

    /**
     * Registers a handler for apparel syncs (Server processing).
     */
    public void setApparelSyncHandler(BiConsumer<UUID, PckrInGamePayloads.ApparelSyncPayload> handler) {
        this.apparelSyncHandler = handler;
    }

    /**
     * Registers a handler for server acknowledgments (Client processing).
     */
    public void setAckHandler(Consumer<PckrInGamePayloads.TransactionAckPayload> handler) {
        this.ackHandler = handler;
    }

    /**
     * Registers a handler for rollbacks (Client processing).
     */
    public void setRollbackHandler(Consumer<PckrInGamePayloads.TransactionRollbackPayload> handler) {
        this.rollbackHandler = handler;
    }

    /**
     * Server receives a click packet. Runs it through security guard before processing.
     */
    public boolean handleSlotClick(UUID playerUuid, PckrInGamePayloads.SlotClickPayload payload) {
        if (!securityGuard.allowAction(playerUuid)) {
            return false;
        }
        if (slotClickHandler != null) {
            slotClickHandler.accept(playerUuid, payload);
            return true;
        }
        return false;
    }

    /**
     * Server receives apparel synchronization packet.
     */
    public boolean handleApparelSync(UUID playerUuid, PckrInGamePayloads.ApparelSyncPayload payload) {
        if (!securityGuard.allowAction(playerUuid)) {
            return false;
        }
        if (apparelSyncHandler != null) {
            apparelSyncHandler.accept(playerUuid, payload);
            return true;
        }
        return false;
    }

    /**
     * Client receives server ack.
     */
    public void handleAck(PckrInGamePayloads.TransactionAckPayload payload) {
        if (ackHandler != null) {
            ackHandler.accept(payload);
        }
    }

    /**
     * Client receives server rollback request.
     */
    public void handleRollback(PckrInGamePayloads.TransactionRollbackPayload payload) {
        if (rollbackHandler != null) {
            rollbackHandler.accept(payload);
        }
    }

    /**
     * Resets the entire packet router state.
     */
    public void clear() {
        securityGuard.clear();
        slotClickHandler = null;
        apparelSyncHandler = null;
        ackHandler = null;
        rollbackHandler = null;
    }
}
