/*
 * Starts a client host with an integrated server and checks how config sync packets land in the
 * client's registry, and that leaving the world reloads values from the client's own file. The
 * server config file is written before the host starts. The mod registered here has one value per
 * side: both, server and client. The assertions show which of them a packet may change.
 */
package net.alrorix.engine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrManagedMod;
import net.alrorix.engine.PckrModSide;
import net.alrorix.engine.PckrValue;
import net.alrorix.engine.PckrValues;
import net.alrorix.engine.network.PckrConfigSyncPacket;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.main.Main;

class ClientSyncTest {
    @TempDir
    static Path gameDir;

    /**
     * Index 0 is not one of the declared values. power, hardcore and fov sit at 1, 2 and 3.
     */
    static Object value(int index) {
        return PckrEngine.registry().getMod("sync").values().get(index).currentValue();
    }

    @Test
    void syncedSnapshotsApplyOnTheClientAndLeavingReloadsItsOwnValues() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/pckr_server.json"), "{\"sync\": {\"power\": \"2\"}}");
        ClientHost host = new ClientHost(gameDir);
        PckrEngine.registerManagedMod(PckrManagedMod.builder("sync", "Sync", PckrModSide.BOTH)
                .value(PckrValues.integer("power", "Power", "G", 1, 0, 9))
                .value(PckrValues.bool("hardcore", "Hardcore", "G", "", false, PckrModSide.SERVER, v -> { }))
                .value(PckrValues.integer("fov", "FOV", "G", "", 70, 30, 110, PckrModSide.CLIENT, v -> { }))
                .build());
        // A set made by the local player sends a sync payload back to that same player, carrying
        // power 4.
        String joinedAgain = host.run("/pckr set sync power 4");
        assertTrue(joinedAgain.contains("[Player] payload pckr_engine:config_sync")
                && joinedAgain.contains("Entry[modId=sync, key=power, valueStr=4]"), joinedAgain);

        // hardcore and fov are changed locally so the packet's effect can be told apart.
        // Afterwards power takes the sent 8, the client-side fov ignores the sent 40 and keeps
        // 100, and hardcore reads false even though it was set to true here.
        PckrEngine.registry().getMod("sync").values().get(2).mutate(true);
        PckrEngine.registry().getMod("sync").values().get(3).mutate(100);
        ServerPlayNetworking.send(host.client.getSingleplayerServer().getPlayerList().getPlayerByName(Main.PLAYER_NAME),
                new PckrConfigSyncPacket(List.of(new PckrConfigSyncPacket.Entry("sync", "power", "8"),
                        new PckrConfigSyncPacket.Entry("sync", "fov", "40"))));

        assertEquals(8, value(1));
        assertEquals(false, value(2));
        assertEquals(100, value(3));

        // Leaving the world reads pckr_client.json, so fov becomes 95. power returns to 4, the
        // value set before the packet arrived.
        Files.writeString(host.config("pckr_client.json"), "{\"sync\": {\"fov\": \"95\"}}");
        assertTrue(host.run("quit").contains("Disconnected"));
        assertEquals(95, value(3));
        assertEquals(4, value(1));
    }
}
