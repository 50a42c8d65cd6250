// Stand-in for Minecraft's server: its console output, command dispatcher, players and data packs.
// reloadResources reads datapacks/*/data/**.json, evaluates each file's fabric:load_conditions and
// prints which files load, which are skipped and which fail.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
	private final PrintStream out;
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
	private final PlayerList playerList = new PlayerList();
	private final PackRepository packRepository =
			new PackRepository(FabricLoader.getInstance().getGameDir().resolve("datapacks"));

	public MinecraftServer(PrintStream out) {
		this.out = out;
	}

	public PrintStream out() {
		return out;
	}

	public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
		return dispatcher;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public PackRepository getPackRepository() {
		return packRepository;
	}

	/** Runs one command line for a source; a syntax error is reported to that source. */
	public void performCommand(CommandSourceStack source, String line) {
		try {
			dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
		} catch (CommandSyntaxException error) {
			source.sendFailure(Component.literal(error.getMessage()));
		}
	}

	/**
	 * Unlike Minecraft, which reloads resources asynchronously, this stub reads the JSON files on
	 * the calling thread, only prints each file's load-condition result and returns an already
	 * completed future; the vanilla pack, having no folder here, is skipped.
	 */
	public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
		for (String id : selectedIds) {
			Path pack = packRepository.folderOf(id);
			if (pack == null || !Files.isDirectory(pack.resolve("data"))) {
				continue;
			}
			List<Path> files;
			try (Stream<Path> walk = Files.walk(pack.resolve("data"))) {
				files = walk.filter(file -> file.toString().endsWith(".json")).sorted().toList();
			} catch (IOException error) {
				return CompletableFuture.failedFuture(error);
			}
			for (Path file : files) {
				String name = id + "/" + pack.relativize(file).toString().replace('\\', '/');
				try (Reader reader = Files.newBufferedReader(file)) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					out.println("[resources] " + (ResourceConditions.conditionsMet(json) ? "loaded " : "skipped ") + name);
				} catch (Exception error) {
					out.println("[resources] failed to load " + name + ": " + error.getMessage());
				}
			}
		}
		return CompletableFuture.completedFuture(null);
	}
}
