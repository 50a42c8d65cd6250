/*
 * Builds the widgets that edit one config value and the per-player override button shown beside
 * it. buildControls picks a widget from the value's type: an ON/OFF toggle, a select cycler, a Run
 * button, or a composite integer control made of a minus button, a slider and a plus button.
 * Toggle and select presses call mutate, then PckrEngineClient.saveAndReload, then the optional
 * onRefresh callback, in that order. Every control is built at 0,0 with the given size, so the
 * caller must position it. When getCurrentServer returns server data, values whose side is not
 * CLIENT are shown but disabled.
 */
package net.alrorix.engine.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrModSide;
import net.alrorix.engine.PckrOverrideTier;
import net.alrorix.engine.PckrPlayerOverrides;
import net.alrorix.engine.PckrValue;
import net.alrorix.engine.PckrValueType;

public final class PckrControlBuilder {
    /**
     * Returns a list holding at most one widget. A value type outside the four handled here yields
     * an empty list. onRefresh may be null, in which case it is skipped.
     */
    public static List<AbstractWidget> buildControls(PckrValue<?> value, int width, int height, Runnable onRefresh) {
        List<AbstractWidget> widgets = new ArrayList<>();
        
        // The enabled state is fixed when the control is built. readOnly is true only when
        // getCurrentServer is non-null and the value's side is not CLIENT, so client-side values
        // stay editable in every case.
        boolean isRemoteServer = Minecraft.getInstance().getCurrentServer() != null;
        boolean readOnly = isRemoteServer && value.side() != PckrModSide.CLIENT;

        if (value.type() == PckrValueType.BOOLEAN) {
            // The unchecked casts in each branch rely on type() matching the value's real type
            // parameter. A mismatch fails at the first use of currentValue, not at the cast.
            PckrValue<Boolean> boolVal = (PckrValue<Boolean>) value;
            Button btn = Button.builder(
                    Component.literal(boolVal.currentValue() ? "ON" : "OFF"),
                    button -> {
                        // The label is set from the computed next value rather than read back
                        // after the reload.
                        boolean next = !boolVal.currentValue();
                        boolVal.mutate(next);
                        PckrEngineClient.saveAndReload();
                        button.setMessage(Component.literal(next ? "ON" : "OFF"));
                        if (onRefresh != null) onRefresh.run();
                    }
            ).bounds(0, 0, width, height).build();
            // A disabled button still shows the current value, so read-only settings stay visible.
            btn.active = !readOnly;
            widgets.add(btn);
        } else if (value.type() == PckrValueType.INTEGER) {
            PckrValue<Integer> intVal = (PckrValue<Integer>) value;
            widgets.add(new PckrIntegerControl(0, 0, width, height, intVal, readOnly));
        } else if (value.type() == PckrValueType.SELECT) {
            PckrValue<Object> selVal = (PckrValue<Object>) value;
            Button btn = Button.builder(
                    Component.literal(getSelectLabel(selVal)),
                    button -> {
                        List<Object> opts = selVal.options();
                        // If the current value is not in the list, indexOf gives -1 and the step
                        // lands on option 0. With options [LOW, MID, HIGH] and current HIGH, idx 2
                        // gives (2+1)%3 = 0, which wraps to LOW.
                        int idx = opts.indexOf(selVal.currentValue());
                        Object next = opts.get((idx + 1) % opts.size());
                        selVal.mutate(next);
                        PckrEngineClient.saveAndReload();
                        // Reads the label again through getSelectLabel so the option label map and
                        // the upper-casing apply to the new value.
                        button.setMessage(Component.literal(getSelectLabel(selVal)));
                        if (onRefresh != null) onRefresh.run();
                    }
            ).bounds(0, 0, width, height).build();
            btn.active = !readOnly;
            widgets.add(btn);
        } else if (value.type() == PckrValueType.ACTION) {
            Button btn = Button.builder(
                    Component.literal("Run"),
                    button -> {
                        // Action values hold no state to display. null is passed to mutate and
                        // nothing is saved or reloaded here; only onRefresh runs.
                        value.mutate(null);
                        if (onRefresh != null) onRefresh.run();
                    }
            ).bounds(0, 0, width, height).build();
            btn.active = !readOnly;
            widgets.add(btn);
        }

        return widgets;
    }

