package net.alrorix.engine.ui.ingame.server;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Server-side form manager for server-authoritative menus.
 * 
 * Menus are registered by identifier as factories that fill a
 * {@link PckrVirtualContainer.Builder} for a given player; {@link #createMenu}
 * builds a fresh container from the registered factory.
 * 
 * Example:
 * <pre>
 * PckrServerFormManager.getInstance().registerMenu("shop:weapons", (playerUuid, builder) -> {
 *     builder.title("Weapon Shop")
 *         .rows(3)
 *         .setSlot(0, "minecraft:diamond_sword", "Diamond Sword", clicker -> {
 *             // handle the click for the clicking player
 *         })
 *         .fillEmpty("minecraft:gray_stained_glass_pane");
 * });
 * 
 * PckrVirtualContainer menu = PckrServerFormManager.getInstance().createMenu("shop:weapons", playerUuid);
 * </pre>
 */
public class PckrServerFormManager {
    /**
     * Eagerly created when the class loads, so every caller of getInstance shares one registry
     * without any locking.
     */
    private static final PckrServerFormManager INSTANCE = new PckrServerFormManager();
    /**
     * Concurrent map lets menus be registered, cleared and looked up from different threads; a
     * later registration under the same id replaces the earlier factory.
     */
    private final Map<String, BiConsumer<UUID, PckrVirtualContainer.Builder>> menuFactories = new ConcurrentHashMap<>();

    /**
     * Get the singleton instance for server-authoritative form management.
     * @return The global PckrServerFormManager instance
     */
    public static PckrServerFormManager getInstance() {
        return INSTANCE;
    }

    /**
     * Register a menu factory for a specific menu identifier.
     * 
     * @param menuId Unique identifier (e.g., "shop:weapons", "admin:teleport")
     * @param factory Function that fills the container builder for a specific player
     */
    public void registerMenu(String menuId, BiConsumer<UUID, PckrVirtualContainer.Builder> factory) {
        Objects.requireNonNull(menuId, "menuId cannot be null");
        Objects.requireNonNull(factory, "factory cannot be null");
        // Overwrites any factory already held for this id without warning.
        menuFactories.put(menuId, factory);
    }

    /**
     * Create a container instance for a specific menu and player.
     * 
     * @param menuId Menu identifier
     * @param playerUuid The player requesting the menu
     * @return The server-authoritative container, or null if menu not registered
     */
    public PckrVirtualContainer createMenu(String menuId, UUID playerUuid) {
        // A null menuId makes this lookup throw, since ConcurrentHashMap rejects null keys.
        BiConsumer<UUID, PckrVirtualContainer.Builder> factory = menuFactories.get(menuId);
        if (factory == null) {
            return null;
        }

        // A new builder per call, so each player gets an independent container and nothing from an
        // earlier build leaks into this one.
        PckrVirtualContainer.Builder builder = PckrVirtualContainer.builder(menuId);
        // The factory runs on the caller's thread and any exception it throws propagates out of
        // createMenu.
        factory.accept(playerUuid, builder);
        return builder.build();
    }

    /**
     * Clear all registered menu factories.
     */
    public void clear() {
        menuFactories.clear();
    }
}
