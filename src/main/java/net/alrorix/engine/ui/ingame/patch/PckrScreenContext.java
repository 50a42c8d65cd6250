/*
 * Holds the values handed to a patch's open callback: the screen object, its size, the mouse
 * position and the partial-tick value. All fields are set once in the constructor and never
 * change.
 */
package net.alrorix.engine.ui.ingame.patch;

/**
 * Carries runtime parameters into {@link PckrScreenPatch} callbacks.
 */
public class PckrScreenContext {
    /**
     * Typed as Object, so a callback must cast it to the screen type it expects.
     */
    private final Object screenInstance;
    private final int screenWidth;
    private final int screenHeight;
    private final int mouseX;
    private final int mouseY;
    private final float tickDelta;

    public PckrScreenContext(Object screenInstance, int screenWidth, int screenHeight, int mouseX, int mouseY, float tickDelta) {
        this.screenInstance = screenInstance;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.tickDelta = tickDelta;
    }

    public Object getScreenInstance() {
        return screenInstance;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getMouseX() {
        return mouseX;
    }

    public int getMouseY() {
        return mouseY;
    }

    public float getTickDelta() {
        return tickDelta;
    }
}
