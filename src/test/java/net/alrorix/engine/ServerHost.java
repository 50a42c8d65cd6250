package net.alrorix.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.Commands;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Starts the mods as the dedicated-server host does, with the game directory in a folder of the
 * test's, and types console lines into it. The mod's state is static, so one host serves one test
 * class (Surefire gives each class its own JVM).
 */
public final class ServerHost {
    public final Path gameDir;
    public final MinecraftServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public ServerHost(Path gameDir) {
        this.gameDir = gameDir;
        // Set before start so the mods resolve the game directory to the test folder.
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toString());
        // Everything the host prints goes to this buffer, which run and during read back.
        server = Main.start(new PrintStream(output, true, StandardCharsets.UTF_8), EnvType.SERVER,
                Commands.CommandSelection.DEDICATED);
    }

    /** Types one console line and returns what the host printed for it. */
    public String run(String line) {
        return during(() -> Main.handle(server, line));
    }

    /** What the host printed while the action ran. */
    public String during(Runnable action) {
        // Clearing first means each call returns only what its own action printed.
        output.reset();
        action.run();
        return output.toString(StandardCharsets.UTF_8);
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** Writes a file under the game directory, creating its folders. */
    public Path write(String relative, String content) {
        try {
            Path file = gameDir.resolve(relative);
            Files.createDirectories(file.getParent());
            // An existing file is overwritten.
            return Files.writeString(file, content);
        } catch (IOException error) {
            // Unchecked so tests need not declare IOException.
            throw new UncheckedIOException(error);
        }
    }

    public Path config(String file) {
        return gameDir.resolve("config").resolve(file);
    }
}
