/*
 * Builds a scrolling side panel that shows the details of one selected mod as a stack of rows.
 * setMod stores the mod info, and refreshEntries throws away every row and rebuilds the list. With
 * no selection the list holds a placeholder row. A recognized managed mod gets a header, then
 * category headings and one row per value. Any other mod gets a header, then optional
 * config-button, description, metadata and link rows. Each entry places and draws its own widgets
 * on every frame and returns them from children and narratables, so the list can route input and
 * narration to them.
 */
package net.alrorix.engine.client;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.alrorix.engine.PckrManagedMod;
import net.alrorix.engine.PckrValue;

public final class PckrSideDetailWidget
        extends ContainerObjectSelectionList<PckrSideDetailWidget.DetailEntry> {

    /**
     * Screen that the mod menu launcher, the info screen and the custom screen factory receive,
     * and that link rows return to after the confirm dialog closes.
     */
    private final Screen parent;
    /**
     * Null means nothing is selected. The config button's click handler reads this field when
     * clicked, not when the button is built.
     */
    private PckrModInfo currentInfo;

    public PckrSideDetailWidget(Minecraft minecraft, Screen parent, int width, int height, int y, int x) {
        // Passes 24 as the default item height, but every entry overrides getHeight with its own
        // value.
        super(minecraft, width, height, y, 24);
        this.parent = parent;
        this.setX(x);
        // Building the rows here shows the placeholder row before setMod is ever called.
        refreshEntries();
    }

    public void setMod(PckrModInfo info) {
        this.currentInfo = info;
        refreshEntries();
    }

    public void refreshEntries() {
        // Clearing first keeps repeated rebuilds, such as those triggered by value controls, from
        // stacking duplicate rows.
        this.clearEntries();
        if (currentInfo == null) {
            this.addEntry(new EmptyEntry());
            return;
        }

        this.addEntry(new HeaderEntry(currentInfo));

        // A recognized mod whose managedMod is null falls through to the generic branch below, the
        // same as an unrecognized mod.
        if (currentInfo.recognized() && currentInfo.managedMod() != null) {
            PckrManagedMod mod = currentInfo.managedMod();
            String lastCat = null;
            for (PckrValue<?> val : mod.values()) {
                // The value keyed "enabled" gets no row in this panel.
                if (val.key().equals("enabled")) continue;
                // A null or blank category is shown under "General".
                String cat = val.category() == null || val.category().isBlank() ? "General" : val.category();
                // A heading is added only when the category differs from the previous value's, so
                // grouping follows runs in the values' order: categories A, A, B, A give the
                // headings A, B, A.
                if (!cat.equals(lastCat)) {
                    lastCat = cat;
                    this.addEntry(new CategoryEntry(cat, mod.accentColor()));
                }
                this.addEntry(new ValueEntry(mod, val));
            }
        } else {
            if (PckrModMenuLauncher.hasConfigScreen(currentInfo.id())) {
                // The config button is 140 by 20 and appears only when the launcher reports a
                // config screen for this mod id.
                this.addEntry(new ActionRowEntry(Button.builder(Component.translatable("pckr_engine.button.modmenu_configure"), b -> PckrModMenuLauncher.open(Minecraft.getInstance(), parent, currentInfo.id()))
                    .bounds(0, 0, 140, 20).build()));
            }
            if (!currentInfo.description().isBlank()) {
                this.addEntry(new TextEntry(currentInfo.description()));
            }
            // One text row combines authors and license. Authors a and b with license L give
            // "Authors: a, b" followed by a newline and then "License: L". With a blank license,
            // the trailing newline stays after the authors line.
            if (!currentInfo.authors().isEmpty() || !currentInfo.license().isBlank()) {
                String meta = "";
                if (!currentInfo.authors().isEmpty()) meta += "Authors: " + String.join(", ", currentInfo.authors()) + "\n";
                if (!currentInfo.license().isBlank()) meta += "License: " + currentInfo.license();
                this.addEntry(new TextEntry(meta));
            }
            if (!currentInfo.links().isEmpty()) {
                this.addEntry(new LinksEntry(currentInfo.links()));
            }
        }
    }

    @Override
    public int getRowWidth() {
        // The row width is the panel width minus 16, but never below 100: a width of 200 gives
        // 184, and a width of 90 gives 100.
        return Math.max(100, width - 16);
    }

    // Entries
    public static abstract class DetailEntry extends ContainerObjectSelectionList.Entry<DetailEntry> {
    }

    /**
     * Placeholder row, 60 tall, with grey text centred 20 pixels below its top.
     */
    public final class EmptyEntry extends DetailEntry {
        @Override
        public int getHeight() { return 60; }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
            int cx = getContentX() + getContentWidth() / 2;
            int cy = getContentY() + 20;
            graphics.centeredText(Minecraft.getInstance().font, "Select a mod to view options", cx, cy, 0xFF888888);
        }

        @Override
        public List<? extends GuiEventListener> children() { return List.of(); }
        @Override
        public List<? extends NarratableEntry> narratables() { return List.of(); }
    }

    /**
     * Top row showing the mod's optional banner, its icon, name, version and id, plus one or two
     * buttons on the right.
     */
    public final class HeaderEntry extends DetailEntry {
        private final PckrModInfo info;
        private final Button infoButton;
        private Button customScreenBtn;

        public HeaderEntry(PckrModInfo info) {
            this.info = info;
            // The "!" button opens the info screen for this mod, with the panel's parent screen
            // passed along.
            this.infoButton = Button.builder(Component.literal("§b!§r"), b -> {
                PckrClientCompatibility.openScreen(Minecraft.getInstance(), new PckrModInfoScreen(parent, info));

            }).bounds(0, 0, 18, 18).build();

            // The Custom Screen button exists only when the managed mod supplies a screen factory.
            if (info.managedMod() != null && info.managedMod().customScreenFactory() != null) {
                this.customScreenBtn = Button.builder(Component.literal("Custom Screen"), b -> {
                    // The factory returns an Object, and only a Screen result is opened. Any other
                    // result makes the click do nothing.
                    Object screenObj = info.managedMod().customScreenFactory().apply(parent);
                    if (screenObj instanceof Screen s) {
                        PckrClientCompatibility.openScreen(Minecraft.getInstance(), s);
                    }
                }).bounds(0, 0, 90, 18).build();
            }
        }

        @Override
        public int getHeight() {
            // A banner adds 26 to the base height of 42, which makes room for the 28-pixel shift
            // of everything below it.
            return info.managedMod() != null && info.managedMod().banner() != null ? 68 : 42;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
            int x = getContentX(), y = getContentY(), w = getContentWidth();
            // Without a mod-specific tint, the background is a faint translucent white.
            int tint = info.managedMod() != null && info.managedMod().panelTint() != null ? info.managedMod().panelTint() : 0x1AFFFFFF;
            // The fill stops 2 pixels above the row's height, which leaves a gap before the next
            // row.
            graphics.fill(x, y, x + w, y + getHeight() - 2, tint);
            int curY = y;
            if (info.managedMod() != null && info.managedMod().banner() != null) {
                // The banner is stretched to the content width minus 8 and a fixed height of 24.
                graphics.blit(RenderPipelines.GUI_TEXTURED, info.managedMod().banner(), x + 4, curY + 2, 0.0F, 0.0F, w - 8, 24, w - 8, 24);
                curY += 28;
            }
            if (info.icon() != null) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, info.icon(), x + 4, curY + 4, 0.0F, 0.0F, 24, 24, 24, 24);
            }
            int titleCol = info.managedMod() != null && info.managedMod().titleColor() != null ? info.managedMod().titleColor() : 0xFFFFFFFF;
            graphics.text(Minecraft.getInstance().font, info.displayName(), x + 34, curY + 4, titleCol);
            graphics.text(Minecraft.getInstance().font, "§7v" + info.version() + " §8[" + info.id() + "]", x + 34, curY + 16, 0xFFAAAAAA);

            // Buttons are placed from the right edge leftward: the info button sits flush right,
            // and the custom button sits 4 pixels to its left.
            int rOffset = x + w - 4;
            infoButton.setPosition(rOffset - infoButton.getWidth(), curY + 4);
            infoButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
            rOffset -= infoButton.getWidth() + 4;
            if (customScreenBtn != null) {
                customScreenBtn.setPosition(rOffset - customScreenBtn.getWidth(), curY + 4);
                customScreenBtn.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // A new list is built on each call, and the custom button is included only when it
            // exists.
            List<GuiEventListener> list = new ArrayList<>();
            list.add(infoButton);
            if (customScreenBtn != null) list.add(customScreenBtn);
            return list;
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            List<NarratableEntry> list = new ArrayList<>();
            list.add(infoButton);
            if (customScreenBtn != null) list.add(customScreenBtn);
            return list;
        }
    }

    /**
     * Category heading row, 18 tall, with bold uppercase text and a thin underline.
     */
    public final class CategoryEntry extends DetailEntry {
        private final String category;
        private final Integer accentColor;

        public CategoryEntry(String category, Integer accentColor) {
            this.category = category;
            this.accentColor = accentColor;
        }

        @Override
        public int getHeight() { return 18; }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
            int x = getContentX(), y = getContentY();
            int col = accentColor != null ? accentColor : 0xFF88AAFF;
            graphics.text(Minecraft.getInstance().font, "§l" + category.toUpperCase(), x + 4, y + 5, col);
            // OR-ing in 0x44000000 only sets alpha bits. The default 0xFF88AAFF stays opaque,
            // while 0x00112233 would become 0x44112233.
            graphics.fill(x + 4, y + 15, x + getContentWidth() - 4, y + 16, col | 0x44000000);
        }

        @Override
        public List<? extends GuiEventListener> children() { return List.of(); }
        @Override
        public List<? extends NarratableEntry> narratables() { return List.of(); }
    }

    /**
     * One row for a single mod value: its label, an editing control or the plain current value,
     * and an optional override button.
     */
    public final class ValueEntry extends DetailEntry {
        private final PckrManagedMod mod;
        private final PckrValue<?> value;
        private final List<AbstractWidget> controls = new ArrayList<>();
        private final Button overrideButton;
        private final List<AbstractWidget> allWidgets = new ArrayList<>();

        public ValueEntry(PckrManagedMod mod, PckrValue<?> value) {
            this.mod = mod;
            this.value = value;
            // Controls are built at 70 by 18. They get refreshEntries as a callback, which lets
            // them rebuild the whole panel.
            controls.addAll(PckrControlBuilder.buildControls(value, 70, 18, PckrSideDetailWidget.this::refreshEntries));
            // This can be null, and every later use of overrideButton checks for that.
            this.overrideButton = PckrControlBuilder.buildOverrideControl(mod.id(), value, 60, 18, PckrSideDetailWidget.this::refreshEntries);
            allWidgets.addAll(controls);
            if (overrideButton != null) allWidgets.add(overrideButton);
        }

        @Override
        public int getHeight() { return 24; }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
            int x = getContentX(), y = getContentY(), w = getContentWidth();
            graphics.fill(x, y, x + w, y + 22, 0x0CFFFFFF);
            graphics.text(Minecraft.getInstance().font, value.label(), x + 6, y + 6, 0xFFE0E0E0);

            int right = x + w - 4;
            if (!controls.isEmpty()) {
                // Only the first control is positioned and drawn, right-aligned 4 pixels from the
                // edge.
                AbstractWidget ctrl = controls.get(0);
                ctrl.setPosition(right - ctrl.getWidth(), y + 2);
                ctrl.extractRenderState(graphics, mouseX, mouseY, partialTick);
                // Moving right past the control plus a 4-pixel gap puts the override button to the
                // control's left.
                right -= ctrl.getWidth() + 4;
            } else {
                // With no controls, the current value is written as grey text right-aligned at the
                // edge.
                String valStr = String.valueOf(value.currentValue());
                graphics.text(Minecraft.getInstance().font, valStr, right - Minecraft.getInstance().font.width(valStr) - 4, y + 6, 0xFF888888);
            }
            if (overrideButton != null) {
                overrideButton.setPosition(right - overrideButton.getWidth(), y + 2);
                overrideButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }

            // The tooltip appears while the pointer is inside the 22-pixel shaded band of this
            // row.
            if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY < y + 22) {
                graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.literal(value.tooltipText()), mouseX, mouseY);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() { return allWidgets; }
        @Override
        public List<? extends NarratableEntry> narratables() { return allWidgets; }
    }

    /**
     * Row that centres one button horizontally, 2 pixels below its top.
     */
    public final class ActionRowEntry extends DetailEntry {
        private final Button button;
        public ActionRowEntry(Button button) { this.button = button; }
        @Override
        public int getHeight() { return 26; }
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
            int x = getContentX(), y = getContentY(), w = getContentWidth();
            button.setPosition(x + w / 2 - button.getWidth() / 2, y + 2);
            button.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        @Override
        public List<? extends GuiEventListener> children() { return List.of(button); }
        @Override
        public List<? extends NarratableEntry> narratables() { return List.of(button); }
    }

    public final class TextEntry extends DetailEntry {
        private final List<FormattedCharSequence> lines;

        public TextEntry(String text) {
            // The wrap width is the row width minus 12, floored at 100. It is computed once, when
            // the row is built, so a panel of a new size needs a rebuild to rewrap.
            this.lines = Minecraft.getInstance().font.split(Component.literal(text), Math.max(100, PckrSideDetailWidget.this.getRowWidth() - 12));
        }

        /**
         * Each line takes 11 pixels plus 6 of padding, with a minimum of 18: three lines give 39,
         * and one line gives 17, which is raised to 18.
         */
        @Override
        public int getHeight() { return Math.max(18, lines.size() * 11 + 6); }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
            int x = getContentX() + 4, y = getContentY() + 4;
            for (FormattedCharSequence line : lines) {
                graphics.text(Minecraft.getInstance().font, line, x, y, 0xFFCCCCCC);
                y += 11;
            }
        }

        @Override
        public List<? extends GuiEventListener> children() { return List.of(); }
        @Override
        public List<? extends NarratableEntry> narratables() { return List.of(); }
    }

    public final class LinksEntry extends DetailEntry {
        private final List<Button> linkButtons = new ArrayList<>();

        /**
         * Makes one 65 by 18 button per map entry, labelled with the key and linking to the value,
         * in the map's iteration order.
         */
        public LinksEntry(Map<String, String> links) {
            for (Map.Entry<String, String> e : links.entrySet()) {
                final String label = e.getKey();
                final String url = e.getValue();
                linkButtons.add(Button.builder(Component.literal(label), b -> {
                    if (Minecraft.getInstance() != null) {
                        // The URL is not opened directly. A confirm screen is shown first, and its
                        // callback decides what happens.
                        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(confirmed -> {
                            try {
                                // The browser opens only if the user confirmed and the desktop
                                // supports browsing. Any exception from this, including a
                                // malformed URI, is swallowed.
                                if (confirmed && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                                    Desktop.getDesktop().browse(URI.create(url));
                                }
                            } catch (Throwable ignored) {}
                            if (Minecraft.getInstance() != null) {
                                // The panel's parent screen is restored whether or not the link
                                // was confirmed.
                                Minecraft.getInstance().setScreen(parent);
                            }
                        }, url, true));
                    }
                }).bounds(0, 0, 65, 18).build());
            }
        }

        @Override
        public int getHeight() { return 24; }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
            // Buttons go left to right in steps of 69 pixels with no wrapping, so extra links
            // extend past the row's right edge.
            int x = getContentX() + 4, y = getContentY() + 2;
            for (Button btn : linkButtons) {
                btn.setPosition(x, y);
                btn.extractRenderState(graphics, mouseX, mouseY, partialTick);
                x += btn.getWidth() + 4;
            }
        }

        @Override
        public List<? extends GuiEventListener> children() { return linkButtons; }
        @Override
        public List<? extends NarratableEntry> narratables() { return linkButtons; }
    }
}
