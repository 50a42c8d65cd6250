package net.alrorix.engine.ui.ingame;

/**
 * Execution topology for a UI component.
 */
public enum PckrUiTopology {
    /** Runs exclusively on the client. */
    CLIENT_ONLY,

    /** Runs exclusively on the server. */
    SERVER_ONLY,

    /** Requires server-authoritative logic + client sync. */
    DUAL_SYNC
}
