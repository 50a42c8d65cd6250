// Stand-in for the game client's start: the mods' main then client entrypoints, an integrated
// server, and the local player joined to it. Console lines: "/<command>" is sent by the local
// player; "open pckr" opens the PCKR Engine screen as the Options screen's button does; "screen"
// draws the current screen once and prints what it drew; "click LABEL" clicks the widget (or text)
// drawn as LABEL where it stands; "type TEXT" types into the focused box; "esc" presses Escape;
// "hud" draws one HUD frame; "quit" disconnects.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class Main {
	public static final String PLAYER_NAME = "Player";
	private static final String ENGINE_SCREEN = "net.alrorix.engine.client.PckrEngineScreen";

	private static int mouseX = -1;
	private static int mouseY = -1;

	private Main() {
	}

	/**
	 * Reads console lines; Minecraft's Main instead parses launch arguments and opens a game
	 * window.
	 */
	public static void main(String[] args) throws IOException {
		Minecraft client = start(System.out);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = console.readLine(); line != null; line = console.readLine()) {
			handle(client, line);
			if (line.strip().equals("quit")) {
				return;
			}
		}
	}

	public static Minecraft start(PrintStream out) {
		// Fixed 640x360; Minecraft takes the window size from options and launch arguments.
		Minecraft client = new Minecraft(new Window(640, 360));
		MinecraftServer server = net.minecraft.server.Main.start(out, EnvType.CLIENT, Commands.CommandSelection.INTEGRATED);
		FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		client.setSingleplayerServer(server);
		ServerPlayer serverPlayer = net.minecraft.server.Main.join(server, PLAYER_NAME, payload -> {
			out.println("[" + PLAYER_NAME + "] payload " + payload.type().id() + " " + payload);
			ClientPlayNetworking.receive(payload, client);
		});
		// The owner of a singleplayer world with cheats on is an operator.
		server.getPlayerList().op(serverPlayer.getUUID());
		client.player = new LocalPlayer(PLAYER_NAME, new ClientPacketListener(server, serverPlayer), out);
		client.level = new ClientLevel(Level.OVERWORLD, BlockPos.ZERO);
		return client;
	}

	public static void handle(Minecraft client, String line) {
		PrintStream out = client.getSingleplayerServer().out();
		String verb = line.strip();
		String argument = verb.contains(" ") ? verb.substring(verb.indexOf(' ') + 1) : "";
		Screen screen = client.screen;
		if (verb.startsWith("/")) {
			client.player.connection.sendCommand(verb.substring(1));
		} else if (verb.equals("open pckr")) {
			open(client);
		} else if (verb.equals("hud")) {
			GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
			HudElementRegistry.render(graphics, runsNormally -> 0f);
			print(out, graphics.drawn());
		} else if (verb.equals("quit")) {
			ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.player.connection, client);
			net.minecraft.server.Main.handle(client.getSingleplayerServer(), "leave " + PLAYER_NAME);
			client.player = null;
			out.println("Disconnected");
		} else if (screen == null) {
			out.println("No screen is open");
		} else if (verb.equals("screen")) {
			print(out, render(screen));
		} else if (verb.startsWith("click ")) {
			click(out, screen, argument);
		} else if (verb.startsWith("type ") && screen.getFocused() instanceof EditBox box) {
			box.insertText(argument);
		} else if (verb.equals("esc")) {
			screen.keyPressed(Screen.KEY_ESCAPE);
		} else {
			out.println("Unknown or unusable line: " + verb);
		}
	}

	/** What the Options screen's "PCKR Engine" button does, from the Options screen over the current one. */
	private static void open(Minecraft client) {
		try {
			Screen options = new OptionsScreen(client.screen);
			client.setScreenAndShow((Screen) Class.forName(ENGINE_SCREEN).getConstructor(Screen.class).newInstance(options));
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("the PCKR Engine screen is not loaded", error);
		}
	}

	private static List<GuiGraphicsExtractor.Drawn> render(Screen screen) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		screen.extractRenderState(graphics, mouseX, mouseY, 0f);
		return graphics.drawn();
	}

	/** Clicks the last widget drawn as the label (the one on top), else the last text drawn as it. */
	private static void click(PrintStream out, Screen screen, String label) {
		List<GuiGraphicsExtractor.Drawn> drawn = render(screen);
		GuiGraphicsExtractor.Drawn target = null;
		for (String kind : List.of("widget", "text")) {
			for (GuiGraphicsExtractor.Drawn candidate : drawn) {
				if (candidate.kind().equals(kind) && candidate.text().replaceAll("§.", "").equals(label)) {
					target = candidate;
				}
			}
			if (target != null) {
				break;
			}
		}
		if (target == null) {
			out.println("Nothing drawn as " + label);
			return;
		}
		mouseX = target.x() + Math.max(1, target.width()) / 2;
		mouseY = target.y() + Math.max(1, target.height()) / 2;
		MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, 0);
		screen.mouseClicked(event, false);
		screen.mouseReleased(event);
	}

	private static void print(PrintStream out, List<GuiGraphicsExtractor.Drawn> drawn) {
		for (GuiGraphicsExtractor.Drawn item : drawn) {
			switch (item.kind()) {
				case "text" -> {
					if (!item.text().isEmpty()) {
						out.println("\"" + item.text() + "\" @" + item.x() + "," + item.y());
					}
				}
				case "widget" -> out.println("[" + item.text() + "]" + (item.active() ? "" : " (inactive)") + " @" + item.x() + "," + item.y());
				case "fill", "scissor" -> { }
				default -> out.println(item.kind() + " " + item.text() + " @" + item.x() + "," + item.y());
			}
		}
	}
}
