/*
 * Drives the engine screen through one client host that the ordered tests share, with a
 * server-side, a client-side and a both-sides mod registered. Order matters: the first test is the
 * one that sees the welcome tour and dismisses it, and every later test relies on it staying
 * dismissed. Tests that turn on split view or the Only PCKR filter click the button again before
 * they end, so the next test starts from the default state. Screen text is matched as quoted
 * labels and bracketed buttons; "(inactive)" marks a disabled button or the selected tab.
 */
package net.alrorix.engine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrManagedMod;
import net.alrorix.engine.PckrModSide;
import net.alrorix.engine.PckrValues;
import net.minecraft.client.gui.screens.options.OptionsScreen;

/**
 * Without this ordering the tour test could run after another test had already dismissed the tour.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EngineScreenTest {
    @TempDir
    static Path gameDir;
    static ClientHost host;

    @BeforeAll
    static void start() {
        host = new ClientHost(gameDir);
        PckrEngine.registerManagedMod(PckrManagedMod.builder("weapons", "Weapons", PckrModSide.SERVER)
                .value(PckrValues.integer("damage", "Damage", "Combat", 5, 1, 10))
                .value(PckrValues.status("state", "State", "Combat", "Ready")).build());
        PckrEngine.registerManagedMod(PckrManagedMod.builder("shaders", "Shaders", PckrModSide.CLIENT).build());
        PckrEngine.registerManagedMod(PckrManagedMod.builder("worldgen", "Worldgen", PckrModSide.BOTH).build());
    }

    @Test
    @Order(1)
    void theTourShowsOnFirstOpenSwallowsClicksAndStaysDismissed() {
        // While the tour shows, the Client click is swallowed, so Server is still the selected
        // tab.
        String first = host.screenAfter("open pckr", "click Client");
        assertTrue(first.contains("\"Welcome to PCKR Engine\""), first);
        assertTrue(first.contains("[Server] (inactive)"), first);

        String dismissed = host.screenAfter("click Got it", "click Client");
        assertFalse(dismissed.contains("Welcome to PCKR Engine"), dismissed);
        assertTrue(dismissed.contains("[Client] (inactive)"), dismissed);

        // Escape goes back to the options screen, and opening the engine screen again must not
        // bring back the tour.
        host.run("esc");
        assertInstanceOf(OptionsScreen.class, host.client.screen);
        assertFalse(host.screenAfter("open pckr").contains("Welcome to PCKR Engine"));
    }

    @Test
    @Order(2)
    void tabsListTheirModsAndSearchNarrowsThem() {
        String server = host.screenAfter("open pckr");
        String client = host.screenAfter("click Client");
        String unrecognized = host.screenAfter("click Unrecognized");
        // The search "WEAP" matches "Weapons" regardless of case and drops "Worldgen".
        String searched = host.screenAfter("click Server", "click Search...", "type WEAP");

        assertTrue(server.contains("\"Weapons\"") && server.contains("\"Worldgen\""), server);
        // The Server tab holds the server and both-sides mods. The client-only mod, mods that are
        // not PCKR ones, and the engine's own entry are left out.
        assertFalse(server.contains("\"Shaders\"") || server.contains("\"Minecraft\"") || server.contains("pckr_engine]"), server);
        assertTrue(client.contains("\"Shaders\"") && client.contains("\"Worldgen\"") && !client.contains("\"Weapons\""), client);
        assertTrue(unrecognized.contains("\"Minecraft\"") && unrecognized.contains("\"Fabric Loader\""), unrecognized);
        assertTrue(searched.contains("\"Weapons\"") && !searched.contains("\"Worldgen\""), searched);
    }

    @Test
    @Order(3)
    void splitViewShowsTheFirstOrSelectedModBesideTheList() {
        // Buttons show the current state, so clicking "Split: OFF" turns split view on. With
        // nothing selected, the detail pane shows the first listed mod, weapons, along with its
        // status text "Ready".
        String first = host.screenAfter("open pckr", "click Split: OFF");
        String selected = host.screenAfter("click Worldgen");
        host.run("click Split: ON");

        assertTrue(first.contains("\"§7vUnknown §8[weapons]\"") && first.contains("\"Ready\""), first);
        assertTrue(selected.contains("\"§7vUnknown §8[worldgen]\""), selected);
    }

    @Test
    @Order(4)
    void onlyPckrHidesModsThatAreNotPckrOnes() {
        String all = host.screenAfter("open pckr", "click Unrecognized");
        String only = host.screenAfter("click Only PCKR: OFF");
        host.run("click Only PCKR: ON");

        assertTrue(all.contains("\"Minecraft\""), all);
        assertFalse(only.contains("\"Minecraft\""), only);
    }

    @Test
    @Order(5)
    void resetAllReloadAndDone() throws Exception {
        // Sets damage to 9 so Reset All has something to restore. The value goes back to the
        // default 5, and the server file is rewritten with it.
        host.run("/pckr set weapons damage 9");
        host.run("open pckr");

        host.run("click Reset All");
        assertEquals(5, PckrEngine.registry().getMod("weapons").values().get(1).currentValue());
        assertTrue(Files.readString(host.config("pckr_server.json")).contains("\"damage\": \"5\""));
        // Reload reports to the player in chat, listing the reloaded configurations.
        assertTrue(host.run("click Reload").contains("[Player] §a[PCKR Engine] Reloaded configurations:"));
        host.run("click Done");
        assertInstanceOf(OptionsScreen.class, host.client.screen);
    }
}
