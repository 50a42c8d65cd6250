/*
 * Lists a managed mod's configurable values one row at a time, with optional category tabs, a
 * custom background, banner and tint, an info button and a Back button. init collects categories
 * from the values, skipping the "enabled" key, picks the active one, and builds the tabs and the
 * list. Clicking a tab clears every widget and reruns init, so the tab states and the list rebuild
 * together. Each row takes its controls and override button from PckrControlBuilder, and their
 * change callbacks rebuild the list entries. The value count under the title and the list both
 * leave out the "enabled" key.
 */
package net.alrorix.engine.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.alrorix.engine.PckrManagedMod;
import net.alrorix.engine.PckrValue;

/**
 * Immersive list interface showing all value controls for a single managed mod.
 */
public final class PckrModOptionsScreen extends Screen {
    private final Screen previousScreen;
    private final PckrManagedMod mod;
    /**
     * Replaced on every init, so only the newest instance is on screen.
     */
    private ModOptionsListWidget listWidget;

    // Category navigation states
    private final List<String> categories = new ArrayList<>();
    /**
     * Kept across re-inits so a tab click or resize keeps the selection; it resets to the first
     * category once it is no longer in the list.
     */
    private String activeCategory;

    public PckrModOptionsScreen(Screen previousScreen, PckrManagedMod mod) {
        super(Component.translatable("pckr_engine.configure_title", mod.displayName()));
        this.previousScreen = previousScreen;
        this.mod = mod;
    }

    @Override
    protected void init() {
        // Discover categories
        this.categories.clear();
        for (PckrValue<?> val : mod.values()) {
            if (val.key().equals("enabled")) continue; // exclude boolean enabled toggles from tabs
            String cat = val.category();
            // Categories keep first-seen order without duplicates; null or blank categories never
            // become tabs.
            if (cat != null && !cat.isBlank() && !categories.contains(cat)) {
                categories.add(cat);
            }
        }
        // The "General" fallback leaves a single category, so no tabs are drawn and the list does
        // no filtering.
        if (categories.isEmpty()) {
            categories.add("General");
        }
        if (activeCategory == null || !categories.contains(activeCategory)) {
            activeCategory = categories.get(0);
        }

        // Layout category tabs if there are multiple categories
        int startY = 40;
        // Tabs appear only for two or more categories and occupy y 36 to 52, which pushes the list
        // start from 40 down to 56.
        if (categories.size() > 1) {
            int tabWidth = 80;
            // e.g. 3 tabs give 3*84-4 = 248 px, starting 124 px left of the centre.
            int totalWidth = (categories.size() * (tabWidth + 4)) - 4;
            int startX = (this.width / 2) - (totalWidth / 2);
            for (int i = 0; i < categories.size(); i++) {
                String catName = categories.get(i);
                Button catTab = Button.builder(Component.literal(catName), button -> {
                    this.activeCategory = catName;
                    this.rebuildCategoryTabs();
                }).bounds(startX + (i * (tabWidth + 4)), 36, tabWidth, 16).build();
                // The active tab is disabled, which marks it as selected and makes re-clicking it
                // a no-op.
                catTab.active = !catName.equals(activeCategory);
                this.addRenderableWidget(catTab);
            }
            startY = 56;
        }

        // The list runs from startY down to 32 px above the bottom, leaving room for the Back
        // button at height-26.
        this.listWidget = new ModOptionsListWidget(this.minecraft, this.width, this.height - startY - 32, startY);
        this.addRenderableWidget(this.listWidget);

        // Info button top-right annotated with '!'
        this.addRenderableWidget(Button.builder(Component.literal("§b!§r"), button -> {
            if (this.minecraft != null) {
                // This screen is passed as the parent, so closing the info screen returns here.
                PckrClientCompatibility.openScreen(this.minecraft, new PckrModInfoScreen(this, PckrModInfo.of(mod)));
            }
        }).bounds(this.width - 30, 8, 20, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("pckr_engine.button.back"), button -> {
            if (this.minecraft != null) {
                PckrClientCompatibility.openScreen(this.minecraft, previousScreen);
            }
        }).bounds(this.width / 2 - 75, this.height - 26, 150, 20).build());
    }

    private void rebuildCategoryTabs() {
        // Widgets must be cleared first or init would add a second copy of every tab and button;
        // activeCategory has already been set by the tab's click handler.
        this.clearWidgets();
        this.init(width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draw custom mod background if specified
        if (mod.background() != null) {
            // The texture is stretched to the full screen, then darkened with a translucent black
            // fill.
            graphics.blit(RenderPipelines.GUI_TEXTURED, mod.background(),
                    0, 0, 0.0F, 0.0F, width, height, width, height);
            graphics.fill(0, 0, width, height, 0x99000000); // Standard overlay for readability
        } else {
            this.extractMenuBackground(graphics);
        }

        // Tint the whole screen if custom tint is set
        if (mod.panelTint() != null) {
            // The tint is an ARGB colour drawn over the background across the whole screen.
            graphics.fill(0, 0, width, height, mod.panelTint());
        }

        // Render custom banner or standard title
        int titleY = 12;
        if (mod.banner() != null) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, mod.banner(),
                    width / 2 - 120, 2, 0.0F, 0.0F, 240, 24, 240, 24);
            // The banner occupies y 2 to 26, so the title moves from 12 down to 28.
            titleY = 28; // Lower title if banner is active
        }