    /**
     * Builds the per-row override control. The label shows either
     * <b>Use server default</b> (no override) or <b>Use mine: &lt;value&gt;</b>
     * (a player override is active). Each press advances the override:
     *
     * <ul>
     *   <li>booleans go on, then off, then back to the server value;
     *   <li>selects step through their option list, then clear;
     *   <li>integers toggle an override holding the current value.
     * </ul>
     *
     * Returns {@code null} unless {@code value.overrideTier() ==
     * PLAYER_OVERRIDABLE}, so the caller doesn't have to filter.
     */
    public static Button buildOverrideControl(
            String modId, PckrValue<?> value, int width, int height, Runnable onRefresh) {
        if (value.overrideTier() != PckrOverrideTier.PLAYER_OVERRIDABLE) {
            return null;
        }
        // A single store is captured by the press handler, so label and advance read the same
        // overrides instance.
        PckrPlayerOverrides overrides = PckrEngineClient.playerOverrides();
        return Button.builder(
                        overrideLabel(modId, value, overrides),
                        pressed -> {
                            // The override advances first and the label is then rebuilt from the
                            // store, so the text shows the state after the press.
                            advanceOverride(modId, value, overrides);
                            pressed.setMessage(overrideLabel(modId, value, overrides));
                            if (onRefresh != null) onRefresh.run();
                        })
                .bounds(0, 0, width, height)
                .build();
    }

    private static Component overrideLabel(String modId, PckrValue<?> value, PckrPlayerOverrides overrides) {
        if (!overrides.hasOverride(modId, value.key())) {
            return Component.translatable("pckr_engine.override.use_server");
        }
        // effectiveValue is read only once an override exists, so this label describes the
        // player's own value.
        Object effective = overrides.effectiveValue(modId, value);
        String suffix;
        if (value.type() == PckrValueType.BOOLEAN) {
            suffix = Boolean.TRUE.equals(effective) ? "ON" : "OFF";
        } else if (value.type() == PckrValueType.SELECT) {
            Map<String, String> labels = value.optionLabels();
            // Select values are matched to labels by their string form. A missing map or key falls
            // back to that string: effective FAST with labels {FAST=Quick} shows QUICK, and with
            // no entry it shows FAST.
            String key = String.valueOf(effective);
            suffix = (labels == null ? key : labels.getOrDefault(key, key)).toUpperCase();
        } else {
            suffix = String.valueOf(effective);
        }
        // copy() gives a mutable component so the literal suffix can be appended, producing the
        // use_mine text followed by ": ON", for example.
        return Component.translatable("pckr_engine.override.use_mine")
                .copy()
                .append(Component.literal(": " + suffix));
    }

    /**
     * Moves a value one step along its override cycle. Value types other than boolean, select and
     * integer are left unchanged.
     */
    private static void advanceOverride(String modId, PckrValue<?> value, PckrPlayerOverrides overrides) {
        if (value.type() == PckrValueType.BOOLEAN) {
            if (!overrides.hasOverride(modId, value.key())) {
                overrides.setOverride(modId, value, true);
            } else if (Boolean.TRUE.equals(overrides.effectiveValue(modId, value))) {
                overrides.setOverride(modId, value, false);
            } else {
                overrides.clearOverride(modId, value.key());
            }
        } else if (value.type() == PckrValueType.SELECT) {
            var options = value.options();
            // With no options there is nothing to choose, so the press changes nothing and the
            // label stays as it was.
            if (options.isEmpty()) return;
            if (!overrides.hasOverride(modId, value.key())) {
                overrides.setOverride(modId, value, options.get(0));
            } else {
                Object current = overrides.effectiveValue(modId, value);
                // Walks the options, then clears. For [A, B, C], no override sets A, A sets B, B
                // sets C, and C gives next 3 >= 3, so the override is cleared. An effective value
                // missing from the list gives -1 + 1 = 0 and restarts at A.
                int next = options.indexOf(current) + 1;
                if (next >= options.size()) {
                    overrides.clearOverride(modId, value.key());
                } else {
                    overrides.setOverride(modId, value, options.get(next));
                }
            }
        } else if (value.type() == PckrValueType.INTEGER) {
            // Integers only toggle: set an override holding the current value,
            // or clear the existing one.
            if (!overrides.hasOverride(modId, value.key())) {
                // The override starts from the value currently in effect: a current value of 12
                // stores 12.
                overrides.setOverride(modId, value, value.currentValue());
            } else {
                overrides.clearOverride(modId, value.key());
            }
        }
    }

    /**
     * A null value shows NONE. Otherwise it shows the label map entry for toString(), or
     * toString() itself, upper-cased in both cases.
     */
    private static String getSelectLabel(PckrValue<Object> value) {
        Object val = value.currentValue();
        if (val == null) return "NONE";
        String key = val.toString();
        Map<String, String> labels = value.optionLabels();
        if (labels != null && labels.containsKey(key)) {
            return labels.get(key).toUpperCase();
        }
        return key.toUpperCase();
    }

    /**
     * Composite widget that lays out a minus button, a slider and a plus button side by side and
     * forwards render and mouse events to them. It draws nothing of its own.
     */
    public static final class PckrIntegerControl extends AbstractWidget {
        private final Button minusButton;
        private final PckrIntegerSlider slider;
        private final Button plusButton;
        // Set when the slider took the press; only it acts on the drag and release that follow.
        private boolean sliderPressed;

