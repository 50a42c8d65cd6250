// Stand-in for Minecraft's creative tab: building it collects the items its output event adds.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTab {
	private final ResourceKey<CreativeModeTab> key;
	private List<ItemStack> displayItems = List.of();

	public CreativeModeTab(ResourceKey<CreativeModeTab> key) {
		this.key = key;
	}

	/**
	 * Only the Fabric event's items appear; Minecraft's tab also generates its own.
	 */
	public void buildContents() {
		Output output = new Output();
		CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(output);
		displayItems = List.copyOf(output.items);
	}

	public List<ItemStack> getDisplayItems() {
		return displayItems;
	}

	public static final class Output {
		private final List<ItemStack> items = new ArrayList<>();

		public void accept(ItemStack stack) {
			items.add(stack);
		}
	}
}
