// Stand-in for Minecraft's GUI graphics: records what a frame draws (text, fills, blits, items,
// widgets, tooltips and scissor regions) in order, so the host can print it and find widgets.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphicsExtractor {
	/** One recorded drawing operation; text is the string drawn, or the widget's message, or the texture. */
	public record Drawn(String kind, String text, int x, int y, int width, int height, boolean active) {
	}

	private final List<Drawn> drawn = new ArrayList<>();
	private final Deque<int[]> scissors = new ArrayDeque<>();

	public List<Drawn> drawn() {
		return List.copyOf(drawn);
	}

	private void record(String kind, String text, int x, int y, int width, int height, boolean active) {
		// Only the innermost scissor is tested, and an element is dropped only when it lies wholly
		// outside that region; Minecraft intersects nested scissors and clips pixels, so partly
		// covered elements are trimmed rather than kept whole.
		int[] clip = scissors.peek();
		if (clip != null && (x >= clip[2] || y >= clip[3] || x + Math.max(width, 1) <= clip[0] || y + Math.max(height, 1) <= clip[1])) {
			return;
		}
		drawn.add(new Drawn(kind, text, x, y, width, height, active));
	}

	/**
	 * The color is ignored here. Only the string and its bounds are recorded, while Minecraft
	 * draws the text in that color.
	 */
	public void text(Font font, String text, int x, int y, int color) {
		record("text", text, x, y, font.width(text), font.lineHeight, true);
	}

	public void text(Font font, Component text, int x, int y, int color) {
		text(font, text.getString(), x, y, color);
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		text(font, text.getString(), x, y, color);
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
		text(font, text.text(), x, y, color);
	}

	public void centeredText(Font font, String text, int centerX, int y, int color) {
		text(font, text, centerX - font.width(text) / 2, y, color);
	}

	public void centeredText(Font font, Component text, int centerX, int y, int color) {
		centeredText(font, text.getString(), centerX, y, color);
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
		record("fill", String.format("%08X", color), x1, y1, x2 - x1, y2 - y1, true);
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int textureWidth, int textureHeight) {
		record("blit", texture.toString(), x, y, width, height, true);
	}

	/** Draws a uWidth x vHeight region of the texture stretched to width x height. */
	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int uWidth, int vHeight, int textureWidth, int textureHeight) {
		record("blit", texture.toString(), x, y, width, height, true);
	}

	public void item(ItemStack stack, int x, int y) {
		record("item", stack.toString(), x, y, 16, 16, true);
	}

	/**
	 * This draws nothing, while Minecraft draws the stack count and durability bar over the item.
	 */
	public void itemDecorations(Font font, ItemStack stack, int x, int y) {
	}

	/** Drawn by every widget, so the host can click it where it stands. */
	public void widget(AbstractWidget widget) {
		record("widget", widget.getMessage().getString(), widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.active);
	}

	public void entity(String name, int x1, int y1, int x2, int y2) {
		record("entity", name, x1, y1, x2 - x1, y2 - y1, true);
	}

	public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
		setTooltipForNextFrame(text, mouseX, mouseY);
	}

	public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
		record("tooltip", stack.toString(), mouseX, mouseY, 0, 0, true);
	}

	public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {
		record("tooltip", text.getString(), mouseX, mouseY, 0, 0, true);
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
		record("scissor", "", x1, y1, x2 - x1, y2 - y1, true);
		scissors.push(new int[]{x1, y1, x2, y2});
	}

	public void disableScissor() {
		scissors.pop();
	}
}
