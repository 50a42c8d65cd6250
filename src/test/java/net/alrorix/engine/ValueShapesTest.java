/*
 * Checks how values are shaped by the PckrValues factories and by the PckrValue builder, and how
 * PckrEnginePersistence.parseTypedValue turns text into a typed value. No host is started. Each
 * test works only on values it creates itself, so the tests share no state and can run in any
 * order.
 */
package net.alrorix.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ValueShapesTest {
    @Test
    void factoriesClampCheckOptionsAndKeepStatusReadOnly() {
        // The default 15 lies above the max 10, so the factory stores 10. mutate(-3) clamps to the
        // min 0. A String given to an integer value is refused with a message rather than parsed.
        PckrValue<Integer> volume = PckrValues.integer("volume", "Volume", "Audio", 15, 0, 10);
        assertEquals(10, volume.currentValue());
        assertEquals(0, volume.mutate(-3).value());
        assertEquals("Value must be a number", volume.mutate("3").message());
        // A min of 5 above a max of 2 makes the factory throw.
        assertThrows(IllegalArgumentException.class, () -> PckrValues.integer("bad", "Bad", "Audio", 1, 5, 2));

        PckrValue<String> mode = PckrValues.select("mode", "Mode", "G", "easy", "easy", "hard");
        assertEquals("Unknown option: medium", mode.mutate("medium").message());
        assertEquals("hard", mode.mutate("hard").value());
        // The default "none" is not among the options, which here are only "easy".
        assertThrows(IllegalArgumentException.class, () -> PckrValues.select("mode", "Mode", "G", "none", "easy"));

        PckrValue<String> status = PckrValues.status("state", "State", "G", "Ready");
        assertFalse(status.mutate("Busy").accepted());
        assertEquals("Ready", status.currentValue());

        AtomicInteger runs = new AtomicInteger();
        // Each mutate call runs the callback once. The action keeps no value, so currentValue
        // stays null.
        PckrValue<Void> action = PckrValues.action("purge", "Purge", "G", runs::incrementAndGet);
        assertTrue(action.mutate(null).accepted());
        assertEquals(1, runs.get());
        assertNull(action.currentValue());
    }

    @Test
    void builderRequiresATierAndRejectsOverridesThatCannotApply() {
        // A builder with no override tier fails. A client-side value cannot be player-overridable,
        // and neither can a status value.
        assertThrows(IllegalArgumentException.class, () -> PckrValue.builder("x", PckrValueType.BOOLEAN).build());
        assertThrows(IllegalArgumentException.class, () -> PckrValue.builder("x", PckrValueType.BOOLEAN)
                .side(PckrModSide.CLIENT).overrideTier(PckrOverrideTier.PLAYER_OVERRIDABLE).build());
        assertThrows(IllegalArgumentException.class, () -> PckrValue.builder("x", PckrValueType.STATUS)
                .overrideTier(PckrOverrideTier.PLAYER_OVERRIDABLE).build());

        List<Integer> changes = new ArrayList<>();
        // No label is set, so label() falls back to the key. 7.9e3 is a Double, taken as a number
        // and clamped to the max, giving 16. onChange sees the clamped 16, while defaultValue
        // stays 8.
        PckrValue<Integer> range = PckrValue.<Integer>builder("range", PckrValueType.INTEGER)
                .overrideTier(PckrOverrideTier.PLAYER_OVERRIDABLE).defaultValue(8).integerRange(2, 16)
                .onChange(changes::add).build();
        assertEquals("range", range.label());
        assertEquals(16, range.mutate(7.9e3).value());
        assertEquals(List.of(16), changes);
        assertEquals(8, range.defaultValue());

        // A select built with no options accepts any text.
        PckrValue<String> free = PckrValue.<String>builder("name", PckrValueType.SELECT)
                .overrideTier(PckrOverrideTier.LOCKED).build();
        assertTrue(free.mutate("anything").accepted());
    }

    @Test
    void typedValuesParseOnlyTheirOwnText() {
        PckrValue<Boolean> flag = PckrValues.bool("flag", "Flag", "G", false);
        PckrValue<Integer> count = PckrValues.integer("count", "Count", "G", 1, 0, 9);
        // Booleans parse without regard to case but reject "1", and integers reject "12.5"; null
        // marks text that does not parse. A select whose only option is "easy" still parses
        // "hard", so parsing does not check the options. An action value yields null for any text.
        assertEquals(true, PckrEnginePersistence.parseTypedValue(flag, "TRUE"));
        assertEquals(false, PckrEnginePersistence.parseTypedValue(flag, "False"));
        assertNull(PckrEnginePersistence.parseTypedValue(flag, "1"));
        assertEquals(12, PckrEnginePersistence.parseTypedValue(count, "12"));
        assertNull(PckrEnginePersistence.parseTypedValue(count, "12.5"));
        assertEquals("hard", PckrEnginePersistence.parseTypedValue(PckrValues.select("m", "M", "G", "easy", "easy"), "hard"));
        assertNull(PckrEnginePersistence.parseTypedValue(PckrValues.action("a", "A", "G", () -> { }), "x"));
    }
}
