// Stand-in for Minecraft's text box: typed text is appended and handed to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public String getValue() {
		return value;
	}

	public void insertText(String text) {
		// Text is appended with no cursor and no length cap. Minecraft inserts at the cursor, up
		// to a maximum length of 32 by default.
		value += text;
		if (responder != null) {
			responder.accept(value);
		}
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.widget(this);
		graphics.text(font, value, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
	}
}
