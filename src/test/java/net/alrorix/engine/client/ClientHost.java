package net.alrorix.engine.client;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * Starts the mods as the client host does (main then client entrypoints, integrated server, local
 * player joined), with the game directory in a folder of the test's, and types console lines.
 */
public final class ClientHost {
    public final Path gameDir;
    public final Minecraft client;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public ClientHost(Path gameDir) {
        this.gameDir = gameDir;
        // Set before Main.start so the started host uses the test's folder as its game directory.
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toString());
        // Autoflush makes everything printed land in the buffer at once.
        client = Main.start(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Types one console line and returns what the host printed for it. */
    public String run(String line) {
        // Cleared first so each call returns only what this line printed.
        output.reset();
        Main.handle(client, line);
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Runs the lines, then returns what the current screen draws. */
    public String screenAfter(String... lines) {
        for (String line : lines) {
            run(line);
        }
        // The "screen" line prints what the current screen draws.
        return run("screen");
    }

    public Path config(String file) {
        return gameDir.resolve("config").resolve(file);
    }
}