        public PckrIntegerControl(int x, int y, int width, int height, PckrValue<Integer> val, boolean readOnly) {
            super(x, y, width, height, Component.empty());
            
            // Each button is 14 wide and the slider takes the rest. Width 100 puts minus at x, a
            // 72-wide slider at x+14 and plus at x+86.
            int btnWidth = 14;
            int sliderWidth = width - (btnWidth * 2);
            
            this.slider = new PckrIntegerSlider(x + btnWidth, y, sliderWidth, height, val);
            this.slider.active = !readOnly;
            
            this.minusButton = Button.builder(Component.literal("-"), button -> {
                // Clamped at integerMin, so pressing at the minimum stores and saves the same
                // value again. The slider is then resynced because its fraction does not follow
                // the stored value by itself.
                int next = Math.max(val.integerMin(), val.currentValue() - 1);
                val.mutate(next);
                PckrEngineClient.saveAndReload();
                this.slider.updateValueFromCurrent();
            }).bounds(x, y, btnWidth, height).build();
            this.minusButton.active = !readOnly;

            this.plusButton = Button.builder(Component.literal("+"), button -> {
                // Clamped at integerMax, mirroring the minus button.
                int next = Math.min(val.integerMax(), val.currentValue() + 1);
                val.mutate(next);
                PckrEngineClient.saveAndReload();
                this.slider.updateValueFromCurrent();
            }).bounds(x + btnWidth + sliderWidth, y, btnWidth, height).build();
            this.plusButton.active = !readOnly;
        }

        @Override
        public void setPosition(int x, int y) {
            super.setPosition(x, y);
            // Repeats the constructor's layout from the stored width. Children are only moved
            // here, never resized.
            int btnWidth = 14;
            int sliderWidth = width - (btnWidth * 2);
            this.minusButton.setPosition(x, y);
            this.slider.setPosition(x + btnWidth, y);
            this.plusButton.setPosition(x + btnWidth + sliderWidth, y);
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            this.minusButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
            this.slider.extractRenderState(graphics, mouseX, mouseY, partialTick);
            this.plusButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Children are tried in order and the first to accept wins. sliderPressed is set only
            // when the slider is reached and accepts, so a press taken by the minus button leaves
            // it false.
            sliderPressed = false;
            return this.minusButton.mouseClicked(event, doubleClick) || 
                   (sliderPressed = this.slider.mouseClicked(event, doubleClick)) ||
                   this.plusButton.mouseClicked(event, doubleClick);
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            // Releases and drags are passed only to the slider, and only after it took the press.
            return sliderPressed && this.slider.mouseReleased(event);
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
            return sliderPressed && this.slider.mouseDragged(event, deltaX, deltaY);
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            // Hover counts over any child; the composite's own bounds are not checked.
            return this.minusButton.isMouseOver(mouseX, mouseY) || 
                   this.slider.isMouseOver(mouseX, mouseY) || 
                   this.plusButton.isMouseOver(mouseX, mouseY);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        }
    }

    /**
     * Slider that maps the value's integer range onto the 0..1 fraction held by
     * AbstractSliderButton.
     */
    public static final class PckrIntegerSlider extends AbstractSliderButton {
        private final PckrValue<Integer> val;
        private final int min;
        private final int max;

        public PckrIntegerSlider(int x, int y, int width, int height, PckrValue<Integer> val) {
            // The starting fraction is (current - min) / (max - min): a range of 0..10 with
            // current 3 gives 0.3.
            super(x, y, width, height, Component.literal(String.valueOf(val.currentValue())),
                    (double) (val.currentValue() - val.integerMin()) / (val.integerMax() - val.integerMin()));
            this.val = val;
            // The bounds are copied at construction, so later changes to integerMin or integerMax
            // do not reach this slider.
            this.min = val.integerMin();
            this.max = val.integerMax();
        }

        public void updateValueFromCurrent() {
            // Called after the +/- buttons change the value outside the slider, so the knob and
            // label follow the stored value.
            this.value = (double) (val.currentValue() - min) / (max - min);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(String.valueOf(val.currentValue())));
        }

        @Override
        protected void applyValue() {
            // Rounds to the nearest whole step: fraction 0.34 over 0..10 gives round(3.4) = 3.
            int intVal = min + (int) Math.round(this.value * (max - min));
            val.mutate(intVal);
            // Runs on every slider step, so it only saves; the heavier saveAndReload waits for the
            // release.
            PckrEngine.saveRegisteredValues();
            updateMessage();
        }

        @Override
        public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            // On release the final value is saved again, and resources are reloaded if a
            // single-player server exists.
            PckrEngineClient.saveAndReload();
        }
    }
}
