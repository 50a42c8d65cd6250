package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

/**
 * Draws the local player standing in its bounds, feet on the bottom edge.
 */
public class PckrPaperDollWidget implements PckrInGameComponent {
    private final String id;
    private int x, y, width = 52, height = 72;

    public PckrPaperDollWidget(String id) {
        this.id = id;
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
        if (bridge != null) {
            // A null entity is the local player, facing forward.
            bridge.renderLivingEntity(x + width / 2, y + height, height / 2.5f, 0f, 0f, null);
        }
    }
}
