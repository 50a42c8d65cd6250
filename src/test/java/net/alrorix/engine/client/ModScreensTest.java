/*
 * Tests the per-mod options screen, the info screen and the diagnostics view through one client
 * host shared by all tests. Arena is registered with five values over two categories and forced
 * onto the options screen. A mod with a blank id and a second arena registration follow, and the
 * diagnostics test expects two errors. Each test reaches the options screen the same way, by
 * searching for arena and clicking Configure. The remote-server test sets the current server back
 * to null before asserting.
 */
package net.alrorix.engine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrManagedMod;
import net.alrorix.engine.PckrModSide;
import net.alrorix.engine.PckrValue;
import net.alrorix.engine.PckrValues;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.multiplayer.ServerData;

class ModScreensTest {
    @TempDir
    static Path gameDir;
    static ClientHost host;
    /**
     * Counts runs of the purge action. Only one test clicks an enabled Run, so the count it
     * expects is 1.
     */
    static final AtomicInteger PURGES = new AtomicInteger();

    @BeforeAll
    static void start() {
        host = new ClientHost(gameDir);
        PckrEngine.registerManagedMod(PckrManagedMod.builder("arena", "Arena", PckrModSide.BOTH)
                .forceConfigureScreen(true)
                .description("Fights in a ring.").author("Ada").license("MIT").homepage("https://arena.example.invalid")
                .value(PckrValues.boolOverridable("blood", "Blood", "Combat", "", false, PckrModSide.SERVER, v -> { }))
                .value(PckrValues.select("mode", "Mode", "Combat", "easy", "easy", "hard"))
                .value(PckrValues.integer("rounds", "Rounds", "Combat", 3, 1, 5))
                .value(PckrValues.integer("fov", "FOV", "View", "", 70, 30, 110, PckrModSide.CLIENT, v -> { }))
                .value(PckrValues.action("purge", "Purge", "View", PURGES::incrementAndGet))
                .build());
        PckrEngine.registerManagedMod(PckrManagedMod.builder("", "Nameless", PckrModSide.BOTH).build());
        // The same id registered a second time. The info screen still shows the first
        // registration's description and authors.
        PckrEngine.registerManagedMod(PckrManagedMod.builder("arena", "Arena", PckrModSide.BOTH).intendedMinecraftVersion("1.20.1").build());
        host.run("open pckr");
        host.run("click Got it");
    }

    static String optionsScreen() {
        return host.screenAfter("open pckr", "click Search...", "type arena", "click Configure");
    }

    static Object value(int index) {
        return PckrEngine.registry().getMod("arena").values().get(index).currentValue();
    }

    @Test
    void categoryTabsFilterTheValues() {
        String combat = optionsScreen();
        String view = host.screenAfter("click View");

        assertTrue(combat.contains("[Combat] (inactive)") && combat.contains("\"Rounds\"") && !combat.contains("\"FOV\""), combat);
        assertTrue(view.contains("[View] (inactive)") && view.contains("\"FOV\"") && !view.contains("\"Rounds\""), view);
        // The count covers the whole mod, not just the open tab: three Combat values plus two View
        // values make five.
        assertTrue(combat.contains("\"5 configurable values\""), combat);
    }

    @Test
    void controlsEditAndSaveTheirValuesWithinRange() throws Exception {
        optionsScreen();
        // Buttons are clicked by their current label. OFF turns blood on, EASY cycles mode to
        // hard, and three + clicks take rounds from 3 up to the max 5 (4, 5, then still 5).
        host.run("click OFF");
        host.run("click EASY");
        host.run("click +");
        host.run("click +");
        host.run("click +");
        assertEquals(true, value(1));
        assertEquals("hard", value(2));
        assertEquals(5, value(3));
        assertTrue(Files.readString(host.config("pckr_server.json")).contains("\"rounds\": \"5\""));
        // Once a data pack exists, each of the two value clicks below prints exactly one "loaded
        // file/pack", so each edit reloads data once.
        Files.createDirectories(gameDir.resolve("datapacks/pack/data"));
        Files.writeString(gameDir.resolve("datapacks/pack/data/plain.json"), "{}");
        // Clicking the shown number 5 puts rounds back to its default 3. Three - clicks then give
        // 2, 1, and 1 again at the min.
        assertEquals(2, host.run("click 5").split("loaded file/pack").length);
        assertEquals(3, value(3));
        assertEquals(2, host.run("click -").split("loaded file/pack").length);
        host.run("click -");
        host.run("click -");
        assertEquals(1, value(3));

        host.run("click View");
        host.run("click Run");
        assertEquals(1, PURGES.get());
    }

