/*
 * After the options screen lays out its widgets, finds the Done button by comparing each widget's
 * label text with the game's shared Done string. It then narrows Done to 120 pixels left of centre
 * and places a 120-pixel "PCKR Engine" button right of centre on the same row. The button is
 * created once and kept in a field; later layouts only move and resize it. Clicking it opens the
 * engine screen with this options screen as its parent.
 */
package net.alrorix.engine.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.alrorix.engine.client.PckrClientCompatibility;
import net.alrorix.engine.client.PckrEngineScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the "PCKR Engine" button next to Done on the vanilla options
 * screen.
 */
@Mixin(OptionsScreen.class)
public abstract class OptionsScreenMixin extends Screen {
    @Unique
    private Button pckrEngineButton;

    protected OptionsScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs at the end of every layout pass, including after a window resize, so it must not add a
     * second button each time.
     */
    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void adjustDoneButtonAndAddPckr(CallbackInfo ci) {
        AbstractWidget done = null;
        for (GuiEventListener child : children()) {
            // Matching by displayed text works in any language, because the comparison uses the
            // same translated Done component.
            if (child instanceof AbstractWidget w && w.getMessage() != null
                    && CommonComponents.GUI_DONE.getString().equals(w.getMessage().getString())) {
                done = w;
                break;
            }
        }
        // With no Done widget found, the layout is left as it was and no engine button is added.
        if (done == null) return;

        int y = done.getY();
        int h = done.getHeight();
        done.setWidth(120);
        // Leaves a 10-pixel gap centred on the screen: with width 400, Done spans 75 to 195 and
        // the engine button spans 205 to 325.
        done.setX(this.width / 2 - 125);

        if (this.pckrEngineButton == null) {
            this.pckrEngineButton = Button.builder(
                    Component.literal("PCKR Engine"),
                    b -> PckrClientCompatibility.openScreen(Minecraft.getInstance(), new PckrEngineScreen(this))
                ).bounds(this.width / 2 + 5, y, 120, h).build();
            addRenderableWidget(this.pckrEngineButton);
        } else {
            // Re-aligns the existing button with Done's current row and height after a re-layout.
            this.pckrEngineButton.setX(this.width / 2 + 5);
            this.pckrEngineButton.setY(y);
            this.pckrEngineButton.setWidth(120);
            this.pckrEngineButton.setHeight(h);
        }
    }
}
