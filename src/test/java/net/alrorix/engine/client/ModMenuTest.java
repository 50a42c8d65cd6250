/*
 * Checks that mods offering a Mod Menu config screen are detected, and that the Configure button
 * in the Unrecognized tab opens their screen with the engine screen as its parent.
 */
package net.alrorix.engine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.PckrModMenuCompatibility;
import net.alrorix.engine.fixture.GadgetsModMenu;

class ModMenuTest {
    @TempDir
    static Path gameDir;

    @Test
    void modMenuScreensOfOtherModsOpenFromTheUnrecognizedTab() {
        ClientHost host = new ClientHost(gameDir);
        // Dismisses the tour first so the clicks that follow reach the screen.
        host.screenAfter("open pckr", "click Got it");

        // Exactly these two mod ids are detected; both are opened below.
        assertEquals(Set.of("gadgets", "java"), PckrModMenuCompatibility.detectedModIds());
        String row = host.screenAfter("click Unrecognized", "click Search...", "type gadgets");
        assertTrue(row.contains("\"§a[Configurable]§r gadgets\"") && row.contains("[Configure]"), row);
        host.run("click Configure");
        GadgetsModMenu.ConfigScreen gadgets = (GadgetsModMenu.ConfigScreen) host.client.screen;
        assertEquals("Gadgets Config", gadgets.name);
        assertInstanceOf(PckrEngineScreen.class, gadgets.parent);

        // The java entry also gets a Configure button, which opens its own named screen.
        host.screenAfter("open pckr", "click Unrecognized", "click Search...", "type java", "click Configure");
        assertEquals("Java Config", ((GadgetsModMenu.ConfigScreen) host.client.screen).name);
    }
}
