package net.alrorix.engine.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.alrorix.engine.client.patch.PckrScreenPatchHandler;
import net.alrorix.engine.client.render.PckrRenderBridgeImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixes into the base {@link Screen} class so patches can be applied to
 * any GUI screen.
 *
 * <p>Injects into {@code Screen.init()} and {@code Screen.extractRenderState()},
 * then delegates to {@link PckrScreenPatchHandler} for the actual patch
 * logic.</p>
 */
@Mixin(Screen.class)
public abstract class ScreenMixin {

    @Shadow public int width;
    @Shadow public int height;

    /**
     * One shared bridge serves every screen; it is only re-pointed at the current graphics before
     * each render call, which assumes screens render on one thread.
     */
    @Unique private static final PckrRenderBridgeImpl pckr$screenRenderBridge =
        new PckrRenderBridgeImpl();

    /**
     * Hook screen initialization to apply registered patches.
     */
    @Inject(method = "init()V", at = @At("TAIL"))
    private void pckr_engine$initScreenPatches(CallbackInfo ci) {
        // Runs at the end of init, after the screen has built its own widgets, so patches can see
        // and change them.
        PckrScreenPatchHandler.onScreenInit((Screen) (Object) this, this.width, this.height);
    }

    /**
     * Hook screen rendering to apply registered overlays.
     * Fired after the screen's own render state has been extracted.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void pckr_engine$renderScreenPatches(
        GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta, CallbackInfo ci
    ) {
        // The graphics object is set before the handler runs so overlays draw into this frame's
        // render state.
        pckr$screenRenderBridge.setGraphics(gfx);
        PckrScreenPatchHandler.onScreenRender(
            pckr$screenRenderBridge,
            (Screen) (Object) this,
            mouseX,
            mouseY,
            delta
        );
    }
}
