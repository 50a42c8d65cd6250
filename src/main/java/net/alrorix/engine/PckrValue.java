/*
 * Holds one named setting: its display text, type, side, override tier, allowed options or integer
 * range, and its default and current values. Every change goes through mutate, which runs a
 * per-value function that checks or adjusts the requested value and stores it on acceptance. The
 * constructors enforce a non-blank key, label and category, and an override tier that fits the
 * side and type. The nested Builder fills in defaults and generates that function from the type;
 * the factories in PckrValues build their own function and call the package-private constructors
 * directly.
 */
package net.alrorix.engine;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

public final class PckrValue<T> {
    private final String key;
    private final String label;
    private final String category;
    private final String description;
    private final String longDescription;
    private final PckrValueType type;
    private final PckrModSide side;
    private final PckrOverrideTier overrideTier;
    private final List<T> options;
    private final Map<String, String> optionLabels;
    private final Integer integerMin;
    private final Integer integerMax;
    /**
     * Takes the raw requested object and returns an accepted or rejected result; an accepted
     * result's value is what mutate stores as the current value, so the function may adjust the
     * request (for example by clamping it) before it is stored.
     */
    private final Function<Object, PckrValueMutation> mutation;
    /**
     * Read without a lock by currentValue() but written inside synchronized mutate; volatile makes
     * each stored value visible to readers on other threads.
     */
    private volatile T currentValue;
    private final String suffix;
    private final String actionLabel;
    /**
     * Set once from the constructor's currentValue argument and never reassigned, so it still
     * holds the starting value after any number of mutations.
     */
    private final T defaultValue;

    /**
     * Uses side BOTH, no suffix or action label, and an empty long description.
     */
    PckrValue(String key, String label, String category, String description, PckrValueType type,
              T currentValue, List<T> options, Map<String, String> optionLabels,
              Integer integerMin, Integer integerMax, Function<Object, PckrValueMutation> mutation,
              PckrOverrideTier overrideTier) {
        this(key, label, category, description, type, PckrModSide.BOTH, currentValue, options,
                optionLabels, integerMin, integerMax, null, null, mutation, overrideTier, "");
    }

    /**
     * Same as the shorter constructor, except that the caller chooses the side.
     */
    PckrValue(String key, String label, String category, String description, PckrValueType type, PckrModSide side,
              T currentValue, List<T> options, Map<String, String> optionLabels,
              Integer integerMin, Integer integerMax, Function<Object, PckrValueMutation> mutation,
              PckrOverrideTier overrideTier) {
        this(key, label, category, description, type, side, currentValue, options, optionLabels, integerMin, integerMax, null, null, mutation, overrideTier, "");
    }

    /**
     * Main constructor; the other two delegate here.
     */
    PckrValue(String key, String label, String category, String description, PckrValueType type, PckrModSide side,
              T currentValue, List<T> options, Map<String, String> optionLabels,
              Integer integerMin, Integer integerMax, String suffix, String actionLabel, Function<Object, PckrValueMutation> mutation,
              PckrOverrideTier overrideTier, String longDescription) {
        this.key = requireText(key, "key");
        this.label = requireText(label, "label");
        this.category = requireText(category, "category");
        // Null description and long description become empty strings, so tooltipText can call
        // isBlank on them without null checks.
        this.description = description == null ? "" : description;
        this.longDescription = longDescription == null ? "" : longDescription;
        this.type = Objects.requireNonNull(type, "type");
        this.side = Objects.requireNonNull(side, "side");
        // Runs after type and side have been null-checked and assigned, so it receives non-null
        // values for both.
        this.overrideTier = requireCompatibleOverrideTier(overrideTier, this.type, this.side, this.key);
        this.defaultValue = currentValue;
        this.currentValue = currentValue;
        // List.copyOf and Map.copyOf give unmodifiable snapshots, so later changes to the caller's
        // collections do not show through, and both reject null collections or null elements.
        // Map.copyOf does not keep insertion order; options is the field that carries the ordered
        // choices.
        this.options = List.copyOf(options);
        this.optionLabels = Map.copyOf(optionLabels);
        this.integerMin = integerMin;
        this.integerMax = integerMax;
        this.suffix = suffix;
        this.actionLabel = actionLabel;
        this.mutation = Objects.requireNonNull(mutation, "mutation");
    }

