/*
 * Enum with two tiers, LOCKED and PLAYER_OVERRIDABLE, and no fields or methods.
 */
package net.alrorix.engine;

public enum PckrOverrideTier {
    LOCKED,
    PLAYER_OVERRIDABLE
}
