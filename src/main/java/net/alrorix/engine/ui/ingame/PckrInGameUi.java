/*
 * Gives mod code one static entry point that forwards each UI registration to the subsystem that
 * owns it. HUD overlays and vignettes go to the HUD manager singleton, screen patches go to the
 * screen patcher, server menus go to the server form manager, and apparel slots go to the apparel
 * facade. The builder methods hand their builder a callback that does the registration. Vignettes
 * and apparel slots are registered at once and returned for further use.
 */
package net.alrorix.engine.ui.ingame;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.alrorix.engine.ui.ingame.apparel.PckrApparel;
import net.alrorix.engine.ui.ingame.apparel.PckrApparelSlot;
import net.alrorix.engine.ui.ingame.component.PckrComponents;
import net.alrorix.engine.ui.ingame.component.PckrRadialMenu;
import net.alrorix.engine.ui.ingame.hud.PckrHudManager;
import net.alrorix.engine.ui.ingame.hud.PckrHudOverlay;
import net.alrorix.engine.ui.ingame.hud.PckrVignetteRenderer;
import net.alrorix.engine.ui.ingame.patch.PckrScreenPatch;
import net.alrorix.engine.ui.ingame.patch.PckrScreenPatcher;
import net.alrorix.engine.ui.ingame.server.PckrServerFormManager;
import net.alrorix.engine.ui.ingame.server.PckrVirtualContainer;

/**
 * Facade for the in-game UI systems.
 * Simplifies registration of HUD overlays, radial menus, apparel handlers, etc.
 */
public final class PckrInGameUi {

    private PckrInGameUi() {}

    // ── HUD System ──────────────────────────────────────────────────────────

    public static PckrHudOverlay.Builder registerHudOverlay(String id) {
        // The lambda handed to the builder is the step that registers an overlay with the HUD
        // manager.
        return PckrHudOverlay.builder(id, overlay -> PckrHudManager.getInstance().registerOverlay(overlay));
    }

    // ── Screen Patches ──────────────────────────────────────────────────────

    public static PckrScreenPatch.Builder patchScreen(Class<?> screenClass) {
        // A null class is not rejected; it is patched under the name "unknown".
        return patchScreen(screenClass != null ? screenClass.getName() : "unknown");
    }

    public static PckrScreenPatch.Builder patchScreen(String screenClassName) {
        // The patch id comes only from the name's hash code, so patching the same class name twice
        // gives the same id. For example, a name whose hashCode is 42 yields "patch_42". A null
        // name throws NullPointerException here.
        return PckrScreenPatch.builder("patch_" + screenClassName.hashCode(),
                patch -> PckrScreenPatcher.getInstance().registerPatch(patch))
                .targetScreenClassName(screenClassName);
    }

    // ── Status Vignette ─────────────────────────────────────────────────────

    public static PckrVignetteRenderer registerStatusVignette(String id) {
        // The renderer is registered before it is returned, so the HUD manager already knows it
        // while the caller configures it.
        PckrVignetteRenderer vignette = PckrVignetteRenderer.create(id);
        PckrHudManager.getInstance().registerVignette(vignette);
        return vignette;
    }

    // ── Radial Menu ─────────────────────────────────────────────────────────

    public static PckrRadialMenu registerRadialMenu(String id) {
        return PckrComponents.radialMenu(id);
    }

    // ── Server Forms ────────────────────────────────────────────────────────

    public static void registerServerMenu(String id, BiConsumer<UUID, PckrVirtualContainer.Builder> factory) {
        // The factory receives a player UUID and a container builder to fill, and createServerMenu
        // asks the same manager for a menu by this id.
        PckrServerFormManager.getInstance().registerMenu(id, factory);
    }

    public static PckrVirtualContainer createServerMenu(String id, UUID playerUuid) {
        return PckrServerFormManager.getInstance().createMenu(id, playerUuid);
    }

    // ── Apparel ─────────────────────────────────────────────────────────────

    public static PckrApparelSlot registerApparelSlot(PckrApparelSlot slot) {
        // The registry throws IllegalArgumentException if the slot id is already taken, or
        // NullPointerException for a null slot.
        return PckrApparel.registerSlot(slot);
    }
}
