package net.alrorix.engine.audio;

/**
 * Decides whether one sound playback is suppressed or has its volume and pitch scaled.
 */
@FunctionalInterface
public interface PckrSoundRule {
    /**
     * @param sound the playback context
     * @return the decision for this playback, or null for no opinion
     */
    PckrSoundDecision evaluate(PckrSoundContext sound);
}
