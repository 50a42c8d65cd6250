// Stand-in for Minecraft's link confirmation: shows the link and answers the callback with Yes or No.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
	private final Consumer<Boolean> callback;
	private final String url;

	/**
	 * The trusted flag is ignored. In Minecraft, an untrusted link adds a warning line, and the
	 * screen also offers a button that copies the link.
	 */
	public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
		super(Component.literal("Do you want to open the following website?"));
		this.callback = callback;
		this.url = url;
	}

	@Override
	protected void init() {
		addRenderableWidget(Button.builder(Component.literal("Yes"), button -> callback.accept(true))
				.bounds(width / 2 - 105, height / 2 + 20, 100, 20).build());
		addRenderableWidget(Button.builder(Component.literal("No"), button -> callback.accept(false))
				.bounds(width / 2 + 5, height / 2 + 20, 100, 20).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.centeredText(font, title, width / 2, height / 2 - 30, 0xFFFFFFFF);
		graphics.centeredText(font, url, width / 2, height / 2 - 15, 0xFFFFFFFF);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void onClose() {
		callback.accept(false);
	}
}
