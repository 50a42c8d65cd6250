package net.alrorix.engine.audio;

/**
 * Outcome for one sound playback. A decision may allow it, scale its volume
 * and pitch, or suppress it.
 *
 * @param allowed whether the sound should play at all
 * @param volumeMultiplier multiplier clamped to the inclusive range {@code [0, 16]}
 * @param pitchMultiplier multiplier clamped to the inclusive range {@code [0, 16]}
 */
public record PckrSoundDecision(boolean allowed, float volumeMultiplier, float pitchMultiplier) {
    /** Minimum multiplier allowed. */
    public static final float MIN_MULTIPLIER = 0.0f;
    /** Maximum multiplier allowed. */
    public static final float MAX_MULTIPLIER = 16.0f;
    /** The neutral decision. */
    public static final PckrSoundDecision UNCHANGED = new PckrSoundDecision(true, 1.0f, 1.0f);
    /** Prevents the playback entirely. */
    public static final PckrSoundDecision SUPPRESSED = new PckrSoundDecision(false, 1.0f, 1.0f);

    /**
     * Every construction path clamps, so no decision ever holds a multiplier outside 0 to 16.
     */
    public PckrSoundDecision {
        volumeMultiplier = clamp(volumeMultiplier);
        pitchMultiplier = clamp(pitchMultiplier);
    }

    /** Adjusts volume and leaves pitch unchanged. */
    public static PckrSoundDecision volume(float volumeMultiplier) {
        return new PckrSoundDecision(true, volumeMultiplier, 1.0f);
    }

    /** Applies volume and pitch multipliers; values are clamped. */
    public static PckrSoundDecision muffle(float volumeMultiplier, float pitchMultiplier) {
        return new PckrSoundDecision(true, volumeMultiplier, pitchMultiplier);
    }

    /**
     * Combines two decisions. Multipliers multiply together, while suppression
     * by either side wins.
     */
    public PckrSoundDecision combine(PckrSoundDecision other) {
        if (other == null) return this;
        // Suppression ignores the multipliers and always returns the shared SUPPRESSED constant.
        if (!allowed || !other.allowed()) return SUPPRESSED;
        // The product is clamped again by the constructor, for example 8 times 4 gives 16, not 32.
        return new PckrSoundDecision(true, volumeMultiplier * other.volumeMultiplier(), pitchMultiplier * other.pitchMultiplier());
    }

    /** Returns whether this decision leaves the playback unchanged. */
    public boolean isUnchanged() {
        // Exact float comparison is intended: only untouched or exactly neutral multipliers count
        // as unchanged.
        return allowed && volumeMultiplier == 1.0f && pitchMultiplier == 1.0f;
    }

    // NaN falls back to the neutral multiplier
    private static float clamp(float value) {
        // NaN would slip through Math.min and Math.max, so it is mapped to neutral first.
        // Infinities clamp to 0 or 16.
        if (Float.isNaN(value)) return 1.0f;
        return Math.max(MIN_MULTIPLIER, Math.min(MAX_MULTIPLIER, value));
    }
}
