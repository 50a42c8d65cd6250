// Stand-in for Minecraft's slider: a click or drag sets the value (0 to 1) from the mouse's x.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.value = value;
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		setValueFromMouse(event.x());
	}

	@Override
	protected void onDrag(MouseButtonEvent event, double deltaX, double deltaY) {
		setValueFromMouse(event.x());
	}

	private void setValueFromMouse(double mouseX) {
		double next = Math.max(0.0, Math.min(1.0, (mouseX - (getX() + 4)) / (width - 8)));
		if (next != value) {
			value = next;
			applyValue();
		}
		updateMessage();
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// The slider is recorded as a plain widget box, where Minecraft draws its track, handle
		// and message.
		graphics.widget(this);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
	}
}