    /**
     * A null tier is always an error. LOCKED is accepted with any side and type.
     * PLAYER_OVERRIDABLE is refused for CLIENT values and for ACTION or STATUS values. For
     * example, BOTH with INTEGER passes, while CLIENT with BOOLEAN throws.
     */
    private static PckrOverrideTier requireCompatibleOverrideTier(
            PckrOverrideTier overrideTier, PckrValueType type, PckrModSide side, String key) {
        // The message supplier runs only when the tier is null, so the string is built only on
        // failure.
        Objects.requireNonNull(overrideTier, () -> "overrideTier must not be null for value '" + key
                + "' -- every PckrValue must explicitly declare PckrOverrideTier.LOCKED or PckrOverrideTier.PLAYER_OVERRIDABLE, there is no default");
        if (overrideTier == PckrOverrideTier.PLAYER_OVERRIDABLE) {
            if (side == PckrModSide.CLIENT) {
                throw new IllegalArgumentException("value '" + key
                        + "' declares PLAYER_OVERRIDABLE but is CLIENT-side; a CLIENT value is already fully player-controlled and is never locked, so there is nothing to override. Use PckrOverrideTier.LOCKED for CLIENT values.");
            }
            if (type == PckrValueType.ACTION || type == PckrValueType.STATUS) {
                throw new IllegalArgumentException("value '" + key
                        + "' declares PLAYER_OVERRIDABLE but is " + type + "; that type does not persist a settable current value, so it cannot be overridden. Use PckrOverrideTier.LOCKED.");
            }
        }
        return overrideTier;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public String key() {
        return key;
    }

    public String label() {
        return label;
    }

    public String category() {
        return category;
    }

    public String description() {
        return description;
    }

    public String longDescription() {
        return longDescription;
    }

    /**
     * Combines {@link #description} and {@link #longDescription}
     * into one tooltip string with an em-dash separator when both
     * are present. A value with no {@code longDescription} returns
     * just the short description unchanged; a value with no
     * {@code description} returns the long description alone.
     */
    public String tooltipText() {
        if (longDescription.isBlank()) return description;
        return description.isBlank() ? longDescription : description + " — " + longDescription;
    }

    public PckrValueType type() {
        return type;
    }

    public PckrModSide side() {
        return side;
    }

    public PckrOverrideTier overrideTier() {
        return overrideTier;
    }

    public T currentValue() {
        return currentValue;
    }

    public List<T> options() {
        return options;
    }

    public Map<String, String> optionLabels() {
        return optionLabels;
    }

    public Integer integerMin() {
        return integerMin;
    }

    public Integer integerMax() {
        return integerMax;
    }

    public String suffix() {
        return suffix;
    }

    public String actionLabel() {
        return actionLabel;
    }

    /**
     * Synchronized, so applying the function and storing its result form one step relative to
     * other mutate calls; any onChange callback inside the function runs while this lock is held.
     * A rejected result is returned without touching currentValue.
     */
    public synchronized PckrValueMutation mutate(Object requestedValue) {
        PckrValueMutation result = mutation.apply(requestedValue);
        // Actions keep no current value; everything else stores the accepted value.
        if (result.accepted() && type != PckrValueType.ACTION) {
            // Unchecked cast that depends on the mutation function returning a value of type T.
            currentValue = (T) result.value();
        }
        return result;
    }

    /**
     * Rejects both null and whitespace-only text, and returns the value so that callers can assign
     * it in one step.
     */
    private static String requireText(String value, String fieldName) {
        if (value == null || value.isBlank()) throw new IllegalArgumentException(fieldName + " must not be blank");
        return value;
    }

    public static <T> Builder<T> builder(String key, PckrValueType type) {
        return new Builder<>(key, type);
    }

    /**
     * Collects settings through chained setters. The label falls back to the key, the category
     * starts as "General", the side as BOTH, and the option list and label map start empty. The
     * override tier has no default and must be set before build().
     */
    public static final class Builder<T> {
        private final String key;
        private final PckrValueType type;
        private String label;
        private String category = "General";
        private String description = "";
        private String longDescription = "";
        private PckrModSide side = PckrModSide.BOTH;
        private PckrOverrideTier overrideTier;
        private T defaultValue;
        private List<T> options = List.of();
        private Map<String, String> optionLabels = Map.of();
        private Integer integerMin;
        private Integer integerMax;
        private String suffix;
        private String actionLabel;
        /**
         * Optional; each branch of the generated mutation function checks for null before calling
         * it.
         */
        private Consumer<T> onChange;

        public Builder(String key, PckrValueType type) {
            this.key = requireText(key, "key");
            this.type = Objects.requireNonNull(type, "type");
        }

        public Builder<T> label(String label) {
            this.label = label;
            return this;
        }

        public Builder<T> category(String category) {
            this.category = category;
            return this;
        }

        public Builder<T> description(String description) {
            this.description = description;
            return this;
        }

        public Builder<T> longDescription(String longDescription) {
            this.longDescription = longDescription;
            return this;
        }

        public Builder<T> side(PckrModSide side) {
            this.side = side;
            return this;
        }

        public Builder<T> overrideTier(PckrOverrideTier overrideTier) {
            this.overrideTier = overrideTier;
            return this;
        }

        public Builder<T> defaultValue(T defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder<T> options(List<T> options) {
            this.options = options;
            return this;
        }

        public Builder<T> optionLabels(Map<String, String> optionLabels) {
            this.optionLabels = optionLabels;
            return this;
        }

        /**
         * Stores both bounds; the function made by build() applies them to each numeric request.
         */
        public Builder<T> integerRange(int min, int max) {
            this.integerMin = min;
            this.integerMax = max;
            return this;
        }

        public Builder<T> suffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder<T> actionLabel(String actionLabel) {
            this.actionLabel = actionLabel;
            return this;
        }

        public Builder<T> onChange(Consumer<T> onChange) {
            this.onChange = onChange;
            return this;
        }

        public PckrValue<T> build() {
            // Falling back to the key means the constructor's non-blank label check cannot fail
            // when the label is left unset.
            if (label == null || label.isBlank()) label = key;
            // Reports a missing tier here with builder-specific guidance, before the constructor's
            // own null check would run.
            if (overrideTier == null) {
                throw new IllegalArgumentException("value '" + key
                        + "' must declare an overrideTier via .overrideTier(PckrOverrideTier.LOCKED) or .overrideTier(PckrOverrideTier.PLAYER_OVERRIDABLE) before build() -- there is no default, the same way PckrContentEntry has no unset acquisition classification.");
            }
            // The lambda reads the builder's fields (onChange, options, integerMin, integerMax)
            // when it runs, not when build() is called. Setter calls on this same builder after
            // build() therefore change how the built value handles requests. The type picks which
            // branch applies.
            Function<Object, PckrValueMutation> mutationFunc = requestedValue -> {
                if (type == PckrValueType.BOOLEAN) {
                    if (requestedValue instanceof Boolean boolValue) {
                        if (onChange != null) onChange.accept((T) boolValue);
                        return PckrValueMutation.accepted(boolValue);
                    }
                    return PckrValueMutation.rejected("Value must be a boolean");
                }
                if (type == PckrValueType.INTEGER) {
                    if (requestedValue instanceof Number numberValue) {
                        // Number.intValue truncates toward zero for fractional values, so 3.7
                        // becomes 3 before the bounds are applied.
                        int val = numberValue.intValue();
                        // Raises the value to the minimum and then lowers it to the maximum; with
                        // range 0..10, a request of 15 gives 10 and -3 gives 0.
                        if (integerMin != null) val = Math.max(integerMin, val);
                        if (integerMax != null) val = Math.min(integerMax, val);
                        if (onChange != null) onChange.accept((T) Integer.valueOf(val));
                        return PckrValueMutation.accepted(Integer.valueOf(val));
                    }
                    return PckrValueMutation.rejected("Value must be a number");
                }
                if (type == PckrValueType.SELECT) {
                    if (requestedValue instanceof String stringValue) {
                        // An empty option list accepts any string; with options ["low","high"],
                        // "mid" is rejected and "high" is accepted.
                        if (options != null && !options.isEmpty() && !options.contains(stringValue)) {
                            return PckrValueMutation.rejected("Unknown option: " + stringValue);
                        }
                        if (onChange != null) onChange.accept((T) stringValue);
                        return PckrValueMutation.accepted(stringValue);
                    }
                    return PckrValueMutation.rejected("Value must be a string");
                }
                // The requested value is ignored, and onChange receives null; mutate does not
                // store anything for ACTION.
                if (type == PckrValueType.ACTION) {
                    if (onChange != null) onChange.accept(null);
                    return PckrValueMutation.accepted(null);
                }
                // STATUS, and any type not handled above, rejects every request.
                return PckrValueMutation.rejected("Value is read-only");
            };
            // defaultValue becomes both the default and the starting current value; range and
            // option checks apply only to values that later pass through mutate.
            return new PckrValue<>(key, label, category, description, type, side, defaultValue, options, optionLabels, integerMin, integerMax, suffix, actionLabel, mutationFunc, overrideTier, longDescription);
        }
    }
}
