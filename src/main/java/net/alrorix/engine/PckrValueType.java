/*
 * Lists the kinds of setting that PckrValue supports.
 */
package net.alrorix.engine;

public enum PckrValueType {
    BOOLEAN,
    INTEGER,
    SELECT,
    ACTION,
    STATUS
}
