package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;
import net.alrorix.engine.ui.ingame.common.PckrSlotDefinition;

/**
 * An 18x18 item slot for a {@link PckrSlotDefinition}, showing its empty-slot icon.
 */
public class PckrSlotWidget implements PckrInGameComponent {
    private final String id;
    private final PckrSlotDefinition definition;
    private Object emptyBackground;
    private int x, y, width = 18, height = 18;

    public PckrSlotWidget(String id, PckrSlotDefinition definition) {
        this.id = id;
        this.definition = definition;
    }

    public PckrSlotWidget setEmptyBackground(Object icon) {
        this.emptyBackground = icon;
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
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta) {
        if (bridge != null && emptyBackground != null) {
            // The 16x16 icon sits inside the slot's 1 pixel border.
            bridge.drawTexture(emptyBackground, x + 1, y + 1, 0, 0, 16, 16);
        }
    }
}
