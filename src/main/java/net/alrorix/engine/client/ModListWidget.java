/*
 * Builds and draws the scrollable mod list for one tab of the engine screen, rebuilding every
 * entry from the registry and the Fabric loader whenever a filter, toggle or option changes.
 * refreshList picks mods by tab, search text and the onlyPckr flag, then creates one ModListEntry
 * per match. Each entry builds its buttons and option controls once in its constructor, so a state
 * change calls refreshList to get fresh labels and heights. Expansion survives rebuilds through
 * the shared expandedMods set of mod ids, and the scroll position is saved and restored around
 * each rebuild.
 */
package net.alrorix.engine.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModEnvironment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrEngineMod;
import net.alrorix.engine.PckrManagedMod;
import net.alrorix.engine.PckrModMenuCompatibility;
import net.alrorix.engine.PckrModSide;
import net.alrorix.engine.PckrValue;
import net.alrorix.engine.PckrValueType;

/** Scrollable list of mods, one entry per mod, with inline controls. */
public final class ModListWidget extends ContainerObjectSelectionList<ModListWidget.ModListEntry> {
	private final Screen parentScreen;
	/**
	 * Tab 0 shows server-side mods and tab 1 client-side mods; any other value shows only loaded
	 * mods the registry does not recognize.
	 */
	private final int activeTab;
	/**
	 * Ids of mods whose option rows are drawn inline; held by the widget rather than the entry
	 * because entries are discarded on every refresh.
	 */
	private final Set<String> expandedMods = new HashSet<>();
	private String searchQuery = "";
	/**
	 * In tabs 0 and 1, true hides unrecognized mods; in other tabs it keeps only unrecognized ids
	 * that begin with "pckr".
	 */
	private boolean onlyPckr = false;

	public ModListWidget(Minecraft client, Screen parentScreen, int width, int height, int top, int activeTab, boolean onlyPckr) {
		// 24 is the row height handed to the superclass, the same height a collapsed entry
		// reports.
		super(client, width, height, top, 24);
		this.parentScreen = parentScreen;
		this.activeTab = activeTab;
		this.onlyPckr = onlyPckr;
		this.refreshList();
	}

	public ModListWidget(Minecraft client, Screen parentScreen, int width, int height, int top, int activeTab) {
		this(client, parentScreen, width, height, top, activeTab, false);
	}

	public void setOnlyPckr(boolean onlyPckr) {
		this.onlyPckr = onlyPckr;
		this.refreshList();
	}

	public boolean isOnlyPckr() {
		return onlyPckr;
	}

	public void setSearchQuery(String query) {
		// Null becomes the empty query, which matches every mod; trimming and lowercasing happen
		// once here, so matching in refreshList only lowercases the names.
		this.searchQuery = query == null ? "" : query.trim().toLowerCase();
		this.refreshList();
	}

