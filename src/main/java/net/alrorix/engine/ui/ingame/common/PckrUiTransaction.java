/*
 * Records a single slot action together with a snapshot string and tracks whether it was committed
 * or rolled back. Each instance takes a process-wide increasing id and a creation time. Rollback
 * is final: once rolled back, commit has no effect.
 */
package net.alrorix.engine.ui.ingame.common;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class PckrUiTransaction {
    /**
     * Shared by all instances, so ids are unique across the process and start at 1.
     */
    private static final AtomicLong ID_GENERATOR = new AtomicLong(1);
    private final long transactionId;
    private final int slotIndex;
    private final long timestamp;
    private final String action;
    private final String snapshotItem;
    private volatile boolean rolledBack = false;
    private volatile boolean committed = false;

    public PckrUiTransaction(int slotIndex, String action, String snapshotItem) {
        this.transactionId = ID_GENERATOR.getAndIncrement();
        this.slotIndex = slotIndex;
        this.timestamp = System.currentTimeMillis();
        this.action = Objects.requireNonNull(action, "action cannot be null");
        this.snapshotItem = snapshotItem;
    }

    public long getTransactionId() { return transactionId; }
    public int getSlotIndex() { return slotIndex; }
    public long getTimestamp() { return timestamp; }
    public String getAction() { return action; }
    public String getSnapshotItem() { return snapshotItem; }
    public boolean isRolledBack() { return rolledBack; }
    public boolean isCommitted() { return committed; }

    /**
     * Commit has no effect after a rollback.
     */
    public synchronized void commit() {
        if (!rolledBack) {
            committed = true;
        }
    }

    /**
     * Rollback also clears an earlier commit, so it always wins.
     */
    public synchronized void rollback() {
        this.rolledBack = true;
        this.committed = false;
    }
}
