/*
 * Holds the id plus the position and size that the interface's getters and isMouseOver read, so a
 * subclass only has to supply render.
 */
package net.alrorix.engine.ui.ingame.component;

/**
 * The id and bounds every simple component keeps; subclasses draw themselves.
 */
public abstract class PckrBoundedComponent implements PckrInGameComponent {
    private final String id;
    /**
     * x and y stay 0 until setBounds places the component; subclasses read these fields directly
     * when drawing.
     */
    protected int x, y, width, height;

    /**
     * Only a default size is set here; setBounds later replaces width and height along with the
     * position.
     */
    protected PckrBoundedComponent(String id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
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
}