	public void refreshList() {
		// Read before the entries are cleared and restored at the end, so a rebuild triggered from
		// a row button keeps the view where it was.
		double scrollAmount = this.scrollAmount();
		this.clearEntries();
		if (activeTab == 0 || activeTab == 1) {
			for (PckrManagedMod mod : PckrEngine.registry().recognizedMods()) {
				if (mod.id().equals("pckr_engine")) continue; // Hide Pckr Engine itself from the list
				// A BOTH mod passes both checks and so appears in tab 0 and in tab 1.
				boolean isServer = mod.side() == PckrModSide.SERVER || mod.side() == PckrModSide.BOTH;
				boolean isClient = mod.side() == PckrModSide.CLIENT || mod.side() == PckrModSide.BOTH;
				// Case-insensitive substring match against either the display name or the id; a
				// query "map" matches an id "minimap".
				boolean matchesSearch = searchQuery.isEmpty() || mod.displayName().toLowerCase().contains(searchQuery) || mod.id().toLowerCase().contains(searchQuery);
				if (matchesSearch && ((activeTab == 0 && isServer) || (activeTab == 1 && isClient))) {
					this.addEntry(new ModListEntry(mod));
				}
			}

			if (!onlyPckr) {
				// Add unrecognized mods that are not Fabric builtin/virtual mods
				for (Map.Entry<String, String> entry : PckrEngine.registry().loadedMods().entrySet()) {
					String modId = entry.getKey();
					boolean isBuiltin = isBuiltin(modId);
					// Skips builtin pseudo-mods, mods the registry recognizes (already added by
					// the loop above) and any id starting with "pckr" in any letter case.
					if (!isBuiltin && !PckrEngine.registry().recognizes(modId) && !modId.toLowerCase().startsWith("pckr")) {
						// An id with no loader container comes back UNIVERSAL and so lands in both
						// tabs.
						ModEnvironment env = getModEnvironment(modId);
						boolean isServer = env == ModEnvironment.SERVER || env == ModEnvironment.UNIVERSAL;
						boolean isClient = env == ModEnvironment.CLIENT || env == ModEnvironment.UNIVERSAL;
						
						String displayName = entry.getValue();
						boolean matchesSearch = searchQuery.isEmpty() || displayName.toLowerCase().contains(searchQuery) || modId.toLowerCase().contains(searchQuery);
						
						if (matchesSearch && ((activeTab == 0 && isServer) || (activeTab == 1 && isClient))) {
							this.addEntry(new ModListEntry(modId, displayName));
						}
					}
				}
			}
		} else {
			// Any tab other than 0 or 1 lists loaded mods with no side filter; the recognized
			// check below keeps registry mods out of it.
			for (Map.Entry<String, String> entry : PckrEngine.registry().loadedMods().entrySet()) {
				String modId = entry.getKey();
				// Taken with the recognized skip below, onlyPckr leaves only unrecognized ids
				// starting with "pckr": an unrecognized "pckr_tools" is kept, an unrecognized
				// "example_mod" is dropped.
				boolean isPckr = PckrEngine.registry().recognizes(modId) || modId.toLowerCase().startsWith("pckr");
				
				// 1. First filter by onlyPckr flag
				if (onlyPckr && !isPckr) {
					continue;
				}
				
				// 2. Then skip registered mods
				if (!PckrEngine.registry().recognizes(modId)) {
					String displayName = entry.getValue();
					boolean matchesSearch = searchQuery.isEmpty() || displayName.toLowerCase().contains(searchQuery) || modId.toLowerCase().contains(searchQuery);
					if (matchesSearch) {
						this.addEntry(new ModListEntry(modId, displayName));
					}
				}
			}
		}
		this.setScrollAmount(scrollAmount);
	}

	/**
	 * Returns false when the loader has no container for the id, so unknown ids count as ordinary
	 * mods.
	 */
	private static boolean isBuiltin(String modId) {
		// Fast-path: vanilla and Fabric loader pseudo-mods are always builtin
		if ("minecraft".equals(modId) || "java".equals(modId) || "fabricloader".equals(modId)) {
			return true;
		}
		// Otherwise check the mod container's type
		return FabricLoader.getInstance().getModContainer(modId)
				.map(c -> "builtin".equals(c.getMetadata().getType()))
				.orElse(false);
	}

	/**
	 * Falls back to UNIVERSAL when the loader has no container for the id.
	 */
	private static ModEnvironment getModEnvironment(String modId) {
		return FabricLoader.getInstance().getModContainer(modId)
				.map(c -> c.getMetadata().getEnvironment())
				.orElse(ModEnvironment.UNIVERSAL);
	}

	public int getRowWidth() {
		// Rows are 24 pixels narrower than the widget.
		return this.width - 24;
	}

	/**
	 * One list row; recognized entries hold the managed mod and its controls, unrecognized ones
	 * only an id, name, version, info button and an optional mod menu button.
	 */
	public final class ModListEntry extends ContainerObjectSelectionList.Entry<ModListEntry> {
		private final String modId;
		private final String displayName;
		private final boolean recognized;
		private final PckrManagedMod mod;
		private final String version;
		private Button expandButton;
		private Button enableButton;
		private Button resetButton;
		private Button modMenuButton;
		private Button infoButton;
		private final List<AbstractWidget> optionWidgets = new ArrayList<>();
		/**
		 * Returned by getHeight; stays 24 unless initEntry finds the mod expanded with inline
		 * options.
		 */
		private int calculatedHeight = 24;

