package net.alrorix.engine.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.alrorix.engine.client.patch.PckrScreenPatchHandler;
import net.alrorix.engine.client.render.PckrRenderBridgeImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixes into the base {@link Screen} class so patches can be applied to
 * any GUI screen.
 *
 * <p>Injects into {@code Screen.init()}, {@code Screen.extractRenderState()} and the
 * mouse click, release and drag handlers,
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

    /**
     * Mouse events reach patched components before the screen's own widgets; a consumed event
     * stops there.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void pckr_engine$clickScreenPatches(
        MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir
    ) {
        if (PckrScreenPatchHandler.onMouseClicked(
            (Screen) (Object) this, event.x(), event.y(), event.button()
        )) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void pckr_engine$releaseScreenPatches(
        MouseButtonEvent event, CallbackInfoReturnable<Boolean> cir
    ) {
        if (PckrScreenPatchHandler.onMouseReleased(
            (Screen) (Object) this, event.x(), event.y(), event.button()
        )) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void pckr_engine$dragScreenPatches(
        MouseButtonEvent event, double deltaX, double deltaY, CallbackInfoReturnable<Boolean> cir
    ) {
        if (PckrScreenPatchHandler.onMouseDragged(
            (Screen) (Object) this, event.x(), event.y(), event.button(), deltaX, deltaY
        )) {
            cir.setReturnValue(true);
        }
    }
}
