/*
 * Builds a screen patch for OptionsScreen once in @BeforeAll, then drives PckrScreenPatchHandler
 * as the client would. It runs init, renders into a recording GuiGraphicsExtractor, sends mouse
 * clicks, then renders again with the inspector and z-order overlays switched on. The components
 * are kept in static fields so the test can tick and inspect them after build. Each render returns
 * the Drawn records of that frame, and drew matches them by kind, text prefix and exact position.
 * EVENTS collects callback names in the order they fire.
 */
package net.alrorix.engine.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.client.ClientHost;
import net.alrorix.engine.client.inspector.PckrInGameInspector;
import net.alrorix.engine.client.inspector.PckrZOrderProjector;
import net.alrorix.engine.client.patch.PckrScreenPatchHandler;
import net.alrorix.engine.client.render.PckrRenderBridgeImpl;
import net.alrorix.engine.ui.ingame.PckrInGameUi;
import net.alrorix.engine.ui.ingame.common.PckrSlotDefinition;
import net.alrorix.engine.ui.ingame.common.PckrUiState;
import net.alrorix.engine.ui.ingame.component.PckrComponents;
import net.alrorix.engine.ui.ingame.component.PckrEasing;
import net.alrorix.engine.ui.ingame.component.PckrFloatingMarker;
import net.alrorix.engine.ui.ingame.component.PckrProgressBar;
import net.alrorix.engine.ui.ingame.component.PckrRadialMenu;
import net.alrorix.engine.ui.ingame.component.PckrSlotWidget;
import net.alrorix.engine.ui.ingame.component.PckrTabButtonWidget;
import net.alrorix.engine.ui.ingame.layout.PckrAnchor;
import net.alrorix.engine.ui.ingame.layout.PckrFlexLayout;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

class ScreenPatchTest {
    @TempDir
    static Path gameDir;
    static ClientHost host;
    static final List<String> EVENTS = new ArrayList<>();
    /**
     * The shared state that feeds the progress bar; the test raises it and ticks the bar.
     */
    static final PckrUiState<Float> MANA = PckrUiState.of(0f);
    static PckrSlotWidget slot;
    static PckrTabButtonWidget tab;
    static PckrRadialMenu radial;
    static PckrProgressBar bar;

    @BeforeAll
    static void start() {
        host = new ClientHost(gameDir);
        slot = PckrComponents.slot("ring", PckrSlotDefinition.builder("ring").build()).setEmptyBackground("pckr_engine:ring.png");
        tab = PckrComponents.tabButton("Main Menu", "pckr_engine:tab.png").size(60, 20).onClick(() -> EVENTS.add("tab"));
        // Two options are added in order, Down and then Up, each appending its name to EVENTS.
        radial = PckrComponents.radialMenu("wheel").addOption("Down", null, () -> EVENTS.add("down"))
                .addOption("Up", null, () -> EVENTS.add("up"));
        // The wheel is centred at 200,150, and later clicks above and below this point choose the
        // options.
        radial.setCenter(200, 150);
        // LINEAR easing plus a range of 0 to 100 makes the drawn fill depend on how far ticking
        // has moved the bar towards MANA.
        bar = PckrComponents.progressBar(MANA, 0, 100).fillTexture("pckr_engine:mana.png").easing(PckrEasing.LINEAR);
        PckrFloatingMarker marker = PckrComponents.floatingMarker("home", 1, 64, 1).label("Home");
        // The marker label is expected later at 292,110, computed from this screen position.
        marker.setScreenPos(300, 100, true);
        // The patch is anchored top-left and offset to 10,20. The flex row of slot, item icon and
        // paper doll starts there with 4 pixels of spacing, and the tab and panel are also drawn
        // at 10,20.
        PckrInGameUi.patchScreen(OptionsScreen.class).anchor(PckrAnchor.TOP_LEFT).offset(10, 20)
                .onOpen(context -> EVENTS.add("open " + context.getScreenWidth() + "x" + context.getScreenHeight()))
                .layout(PckrFlexLayout.row().spacing(4).add(slot)
                        .add(PckrComponents.itemIcon("gem", new ItemStack(Identifier.parse("minecraft:emerald"), 3, 0)))
                        .add(PckrComponents.paperDoll()))
                .addComponent(tab).addComponent(radial).addComponent(bar).addComponent(marker).addComponent(PckrComponents.panel())
                .build();
    }

