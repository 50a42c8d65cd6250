/*
 * Starts a server host and checks what engine startup leaves behind: the engine's own managed mod
 * with its enabled and state values, the seven permission nodes in the catalog, and the
 * subcommands under pckr.
 */
package net.alrorix.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import com.mojang.brigadier.tree.CommandNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.security.PckrPermissionNode;
import net.alrorix.engine.security.PckrPermissions;

class ModStartTest {
    @TempDir
    static Path gameDir;

    @Test
    void startLeavesTheEngineRegisteredWithItsNodesAndCommands() {
        ServerHost host = new ServerHost(gameDir);

        PckrManagedMod engine = PckrEngine.registry().getMod("pckr_engine");
        assertEquals(List.of("enabled", "state"), engine.values().stream().map(PckrValue::key).toList());
        // Sorted before comparing, since the catalog's order is not what is checked.
        assertEquals(List.of("pckr.admin.audit.tail", "pckr.admin.export", "pckr.admin.import", "pckr.admin.reload",
                        "pckr.admin.security.reload", "pckr.admin.set", "pckr.bypass.ratelimit"),
                PckrPermissions.catalog().stream().map(PckrPermissionNode::id).sorted().toList());
        // Unsorted here, so the order the dispatcher returns the children in is part of the check.
        assertEquals(List.of("reload", "security", "set", "export", "import"),
                host.server.getCommandDispatcher().getRoot().getChild("pckr").getChildren().stream()
                        .map(CommandNode::getName).toList());
    }
}
