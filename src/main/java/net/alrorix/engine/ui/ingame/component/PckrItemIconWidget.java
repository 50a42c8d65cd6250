/*
 * Draws one item stack at the component's top-left corner through the render bridge, in a 16 by 16
 * box.
 */
package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

/**
 * A 16x16 item icon.
 */
public class PckrItemIconWidget extends PckrBoundedComponent {
    private final Object itemStack;

    public PckrItemIconWidget(String id, Object itemStack) {
        super(id, 16, 16);
        this.itemStack = itemStack;
    }

    @Override
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta) {
        // Without a bridge nothing is drawn; the stack is handed over as it was given.
        if (bridge != null) {
            bridge.renderItem(itemStack, x, y);
        }
    }
}
