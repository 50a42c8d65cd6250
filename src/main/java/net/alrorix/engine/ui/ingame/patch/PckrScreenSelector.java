/*
 * Stores how a patch picks its target: by class name, by slot index range, by screen region or by
 * predicate. Each static factory fixes the type and sets the fields it does not use to 0 or null,
 * so readers must check getType before trusting a field. No matching happens here; the selector
 * only carries the values.
 */
package net.alrorix.engine.ui.ingame.patch;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Deterministic targeting resolver for UI patches.
 */
public class PckrScreenSelector {
    public enum SelectorType {
        CLASS,
        SLOT_RANGE,
        REGION,
        PREDICATE
    }

    private final SelectorType type;
    private final String targetClass;
    private final int minSlot;
    private final int maxSlot;
    private final int regionX;
    private final int regionY;
    private final int width;
    private final int height;
    private final Predicate<Object> predicate;

    /**
     * Private, so selectors come only from the factories, which keep the type and its fields
     * consistent.
     */
    private PckrScreenSelector(SelectorType type, String targetClass, int minSlot, int maxSlot, int regionX, int regionY, int width, int height, Predicate<Object> predicate) {
        this.type = type;
        this.targetClass = targetClass;
        this.minSlot = minSlot;
        this.maxSlot = maxSlot;
        this.regionX = regionX;
        this.regionY = regionY;
        this.width = width;
        this.height = height;
        this.predicate = predicate;
    }

    /**
     * Stores Class.getName(), which for a nested class has the form Outer$Inner, the same form
     * used by the patch builder's targetScreenClass.
     */
    public static PckrScreenSelector byClass(Class<?> targetClass) {
        Objects.requireNonNull(targetClass, "targetClass cannot be null");
        return byClass(targetClass.getName());
    }

    /**
     * Unlike the Class overload, this accepts null.
     */
    public static PckrScreenSelector byClass(String targetClass) {
        return new PckrScreenSelector(SelectorType.CLASS, targetClass, 0, 0, 0, 0, 0, 0, null);
    }

    /**
     * The bounds are stored as given; neither their order nor their sign is checked.
     */
    public static PckrScreenSelector bySlotRange(int minSlot, int maxSlot) {
        return new PckrScreenSelector(SelectorType.SLOT_RANGE, null, minSlot, maxSlot, 0, 0, 0, 0, null);
    }

    public static PckrScreenSelector byRegion(int x, int y, int width, int height) {
        return new PckrScreenSelector(SelectorType.REGION, null, 0, 0, x, y, width, height, null);
    }

    /**
     * The predicate is stored as given, even if null.
     */
    public static PckrScreenSelector byPredicate(Predicate<Object> predicate) {
        return new PckrScreenSelector(SelectorType.PREDICATE, null, 0, 0, 0, 0, 0, 0, predicate);
    }

    public SelectorType getType() {
        return type;
    }

    public String getTargetClass() {
        return targetClass;
    }

    public int getMinSlot() {
        return minSlot;
    }

    public int getMaxSlot() {
        return maxSlot;
    }

    public int getRegionX() {
        return regionX;
    }

    public int getRegionY() {
        return regionY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Predicate<Object> getPredicate() {
        return predicate;
    }
}
