package net.alrorix.engine;

import net.minecraft.server.MinecraftServer;

/**
 * Callback invoked on reload with the running server. Returns a status string.
 */
@FunctionalInterface
public interface PckrReloadListener {
    /**
     * The returned string reports on the reload.
     */
    String onReload(MinecraftServer server);
}
