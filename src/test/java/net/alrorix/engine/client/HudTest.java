/*
 * Starts a client host, registers two status vignettes and three HUD overlays, then checks one
 * frame's draw order, the frame budget timing, the inspector labels, and that the frame is empty
 * under hideGui. The "hud" console line renders a frame and returns what was drawn, in order.
 */
package net.alrorix.engine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.client.inspector.PckrFrameBudgetMonitor;
import net.alrorix.engine.client.inspector.PckrInGameInspector;
import net.alrorix.engine.client.inspector.PckrZOrderProjector;
import net.alrorix.engine.ui.ingame.PckrInGameUi;
import net.alrorix.engine.ui.ingame.hud.PckrHudLayer;
import net.alrorix.engine.ui.ingame.layout.PckrAnchor;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;

class HudTest {
    @TempDir
    static Path gameDir;

    @Test
    void eachFrameDrawsVignettesThenVisibleOverlaysByLayerWithInspectorLabels() {
        ClientHost host = new ClientHost(gameDir);
        // Only this vignette has a texture, so it is the one drawn as a blit at the top of the
        // frame.
        PckrInGameUi.registerStatusVignette("hurt").texture("minecraft:textures/misc/vignette.png").intensitySupplier(() -> 0.5);
        PckrInGameUi.registerStatusVignette("tint").intensitySupplier(() -> 0.5);
        PckrInGameUi.registerHudOverlay("debug").layer(PckrHudLayer.DEBUG)
                .render((bridge, delta) -> bridge.drawText("debug text", 1, 1, 0xFFFFFF, false)).build();
        // Registered after "debug" yet drawn before it, because the BACKGROUND layer comes before
        // DEBUG. The sleep inside its render makes the time the budget monitor records for it
        // reach the 1 ms the check below expects.
        PckrInGameUi.registerHudOverlay("compass").layer(PckrHudLayer.BACKGROUND).anchor(PckrAnchor.TOP_RIGHT).size(40, 10)
                .render((bridge, delta) -> {
                    bridge.drawText("compass text", 1, 1, 0xFFFFFF, false);
                    sleep();
                }).build();
        // This overlay is never visible, so its text must not appear in the frame.
        PckrInGameUi.registerHudOverlay("hidden").visibleWhen(() -> false)
                .render((bridge, delta) -> bridge.drawText("hidden text", 1, 1, 0xFFFFFF, false)).build();

        String frame = host.run("hud");
        assertTrue(frame.startsWith("blit minecraft:textures/misc/vignette.png @0,0\n\"compass text\" @1,1\n\"debug text\" @1,1\n"), frame);
        assertTrue(PckrFrameBudgetMonitor.getInstance().getLastRenderTimeMs("compass") >= 1.0);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudElementRegistry.render(graphics, runsNormally -> 0f);
        // Renders through the Fabric HUD registry directly, not through the host, and expects a
        // full-screen fill among the draws.
        assertTrue(graphics.drawn().contains(new GuiGraphicsExtractor.Drawn("fill", "3CFF4444", 0, 0, 640, 360, true)), graphics.drawn().toString());

        // Both toggles stay on for the next frame. The inspector labels each overlay with its id,
        // and the projector labels each layer.
        PckrInGameInspector.getInstance().toggle();
        PckrZOrderProjector.getInstance().toggle();
        String inspected = host.run("hud");
        assertTrue(inspected.contains("\"§e[compass] §a"), inspected);
        assertTrue(inspected.contains("\"§bZ-8: DEBUG\""), inspected);

        // With hideGui set, nothing is drawn at all, vignettes included.
        host.client.options.hideGui = true;
        assertEquals("", host.run("hud"));
    }

    /**
     * Sets the interrupt flag again instead of dropping it, so later code can still see the
     * interruption.
     */
    static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
