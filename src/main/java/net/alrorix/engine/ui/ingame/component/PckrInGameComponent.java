package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

/**
 * A piece of in-game UI with an id and bounds, drawn through a {@link PckrRenderBridge}. Ticking
 * and mouse input do nothing unless a component overrides them; a mouse method returns true when
 * it consumed the event.
 */
public interface PckrInGameComponent {
    String getId();

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void setBounds(int x, int y, int width, int height);

    /**
     * Every component shown here draws nothing when the bridge is null.
     */
    void render(PckrRenderBridge bridge, int mouseX, int mouseY, float delta);

    default void tick() {
    }

    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** Inside the bounds, right and bottom edges excluded. */
    default boolean isMouseOver(double mouseX, double mouseY) {
        // With x 10 and width 16, 10 through 25.99 is inside and 26 is not.
        return mouseX >= getX() && mouseX < getX() + getWidth() && mouseY >= getY() && mouseY < getY() + getHeight();
    }
}