		public String modId() {
			return modId;
		}

		public String displayName() {
			return displayName;
		}

		public boolean isRecognized() {
			return recognized;
		}

		public PckrManagedMod getMod() {
			return mod;
		}

		/**
		 * Builds a new info object on each call, from the managed mod when recognized or from the
		 * id and name otherwise.
		 */
		public PckrModInfo getInfo() {
			return recognized ? PckrModInfo.of(mod) : PckrModInfo.of(modId, displayName);
		}

		public ModListEntry(PckrManagedMod mod) {
			this.modId = mod.id();
			this.displayName = mod.displayName();
			this.recognized = true;
			this.mod = mod;
			// "Unknown" is shown when the loader has no container for the id.
			this.version = FabricLoader.getInstance().getModContainer(modId)
					.map(container -> container.getMetadata().getVersion().getFriendlyString())
					.orElse("Unknown");

			initEntry();
		}

		public ModListEntry(String modId, String displayName) {
			this.modId = modId;
			this.displayName = displayName;
			this.recognized = false;
			this.mod = null;
			this.version = FabricLoader.getInstance().getModContainer(modId)
					.map(container -> container.getMetadata().getVersion().getFriendlyString())
					.orElse("Unknown");

			initEntry();
		}

		private void initEntry() {
			// Every entry gets the info button, whether recognized or not.
			infoButton = Button.builder(Component.literal("§b!§r"), button -> {
				PckrModInfo info = recognized ? PckrModInfo.of(mod) : PckrModInfo.of(modId, displayName);
				PckrClientCompatibility.openScreen(Minecraft.getInstance(),
						new PckrModInfoScreen(parentScreen, info));
			}).bounds(0, 0, 16, 18).build();

			// Unrecognized entries stop here because mod is null and the code below reads
			// mod.values().
			if (!recognized) {
				if (PckrModMenuCompatibility.isModMenuCompatible(modId)) {
					modMenuButton = Button.builder(Component.translatable("pckr_engine.button.modmenu_configure"), button -> PckrModMenuLauncher.open(Minecraft.getInstance(), parentScreen, modId)).bounds(0, 0, 80, 18).build();
				}
				calculatedHeight = 24;
				return;
			}

			@SuppressWarnings("unchecked")
			PckrValue<Boolean> enabledValue = null;
			// Uses the first value keyed "enabled"; a recognized mod without one gets no enable
			// button.
			for (PckrValue<?> val : mod.values()) {
				if (val.key().equals("enabled")) {
					enabledValue = (PckrValue<Boolean>) val;
					break;
				}
			}
			if (enabledValue != null) {
				List<String> unmetDeps = PckrEngine.getUnmetDependencies(modId);
				boolean hasUnmet = !unmetDeps.isEmpty();
				// Runs on every rebuild, so a mod whose dependency is unmet is switched off and
				// saved as soon as its row is next built.
				if (hasUnmet && enabledValue.currentValue()) {
					enabledValue.mutate(false);
					PckrEngine.saveRegisteredValues();
				}
				
				// When connected to a remote server, only client-side mods can be toggled here.
				boolean isRemoteServer = Minecraft.getInstance().getCurrentServer() != null;
				// While connected to a remote server only CLIENT-side values stay toggleable, and
				// unmet dependencies lock the toggle in any case.
				boolean readOnly = (isRemoteServer && enabledValue.side() != PckrModSide.CLIENT) || hasUnmet;
				
				@SuppressWarnings("unchecked")
				PckrValue<Boolean> finalEnabledValue = enabledValue;
				if (readOnly) {
					// A read-only toggle still shows ON or OFF but is inactive and does nothing.
					enableButton = Button.builder(Component.literal(enabledValue.currentValue() ? "ON" : "OFF"), b -> {}).bounds(0, 0, 36, 18).build();
					enableButton.active = false;
				} else {
					enableButton = Button.builder(Component.literal(enabledValue.currentValue() ? "ON" : "OFF"), button -> {
						// The label is not updated here; the refreshList call at the end rebuilds
						// the row with the new ON or OFF text.
						boolean next = !finalEnabledValue.currentValue();
						finalEnabledValue.mutate(next);
						
						if (!next) {
							// Turned OFF: Cascade shut down any enabled dependents
							List<String> disabledDeps = new ArrayList<>();
							// Only direct dependents are switched off: recognized mods whose
							// dependency list contains this id and whose own enabled value is
							// currently true.
							for (PckrManagedMod other : PckrEngine.registry().recognizedMods()) {
								if (other.dependencies().contains(modId)) {
									for (PckrValue<?> val : other.values()) {
										if (val.key().equals("enabled")) {
											@SuppressWarnings("unchecked")
											PckrValue<Boolean> otherEnabled = (PckrValue<Boolean>) val;
											if (otherEnabled.currentValue()) {
												otherEnabled.mutate(false);
												disabledDeps.add(other.displayName());
											}
										}
									}
								}
							}
							// The message shows only when a player exists, since
							// sendOverlayMessage returns false otherwise.
							if (!disabledDeps.isEmpty()) {
								PckrClientCompatibility.sendOverlayMessage(Minecraft.getInstance(), Component.literal("§cDisabled dependency! Also disabled: " + String.join(", ", disabledDeps)));
							}
						}
						
						// Saving comes before the rebuild so the rows built by refreshList read
						// the stored state, including any dependents just switched off.
						PckrEngineClient.saveAndReload();
						refreshList();
					}).bounds(0, 0, 36, 18).build();
				}
			}

			boolean isExpanded = expandedMods.contains(modId);
			// Counts every option except the enabled toggle.
			long optCount = mod.values().stream().filter(v -> !v.key().equals("enabled")).count();

			// More than 10 options, a forced flag or a custom factory moves the options to a
			// separate screen; because of the optCount > 0 check, a mod whose only value is
			// enabled gets no configure button even with a custom factory.
			boolean wantsConfigureScreen = optCount > 10 || mod.forceConfigureScreen() || mod.customScreenFactory() != null;
			if (wantsConfigureScreen && optCount > 0) {
				expandButton = Button.builder(Component.translatable("pckr_engine.button.configure"), button -> {
					if (mod.customScreenFactory() != null) {
						Object screenObj = mod.customScreenFactory().apply(parentScreen);
						if (screenObj instanceof Screen customScreen) {
							PckrClientCompatibility.openScreen(Minecraft.getInstance(), customScreen);
						} else {
							// A factory result that is not a Screen is logged and the built-in
							// options screen opens instead.
							PckrEngineMod.LOGGER.warn("PCKR Engine warning: Custom screen factory for {} returned non-Screen object: {}", modId, screenObj);
							PckrClientCompatibility.openScreen(Minecraft.getInstance(), new PckrModOptionsScreen(parentScreen, mod));
						}
					} else {
						PckrClientCompatibility.openScreen(Minecraft.getInstance(), new PckrModOptionsScreen(parentScreen, mod));
					}
				}).bounds(0, 0, 80, 18).build();
				// No reset button in configure mode; the separate screen handles its options.
				resetButton = null;
				calculatedHeight = 24;
			} else if (optCount > 0) {
				// isExpanded is captured when the row is built; this holds because refreshList
				// replaces the row, and the new button captures the new state.
				expandButton = Button.builder(Component.translatable(isExpanded ? "pckr_engine.button.collapse" : "pckr_engine.button.expand"), button -> {
					if (isExpanded) {
						expandedMods.remove(modId);
					} else {
						expandedMods.add(modId);
					}
					refreshList();
				}).bounds(0, 0, 60, 18).build();

				resetButton = Button.builder(Component.literal("⟲"), button -> {
					for (PckrValue<?> val : mod.values()) {
						// Resets every option to its default except the enabled toggle and ACTION
						// and STATUS values.
						if (!val.key().equals("enabled") && val.type() != PckrValueType.ACTION && val.type() != PckrValueType.STATUS) {
							val.mutate(val.defaultValue());
						}
					}
					PckrEngineClient.saveAndReload();
					refreshList();
				}).bounds(0, 0, 18, 18).build();

				if (isExpanded) {
					int categoryHeaders = 0;
					String lastCat = null;
					for (PckrValue<?> val : mod.values()) {
						if (!val.key().equals("enabled")) {
							String cat = (val.category() == null || val.category().isBlank()) ? "General" : val.category();
							if (!cat.equals(lastCat)) categoryHeaders++;
							lastCat = cat;
						}
					}
					// Expanded height is the 24px header plus 22px per option row plus 16px per
					// category header, one each time the category changes, matching the offsets
					// used when drawing. With 5 options in 2 categories this gives 24 + 110 + 32 = 166.
					this.calculatedHeight = 24 + (int) optCount * 22 + categoryHeaders * 16;
					// Controls are built only for an expanded row, so collapsed rows hold no
					// option widgets.
					buildOptionWidgets();
				} else {
					this.calculatedHeight = 24;
				}
			} else {
				expandButton = null;
				resetButton = null;
				calculatedHeight = 24;
			}
		}

