/*
 * Draws a bar whose displayed fill follows a target value. setValue normalizes the value into
 * 0..1, tick moves the displayed progress a fraction of the remaining gap each call, and render
 * passes the eased displayed progress to the bridge. bind subscribes the bar to a float state, so
 * each change in the state moves the target.
 */
package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;
import net.alrorix.engine.ui.ingame.common.PckrUiState;

public class PckrProgressBar implements PckrInGameComponent {
    private final String id;
    private int x, y, width = 80, height = 8;
    private float min = 0.0f;
    private float max = 100.0f;
    /**
     * Both progress values start at 1, so a new bar shows full and animates toward its first
     * target.
     */
    private float targetProgress = 1.0f;
    private float currentProgress = 1.0f;
    private PckrEasing easing = PckrEasing.EASE_OUT_CUBIC;
    private Object fillTexture;
    private Object bgTexture;

    public PckrProgressBar(String id, float min, float max) {
        this.id = id;
        this.min = min;
        // Keeps the range at least 0.001 wide, so setValue never divides by zero. For example, min
        // 10 and max 10 become a max of 10.001.
        this.max = Math.max(min + 0.001f, max);
    }

    public static PckrProgressBar bind(String id, PckrUiState<Float> state, float min, float max) {
        PckrProgressBar bar = new PckrProgressBar(id, min, max);
        state.subscribe(bar::setValue);
        // A null state value throws on unboxing to float.
        bar.setValue(state.get());
        return bar;
    }

    public void setValue(float value) {
        // For example, min 0, max 200 and value 50 give 0.25. Values outside the range clamp to 0
        // or 1.
        float normalized = (value - min) / (max - min);
        this.targetProgress = Math.max(0.0f, Math.min(1.0f, normalized));
    }

    public PckrProgressBar easing(PckrEasing easing) {
        this.easing = (easing != null) ? easing : PckrEasing.LINEAR;
        return this;
    }

    public PckrProgressBar fillTexture(Object texture) {
        this.fillTexture = texture;
        return this;
    }

    public PckrProgressBar bgTexture(Object texture) {
        this.bgTexture = texture;
        return this;
    }

    public PckrProgressBar size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    public String getId() { return id; }

    @Override
    public int getX() { return x; }

    @Override
    public int getY() { return y; }

    @Override
    public int getWidth() { return width; }

    @Override
    public int getHeight() { return height; }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void tick() {
        // Each tick closes 20% of the gap: going from 1 toward 0 gives 0.8, then 0.64, and so on.
        // The value snaps to the target once the gap is within 0.001.
        float diff = targetProgress - currentProgress;
        if (Math.abs(diff) > 0.001f) {
            currentProgress += diff * 0.2f;
        } else {
            currentProgress = targetProgress;
        }
    }

    @Override
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta) {
        if (bridge == null) return;

        if (bgTexture != null) {
            // The background is a nine-slice with a 2 px edge, drawn only when a background
            // texture is set.
            bridge.drawNineSlice(bgTexture, x, y, width, height, 2);
        }

        if (fillTexture != null) {
            // Easing reshapes the displayed fraction rather than time: with EASE_OUT_CUBIC, a
            // current progress of 0.5 draws 0.875.
            float eased = easing.apply(currentProgress);
            bridge.drawProgressBar(fillTexture, x, y, width, height, eased);
        }
    }
}
