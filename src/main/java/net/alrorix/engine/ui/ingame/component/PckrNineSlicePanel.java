package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

/**
 * A background panel drawn as a nine-slice of the vanilla panel texture.
 */
public class PckrNineSlicePanel implements PckrInGameComponent {
    private static final String PANEL_TEXTURE = "minecraft:textures/gui/demo_background.png";
    private static final int EDGE = 4;

    private final String id;
    private int x, y, width = 176, height = 166;

    public PckrNineSlicePanel(String id) {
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
            bridge.drawNineSlice(PANEL_TEXTURE, x, y, width, height, EDGE);
        }
    }
}
