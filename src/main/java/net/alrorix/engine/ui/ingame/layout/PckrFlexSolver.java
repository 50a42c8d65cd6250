package net.alrorix.engine.ui.ingame.layout;

import java.util.List;

/**
 * Flex Layout solver.
 *
 * Distributes space among children according to justify and align settings
 * along either horizontal axis (ROW) or vertical axis (COLUMN).
 */
public class PckrFlexSolver {

    public enum Direction {
        ROW, COLUMN, ROW_REVERSE, COLUMN_REVERSE
    }

    public enum JustifyContent {
        FLEX_START, CENTER, FLEX_END, SPACE_BETWEEN, SPACE_AROUND, SPACE_EVENLY
    }

    public enum AlignItems {
        FLEX_START, CENTER, FLEX_END, STRETCH
    }

    private final Direction direction;
    private final JustifyContent justifyContent;
    private final AlignItems alignItems;
    private final int gap;

    public PckrFlexSolver(Direction direction, JustifyContent justifyContent, AlignItems alignItems, int gap) {
        // Null settings fall back to row, start and start alignment; negative gaps clamp to 0.
        this.direction = direction != null ? direction : Direction.ROW;
        this.justifyContent = justifyContent != null ? justifyContent : JustifyContent.FLEX_START;
        this.alignItems = alignItems != null ? alignItems : AlignItems.FLEX_START;
        this.gap = Math.max(0, gap);
    }

    /**
     * Lays out all child layout nodes of a given parent node.
     *
     * @param node            The parent layout node containing children.
     * @param startX          Allocated x origin (top-left).
     * @param startY          Allocated y origin (top-left).
     * @param availableWidth  Inner allocated width.
     * @param availableHeight Inner allocated height.
     */
    public void layout(PckrLayoutNode node, int startX, int startY, int availableWidth, int availableHeight) {
        List<PckrLayoutNode> children = node.getChildren();
        // With no children nothing runs, which also avoids the divisions by child count below.
        if (children.isEmpty()) {
            return;
        }

        int numChildren = children.size();
        boolean isRow = (direction == Direction.ROW || direction == Direction.ROW_REVERSE);
        boolean isReverse = (direction == Direction.ROW_REVERSE || direction == Direction.COLUMN_REVERSE);

        // 1. Calculate the total base size and total sum of gaps
        int totalMainSize = 0;
        for (PckrLayoutNode child : children) {
            PckrBoxModel box = child.getBoxModel();
            totalMainSize += isRow ? box.getTotalWidth() : box.getTotalHeight();
        }
        // For example 3 children of width 20 with gap 4 give 60 + 8 = 68.
        totalMainSize += gap * (numChildren - 1);

        int mainAvailable = isRow ? availableWidth : availableHeight;
        int crossAvailable = isRow ? availableHeight : availableWidth;

        // 2. Compute starting mainOffset and spacing based on justifyContent
        int mainOffset = 0;
        int spaceBetween = gap;

        switch (justifyContent) {
            case FLEX_START: {
                mainOffset = 0;
                break;
            }
            case CENTER: {
                // If the content overflows, this offset goes negative and the content spills on
                // both sides.
                mainOffset = (mainAvailable - totalMainSize) / 2;
                break;
            }
            case FLEX_END: {
                mainOffset = mainAvailable - totalMainSize;
                break;
            }
            // With one child spacing is unused and the child stays at the start.
            case SPACE_BETWEEN: {
                if (numChildren > 1) {
                    // Gaps are taken out again, so the free space splits among the n - 1 spaces:
                    // width 100 with 3 children of 20 gives 40 / 2 = 20.
                    int remaining = mainAvailable - (totalMainSize - gap * (numChildren - 1));
                    spaceBetween = remaining / (numChildren - 1);
                }
                break;
            }
            case SPACE_AROUND: {
                int remaining = mainAvailable - (totalMainSize - gap * (numChildren - 1));
                // Each child gets an equal slot with half on each outer edge: 40 free over 3
                // children gives slot 13 and start offset 6.
                int slot = remaining / numChildren;
                mainOffset = slot / 2;
                spaceBetween = slot;
                break;
            }
            case SPACE_EVENLY: {
                int remaining = mainAvailable - (totalMainSize - gap * (numChildren - 1));
                // n + 1 equal spaces including both edges: 40 free over 3 children gives 10 each.
                int slot = remaining / (numChildren + 1);
                mainOffset = slot;
                spaceBetween = slot;
                break;
            }
        }

        // 3. Lay out children sequentially
        int currentMain = mainOffset;

        for (int i = 0; i < numChildren; i++) {
            // Reverse directions only change visit order; placement still starts at the start
            // edge, not from the end.
            int childIdx = isReverse ? (numChildren - 1 - i) : i;
            PckrLayoutNode child = children.get(childIdx);
            PckrBoxModel box = child.getBoxModel();

            // Sizes include margins, and the margin is added again when the position is computed.
            int childMainSize = isRow ? box.getTotalWidth() : box.getTotalHeight();
            int childCrossSize = isRow ? box.getTotalHeight() : box.getTotalWidth();

            // Align cross axis
            int crossOffset = 0;
            switch (alignItems) {
                case FLEX_START: {
                    crossOffset = 0;
                    break;
                }
                case CENTER: {
                    crossOffset = (crossAvailable - childCrossSize) / 2;
                    break;
                }
                case FLEX_END: {
                    crossOffset = crossAvailable - childCrossSize;
                    break;
                }
                case STRETCH: {
                    // The child fills the cross space less its margins, which are added to its
                    // position below.
                    if (isRow) {
                        // Stretch writes into the child's box model for good, so the stretched
                        // size remains on later passes even after the alignment changes.
                        box.setHeight(crossAvailable - box.getMarginTop() - box.getMarginBottom());
                    } else {
                        box.setWidth(crossAvailable - box.getMarginLeft() - box.getMarginRight());
                    }
                    break;
                }
            }

            // Resolve child coordinates
            int childX = isRow ? (startX + currentMain + box.getMarginLeft()) : (startX + crossOffset + box.getMarginLeft());
            int childY = isRow ? (startY + crossOffset + box.getMarginTop()) : (startY + currentMain + box.getMarginTop());

            // Trigger child compute layout
            child.computeLayout(childX, childY, box.getWidth(), box.getHeight());

            // Sizes are read before the call, so changes a child makes to its own box during
            // computeLayout don't move its siblings.
            currentMain += childMainSize + spaceBetween;
        }
    }
}