    @Test
    void onARemoteServerOnlyClientValuesAreEditable() {
        // Sets a remote server as the current one. Server-side controls turn inactive, the
        // client-side fov stays editable, and the action's Run is disabled. The server is set back
        // to null before the asserts so later tests see local play again.
        host.client.setCurrentServer(new ServerData("Remote", "play.example.invalid"));
        host.screenAfter("open pckr", "click Got it");
        String combat = optionsScreen();
        String view = host.screenAfter("click View");
        host.client.setCurrentServer(null);

        assertTrue(combat.contains("[EASY] (inactive)") || combat.contains("[HARD] (inactive)"), combat);
        assertTrue(view.contains("[+]") && !view.contains("[+] (inactive)"), view);
        assertTrue(view.contains("[Run] (inactive)"), view);
    }

    @Test
    void theOverrideButtonCyclesAndStoresThePlayersOverride() throws Exception {
        Path overrides = host.config("pckr_client_overrides.json");
        // The overrides file is written so that it does not parse as JSON. Clicking the override
        // button must leave that file as it was. After the file is deleted, the same click writes
        // a new file holding blood true. The button then cycles from Use server default to Use
        // mine: ON, to Use mine: OFF, and back.
        Files.writeString(overrides, "{\"other\": {\"x\": \"1\"},");
        optionsScreen();
        host.run("click Use server default");
        assertEquals("{\"other\": {\"x\": \"1\"},", Files.readString(overrides));
        Files.delete(overrides);
        host.run("click Use server default");
        assertTrue(host.run("screen").contains("[Use mine: ON]"));
        assertTrue(Files.readString(host.config("pckr_client_overrides.json")).contains("\"blood\": \"true\""));
        host.run("click Use mine: ON");
        host.run("click Use mine: OFF");

        assertTrue(host.run("screen").contains("[Use server default]"));
    }

    @Test
    void theInfoScreenShowsMetadataAndOpensLinksBehindAConfirmation() {
        String arena = host.screenAfter("open pckr", "click Search...", "type arena", "click !");
        // gadgets is not a managed mod, so its version and authors come from its own metadata.
        String gadgets = host.screenAfter("open pckr", "click Unrecognized", "click Search...", "type gadgets", "click !");

        assertTrue(arena.contains("\"Fights in a ring.\"") && arena.contains("\"Authors: Ada\"") && arena.contains("\"License: MIT\""), arena);
        assertTrue(arena.contains("blit pckr_engine:icon.png"), arena);
        assertTrue(gadgets.contains("\"§7gadgets v2.4.0\"") && gadgets.contains("\"Authors: Ada, Grace\""), gadgets);
        // A link opens behind a confirmation screen, and "No" returns to the info screen.
        host.run("click Website");
        assertInstanceOf(ConfirmLinkScreen.class, host.client.screen);
        assertTrue(host.run("screen").contains("\"https://gadgets.example.invalid\""));
        host.run("click No");
        assertInstanceOf(PckrModInfoScreen.class, host.client.screen);
    }

    @Test
    void diagnosticsShowRegistrationErrorsAndCompatibility() {
        // The errors button shows the count of 2 registration errors.
        String errors = host.screenAfter("open pckr", "click Errors: 2");
        String compatibility = host.screenAfter("click Compatibility");
        String engine = host.screenAfter("esc");

        assertTrue(errors.contains("\"Mod ID must not be blank\""), errors);
        assertTrue(compatibility.contains("\"Arena\"") && compatibility.contains("\"Native\"") && !compatibility.contains("Unsupported"), compatibility);
        // After escape, the engine screen shows exactly one Done button, so splitting its text on
        // "[Done]" gives two parts.
        assertEquals(2, engine.split("\\[Done\\]").length, engine);
    }
}
