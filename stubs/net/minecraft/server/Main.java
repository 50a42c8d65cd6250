// Stand-in for the dedicated server's start: loads the mods, runs their main entrypoints, fires
// command registration into the dispatcher and reads console lines. A line runs as a console
// command, except "join NAME", "op NAME", "leave NAME" and "as NAME <command>"; "stop" ends it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws IOException {
		MinecraftServer server = start(System.out, EnvType.SERVER, Commands.CommandSelection.DEDICATED);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Minecraft runs stop as a command that saves and shuts down; here the loop just ends.
		for (String line = console.readLine(); line != null && !line.strip().equals("stop"); line = console.readLine()) {
			handle(server, line);
		}
	}

	public static MinecraftServer start(PrintStream out, EnvType environment, Commands.CommandSelection selection) {
		FabricLoader loader = FabricLoader.getInstance();
		loader.setEnvironmentType(environment);
		loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		MinecraftServer server = new MinecraftServer(out);
		CommandRegistrationCallback.EVENT.invoker().register(server.getCommandDispatcher(), new CommandBuildContext(), selection);
		server.reloadResources(server.getPackRepository().getSelectedIds()).join();
		out.println("Done! Game directory: " + loader.getGameDir());
		return server;
	}

	public static void handle(MinecraftServer server, String line) {
		String[] words = line.strip().split(" ", 3);
		ServerPlayer named = words.length > 1 ? server.getPlayerList().getPlayerByName(words[1]) : null;
		switch (words[0]) {
			case "join" -> join(server, words[1], payload -> server.out().println("[" + words[1] + "] payload " + payload.type().id() + " " + payload));
			// Unlike Minecraft, where op is a dispatcher command, here it is handled before the
			// dispatcher.
			case "op", "leave", "as" -> {
				if (named == null) {
					server.out().println("No player named " + (words.length > 1 ? words[1] : "") + " is online");
				} else if (words[0].equals("op")) {
					server.getPlayerList().op(named.getUUID());
				} else if (words[0].equals("leave")) {
					ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(named.connection, server);
					server.getPlayerList().remove(named);
				} else {
					server.performCommand(new CommandSourceStack(server, named), words.length > 2 ? words[2] : "");
				}
			}
			default -> server.performCommand(new CommandSourceStack(server, null), line.strip());
		}
	}

	/** A player joins: placed in the list, then JOIN fires with a sender over its connection. */
	public static ServerPlayer join(MinecraftServer server, String name, Consumer<CustomPacketPayload> receiver) {
		ServerPlayer player = new ServerPlayer(server, name);
		player.connection = new ServerGamePacketListenerImpl(player, receiver);
		server.getPlayerList().placeNewPlayer(player);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection::send, server);
		return player;
	}
}
