/*
 * Draws an icon and an optional label at a screen point that the caller derives from a world
 * position. The caller projects the world coordinates and passes the result to setScreenPos, which
 * also sets visibility. Rendering centers the icon on that point and draws the label below it.
 * setBounds accepts a top-left box and converts it back to the center point.
 */
package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

public class PckrFloatingMarker implements PckrInGameComponent {
    private final String id;
    private double worldX, worldY, worldZ;
    /**
     * Stores the marker's center on screen, not its top-left corner.
     */
    private int screenX, screenY;
    private int width = 16, height = 16;
    private Object iconTexture;
    private String label;
    private double maxDistance = 64.0;
    private boolean visible = true;

    public PckrFloatingMarker(String id, double worldX, double worldY, double worldZ) {
        this.id = id;
        this.worldX = worldX;
        this.worldY = worldY;
        this.worldZ = worldZ;
    }

    public PckrFloatingMarker icon(Object iconTexture) {
        this.iconTexture = iconTexture;
        return this;
    }

    public PckrFloatingMarker label(String label) {
        this.label = label;
        return this;
    }

    public PckrFloatingMarker maxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
        return this;
    }

    /**
     * Passing false hides the marker until a later call passes true.
     */
    public void setScreenPos(int x, int y, boolean inFrontOfCamera) {
        this.screenX = x;
        this.screenY = y;
        this.visible = inFrontOfCamera;
    }

    public double getWorldX() { return worldX; }
    public double getWorldY() { return worldY; }
    public double getWorldZ() { return worldZ; }
    public double getMaxDistance() { return maxDistance; }

    @Override
    public String getId() { return id; }

    @Override
    public int getX() { return screenX - width / 2; }

    @Override
    public int getY() { return screenY - height / 2; }

    @Override
    public int getWidth() { return width; }

    @Override
    public int getHeight() { return height; }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Converts the top-left corner to a center: x 40 with width 20 gives screenX 50.
        this.screenX = x + width / 2;
        this.screenY = y + height / 2;
        this.width = width;
        this.height = height;
    }

    @Override
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta) {
        if (!visible || bridge == null) return;
        int renderX = getX();
        int renderY = getY();
        if (iconTexture != null) {
            bridge.drawTexture(iconTexture, renderX, renderY, 0, 0, width, height);
        }
        if (label != null && !label.isEmpty()) {
            // Drawn 2 px below the icon and left-aligned with it, in white with a shadow.
            bridge.drawText(label, renderX, renderY + height + 2, 0xFFFFFF, true);
        }
    }
}