		private void buildOptionWidgets() {
			optionWidgets.clear();
			// Guards the mod.values() call for unrecognized entries.
			if (mod == null) return;
			for (PckrValue<?> value : mod.values()) {
				if (value.key().equals("enabled")) continue;
				// Each control is sized 80 by 18, and its callback rebuilds the list so changed
				// values are drawn fresh.
				optionWidgets.addAll(PckrControlBuilder.buildControls(value, 80, 18, () -> refreshList()));
			}
		}

		public int getHeight() {
			return calculatedHeight;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float tickDelta) {
			int x = this.getContentX();
			int y = this.getContentY();
			int width = this.getContentWidth();
			// The background is 22 pixels tall inside the 24-pixel header, leaving a 2-pixel gap;
			// the selected row uses alpha 0x33 instead of 0x1A.
			graphics.fill(x, y, x + width, y + 22, isSelected ? 0x33FFFFFF : 0x1AFFFFFF);

			// A recognized mod's own icon wins; otherwise the icon manager supplies one by id.
			Identifier iconId = (recognized && mod != null && mod.icon() != null) ? mod.icon() : PckrModIconManager.getIcon(modId);
			graphics.blit(RenderPipelines.GUI_TEXTURED, iconId, x + 6, y + 3, 0f, 0f, 16, 16, 16, 16);

			int textX = x + 26;
			int nameColor = (recognized && mod != null && mod.titleColor() != null) ? mod.titleColor() : 0xFFFFFFFF;
			graphics.text(Minecraft.getInstance().font, displayName, textX, y + 6, nameColor);
			
			// Dynamic offset starting after the display name text
			int dynamicOffsetX = textX + Minecraft.getInstance().font.width(displayName) + 6;

			if (recognized && mod != null) {
				if (mod.badgeText() != null && !mod.badgeText().isBlank()) {
					String badgeText = mod.badgeText();
					int badgeColor = mod.badgeColor() != null ? mod.badgeColor() : 0xFF4A90E2;
					int badgeWidth = Minecraft.getInstance().font.width(badgeText) + 6;
					
					// Draw badge background
					graphics.fill(dynamicOffsetX, y + 4, dynamicOffsetX + badgeWidth, y + 16, badgeColor | 0xAA000000);
					graphics.text(Minecraft.getInstance().font, badgeText, dynamicOffsetX + 3, y + 6, 0xFFFFFFFF);
					dynamicOffsetX += badgeWidth + 6;
				}
			}

			// Only one status line is drawn, in priority order: unmet dependencies, then soft
			// conflicts, then recommendations, then the mod's side.
			if (recognized) {
				List<String> unmetDeps = PckrEngine.getUnmetDependencies(modId);
				List<String> activeConflicts = PckrEngine.activeSoftConflicts(modId);
				List<String> activeRecommends = PckrEngine.activeRecommendations(modId);
				if (!unmetDeps.isEmpty()) {
					String depsWarning = "[Needs: " + String.join(", ", unmetDeps) + "]";
					graphics.text(Minecraft.getInstance().font, depsWarning, dynamicOffsetX, y + 6, 0xFFFF4444);
				} else if (!activeConflicts.isEmpty()) {
					String conflictText = Component.translatable("pckr_engine.conflict.label", String.join(", ", activeConflicts)).getString();
					graphics.text(Minecraft.getInstance().font, conflictText, dynamicOffsetX, y + 6, 0xFFFFAA33);
				} else if (!activeRecommends.isEmpty()) {
					String recommendText = Component.translatable("pckr_engine.recommend.label", String.join(", ", activeRecommends)).getString();
					graphics.text(Minecraft.getInstance().font, recommendText, dynamicOffsetX, y + 6, 0xFF66CC88);
				} else {
					String subtext = mod.side().name().toLowerCase() + " mod";
					graphics.text(Minecraft.getInstance().font, subtext, dynamicOffsetX, y + 6, 0xFF888888);
				}
			} else {
				boolean hasModMenu = PckrModMenuLauncher.hasConfigScreen(modId);
				String sub = hasModMenu ? "§a[Configurable]§r " + modId : modId;
				graphics.text(Minecraft.getInstance().font, sub, dynamicOffsetX, y + 6, 0xFF888888);
			}

			// Buttons are laid out right to left with a 4-pixel gap: the info button (16) sits at
			// x + width - 20, the expand button (60) at x + width - 84, reset (18) at x + width -
			// 106 and enable (36) at x + width - 146.
			if (recognized) {
				int rightOffset = 4;

				if (infoButton != null) {
					infoButton.setPosition(x + width - infoButton.getWidth() - rightOffset, y + 2);
					infoButton.extractRenderState(graphics, mouseX, mouseY, tickDelta);
					rightOffset += infoButton.getWidth() + 4;
				}

				if (expandButton != null) {
					expandButton.setPosition(x + width - expandButton.getWidth() - rightOffset, y + 2);
					expandButton.extractRenderState(graphics, mouseX, mouseY, tickDelta);
					rightOffset += expandButton.getWidth() + 4;
				}
				if (resetButton != null) {
					resetButton.setPosition(x + width - resetButton.getWidth() - rightOffset, y + 2);
					resetButton.extractRenderState(graphics, mouseX, mouseY, tickDelta);
					rightOffset += resetButton.getWidth() + 4;
				}
				if (enableButton != null) {
					enableButton.setPosition(x + width - enableButton.getWidth() - rightOffset, y + 2);
					enableButton.extractRenderState(graphics, mouseX, mouseY, tickDelta);
				}

				List<PckrValue<?>> otherValues = mod.values().stream().filter(v -> !v.key().equals("enabled")).toList();

				// Inline rows need the mod expanded, controls built and at most 10 options, the
				// same limit that sends larger mods to a separate screen.
				if (expandedMods.contains(modId) && !optionWidgets.isEmpty() && otherValues.size() <= 10) {
					int baseY = y + 24;
					int currentWidgetIndex = 0;
					String lastCategory = null;
					int dynamicOffset = 0;

					// Each value takes a 22-pixel row below the 24-pixel header, plus 16 pixels
					// for each category header, the same sum initEntry used for calculatedHeight.
					for (int i = 0; i < otherValues.size(); i++) {
						PckrValue<?> val = otherValues.get(i);
						String category = (val.category() == null || val.category().isBlank()) ? "General" : val.category();

						// A header is drawn each time the category changes from the previous
						// value, so a category split across non-adjacent values gets a second
						// header; the height counts the headers the same way.
						if (!category.equals(lastCategory)) {
							lastCategory = category;
							graphics.text(Minecraft.getInstance().font, "§n" + category.toUpperCase(), x + 10, baseY + dynamicOffset + 4, 0xFF888888);
							dynamicOffset += 16;
						}

						graphics.text(Minecraft.getInstance().font, val.label(), x + 18, baseY + dynamicOffset + 5, 0xFFE0E0E0);

						// Option widgets are taken in order, one per value; a STATUS value has no
						// control and is drawn as plain text.
						if (val.type() != PckrValueType.STATUS && currentWidgetIndex < optionWidgets.size()) {
							// Controls are taken in order from optionWidgets, one for each
							// non-STATUS value.
							AbstractWidget ctrl = optionWidgets.get(currentWidgetIndex++);
							ctrl.setPosition(x + width - ctrl.getWidth() - 4, baseY + dynamicOffset + 2);
							ctrl.extractRenderState(graphics, mouseX, mouseY, tickDelta);
						} else {
							String valStr = String.valueOf(val.currentValue());
							graphics.text(Minecraft.getInstance().font, valStr, x + width - Minecraft.getInstance().font.width(valStr) - 8, baseY + dynamicOffset + 5, 0xFF888888);
						}

						// The tooltip covers the full 22-pixel row of the value, not only its
						// control.
						if (mouseX >= x && mouseX <= x + width && mouseY >= baseY + dynamicOffset && mouseY < baseY + dynamicOffset + 22) {
							graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.literal(val.tooltipText()), mouseX, mouseY);
						}

						dynamicOffset += 22;
					}
				}
			} else {
				// Unrecognized rows show the info button, then the mod menu button to its left,
				// then the version text.
				int rightOffset = 4;

				if (infoButton != null) {
					infoButton.setPosition(x + width - infoButton.getWidth() - rightOffset, y + 2);
					infoButton.extractRenderState(graphics, mouseX, mouseY, tickDelta);
					rightOffset += infoButton.getWidth() + 4;
				}
				if (modMenuButton != null) {
					modMenuButton.setPosition(x + width - modMenuButton.getWidth() - rightOffset, y + 2);
					modMenuButton.extractRenderState(graphics, mouseX, mouseY, tickDelta);
					rightOffset += modMenuButton.getWidth() + 4;
				}
				// The version ends 4 pixels left of the buttons already placed; with only the info
				// button, rightOffset is 24.
				int versionTextX = x + width - Minecraft.getInstance().font.width(version) - 4 - rightOffset;
				graphics.text(Minecraft.getInstance().font, version, versionTextX, y + 6, 0xFF666666);
			}
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
			// Selection and the parent screen's notice happen before the click is passed on, so a
			// click on a row button also selects the row.
			ModListWidget.this.setSelected(this);
			if (parentScreen instanceof PckrEngineScreen engineScreen) {
				engineScreen.onModSelected(this);
			}
			// The superclass passes the click on to the widgets returned by children().
			return super.mouseClicked(event, isDoubleClick);
		}

		@Override
		public List<? extends GuiEventListener> children() {
			// Lists the buttons that exist plus any inline controls so clicks and keys reach them;
			// null buttons are skipped.
			List<GuiEventListener> list = new ArrayList<>();
			if (infoButton != null) list.add(infoButton);
			if (enableButton != null) list.add(enableButton);
			if (resetButton != null) list.add(resetButton);
			if (expandButton != null) list.add(expandButton);
			if (modMenuButton != null) list.add(modMenuButton);
			list.addAll(optionWidgets);
			return list;
		}

		@Override
		public List<? extends NarratableEntry> narratables() {
			// Mirrors children() so screen narration covers the same widgets in the same order.
			List<NarratableEntry> list = new ArrayList<>();
			if (infoButton != null) list.add(infoButton);
			if (enableButton != null) list.add(enableButton);
			if (resetButton != null) list.add(resetButton);
			if (expandButton != null) list.add(expandButton);
			if (modMenuButton != null) list.add(modMenuButton);
			for (AbstractWidget w : optionWidgets) {
				list.add(w);
			}
			return list;
		}
	}
}