        // draw custom title color
        int titleCol = (mod.titleColor() != null) ? mod.titleColor() : 0xFFFFFFFF;
        graphics.centeredText(this.font, this.title, this.width / 2, titleY, titleCol);

        // Number of configurable values below the title
        long configCount = mod.values().stream().filter(v -> !v.key().equals("enabled")).count();
        Component configCountComp = Component.translatable("pckr_engine.configurable_values_count", configCount);
        graphics.centeredText(this.font, configCountComp, this.width / 2, titleY + 12, 0xFF888888);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            PckrClientCompatibility.openScreen(this.minecraft, this.previousScreen);
        }
    }

    private final class ModOptionsListWidget extends ContainerObjectSelectionList<ModOptionsListWidget.ValueEntry> {
        public ModOptionsListWidget(Minecraft minecraft, int width, int height, int y) {
            // Rows are 24 px tall, matching ValueEntry.getHeight.
            super(minecraft, width, height, y, 24);
            refreshEntries();
        }

        // rebuilds the entries for the active category
        public void refreshEntries() {
            // Called again by each control's change callback; entries are rebuilt as new
            // ValueEntry objects, so their widgets are recreated from the current values.
            this.clearEntries();
            for (PckrValue<?> value : mod.values()) {
                // exclude enable flags from options list
                if (value.key().equals("enabled")) continue;

                // filter by target category tab
                if (categories.size() > 1 && !activeCategory.equals(value.category())) {
                    // With one category, including the "General" fallback, nothing is filtered;
                    // with several, values whose category is null or blank match no tab and never
                    // show.
                    continue;
                }

                this.addEntry(new ValueEntry(value));
            }
        }

        public int getRowWidth() {
            // Leaves 24 px spare across the list width.
            return this.width - 24;
        }

        public final class ValueEntry extends ContainerObjectSelectionList.Entry<ValueEntry> {
            private final PckrValue<?> value;
            private final List<AbstractWidget> controlWidgets = new ArrayList<>();
            
            // Optional override button shown next to the value control
            private final Button overrideButton;
            /**
             * Controls followed by the optional override button; this single list serves both
             * input handling and narration.
             */
            private final List<AbstractWidget> allWidgets = new ArrayList<>();

            public ValueEntry(PckrValue<?> value) {
                this.value = value;
                buildControl();

                // The builder may return null, which means the row has no override button; every
                // later use checks for that.
                this.overrideButton = PckrControlBuilder.buildOverrideControl(
                        mod.id(),
                        value,
                        70,
                        18,
                        () -> ModOptionsListWidget.this.refreshEntries()
                );

                this.allWidgets.addAll(controlWidgets);
                if (overrideButton != null) {
                    this.allWidgets.add(overrideButton);
                }
            }

            private void buildControl() {
                controlWidgets.addAll(PckrControlBuilder.buildControls(
                        value,
                        80, 18,
                        () -> ModOptionsListWidget.this.refreshEntries()
                ));
            }

            @Override
            public int getHeight() {
                return 24;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
                int entryX = this.getContentX();
                int entryY = this.getContentY();
                int width = this.getContentWidth();

                // subtle background
                graphics.fill(entryX, entryY, entryX + width, entryY + 22, 0x0CFFFFFF);
                graphics.text(Minecraft.getInstance().font, value.label(), entryX + 6, entryY + 6, 0xFFFFFFFF);

                // reposition control widgets on the right side
                if (!controlWidgets.isEmpty()) {
                    AbstractWidget ctrl = controlWidgets.get(0);
                    // Only the first control is positioned and drawn, right-aligned with a 4 px
                    // margin; it is repositioned every frame because list rows scroll.
                    int ctrlX = entryX + width - ctrl.getWidth() - 4;
                    ctrl.setPosition(ctrlX, entryY + 2);
                    ctrl.extractRenderState(graphics, mouseX, mouseY, partialTick);

                    if (overrideButton != null) {
                        // The override button sits 4 px to the left of the control.
                        overrideButton.setPosition(ctrlX - overrideButton.getWidth() - 4, entryY + 2);
                        overrideButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
                    }
                } else {
                    // non-interactive values
                    String valStr = String.valueOf(value.currentValue());
                    graphics.text(Minecraft.getInstance().font, valStr, entryX + width - Minecraft.getInstance().font.width(valStr) - 8, entryY + 6, 0xFF888888);

                    if (overrideButton != null) {
                        overrideButton.setPosition(entryX + width - overrideButton.getWidth() - 4, entryY + 2);
                        overrideButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
                    }
                }

                // Render tooltips
                if (overrideButton != null && overrideButton.isMouseOver(mouseX, mouseY)) {
                    graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.translatable("pckr_engine.override.tooltip"), mouseX, mouseY);
                } else if (mouseX >= entryX && mouseX <= entryX + width && mouseY >= entryY && mouseY < entryY + 22) {
                    graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.literal(value.tooltipText()), mouseX, mouseY);
                }
            }

            @Override
            public List<? extends GuiEventListener> children() {
                // Returning these widgets lets the list forward clicks and key presses to the
                // row's controls.
                return allWidgets;
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return allWidgets;
            }

        }
    }
}
