package net.alrorix.engine.client.hud;

import java.util.Collection;
import java.util.List;

import net.alrorix.engine.client.inspector.PckrFrameBudgetMonitor;
import net.alrorix.engine.client.inspector.PckrInGameInspector;
import net.alrorix.engine.client.inspector.PckrZOrderProjector;
import net.alrorix.engine.client.render.PckrRenderBridgeImpl;
import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;
import net.alrorix.engine.ui.ingame.hud.PckrHudManager;
import net.alrorix.engine.ui.ingame.hud.PckrHudOverlay;
import net.alrorix.engine.ui.ingame.hud.PckrVignetteRenderer;

/**
 * Orchestrates the rendering of all active HUD overlays and vignettes
 * onto the screen graphics context.
 */
public final class PckrHudRenderHandler {

    private PckrHudRenderHandler() {}

    /**
     * Render all active engine-based HUD overlays and visual effects.
     */
    public static void renderHud(PckrRenderBridge bridge, int screenWidth, int screenHeight, float tickDelta) {
        // A null bridge skips the whole frame, including vignettes and timing samples, so nothing
        // is recorded for that frame.
        if (bridge == null) {
            return;
        }

        // 1. Render Vignettes first so they sit beneath the overlays
        renderVignettes(bridge, screenWidth, screenHeight);

        // 2. Render UI components according to Z-order layers
        List<PckrHudOverlay> activeOverlays = PckrHudManager.getInstance().getSortedActiveOverlays();
        // Both debug flags are read once per frame, so a toggle mid-frame takes effect from the
        // next frame and every overlay in a frame is treated alike.
        boolean inspectorActive = PckrInGameInspector.getInstance().isActive();
        boolean zProjectorActive = PckrZOrderProjector.getInstance().isActive();

        // Overlays arrive already sorted, so later entries draw over earlier ones; the inspector
        // and projector labels of each overlay are drawn right after it and can be covered by the
        // next overlay.
        for (PckrHudOverlay overlay : activeOverlays) {
            // Resolve anchor-based coordinates
            int anchorX = overlay.getAnchor().resolveX(0, screenWidth, overlay.getWidth(), overlay.getOffsetX());
            int anchorY = overlay.getAnchor().resolveY(0, screenHeight, overlay.getHeight(), overlay.getOffsetY());

            // Time the overlay render against the frame budget (< 0.5ms)
            long startNanos = System.nanoTime();
            // The finally block records the timing even if render throws, so a failing overlay
            // still shows up in the budget statistics before the exception leaves this method and
            // the remaining overlays are skipped.
            try {
                overlay.render(bridge, tickDelta);
            } finally {
                long durationNanos = System.nanoTime() - startNanos;
                PckrFrameBudgetMonitor.getInstance().record(overlay.getId(), durationNanos);
            }

            // Inspector Hook (Bounds Overlay)
            if (inspectorActive) {
                // The inspector uses anchor-resolved coordinates computed before render, not
                // whatever the overlay drew at.
                drawInspectorBounds(bridge, overlay.getId(), anchorX, anchorY);
            }

            // Z-Order Projector Hook
            if (zProjectorActive) {
                drawZOrderProjection(bridge, overlay, anchorX, anchorY);
            }
        }
    }

    /**
     * Render active screen-tinting and border vignettes.
     */
    private static void renderVignettes(PckrRenderBridge bridge, int screenWidth, int screenHeight) {
        Collection<PckrVignetteRenderer> vignettes = PckrHudManager.getInstance().getVignettes();
        for (PckrVignetteRenderer vignette : vignettes) {
            double intensity = vignette.getIntensity();
            // Intensities at or below 0.001 are treated as off, so near-zero fades cost no draw
            // call.
            if (intensity <= 0.001) {
                continue;
            }

            // Draw the vignette texture across the whole screen, or fall back to a tint slice
            if (vignette.getTexture() != null) {
                bridge.drawTexture(vignette.getTexture(), 0, 0, 0, 0, screenWidth, screenHeight);
            } else {
                // Fallback tint when no texture is set
                int alpha = (int) (Math.min(1.0, intensity) * 120.0);
                int color = (alpha << 24) | 0xFF4444; // Red tint
                if (bridge instanceof PckrRenderBridgeImpl impl && impl.getGraphics() != null) {
                    impl.getGraphics().fill(0, 0, screenWidth, screenHeight, color); // Background tint
                }
            }
        }
    }

    /**
     * Draw the element id and execution time on screen if the inspector is active.
     */
    private static void drawInspectorBounds(PckrRenderBridge bridge, String id, int x, int y) {
        // Draw tiny text details above components
        bridge.drawText(
            String.format("§e[%s] §a%.3fms", id, PckrFrameBudgetMonitor.getInstance().getLastRenderTimeMs(id)),
            x,
            Math.max(0, y - 9),
            0xFFFFFF,
            true
        );
    }

    /**
     * Draw a Z-layer label, offset by layer depth, for debugging overlay layering.
     */
    private static void drawZOrderProjection(PckrRenderBridge bridge, PckrHudOverlay overlay, int x, int y) {
        // Layer priority drives the offset: priority 3 moves the label 24px right and 24px up from
        // the anchor.
        int zLayer = overlay.getLayer().getPriority();
        int isoX = PckrZOrderProjector.getInstance().projectIsoX(x, y, zLayer);
        int isoY = PckrZOrderProjector.getInstance().projectIsoY(x, y, zLayer);

        bridge.drawText(
            String.format("§bZ-%d: %s", zLayer, overlay.getLayer().name()),
            isoX,
            isoY,
            0x55FFFF,
            true
        );
    }
}
