/*
 * Covers PckrAudio's rule registry: registering rules with or without a priority, evaluating a
 * PckrSoundContext into one PckrSoundDecision, and clearing the rules. Each rule made by rule()
 * appends its name to calls, so tests can assert which rules ran and in what order. clear()
 * empties the shared registry after each test so no rule carries into the next one.
 */
package net.alrorix.engine.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SoundRulesTest {
    final List<String> calls = new ArrayList<>();

    @AfterEach
    void clear() {
        PckrAudio.clearRules();
    }

    /**
     * Logs the given name, then returns the fixed decision whatever the sound is.
     */
    PckrSoundRule rule(String name, PckrSoundDecision decision) {
        return sound -> {
            calls.add(name);
            return decision;
        };
    }

    @Test
    void rulesRunByPriorityMultiplyAndClampAndSkipThrowingOnes() {
        // "late" is registered first, so the order comes from priority, not from registration. The
        // early volume 4 times the muffle's 10 gives 40, clamped to 16. The muffle's 0.5 carries
        // through as the third field. The throwing rule is skipped and evaluation goes on.
        PckrAudio.registerRule("mod", "late", PckrAudio.PRIORITY_LAST, rule("late", PckrSoundDecision.muffle(10f, 0.5f)));
        PckrAudio.registerRule("mod", "early", PckrAudio.PRIORITY_FIRST, rule("early", PckrSoundDecision.volume(4f)));
        PckrAudio.registerRule("mod", "broken", sound -> {
            throw new IllegalStateException("bad rule");
        });

        PckrSoundDecision decision = PckrAudio.evaluate(PckrSoundContext.of("minecraft:block.stone.break", "blocks", false, false));

        assertEquals(List.of("early", "late"), calls);
        assertEquals(new PckrSoundDecision(true, 16f, 0.5f), decision);
    }

    @Test
    void suppressionEndsEvaluation() {
        // A suppressed decision ends evaluation, so "after" never runs and the shared SUPPRESSED
        // instance comes back.
        PckrAudio.registerRule("mod", "mute", PckrAudio.PRIORITY_FIRST, rule("mute", PckrSoundDecision.SUPPRESSED));
        PckrAudio.registerRule("mod", "after", rule("after", PckrSoundDecision.volume(2f)));

        assertSame(PckrSoundDecision.SUPPRESSED, PckrAudio.evaluate(PckrSoundContext.of("a:b", "master", false, false)));
        assertEquals(List.of("mute"), calls);
    }

    @Test
    void occlusionIsTestedOnlyWhenARuleAsksAndOnlyOnce() {
        AtomicInteger rays = new AtomicInteger();
        // The supplier counts occlusion checks. The first rule's && stops at the "hostile"
        // category, so no check is made. In the second evaluation two rules ask occluded(), yet
        // the supplier runs once; "again" sees true and returns null, so the muffle decision
        // stands.
        PckrSoundContext context = PckrSoundContext.of("a:b", "hostile", false, () -> rays.incrementAndGet() > 0);
        PckrAudio.registerRule("mod", "category", sound -> sound.isCategory("music") && sound.occluded() ? PckrSoundDecision.SUPPRESSED : null);
        PckrAudio.evaluate(context);
        assertEquals(0, rays.get());

        PckrAudio.registerRule("mod", "muffle", sound -> sound.occluded() ? PckrSoundDecision.muffle(0.5f, 0.8f) : null);
        PckrAudio.registerRule("mod", "again", sound -> sound.occluded() ? null : PckrSoundDecision.SUPPRESSED);
        PckrSoundDecision decision = PckrAudio.evaluate(context);

        assertEquals(1, rays.get());
        assertEquals(new PckrSoundDecision(true, 0.5f, 0.8f), decision);
        assertFalse(PckrAudio.hasNoRules());
    }
}