    /**
     * A new graphics object and bridge are made for each call, so the returned list holds only
     * that frame's draws.
     */
    static List<GuiGraphicsExtractor.Drawn> render(OptionsScreen screen, int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        PckrRenderBridgeImpl bridge = new PckrRenderBridgeImpl();
        bridge.setGraphics(graphics);
        PckrScreenPatchHandler.onScreenRender(bridge, screen, mouseX, mouseY, 0f);
        return graphics.drawn();
    }

    static boolean drew(List<GuiGraphicsExtractor.Drawn> drawn, String kind, String text, int x, int y) {
        // A prefix match lets the item entry, whose text starts with the count, and other
        // decorated texts match.
        return drawn.stream().anyMatch(d -> d.kind().equals(kind) && d.text().startsWith(text) && d.x() == x && d.y() == y);
    }

    @Test
    void aPatchedScreenLaysOutDrawsAndClicksItsComponents() {
        OptionsScreen screen = new OptionsScreen(null);
        host.client.setScreen(screen);
        // What ScreenMixin does at the end of Screen.init.
        PckrScreenPatchHandler.onScreenInit(screen, screen.width, screen.height);
        // onOpen ran exactly once with the screen size 640x360 taken from the context.
        assertEquals(List.of("open 640x360"), EVENTS);

        MANA.set(50f);
        // Sixty ticks give the eased bar time to reach the value 50 before the frame is recorded.
        for (int i = 0; i < 60; i++) {
            bar.tick();
        }
        List<GuiGraphicsExtractor.Drawn> drawn = render(screen, 0, 0);
        // The slot's empty background is drawn one pixel inside the row origin, at 11,21.
        assertTrue(drew(drawn, "blit", "pckr_engine:ring.png", 11, 21), drawn.toString());
        // The item icon is the next child of the row, at x 32, with its text starting with the
        // stack count.
        assertTrue(drew(drawn, "item", "3 minecraft:emerald", 32, 20), drawn.toString());
        // The expected position is written as the doll's x 52 and y 20 plus the offsets the entity
        // renderer applies.
        assertTrue(drew(drawn, "entity", "Player", 52 + 26 - 28, 20 + 72 - 50), drawn.toString());
        assertTrue(drew(drawn, "blit", "pckr_engine:tab.png", 10, 20) && drew(drawn, "text", "Main Menu", 16, 26), drawn.toString());
        // At half of the 0..100 range, the fill texture is drawn 40 wide.
        assertTrue(drawn.stream().anyMatch(d -> d.text().equals("pckr_engine:mana.png") && d.width() == 40), drawn.toString());
        // The panel draws demo_background at the patch origin 10,20.
        assertTrue(drew(drawn, "text", "Home", 292, 110) && drew(drawn, "blit", "minecraft:textures/gui/demo_background.png", 10, 20), drawn.toString());
        assertTrue(drew(drawn, "blit", "minecraft:textures/gui/demo_background.png", 14, 20)
                && drew(drawn, "blit", "minecraft:textures/gui/demo_background.png", 10, 24), drawn.toString());

        // The point 20,25 lies inside the tab's 60x20 box at 10,20, so the tab consumes the click.
        assertTrue(PckrScreenPatchHandler.onMouseClicked(screen, 20, 25, 0));
        // A render at the same coordinates comes before each radial click. A point below the
        // centre picks Down, and the point above it, at y 110, picks Up.
        render(screen, 200, 190);
        assertTrue(PckrScreenPatchHandler.onMouseClicked(screen, 200, 190, 0));
        render(screen, 200, 110);
        assertTrue(PckrScreenPatchHandler.onMouseClicked(screen, 200, 110, 0));
        render(screen, 600, 300);
        // A click far from every component is not consumed and adds no event.
        assertFalse(PckrScreenPatchHandler.onMouseClicked(screen, 600, 300, 0));
        assertEquals(List.of("open 640x360", "tab", "down", "up"), EVENTS);

        // Both overlays are toggled on before the next frame, which then adds their labels to the
        // drawn texts.
        PckrInGameInspector.getInstance().toggle();
        PckrZOrderProjector.getInstance().toggle();
        List<GuiGraphicsExtractor.Drawn> inspected = render(screen, 0, 0);
        // The inspector labels the tab with an id derived from "Main Menu", followed by its bounds
        // [10,20,60,20]. The projector lists ring at Z-1 and wheel at Z-2.
        assertTrue(inspected.stream().anyMatch(d -> d.text().startsWith("§6[tab_main_menu] §a") && d.text().endsWith("[10,20,60,20]")), inspected.toString());
        assertTrue(inspected.stream().anyMatch(d -> d.text().equals("§dZ-1: ring")) && inspected.stream().anyMatch(d -> d.text().equals("§dZ-2: wheel")));
    }
}
