package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

/**
 * Draws the local player standing in its bounds, feet on the bottom edge.
 */
public class PckrPaperDollWidget extends PckrBoundedComponent {
    public PckrPaperDollWidget(String id) {
        super(id, 52, 72);
    }

    @Override
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta) {
        // The anchor is the bottom centre; at the default 52x72 the size argument is 72 / 2.5 =
        // 28.8, and it grows with the height.
        if (bridge != null) {
            // A null entity is the local player, facing forward.
            bridge.renderLivingEntity(x + width / 2, y + height, height / 2.5f, 0f, 0f, null);
        }
    }
}
