package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

/**
 * A 16x16 item icon.
 */
public class PckrItemIconWidget implements PckrInGameComponent {
    private final String id;
    private final Object itemStack;
    private int x, y, width = 16, height = 16;

    public PckrItemIconWidget(String id, Object itemStack) {
        this.id = id;
        this.itemStack = itemStack;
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
            bridge.renderItem(itemStack, x, y);
        }
    }
}
