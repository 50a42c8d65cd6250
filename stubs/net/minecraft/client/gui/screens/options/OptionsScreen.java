// Stand-in for Minecraft's options screen, with its Done button; repositionElements lays it out.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
	private final Screen lastScreen;
	private Button doneButton;

	public OptionsScreen(Screen lastScreen) {
		super(Component.literal("Options"));
		this.lastScreen = lastScreen;
	}

	@Override
	protected void init() {
		// Only a Done button here; Minecraft's Options screen also adds its option buttons.
		doneButton = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).build());
		repositionElements();
	}

	protected void repositionElements() {
		doneButton.setPosition(width / 2 - 100, height - 27);
		doneButton.setWidth(200);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(lastScreen);
	}
}
