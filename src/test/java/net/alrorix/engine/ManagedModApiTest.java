/*
 * Registers managed mods through PckrEngine on a server host whose saved config already holds
 * values for "lights", then checks what the registry, enabled checks, dependency lists, hints and
 * compatibility reports return. A mod that fails validation is not added; its problem lands in the
 * registry's registration error list, which errorsContain searches by substring. Each test uses
 * its own mod ids because the engine's registry is static and shared by every test in the class.
 */
package net.alrorix.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManagedModApiTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        // The saved strings "4" and "false" are applied when lights registers: level becomes 4 and
        // the mod is disabled.
        new ServerHost(gameDir).write("config/pckr_server.json", "{\"lights\": {\"level\": \"4\", \"enabled\": \"false\"}}");
    }

    static PckrManagedMod.Builder mod(String id) {
        // The display name is the upper-cased id, which is what the dependency and hint lists
        // report, such as "BASE" and "OPTIFOO".
        return PckrManagedMod.builder(id, id.toUpperCase(), PckrModSide.SERVER);
    }

    static void register(PckrManagedMod.Builder builder) {
        PckrEngine.registerManagedMod(builder.build());
    }

    static boolean errorsContain(String text) {
        return PckrEngine.registry().getRegistrationErrors().stream().anyMatch(error -> error.contains(text));
    }

    @Test
    void registrationLoadsSavedValuesAndKeepsTheCompatibilityReport() {
        register(mod("lights").value(PckrValues.integer("level", "Level", "Light", 1, 0, 15)));

        PckrManagedMod lights = PckrEngine.registry().getMod("lights");
        // Index 1 is level, because the builder's enabled value comes first, as the export file in
        // ProfileCommandsTest also shows.
        assertEquals(4, lights.values().get(1).currentValue());
        assertFalse(PckrEngine.isModEnabled("lights"));
        // With no intended release given, the report is NATIVE; an id never registered has no
        // report at all.
        assertEquals(PckrCompatibilityStatus.NATIVE, PckrEngine.compatibilityReport("lights").status());
        assertNull(PckrEngine.compatibilityReport("never"));
    }

    @Test
    void validationProblemsAndDuplicatesBecomeRegistrationErrors() {
        // None of these throws out of registerManagedMod; each problem is collected as a
        // registration error.
        register(mod(" "));
        register(mod("selfish").conflictsWith("selfish").recommends("selfish"));
        register(mod("twice").value(PckrValues.bool("x", "X", "G", true)).value(PckrValues.bool("x", "X2", "G", false)));
        register(mod("copy"));
        // The second "copy" fails as a duplicate id, and that message is prefixed with "Error
        // registering mod:".
        register(mod("copy"));

        assertTrue(errorsContain("Mod ID must not be blank"));
        assertTrue(errorsContain("Mod 'selfish' cannot declare a soft conflict with itself"));
        assertTrue(errorsContain("Mod 'selfish' cannot recommend itself"));
        assertTrue(errorsContain("Duplicate PCKR value key 'x' in mod 'twice'"));
        assertTrue(errorsContain("Error registering mod: Duplicate PCKR managed mod id: copy"));
        assertNull(PckrEngine.registry().getMod("selfish"));
        assertNull(PckrEngine.registry().getMod("twice"));
    }

    @Test
    void compatibilityModeRejectsReleasesOutsideTheWindowAndAdaptsOlderOnes() {
        // 1.20.1 is older than 1.21.4, the oldest release in the window, so the mod is rejected
        // and never registered.
        register(mod("ancient").intendedMinecraftVersion("1.20.1"));
        register(mod("older").intendedMinecraftVersion("1.21.10"));

        assertTrue(errorsContain("Compatibility Mode rejected ancient: Compatibility Mode supports 26.1.2 through 1.21.4"));
        assertNull(PckrEngine.registry().getMod("ancient"));
        PckrCompatibilityReport older = PckrEngine.compatibilityReport("older");
        assertEquals(PckrCompatibilityStatus.ADAPTED, older.status());
        // In the catalog list 26.1.2, 26.1.1, 26.1, 1.21.11, 1.21.10, the intended release sits 4
        // steps from the running 26.1.2.
        assertEquals(4, older.releaseDistance());
        assertEquals("minecraft-26", older.adapterFamily());
    }

    @Test
    void dependenciesCyclesAndMissingEnabledValuesDecideWhetherAModIsEnabled() {
        register(mod("base"));
        register(mod("addon").dependsOn("base"));
        register(mod("orphan").dependsOn("missing"));
        register(mod("ring_a").dependsOn("ring_b"));
        register(mod("ring_b").dependsOn("ring_a"));
        // Built with the constructor rather than the builder, its enabled value is an integer from
        // 0 to 1 instead of a boolean, so the mod counts as disabled.
        PckrEngine.registerManagedMod(new PckrManagedMod("raw", "Raw", PckrModSide.BOTH, PckrCompatibility.COMPATIBLE,
                List.of(PckrValues.integer("enabled", "Enabled", "G", 1, 0, 1))));

        assertFalse(PckrEngine.isModEnabled("unknown"));
        assertTrue(PckrEngine.isModEnabled("addon"));
        // Base's first value is its enabled flag; switching it off disables addon and lists BASE
        // as unmet.
        PckrEngine.registry().getMod("base").values().getFirst().mutate(false);
        assertFalse(PckrEngine.isModEnabled("addon"));
        assertEquals(List.of("BASE"), PckrEngine.getUnmetDependencies("addon"));
        // A dependency that was never registered is listed by its raw id, having no display name.
        assertEquals(List.of("missing"), PckrEngine.getUnmetDependencies("orphan"));
        assertFalse(PckrEngine.isModEnabled("orphan"));
        // The two ring mods depend on each other, so neither is enabled.
        assertFalse(PckrEngine.isModEnabled("ring_a"));
        assertFalse(PckrEngine.isModEnabled("raw"));
        assertTrue(errorsContain("mod 'raw' declares no boolean 'enabled' value; treating as disabled"));
        // Restores base, since the registry is shared with the other tests.
        PckrEngine.registry().getMod("base").values().getFirst().mutate(true);
    }

    @Test
    void hintsAndBooleanLookupsOnlyReportRegisteredEnabledMods() {
        register(mod("shader").value(PckrValues.bool("bloom", "Bloom", "G", true)));
        register(mod("optifoo"));
        // Only registered, enabled mods are listed: ghost is never registered, and lights, when
        // another test registers it, is disabled by the saved config.
        register(mod("sodium_like").conflictsWith("optifoo").conflictsWith("ghost").recommends("shader").recommends("lights"));

        assertEquals(List.of("OPTIFOO"), PckrEngine.activeSoftConflicts("sodium_like"));
        assertEquals(List.of("SHADER"), PckrEngine.activeRecommendations("sodium_like"));
        assertTrue(PckrEngine.getBoolValue("shader", "bloom", false));
        // An unknown key falls back to the given default, and so does an unknown mod below.
        assertFalse(PckrEngine.getBoolValue("shader", "missing", false));
        assertTrue(PckrEngine.getBoolValue("nobody", "bloom", true));
    }
}
