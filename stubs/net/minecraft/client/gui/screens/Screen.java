// Stand-in for Minecraft's screen: built by init() when opened and on resize, draws its renderables,
// routes mouse clicks, releases and drags to its children, and closes on Escape.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
	public static final int KEY_ESCAPE = 256;

	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();

	protected Screen(Component title) {
		this.title = title;
	}

	/** Called when the screen is opened. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		// Widgets are cleared and rebuilt by init() on every open. Minecraft runs init() only on a
		// screen's first open and repositions the widgets on later ones.
		clearWidgets();
		init(width, height);
	}

	public void init(int width, int height) {
		this.width = width;
		this.height = height;
		init();
	}

	public void resize(int width, int height) {
		clearWidgets();
		init(width, height);
	}

	protected void init() {
	}

	protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	protected void removeWidget(GuiEventListener widget) {
		renderables.remove(widget);
		children.remove(widget);
		if (getFocused() == widget) {
			setFocused(null);
		}
	}

	protected void clearWidgets() {
		renderables.clear();
		children.clear();
		setFocused(null);
	}

	@Override
	public List<? extends GuiEventListener> children() {
		return children;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (Renderable renderable : List.copyOf(renderables)) {
			renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	public void extractMenuBackground(GuiGraphicsExtractor graphics) {
		// A flat translucent fill stands in for Minecraft's blurred, textured menu background.
		graphics.fill(0, 0, width, height, 0xC0101010);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
		return super.mouseDragged(event, deltaX, deltaY);
	}

	public boolean keyPressed(int keyCode) {
		// Escape always closes here. Minecraft closes only when shouldCloseOnEsc() allows it, and
		// it also moves focus with Tab and the arrow keys.
		if (keyCode == KEY_ESCAPE) {
			onClose();
			return true;
		}
		return false;
	}

	public void onClose() {
		minecraft.setScreen(null);
	}
}
