package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;
import net.alrorix.engine.ui.ingame.common.PckrSlotDefinition;

/**
 * An 18x18 item slot for a {@link PckrSlotDefinition}, showing its empty-slot icon.
 */
public class PckrSlotWidget extends PckrBoundedComponent {
    private final PckrSlotDefinition definition;
    /**
     * Null until set; render draws nothing while it is null.
     */
    private Object emptyBackground;

    public PckrSlotWidget(String id, PckrSlotDefinition definition) {
        super(id, 18, 18);
        this.definition = definition;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public PckrSlotWidget setEmptyBackground(Object icon) {
        this.emptyBackground = icon;
        return this;
    }

    @Override
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta) {
        if (bridge != null && emptyBackground != null) {
            // The 16x16 icon sits inside the slot's 1 pixel border.
            bridge.drawTexture(emptyBackground, x + 1, y + 1, 0, 0, 16, 16);
        }
    }
}
