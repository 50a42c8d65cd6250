/*
 * Draws a square tab button through the render bridge and fires a click callback on a left click.
 * Chained setters configure the label, icon texture, tooltip, active flag and size, and setBounds
 * lets a layout overwrite position and size. Each render picks a texture column and a label colour
 * from the active and hover states, with active taking precedence over hover. Left clicks go from
 * mouseClicked to triggerClick.
 */
package net.alrorix.engine.ui.ingame.component;

import java.util.Objects;
import java.util.function.Consumer;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;
import net.alrorix.engine.ui.ingame.patch.PckrScreenContext;

/**
 * A Tab Button widget for tab bars and dock systems.
 * Supports icons, labels, active states, tooltips and custom click callbacks.
 */
public class PckrTabButtonWidget implements PckrInGameComponent {
    private final String id;
    private String label;
    private Object iconTexture;
    /**
     * Used instead of onClickRunnable when both are set; see triggerClick.
     */
    private Consumer<PckrScreenContext> onClickWithContext;
    private Runnable onClickRunnable;
    private String tooltip;
    private boolean active = false;

    private int x, y;
    /**
     * With the default width of 28 the label is never drawn, because render draws it only when the
     * width is above 32.
     */
    private int width = 28;
    private int height = 28;

    public PckrTabButtonWidget(String id, String label, Object iconTexture) {
        this.id = Objects.requireNonNull(id, "id cannot be null");
        this.label = label;
        this.iconTexture = iconTexture;
    }

    public PckrTabButtonWidget label(String label) {
        this.label = label;
        return this;
    }

    public PckrTabButtonWidget icon(Object iconTexture) {
        this.iconTexture = iconTexture;
        return this;
    }

    public PckrTabButtonWidget onClick(Consumer<PckrScreenContext> onClick) {
        this.onClickWithContext = onClick;
        return this;
    }

    public PckrTabButtonWidget onClick(Runnable onClick) {
        this.onClickRunnable = onClick;
        return this;
    }

    public PckrTabButtonWidget tooltip(String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public PckrTabButtonWidget active(boolean active) {
        this.active = active;
        return this;
    }

    public PckrTabButtonWidget size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public Object getIconTexture() {
        return iconTexture;
    }

    public String getTooltip() {
        return tooltip;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Runs at most one callback: the context consumer if one is set, otherwise the Runnable. With
     * neither set, the click does nothing.
     */
    public void triggerClick(PckrScreenContext context) {
        if (onClickWithContext != null) {
            onClickWithContext.accept(context);
        } else if (onClickRunnable != null) {
            onClickRunnable.run();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Replaces any size set through size(), so a layout calling this decides the final width
        // that render checks against 32.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void tick() {
        // Render-only / event-triggered widget
    }

    @Override
    public void render(PckrRenderBridge bridge, int mouseX, int mouseY, float partialTick) {
        if (bridge == null) {
            return;
        }

        boolean hovered = isMouseOver(mouseX, mouseY);

        // 1. Draw tab button background
        // Horizontal texture offsets per state:
        // [Normal State : (0, 0)]
        // [Active State : (28, 0)]
        // [Hover State : (56, 0)]

        int uOffset = 0; // normal
        // Active takes precedence over hover, so a hovered active tab still uses column 28. The
        // offsets step by 28, the default width.
        if (active) {
            uOffset = 28;
        } else if (hovered) {
            uOffset = 56;
        }

        // Without an icon texture no background is drawn at all, but the label and tooltip still
        // render.
        if (iconTexture != null) {
            bridge.drawTexture(iconTexture, x, y, uOffset, 0, width, height);
        }

        // 2. Draw tab label if provided and space allows
        if (label != null && !label.isBlank() && width > 32) {
            int textColor = 0xE0E0E0; // light gray
            if (active) {
                textColor = 0xFFFFA0; // bright gold/yellow
            } else if (hovered) {
                textColor = 0xFFFFFF; // pure white
            }

            // Text starts 6 pixels in from the left edge and 4 pixels above the vertical middle;
            // for y = 10 and height 28 the text y is 10 + 14 - 4 = 20.
            bridge.drawText(label, x + 6, y + (height / 2) - 4, textColor, true);
        }

        // 3. Draw Tooltip on hover
        if (isMouseOver(mouseX, mouseY) && tooltip != null && !tooltip.isBlank()) {
            // Drawn last so it lies over this tab's background and label.
            bridge.renderTooltip(tooltip, mouseX, mouseY);
        }
    }

    /**
     * Hit test only: unlike mouseClicked it ignores the mouse button and fires no callback.
     */
    public boolean clicked(double mouseX, double mouseY) {
        return isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isMouseOver(mouseX, mouseY) && button == 0) {
            // Only button 0 counts, and the context passed is null, so a consumer set through
            // onClick(Consumer) must accept a null context when reached this way.
            triggerClick(null);
            return true;
        }
        return false;
    }
}
