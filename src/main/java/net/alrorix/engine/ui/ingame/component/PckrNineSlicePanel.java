/*
 * Fills its bounds with a panel texture drawn as a nine-slice, 176 by 166 by default until
 * setBounds resizes it.
 */
package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

/**
 * A background panel drawn as a nine-slice of the vanilla panel texture.
 */
public class PckrNineSlicePanel extends PckrBoundedComponent {
    private static final String PANEL_TEXTURE = "minecraft:textures/gui/demo_background.png";
    /**
     * Passed unchanged with the current bounds, so resizing changes the stretched area but not
     * this edge size.
     */
    private static final int EDGE = 4;

    public PckrNineSlicePanel(String id) {
        super(id, 176, 166);
    }

    @Override
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta) {
        if (bridge != null) {
            bridge.drawNineSlice(PANEL_TEXTURE, x, y, width, height, EDGE);
        }
    }
}
