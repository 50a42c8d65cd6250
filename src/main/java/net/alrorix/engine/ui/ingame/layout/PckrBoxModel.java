package net.alrorix.engine.ui.ingame.layout;

/**
 * Size, margins and padding of one layout node. The size includes the padding but not the
 * margins; a size of 0 means none was given.
 */
public class PckrBoxModel {
    private int width;
    private int height;
    /**
     * All default to 0; no setter rejects negative values.
     */
    private int marginTop, marginRight, marginBottom, marginLeft;
    private int paddingTop, paddingRight, paddingBottom, paddingLeft;

    /**
     * Padding is not added here, since the size already includes it.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMargin(int top, int right, int bottom, int left) {
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
        this.marginLeft = left;
    }

    public void setPadding(int top, int right, int bottom, int left) {
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        this.paddingLeft = left;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getMarginTop() { return marginTop; }
    public int getMarginRight() { return marginRight; }
    public int getMarginBottom() { return marginBottom; }
    public int getMarginLeft() { return marginLeft; }
    public int getPaddingTop() { return paddingTop; }
    public int getPaddingRight() { return paddingRight; }
    public int getPaddingBottom() { return paddingBottom; }
    public int getPaddingLeft() { return paddingLeft; }

    /** The size with the margins around it, as the node takes up space among its siblings. */
    public int getTotalWidth() {
        // Width 100 with margins left 4 and right 6 gives 110.
        return width + marginLeft + marginRight;
    }

    public int getTotalHeight() {
        // Height 50 with margins top 2 and bottom 3 gives 55.
        return height + marginTop + marginBottom;
    }
}
