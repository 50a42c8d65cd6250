package net.alrorix.engine.ui.ingame.layout;

/**
 * Deterministic solver for computing slotX and slotY positions
 * for a rows * cols grid of slots.
 */
public class PckrGridSolver {
    private final int rows;
    private final int cols;
    private final int cellWidth;
    private final int cellHeight;
    private final int gap;

    public PckrGridSolver(int rows, int cols, int cellWidth, int cellHeight, int gap) {
        this.rows = Math.max(1, rows);
        this.cols = Math.max(1, cols);
        this.cellWidth = Math.max(1, cellWidth);
        this.cellHeight = Math.max(1, cellHeight);
        this.gap = Math.max(0, gap);
    }

    /**
     * Creates a default-config solver (18x18 cells, 0 gap).
     */
    public static PckrGridSolver container(int rows, int cols) {
        return new PckrGridSolver(rows, cols, 18, 18, 0);
    }

    public int getRows() { return rows; }
    public int getCols() { return cols; }
    public int getCellWidth() { return cellWidth; }
    public int getCellHeight() { return cellHeight; }
    public int getGap() { return gap; }

    /**
     * Returns total width of the grid including gaps.
     */
    public int getTotalWidth() {
        return (cols * cellWidth) + (Math.max(0, cols - 1) * gap);
    }

    /**
     * Returns total height of the grid including gaps.
     */
    public int getTotalHeight() {
        return (rows * cellHeight) + (Math.max(0, rows - 1) * gap);
    }

    /**
     * Computes absolute screen X coordinate for a specific row and column relative to a start X.
     */
    public int getSlotX(int startX, int row, int col) {
        return startX + (col * (cellWidth + gap));
    }

    /**
     * Computes absolute screen Y coordinate for a specific row and column relative to a start Y.
     */
    public int getSlotY(int startY, int row, int col) {
        return startY + (row * (cellHeight + gap));
    }

    /**
     * Computes the X position for a linear slot index, wrapping by the column count.
     */
    public int getSlotXByIndex(int startX, int slotIndex) {
        int col = slotIndex % cols;
        return getSlotX(startX, 0, col);
    }

    /**
     * Computes the Y position for a linear slot index, wrapping by the column count.
     */
    public int getSlotYByIndex(int startY, int slotIndex) {
        int row = slotIndex / cols;
        return getSlotY(startY, row, 0);
    }
}
