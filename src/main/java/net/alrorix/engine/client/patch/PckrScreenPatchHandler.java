/*
 * Keeps, for each screen object, the patches registered under its class name and drives them
 * through init, render and mouse events. onScreenInit must run first for a screen, because it
 * fills the map that the render and mouse methods read; a screen that was never initialized gets
 * no patch rendering or input. Rendering times each component into the frame budget monitor. When
 * the inspector or Z-order projector is toggled on, it also draws their debug labels over each
 * component.
 */
package net.alrorix.engine.client.patch;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.alrorix.engine.client.inspector.PckrFrameBudgetMonitor;
import net.alrorix.engine.client.inspector.PckrInGameInspector;
import net.alrorix.engine.client.inspector.PckrZOrderProjector;
import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;
import net.alrorix.engine.ui.ingame.component.PckrInGameComponent;
import net.alrorix.engine.ui.ingame.layout.PckrAnchor;
import net.alrorix.engine.ui.ingame.layout.PckrLayoutNode;
import net.alrorix.engine.ui.ingame.patch.PckrScreenContext;
import net.alrorix.engine.ui.ingame.patch.PckrScreenPatch;
import net.alrorix.engine.ui.ingame.patch.PckrScreenPatcher;

/**
 * Handles dynamic screen patching callbacks.
 * Synchronizes screen patch layouts, component rendering, and interactive events.
 */
public final class PckrScreenPatchHandler {

    /**
     * Keys are screen instances held weakly, so an entry can be dropped once nothing else
     * references the screen; a WeakHashMap has no synchronization of its own.
     */
    private static final Map<Object, List<PckrScreenPatch>> activeScreenPatches = new WeakHashMap<>();

    private PckrScreenPatchHandler() {}

    /**
     * Called when a screen is initialized.
     * Searches for registered patches matching the screen's class and notifies them.
     */
    public static void onScreenInit(Object screen, int width, int height) {
        if (screen == null) {
            return;
        }

        List<PckrScreenPatch> patches = PckrScreenPatcher.getInstance().getPatchesForScreen(screen.getClass().getName());
        // An empty lookup also clears any list stored by an earlier init of the same screen, so
        // patches unregistered since then stop rendering and receiving input.
        if (patches.isEmpty()) {
            activeScreenPatches.remove(screen);
            return;
        }

        activeScreenPatches.put(screen, patches);

        // Init has no pointer or frame timing, so the context carries zero mouse coordinates and a
        // zero delta.
        PckrScreenContext ctx = new PckrScreenContext(screen, width, height, 0, 0, 0.0f);
        for (PckrScreenPatch patch : patches) {
            patch.notifyOpen(ctx);
            
            // Resolve the patch anchor position and lay out its container node, if any
            PckrAnchor anchor = patch.getAnchor() != null ? patch.getAnchor() : PckrAnchor.CENTER;
            // An element size of 0 is passed, so the anchor resolves to a single point plus the
            // patch offset, not a box. A patch without an anchor is centred.
            int anchorX = anchor.resolveX(0, width, 0, patch.getOffsetX());
            int anchorY = anchor.resolveY(0, height, 0, patch.getOffsetY());

            PckrLayoutNode layoutNode = patch.getLayoutNode();
            if (layoutNode != null) {
                layoutNode.computeLayout(anchorX, anchorY, width, height);
            }

            // Initialize standalone components offsets if they use default zero bounds
            for (PckrInGameComponent component : patch.getComponents()) {
                // Only components left exactly at (0,0) are moved to the anchor point, keeping
                // their size. A component placed at the origin on purpose is moved too.
                if (component.getX() == 0 && component.getY() == 0) {
                    component.setBounds(anchorX, anchorY, component.getWidth(), component.getHeight());
                }
            }
        }
    }

    /**
     * Render visual components on top of active screens.
     */
    public static void onScreenRender(PckrRenderBridge bridge, Object screen, int mouseX, int mouseY, float delta) {
        if (bridge == null || screen == null) {
            return;
        }

        List<PckrScreenPatch> patches = activeScreenPatches.get(screen);
        if (patches == null || patches.isEmpty()) {
            return;
        }

        // The toggles are read once, so every patch and node in this frame uses the same debug
        // state.
        boolean inspectorActive = PckrInGameInspector.getInstance().isActive();
        boolean zProjectorActive = PckrZOrderProjector.getInstance().isActive();
        
        for (PckrScreenPatch patch : patches) {
            // 1. Render standalone container layout tree
            PckrLayoutNode layoutNode = patch.getLayoutNode();
            if (layoutNode != null) {
                renderLayoutNode(bridge, layoutNode, mouseX, mouseY, delta, inspectorActive, zProjectorActive);
            }

            // 2. Render standalone components of the patch
            for (PckrInGameComponent component : patch.getComponents()) {
                long startNanos = System.nanoTime();
                // The finally block records the timing even if render throws. The exception still
                // propagates, so the remaining components and patches are skipped for this frame.
                try {
                    component.render(bridge, mouseX, mouseY, delta);
                } finally {
                    long duration = System.nanoTime() - startNanos;
                    PckrFrameBudgetMonitor.getInstance().record(component.getId(), duration);
                }

                if (inspectorActive) {
                    drawInspectorOverlay(bridge, component);
                }
                if (zProjectorActive) {
                    // Standalone components are labelled with a fixed layer 2 and tree nodes with
                    // layer 1. For a component at (100,50), layer 2 places the label at (116,34).
                    drawZProjectorOverlay(bridge, component, 2);
                }
            }
        }
    }

