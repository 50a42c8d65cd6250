package net.alrorix.engine.audio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of sound rules. Rules inspect a {@link PckrSoundContext} and decide whether to
 * suppress the sound or scale its volume and pitch. Rules are evaluated in priority order,
 * and a rule that throws is skipped.
 */
public final class PckrAudio {
    public static final int PRIORITY_FIRST = 0;
    public static final int PRIORITY_NORMAL = 100;
    public static final int PRIORITY_LAST = 1000;

    /**
     * Copy-on-write lets evaluation iterate while other threads register or unregister rules
     * without locking.
     */
    private static final List<Registration> RULES = new CopyOnWriteArrayList<>();

    private PckrAudio() {
    }

    /**
     * Installs or replaces one sound rule. A rule with the same mod ID and rule ID replaces the
     * prior one. Higher priority numbers evaluate after lower priorities.
     *
     * @throws IllegalArgumentException when an identifier is blank
     * @throws NullPointerException when any argument is null
     */
    public static void registerRule(String modId, String ruleId, int priority, PckrSoundRule rule) {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(ruleId, "ruleId");
        Objects.requireNonNull(rule, "rule");
        if (modId.isBlank() || ruleId.isBlank()) throw new IllegalArgumentException("modId and ruleId must not be blank");
        // Replacement is remove-then-add and not atomic, so a concurrent evaluate may briefly see
        // neither the old nor the new rule for this key.
        RULES.removeIf(existing -> existing.modId.equals(modId) && existing.ruleId.equals(ruleId));
        RULES.add(new Registration(modId, ruleId, priority, rule));
    }

    /** Convenience overload using {@link #PRIORITY_NORMAL}. */
    public static void registerRule(String modId, String ruleId, PckrSoundRule rule) {
        registerRule(modId, ruleId, PRIORITY_NORMAL, rule);
    }

    /** Removes every sound rule registered by one mod without touching other owners. */
    public static void unregisterMod(String modId) {
        // Null is ignored, and an unknown mod ID removes nothing.
        if (modId != null) RULES.removeIf(existing -> existing.modId.equals(modId));
    }

    /** Indicates whether no rule is currently installed. */
    public static boolean hasNoRules() {
        return RULES.isEmpty();
    }

    /** Returns the current number of installed sound rules. */
    public static int ruleCount() {
        return RULES.size();
    }

    /** Returns mod-qualified rule identifiers in evaluation order. */
    public static List<String> registeredRuleIds() {
        List<Registration> ordered = sortedRules();
        List<String> ids = new ArrayList<>(ordered.size());
        for (Registration registration : ordered) ids.add(registration.modId + ":" + registration.ruleId);
        // Immutable copy; later registrations do not change a list already returned.
        return List.copyOf(ids);
    }

    /**
     * Combines rules for one playback. Suppression ends evaluation of the remaining rules, while
     * volume and pitch changes from allowed rules multiply together. Rules that throw or return
     * null are ignored.
     */
    public static PckrSoundDecision evaluate(PckrSoundContext context) {
        // A null context short-circuits before any rule runs, so rules never receive null.
        if (context == null || RULES.isEmpty()) return PckrSoundDecision.UNCHANGED;
        PckrSoundDecision combined = PckrSoundDecision.UNCHANGED;
        for (Registration registration : sortedRules()) {
            PckrSoundDecision decision;
            try {
                decision = registration.rule.evaluate(context);
            } catch (RuntimeException misbehavingRule) {
                continue;
            }
            if (decision == null) continue;
            combined = combined.combine(decision);
            // Once suppressed, combine keeps returning SUPPRESSED, so the remaining rules are
            // skipped and never run.
            if (!combined.allowed()) return PckrSoundDecision.SUPPRESSED;
        }
        return combined;
    }

    /** Removes every active sound rule. */
    public static void clearRules() {
        RULES.clear();
    }

    private static List<Registration> sortedRules() {
        // Snapshot of the copy-on-write list, so rules registered or removed during evaluation do
        // not affect this pass.
        List<Registration> ordered = new ArrayList<>(RULES);
        // List.sort is stable, so rules with equal priority keep registration order; a replaced
        // rule moves behind its equal-priority peers.
        ordered.sort(Comparator.comparingInt(registration -> registration.priority));
        return ordered;
    }

    private static final class Registration {
        private final String modId;
        private final String ruleId;
        private final int priority;
        private final PckrSoundRule rule;

        private Registration(String modId, String ruleId, int priority, PckrSoundRule rule) {
            this.modId = modId;
            this.ruleId = ruleId;
            this.priority = priority;
            this.rule = rule;
        }
    }
}
