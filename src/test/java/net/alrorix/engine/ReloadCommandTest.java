/*
 * Exercises pckr reload: re-reading the server and client config files, one report line per reload
 * listener, a resync to joined players, refusal of a nested reload, and datapack files guarded by
 * the engine's mod_enabled load condition. The weapons mod's three listeners return an empty
 * string, throw, and return a message, in that order. The third can reissue pckr reload from
 * inside the running reload, which RELOAD_AGAIN controls.
 */
package net.alrorix.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.Main;

class ReloadCommandTest {
    @TempDir
    static Path gameDir;
    static ServerHost host;
    /**
     * getAndSet(false) makes the nested reload fire once, so the inner reload does not start
     * another.
     */
    static final AtomicBoolean RELOAD_AGAIN = new AtomicBoolean();
    static PckrManagedMod weapons;

    @BeforeAll
    static void start() {
        host = new ServerHost(gameDir);
        weapons = PckrManagedMod.builder("weapons", "Weapons", PckrModSide.BOTH)
                .value(PckrValues.integer("damage", "Damage", "Combat", 5, 1, 10))
                .value(PckrValues.integer("fov", "FOV", "View", "", 70, 30, 110, PckrModSide.CLIENT, v -> { }))
                .onReload(server -> "")
                .onReload(server -> {
                    // A throwing listener is reported with its message, and the next listener
                    // still runs.
                    throw new IllegalStateException("boom");
                })
                .onReload(server -> {
                    if (RELOAD_AGAIN.getAndSet(false)) {
                        Main.handle(server, "pckr reload");
                    }
                    return "Rebuilt 3 tables";
                })
                .build();
        PckrEngine.registerManagedMod(weapons);
    }

    @Test
    void reloadReReadsValuesReportsListenersAndResyncs() {
        host.run("join Alex");
        host.write("config/pckr_server.json", "{\"weapons\": {\"damage\": \"7\"}}");
        host.write("config/pckr_client.json", "{\"weapons\": {\"fov\": \"90\"}}");

        String output = host.run("pckr reload");

        // Index 1 is damage and index 2 is fov, after the builder's enabled value.
        assertEquals(7, weapons.values().get(1).currentValue());
        assertEquals(90, weapons.values().get(2).currentValue());
        assertTrue(output.contains("""
                §a[PCKR Engine] Reloaded configurations:
                §7 - Weapons: Active
                §7 - Weapons failed to reload: boom
                §7 - Weapons: Rebuilt 3 tables
                """), output);
        assertTrue(output.contains("[Alex] payload pckr_engine:config_sync")
                && output.contains("Entry[modId=weapons, key=damage, valueStr=7]"), output);
        host.run("leave Alex");
    }

    @Test
    void aSecondReloadWhileOneRunsIsRefused() {
        RELOAD_AGAIN.set(true);

        // The refusal prints first because the inner reload is refused inside the outer one,
        // before the outer summary is printed.
        String output = host.run("pckr reload");

        assertTrue(output.startsWith("A PCKR reload is already running.\n"), output);
        assertTrue(output.contains("Reloaded configurations:"), output);
    }

    @Test
    void guardedDataLoadsOnlyWhileItsModIsEnabled() {
        // A load condition naming one mod id; %s takes the id.
        String guard = "{\"fabric:load_conditions\": [{\"condition\": \"pckr_engine:mod_enabled\", \"mod_id\": \"%s\"}]}";
        host.write("datapacks/arsenal/data/weapons/recipe/guarded.json", guard.formatted("weapons"));
        host.write("datapacks/arsenal/data/weapons/recipe/plain.json", "{}");
        // A blank mod id makes the file fail to load instead of being skipped.
        host.write("datapacks/arsenal/data/weapons/recipe/blank.json", guard.formatted(" "));

        String enabled = host.run("pckr reload");
        host.run("pckr set weapons enabled false");
        String disabled = host.run("pckr reload");
        // Re-enables weapons so later tests find it enabled.
        host.run("pckr set weapons enabled true");

        assertTrue(enabled.contains("""
                [resources] failed to load file/arsenal/data/weapons/recipe/blank.json: mod_id cannot be blank
                [resources] loaded file/arsenal/data/weapons/recipe/guarded.json
                [resources] loaded file/arsenal/data/weapons/recipe/plain.json
                """), enabled);
        // With weapons disabled the guarded recipe is skipped while the plain one still loads.
        assertTrue(disabled.contains("[resources] skipped file/arsenal/data/weapons/recipe/guarded.json\n")
                && disabled.contains("[resources] loaded file/arsenal/data/weapons/recipe/plain.json\n"), disabled);
    }
}
