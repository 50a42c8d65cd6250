/*
 * Enum of the sides a mod targets: CLIENT, SERVER or BOTH.
 */
package net.alrorix.engine;

public enum PckrModSide {
    CLIENT,
    SERVER,
    BOTH
}
