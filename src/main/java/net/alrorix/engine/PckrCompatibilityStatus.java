package net.alrorix.engine;

/** Result of checking a mod's intended Minecraft release against the running game. */
public enum PckrCompatibilityStatus {
    /**
     * NATIVE and ADAPTED both allow the mod to register; only UNSUPPORTED rejects it.
     */
    NATIVE,
    ADAPTED,
    UNSUPPORTED
}
