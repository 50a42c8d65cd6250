/*
 * Static factories for each kind of PckrValue. The overloads for each kind chain toward one fully
 * specified method, filling in an empty description, a no-op onChange, side BOTH and tier LOCKED;
 * the *Overridable variants pass PLAYER_OVERRIDABLE instead. Each full method builds a mutation
 * function that checks the raw request, calls onChange only for values it accepts, and returns the
 * result. That function runs inside PckrValue.mutate, before the accepted value is stored.
 */
package net.alrorix.engine;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public final class PckrValues {
    private PckrValues() {
    }

    /**
     * The empty consumer lets the full overload call onChange with no null check.
     */
    public static PckrValue<Boolean> bool(String key, String label, String category, boolean defaultValue) {
        return bool(key, label, category, "", defaultValue, val -> {
        });
    }

    public static PckrValue<Boolean> bool(String key, String label, String category, String description, boolean defaultValue) {
        return bool(key, label, category, description, defaultValue, val -> {
        });
    }

    public static PckrValue<Boolean> bool(String key, String label, String category, String description, boolean defaultValue, Consumer<Boolean> onChange) {
        return bool(key, label, category, description, defaultValue, PckrModSide.BOTH, onChange);
    }

    public static PckrValue<Boolean> bool(String key, String label, String category, String description, boolean defaultValue, PckrModSide side, Consumer<Boolean> onChange) {
        return bool(key, label, category, description, defaultValue, side, PckrOverrideTier.LOCKED, onChange);
    }

    public static PckrValue<Boolean> bool(String key, String label, String category, String description, boolean defaultValue, PckrModSide side, PckrOverrideTier overrideTier, Consumer<Boolean> onChange) {
        // onChange runs before mutate stores the value, so inside the callback currentValue()
        // still returns the previous value.
        return new PckrValue<>(key, label, category, description, PckrValueType.BOOLEAN, side, defaultValue, List.of(), Map.of(), null, null, requestedValue -> {
            if (requestedValue instanceof Boolean boolValue) {
                onChange.accept(boolValue);
                return PckrValueMutation.accepted(boolValue);
            }
            return PckrValueMutation.rejected("Value must be a boolean");
        }, overrideTier);
    }

    public static PckrValue<Boolean> boolOverridable(String key, String label, String category, String description, boolean defaultValue, PckrModSide side, Consumer<Boolean> onChange) {
        return bool(key, label, category, description, defaultValue, side, PckrOverrideTier.PLAYER_OVERRIDABLE, onChange);
    }

    public static PckrValue<Integer> integer(String key, String label, String category, int defaultValue, int min, int max) {
        return integer(key, label, category, "", defaultValue, min, max, val -> {
        });
    }

    public static PckrValue<Integer> integer(String key, String label, String category, String description, int defaultValue, int min, int max) {
        return integer(key, label, category, description, defaultValue, min, max, val -> {
        });
    }

    public static PckrValue<Integer> integer(String key, String label, String category, String description, int defaultValue, int min, int max, Consumer<Integer> onChange) {
        return integer(key, label, category, description, defaultValue, min, max, PckrModSide.BOTH, onChange);
    }

    public static PckrValue<Integer> integer(String key, String label, String category, String description, int defaultValue, int min, int max, PckrModSide side, Consumer<Integer> onChange) {
        return integer(key, label, category, description, defaultValue, min, max, side, PckrOverrideTier.LOCKED, onChange);
    }

    public static PckrValue<Integer> integer(String key, String label, String category, String description, int defaultValue, int min, int max, PckrModSide side, PckrOverrideTier overrideTier, Consumer<Integer> onChange) {
        // Equal bounds are allowed; with min == max every request becomes that one value.
        if (min > max) {
            throw new IllegalArgumentException("min must be less than or equal to max");
        }
        // An out-of-range default is clamped rather than rejected: a default of 15 with range
        // 0..10 is stored as 10, both as the default and as the starting value.
        int clampedDefault = clamp(defaultValue, min, max);
        return new PckrValue<>(key, label, category, description, PckrValueType.INTEGER, side, clampedDefault, List.of(), Map.of(), min, max, requestedValue -> {
            if (requestedValue instanceof Number numberValue) {
                // Truncates, then clamps: 12.9 with range 0..10 gives 12, then 10, and that
                // clamped value goes to onChange and to the result.
                int value = clamp(numberValue.intValue(), min, max);
                onChange.accept(value);
                return PckrValueMutation.accepted(value);
            }
            return PckrValueMutation.rejected("Value must be a number");
        }, overrideTier);
    }

    public static PckrValue<Integer> integerOverridable(String key, String label, String category, String description, int defaultValue, int min, int max, PckrModSide side, Consumer<Integer> onChange) {
        return integer(key, label, category, description, defaultValue, min, max, side, PckrOverrideTier.PLAYER_OVERRIDABLE, onChange);
    }

    /**
     * Each option doubles as its own label. LinkedHashMap keeps the given order, and repeated
     * options collapse into one entry.
     */
    public static PckrValue<String> select(String key, String label, String category, String defaultValue, String... options) {
        Map<String, String> optionLabels = new LinkedHashMap<>();
        for (String option : options) {
            optionLabels.put(option, option);
        }
        return select(key, label, category, "", defaultValue, optionLabels, val -> {
        });
    }

    public static PckrValue<String> select(String key, String label, String category, String description, String defaultValue, Map<String, String> optionLabels) {
        return select(key, label, category, description, defaultValue, optionLabels, val -> {
        });
    }

    public static PckrValue<String> select(String key, String label, String category, String description, String defaultValue, Map<String, String> optionLabels, Consumer<String> onChange) {
        return select(key, label, category, description, defaultValue, optionLabels, PckrModSide.BOTH, onChange);
    }

    public static PckrValue<String> select(String key, String label, String category, String description, String defaultValue, Map<String, String> optionLabels, PckrModSide side, Consumer<String> onChange) {
        return select(key, label, category, description, defaultValue, optionLabels, side, PckrOverrideTier.LOCKED, onChange);
    }

    public static PckrValue<String> select(String key, String label, String category, String description, String defaultValue, Map<String, String> optionLabels, PckrModSide side, PckrOverrideTier overrideTier, Consumer<String> onChange) {
        Objects.requireNonNull(optionLabels, "optionLabels");
        // The option list follows the map's iteration order, which is insertion order for a
        // LinkedHashMap; membership checks use keys, not labels.
        List<String> optionList = List.copyOf(optionLabels.keySet());
        if (optionList.isEmpty()) {
            throw new IllegalArgumentException("select value must have at least one option");
        }
        // The default must equal one of the option keys; a label does not count.
        if (!optionList.contains(defaultValue)) {
            throw new IllegalArgumentException("default value must be one of the provided options");
        }
        return new PckrValue<>(key, label, category, description, PckrValueType.SELECT, side, defaultValue, optionList, optionLabels, null, null, requestedValue -> {
            if (requestedValue instanceof String stringValue) {
                if (!optionList.contains(stringValue)) {
                    return PckrValueMutation.rejected("Unknown option: " + stringValue);
                }
                onChange.accept(stringValue);
                return PckrValueMutation.accepted(stringValue);
            }
            return PckrValueMutation.rejected("Value must be a string");
        }, overrideTier);
    }

    public static PckrValue<String> selectOverridable(String key, String label, String category, String description, String defaultValue, Map<String, String> optionLabels, PckrModSide side, Consumer<String> onChange) {
        return select(key, label, category, description, defaultValue, optionLabels, side, PckrOverrideTier.PLAYER_OVERRIDABLE, onChange);
    }

    /**
     * Uses the constructor without a side, so the side is BOTH, and starts with a null current
     * value. Each mutate call runs the Runnable, whatever value is requested. The tier is LOCKED
     * because PLAYER_OVERRIDABLE is refused for ACTION values.
     */
    public static PckrValue<Void> action(String key, String label, String category, Runnable action) {
        Objects.requireNonNull(action, "action");
        return new PckrValue<>(key, label, category, "", PckrValueType.ACTION, null, List.of(), Map.of(), null, null, requestedValue -> {
            action.run();
            return PckrValueMutation.accepted(null);
        }, PckrOverrideTier.LOCKED);
    }

    /**
     * The given text is the fixed current value: every mutate call is rejected, so it changes only
     * if a new value is built. The tier must be LOCKED for STATUS.
     */
    public static PckrValue<String> status(String key, String label, String category, String value) {
        return new PckrValue<>(key, label, category, "", PckrValueType.STATUS, value, List.of(), Map.of(), null, null, requestedValue -> PckrValueMutation.rejected("Value is read-only"), PckrOverrideTier.LOCKED);
    }

    /**
     * Lowers the value to max, then raises it to min: clamp(15, 0, 10) is 10 and clamp(-3, 0, 10)
     * is 0.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
