// Stand-in for Minecraft's container of GUI listeners: a click goes to the first child that takes
// it, which becomes focused; releases and drags go to the focused child while dragging.
package net.minecraft.client.gui.components.events;

import java.util.List;

import net.minecraft.client.input.MouseButtonEvent;

public abstract class AbstractContainerEventHandler implements GuiEventListener {
	private GuiEventListener focused;
	private boolean dragging;

	public abstract List<? extends GuiEventListener> children();

	public GuiEventListener getFocused() {
		return focused;
	}

	public void setFocused(GuiEventListener focused) {
		// Only stored; the real handler also unfocuses the old child and focuses the new.
		this.focused = focused;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (GuiEventListener child : List.copyOf(children())) {
			if (child.mouseClicked(event, doubleClick)) {
				setFocused(child);
				dragging = event.button() == 0;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0 && dragging) {
			dragging = false;
			return focused != null && focused.mouseReleased(event);
		}
		return false;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
		return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, deltaX, deltaY);
	}
}