    /**
     * Walks the tree depth-first in pre-order, so a node's component is drawn before its
     * children's and they paint over it. Recursion depth equals tree depth.
     */
    private static void renderLayoutNode(PckrRenderBridge bridge, PckrLayoutNode node, int mouseX, int mouseY, float delta, boolean inspect, boolean projector) {
        if (node == null) return;

        PckrInGameComponent comp = node.getComponent();
        if (comp != null) {
            long startNanos = System.nanoTime();
            try {
                comp.render(bridge, mouseX, mouseY, delta);
            } finally {
                long duration = System.nanoTime() - startNanos;
                PckrFrameBudgetMonitor.getInstance().record(comp.getId(), duration);
            }
            
            if (inspect) drawInspectorOverlay(bridge, comp);
            if (projector) drawZProjectorOverlay(bridge, comp, 1);
        }

        for (PckrLayoutNode child : node.getChildren()) {
            renderLayoutNode(bridge, child, mouseX, mouseY, delta, inspect, projector);
        }
    }

    private static void drawInspectorOverlay(PckrRenderBridge bridge, PckrInGameComponent comp) {
        double ms = PckrFrameBudgetMonitor.getInstance().getLastRenderTimeMs(comp.getId());
        String info = String.format("§6[%s] §a%.3fms [%d,%d,%d,%d]",
            comp.getId(), ms, comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
        // The label sits 9 pixels above the component's top edge. It is clamped to y=0, so near
        // the top of the screen it overlaps the component.
        bridge.drawText(info, comp.getX(), Math.max(0, comp.getY() - 9), 0xFFFFFF, true);
    }

    private static void drawZProjectorOverlay(PckrRenderBridge bridge, PckrInGameComponent comp, int zLayer) {
        int isoX = PckrZOrderProjector.getInstance().projectIsoX(comp.getX(), comp.getY(), zLayer);
        int isoY = PckrZOrderProjector.getInstance().projectIsoY(comp.getX(), comp.getY(), zLayer);
        bridge.drawText(String.format("§dZ-%d: %s", zLayer, comp.getId()), isoX, isoY, 0xFF77FF, true);
    }

    /**
     * Delegate mouse-click actions to dynamic components on active screens.
     */
    public static boolean onMouseClicked(Object screen, double mouseX, double mouseY, int button) {
        if (screen == null) {
            return false;
        }

        List<PckrScreenPatch> patches = activeScreenPatches.get(screen);
        if (patches == null) {
            return false;
        }

        // Patches are checked in list order, then components in order; the first component
        // returning true ends the search. Only each patch's standalone components are asked, not
        // components inside layout nodes.
        for (PckrScreenPatch patch : patches) {
            for (PckrInGameComponent component : patch.getComponents()) {
                if (component.mouseClicked(mouseX, mouseY, button)) {
                    return true; // Event consumed
                }
            }
        }

        return false;
    }

    /**
     * Delegate mouse-release actions to dynamic components.
     */
    public static boolean onMouseReleased(Object screen, double mouseX, double mouseY, int button) {
        if (screen == null) {
            return false;
        }

        List<PckrScreenPatch> patches = activeScreenPatches.get(screen);
        if (patches == null) {
            return false;
        }

        // Unlike clicks and drags, every component receives the release even after one returns
        // true. The result is true if any of them handled it.
        boolean handled = false;
        for (PckrScreenPatch patch : patches) {
            for (PckrInGameComponent component : patch.getComponents()) {
                if (component.mouseReleased(mouseX, mouseY, button)) {
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Delegate mouse-dragged actions to components.
     */
    public static boolean onMouseDragged(Object screen, double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (screen == null) {
            return false;
        }

        List<PckrScreenPatch> patches = activeScreenPatches.get(screen);
        if (patches == null) {
            return false;
        }

        // As with clicks, the first component that consumes the drag stops delivery to the rest.
        for (PckrScreenPatch patch : patches) {
            for (PckrInGameComponent component : patch.getComponents()) {
                if (component.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) {
                    return true; // Event consumed
                }
            }
        }

        return false;
    }
}
