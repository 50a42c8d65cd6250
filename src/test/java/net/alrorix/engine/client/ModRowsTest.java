/*
 * Exercises the rows of the engine screen's list through one client host shared by all tests. It
 * covers the per-mod toggle and its cascade to dependents, the locked toggle when a dependency is
 * unmet, inline expansion, and when Configure or a custom screen takes the place of inline
 * controls. Every mod is registered, and the tour dismissed, once before any test runs. Tests
 * share registry state, so the toggle test turns addon back on before it returns.
 */
package net.alrorix.engine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrManagedMod;
import net.alrorix.engine.PckrModSide;
import net.alrorix.engine.PckrValue;
import net.alrorix.engine.PckrValues;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

class ModRowsTest {
    @TempDir
    static Path gameDir;
    static ClientHost host;
    /**
     * One shared instance, so the test can check the factory's result with assertSame.
     */
    static final Screen CUSTOM = new Screen(Component.literal("Custom")) { };

    @BeforeAll
    static void start() {
        host = new ClientHost(gameDir);
        register(PckrManagedMod.builder("base", "Base", PckrModSide.SERVER));
        register(PckrManagedMod.builder("addon", "Addon", PckrModSide.SERVER).dependsOn("base")
                .value(PckrValues.integer("damage", "Damage", "Combat", 5, 1, 10))
                .value(PckrValues.status("health", "Health", "Combat", "All good"))
                .value(PckrValues.bool("glow", "Glow", "Looks", false)));
        register(PckrManagedMod.builder("gadgets", "Gadgets", PckrModSide.SERVER));
        register(PckrManagedMod.builder("orphan", "Orphan", PckrModSide.SERVER).dependsOn("missing"));
        // Eleven values are enough for bigmod's row to offer Configure instead of inline controls.
        PckrManagedMod.Builder big = PckrManagedMod.builder("bigmod", "Bigmod", PckrModSide.SERVER);
        for (int i = 0; i < 11; i++) {
            big.value(PckrValues.bool("flag" + i, "Flag " + i, "Flags", false));
        }
        register(big);
        register(PckrManagedMod.builder("forced", "Forced", PckrModSide.SERVER).forceConfigureScreen(true)
                .value(PckrValues.bool("x", "X", "G", false)));
        register(PckrManagedMod.builder("custom", "Custom", PckrModSide.SERVER).customScreenFactory(parent -> CUSTOM)
                .value(PckrValues.bool("x", "X", "G", false)));
        host.run("open pckr");
        host.run("click Got it");
    }

    static void register(PckrManagedMod.Builder builder) {
        PckrEngine.registerManagedMod(builder.build());
    }

    /**
     * Reopens the engine screen and searches each time, so every test starts from a single
     * matching row whatever screen an earlier test left open.
     */
    static String row(String search) {
        return host.screenAfter("open pckr", "click Search...", "type " + search);
    }

    /**
     * Index 0 holds the mod's enabled toggle, which is saved as "enabled"; declared values start
     * at 1.
     */
    static PckrValue<?> value(String mod, int index) {
        return PckrEngine.registry().getMod(mod).values().get(index);
    }

    @Test
    void turningAModOffSavesItAndTurnsItsEnabledDependentsOff() throws Exception {
        row("base");
        // Turning base off also turns off addon, which depends on base and was enabled. The player
        // is told on the action bar, and the file records enabled as false.
        String off = host.run("click ON");

        assertEquals(false, value("base", 0).currentValue());
        assertEquals(false, value("addon", 0).currentValue());
        assertTrue(off.contains("[Player] (action bar) §cDisabled dependency! Also disabled: Addon"), off);
        assertTrue(Files.readString(host.config("pckr_server.json")).contains("\"enabled\": \"false\""));
        // Turning base back on does not turn addon back on, so it is set again by hand to keep the
        // other tests unaffected.
        host.run("click OFF");
        assertEquals(true, value("base", 0).currentValue());
        assertEquals(false, value("addon", 0).currentValue());
        value("addon", 0).mutate(true);
    }

    @Test
    void unmetDependenciesForceTheModOffAndLockItsToggle() {
        String orphan = row("orphan");

        // "missing" is never registered, so the toggle shows OFF, is disabled, and the row names
        // what it needs.
        assertTrue(orphan.contains("[OFF] (inactive)") && orphan.contains("\"[Needs: missing]\""), orphan);
    }

    @Test
    void expandShowsInlineControlsByCategoryAndResetRestoresDefaults() {
        row("addon");
        String expanded = host.screenAfter("click Expand");
        // + raises damage from 5 to 6. ⟲ then puts it back to the default 5.
        host.run("click +");
        assertEquals(6, value("addon", 1).currentValue());
        host.run("click ⟲");

        assertTrue(expanded.contains("\"§nCOMBAT\"") && expanded.contains("\"§nLOOKS\"") && expanded.contains("[Collapse]"), expanded);
        assertTrue(expanded.contains("\"Damage\"") && expanded.contains("[5]") && expanded.contains("[+]"), expanded);
        // Status values show their text inline rather than as a control.
        assertTrue(expanded.contains("\"All good\""), expanded);
        assertEquals(5, value("addon", 1).currentValue());
    }

    @Test
    void manyOptionsForcingOrACustomFactoryGiveConfigure() {
        row("bigmod");
        host.run("click Configure");
        assertInstanceOf(PckrModOptionsScreen.class, host.client.screen);
        assertTrue(host.run("screen").contains("\"Configure Bigmod\""));

        row("forced");
        host.run("click Configure");
        assertInstanceOf(PckrModOptionsScreen.class, host.client.screen);

        // With a custom screen factory, Configure opens exactly the screen the factory returned.
        row("custom");
        host.run("click Configure");
        assertSame(CUSTOM, host.client.screen);
    }

    @Test
    void theInfoButtonOpensTheInfoScreen() {
        row("addon");
        host.run("click !");

        assertInstanceOf(PckrModInfoScreen.class, host.client.screen);
        assertTrue(host.run("screen").contains("\"§7addon vUnknown\""));
        String gadgets = host.screenAfter("open pckr", "click Search...", "type gadgets", "click !");
        // For gadgets, the link shows as a Website button, not as the raw homepage label.
        assertTrue(gadgets.contains("[Website]") && !gadgets.contains("[homepage]"), gadgets);
    }
}
