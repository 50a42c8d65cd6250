/*
 * Places labeled options evenly around a center point and runs the action of the sector under the
 * mouse. render recomputes the hovered sector from the mouse position on every frame. mouseClicked
 * reuses that stored sector instead of the click coordinates, so a click acts on the sector from
 * the last render. Bounds are derived from the center and radius.
 */
package net.alrorix.engine.ui.ingame.component;

import java.util.ArrayList;
import java.util.List;

import net.alrorix.engine.ui.ingame.PckrUiTopology;
import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

public class PckrRadialMenu implements PckrInGameComponent {
    private final String id;
    private PckrUiTopology topology = PckrUiTopology.CLIENT_ONLY;
    /**
     * x and y hold the center, not the corner.
     */
    private int x, y, radius = 60;
    /**
     * -1 means that no sector is hovered.
     */
    private int selectedSector = -1;
    private final List<RadialOption> options = new ArrayList<>();

    public record RadialOption(String label, Object iconTexture, Runnable action) {}

    public PckrRadialMenu(String id) {
        this.id = id;
    }

    public PckrRadialMenu topology(PckrUiTopology topology) {
        this.topology = (topology != null) ? topology : PckrUiTopology.CLIENT_ONLY;
        return this;
    }

    public PckrUiTopology getTopology() {
        return topology;
    }

    public PckrRadialMenu radius(int radius) {
        // Values below 20 are raised to 20.
        this.radius = Math.max(20, radius);
        return this;
    }

    public PckrRadialMenu addOption(String label, Object iconTexture, Runnable action) {
        this.options.add(new RadialOption(label, iconTexture, action));
        return this;
    }

    public List<RadialOption> getOptions() { return options; }
    public int getSelectedSector() { return selectedSector; }

    @Override
    public String getId() { return id; }

    @Override
    public int getX() { return x - radius; }

    @Override
    public int getY() { return y - radius; }

    @Override
    public int getWidth() { return radius * 2; }

    @Override
    public int getHeight() { return radius * 2; }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        this.x = x + width / 2;
        this.y = y + height / 2;
        // This path bypasses the floor of 20. For example, a 100×80 box at 0,0 gives center 50,40
        // and radius 40.
        this.radius = Math.min(width, height) / 2;
    }

    public void setCenter(int centerX, int centerY) {
        this.x = centerX;
        this.y = centerY;
    }

    @Override
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta) {
        if (bridge == null || options.isEmpty()) return;

        double dx = mouseX - x;
        double dy = mouseY - y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        int count = options.size();
        double anglePerSector = (2.0 * Math.PI) / count;

        // Hover counts only between a 10 px dead zone and 1.5× the radius; with radius 60 that is
        // 10 to 90 px.
        if (distance > 10 && distance <= radius * 1.5) {
            double angle = Math.atan2(dy, dx);
            // atan2 returns -π..π. Adding 2π moves the angle into 0..2π, measured clockwise on
            // screen because y grows downward.
            if (angle < 0) angle += 2.0 * Math.PI;
            // For example, with 4 options each sector spans π/2, so an angle of 0.75π gives sector
            // 1. The modulo folds an angle rounded up to 2π back to sector 0.
            selectedSector = (int)(angle / anglePerSector) % count;
        } else {
            selectedSector = -1;
        }

        for (int i = 0; i < count; i++) {
            RadialOption opt = options.get(i);
            // Each option sits at the middle of its sector, at 70% of the radius from the center.
            double sectorAngle = i * anglePerSector + (anglePerSector / 2.0);
            int optX = (int)(x + radius * 0.7 * Math.cos(sectorAngle));
            int optY = (int)(y + radius * 0.7 * Math.sin(sectorAngle));

            boolean hovered = (i == selectedSector);
            int color = hovered ? 0xFFFF55 : 0xFFFFFF;
            if (opt.iconTexture() != null) {
                bridge.drawTexture(opt.iconTexture(), optX - 8, optY - 8, 0, 0, 16, 16);
            }
            bridge.drawText(opt.label(), optX - 12, optY + 10, color, true);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The bounds check keeps a stale index safe if options change after a render. The mouse
        // button is ignored.
        if (selectedSector >= 0 && selectedSector < options.size()) {
            RadialOption opt = options.get(selectedSector);
            // A click on a sector whose action is null is not consumed and returns false.
            if (opt.action() != null) {
                opt.action().run();
                return true;
            }
        }
        return false;
    }
}
