// Stand-in for Minecraft's scrolling list of rows that hold widgets. Rows are laid out top to
// bottom by their own heights inside the list's bounds, shifted by the scroll amount; rows outside
// the list are not drawn; a click goes to the row under the mouse, which hands it to its widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
	protected final Minecraft minecraft;
	protected final int defaultEntryHeight;
	private final List<E> entries = new ArrayList<>();
	private E selected;
	private E focusedEntry;
	private double scrollAmount;

	protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int defaultEntryHeight) {
		super(0, y, width, height, Component.empty());
		this.minecraft = minecraft;
		this.defaultEntryHeight = defaultEntryHeight;
	}

	public int getRowWidth() {
		return 220;
	}

	protected int addEntry(E entry) {
		entry.defaultHeight = defaultEntryHeight;
		entries.add(entry);
		return entries.size() - 1;
	}

	protected void clearEntries() {
		entries.clear();
		selected = null;
		focusedEntry = null;
	}

	public List<E> children() {
		return List.copyOf(entries);
	}

	public void setSelected(E entry) {
		this.selected = entry;
	}

	public double scrollAmount() {
		return scrollAmount;
	}

	/** Clamped to the rows' overflow past the bottom of the list. */
	public void setScrollAmount(double amount) {
		int contentHeight = entries.stream().mapToInt(Entry::getHeight).sum() + 4;
		scrollAmount = Math.max(0, Math.min(amount, Math.max(0, contentHeight - height)));
	}

	private void layoutEntries() {
		int rowWidth = getRowWidth();
		int top = getY() + 2 - (int) scrollAmount;
		for (E entry : entries) {
			entry.setBounds(getX() + width / 2 - rowWidth / 2, top, rowWidth);
			top += entry.getHeight();
		}
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		layoutEntries();
		// Only the scissor and the rows are recorded. Minecraft also draws the list's background
		// and separators, and a scrollbar when the rows overflow.
		graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
		for (E entry : entries) {
			if (entry.contentY + entry.getHeight() > getY() && entry.contentY < getY() + height) {
				boolean hovered = isMouseOver(mouseX, mouseY) && mouseY >= entry.contentY && mouseY < entry.contentY + entry.getHeight();
				entry.extractContent(graphics, mouseX, mouseY, entry == selected || hovered, partialTick);
			}
		}
		graphics.disableScissor();
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!isMouseOver(event.x(), event.y())) {
			return false;
		}
		layoutEntries();
		for (E entry : entries) {
			if (event.y() >= entry.contentY && event.y() < entry.contentY + entry.getHeight()) {
				if (entry.mouseClicked(event, doubleClick)) {
					focusedEntry = entry;
					return true;
				}
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		return focusedEntry != null && focusedEntry.mouseReleased(event);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
		return focusedEntry != null && focusedEntry.mouseDragged(event, deltaX, deltaY);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
	}

	public abstract static class Entry<E extends Entry<E>> extends AbstractContainerEventHandler {
		int defaultHeight;
		int contentX;
		int contentY;
		int contentWidth;

		public int getHeight() {
			return defaultHeight;
		}

		void setBounds(int x, int y, int width) {
			contentX = x;
			contentY = y;
			contentWidth = width;
		}

		public int getContentX() {
			return contentX;
		}

		public int getContentY() {
			return contentY;
		}

		public int getContentWidth() {
			return contentWidth;
		}

		public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick);

		public abstract List<? extends NarratableEntry> narratables();

		@Override
		public abstract List<? extends GuiEventListener> children();
	}
}
