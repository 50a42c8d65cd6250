/*
 * Client entry point that holds lazily created per-player overrides and tour state, registers the
 * config sync receiver and disconnect handling, and provides the save-then-reload step used by the
 * config controls. Both network callbacks move their work onto the client thread with execute
 * before touching the engine.
 */
package net.alrorix.engine.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrPlayerOverrides;
import net.alrorix.engine.PckrTourState;
import net.alrorix.engine.network.PckrConfigSyncPacket;

public final class PckrEngineClient implements ClientModInitializer {
    /**
     * volatile lets the unlocked first read in the accessors see a fully built instance.
     */
    private static volatile PckrPlayerOverrides playerOverrides;
    private static volatile PckrTourState tourState;

    /**
     * Lazy-singleton accessor for the per-player override store, created
     * on first use from the Fabric config directory.
     */
    public static PckrPlayerOverrides playerOverrides() {
        // The field is read once into local so the fast path costs one volatile read. The second
        // check inside the lock stops two threads from each creating a store.
        PckrPlayerOverrides local = playerOverrides;
        if (local == null) {
            synchronized (PckrEngineClient.class) {
                local = playerOverrides;
                if (local == null) {
                    local = new PckrPlayerOverrides(FabricLoader.getInstance().getConfigDir());
                    playerOverrides = local;
                }
            }
        }
        return local;
    }

    /**
     * Lazy-singleton accessor for the tour state, created on first use
     * from the Fabric config directory.
     */
    public static PckrTourState tourState() {
        // Same double-checked pattern as playerOverrides, sharing the class lock.
        PckrTourState local = tourState;
        if (local == null) {
            synchronized (PckrEngineClient.class) {
                local = tourState;
                if (local == null) {
                    local = new PckrTourState(FabricLoader.getInstance().getConfigDir());
                    tourState = local;
                }
            }
        }
        return local;
    }


    @Override
    public void onInitializeClient() {
        PckrClientCompatibility.registerHud();
        // Server entries are applied on the client thread, not on the thread that receives the
        // packet.
        ClientPlayNetworking.registerGlobalReceiver(PckrConfigSyncPacket.TYPE, (packet, ctx) ->
                ctx.client().execute(() -> PckrEngine.applyServerSyncEntries(packet.entries()))
        );
        // On disconnect the engine is reloaded with null, also on the client thread.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(() -> PckrEngine.reload(null))
        );
    }

    public static void saveAndReload() {
        PckrEngine.saveRegisteredValues();
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            MinecraftServer server = mc.getSingleplayerServer();
            if (server != null) {
                // Runs only when an integrated server exists; otherwise values are saved but no
                // reload happens. The currently selected pack ids are passed back, so the pack set
                // stays the same.
                server.reloadResources(server.getPackRepository().getSelectedIds());
            }
        }
    }
}
