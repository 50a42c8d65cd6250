/*
 * Screen with two tabs, registration errors and mod compatibility, each showing a scrolling list
 * read from the engine registry. activeTab 0 or 1 decides which list widget exists. Selecting a
 * tab replaces the list, so its data is read again on each switch. Both the Back button and
 * onClose hand the stored parent to PckrClientCompatibility.openScreen.
 */
package net.alrorix.engine.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.alrorix.engine.PckrCompatibilityReport;
import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrManagedMod;

public final class PckrDiagnosticsScreen extends Screen {
    private final Screen parent;
    /**
     * Kept across init calls, so rebuilding the screen recreates the list for the same tab.
     */
    private int activeTab;
    private Button errorsTab;
    private Button compatibilityTab;
    private ContainerObjectSelectionList<?> list;

    public PckrDiagnosticsScreen(Screen parent) {
        super(Component.literal("Registry Diagnostics"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        errorsTab = addRenderableWidget(Button.builder(
                Component.translatable("pckr_engine.diagnostics.tab.errors"),
                button -> selectTab(0)).bounds(width / 2 - 105, 20, 100, 16).build());
        compatibilityTab = addRenderableWidget(Button.builder(
                Component.translatable("pckr_engine.diagnostics.tab.compatibility"),
                button -> selectTab(1)).bounds(width / 2 + 5, 20, 100, 16).build());
        // The list starts at y 42 and is 76 pixels shorter than the screen, leaving room for the
        // tabs above and Back below.
        list = addRenderableWidget(activeTab == 0 ? new ErrorListWidget(minecraft, width, height - 76, 42)
                : new CompatibilityListWidget(minecraft, width, height - 76, 42));
        // Must come after both tab buttons are created, since updateTabs reads both fields.
        updateTabs();
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> {
            if (minecraft != null) PckrClientCompatibility.openScreen(minecraft, parent);
        }).bounds(width / 2 - 50, height - 20, 100, 16).build());
    }

    private void selectTab(int tab) {
        activeTab = tab;
        updateTabs();
        // The old list is removed before the new one is added, so only one list is drawn and
        // receives input.
        removeWidget(list);
        list = addRenderableWidget(activeTab == 0 ? new ErrorListWidget(minecraft, width, height - 76, 42)
                : new CompatibilityListWidget(minecraft, width, height - 76, 42));
    }

    private void updateTabs() {
        // The open tab's button is disabled, which marks the current tab and blocks pressing it
        // again.
        errorsTab.active = activeTab != 0;
        compatibilityTab.active = activeTab != 1;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Background and title are drawn before super so the widgets paint on top of them.
        extractMenuBackground(graphics);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        if (minecraft != null) PckrClientCompatibility.openScreen(minecraft, parent);
    }

    private static final class ErrorListWidget extends ContainerObjectSelectionList<ErrorListWidget.ErrorEntry> {
        public ErrorListWidget(Minecraft mc, int width, int height, int y) {
            super(mc, width, height, y, 20);
            // With no errors, a single placeholder row stands in for the empty list.
            List<String> errors = PckrEngine.registry().getRegistrationErrors();
            if (errors.isEmpty()) this.addEntry(new ErrorEntry("No registration errors."));
            for (String err : errors) {
                this.addEntry(new ErrorEntry(err));
            }
        }

        @Override public int getRowWidth() {
            // Rows are 24 pixels narrower than the list.
            return width - 24;
        }
        private static final class ErrorEntry extends Entry<ErrorEntry> {
            private final String error;
            public ErrorEntry(String error) { this.error = error; }
            @Override public int getHeight() { return 20; }
            @Override public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
                int entryX = this.getContentX();
                int entryY = this.getContentY();
                // Errors are drawn in red, inset 6 from the row's left edge.
                graphics.text(Minecraft.getInstance().font, error, entryX + 6, entryY + 4, 0xFFFF4444);
            }
            @Override public List<? extends GuiEventListener> children() { return List.of(); }
            @Override public List<? extends NarratableEntry> narratables() { return List.of(); }
        }
    }

    private static final class CompatibilityListWidget extends ContainerObjectSelectionList<CompatibilityListWidget.CompatibilityEntry> {
        public CompatibilityListWidget(Minecraft mc, int width, int height, int y) {
            super(mc, width, height, y, 20);
            // One row per recognized mod; the report for a mod may be null.
            for (PckrManagedMod mod : PckrEngine.registry().recognizedMods()) {
                this.addEntry(new CompatibilityEntry(mod.displayName(), PckrEngine.compatibilityReport(mod.id())));
            }
        }

        @Override public int getRowWidth() {
            return width - 24;
        }
        private static final class CompatibilityEntry extends Entry<CompatibilityEntry> {
            private final String displayName;
            private final PckrCompatibilityReport report;
            public CompatibilityEntry(String displayName, PckrCompatibilityReport report) {
                this.displayName = displayName;
                this.report = report;
            }
            @Override public int getHeight() { return 20; }
            @Override public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean isSelected, float partialTick) {
                int entryX = this.getContentX();
                int entryY = this.getContentY();
                int rowWidth = this.getContentWidth();
                graphics.text(Minecraft.getInstance().font, displayName, entryX + 6, entryY + 5, 0xFFFFFFFF);
                // A null report shows "Not yet evaluated" in grey and gets no tooltip.
                String statusLabel = report == null ? "Not yet evaluated" : switch (report.status()) {
                    case NATIVE -> "Native";
                    case ADAPTED -> "Adapted";
                    case UNSUPPORTED -> "Unsupported";
                };
                int color = report == null ? 0xFF888888 : switch (report.status()) {
                    case NATIVE -> 0xFF55FF55;
                    case ADAPTED -> 0xFFFFCC44;
                    case UNSUPPORTED -> 0xFFFF5555;
                };
                // Right-aligned with an 8-pixel margin: a label 60 wide in a 300-wide row starts
                // at entryX + 232.
                graphics.text(Minecraft.getInstance().font, statusLabel, entryX + rowWidth - Minecraft.getInstance().font.width(statusLabel) - 8, entryY + 5, color);
                // The report message shows as a tooltip only while the pointer is inside this
                // 20-pixel row.
                if (mouseX >= entryX && mouseX <= entryX + rowWidth && mouseY >= entryY && mouseY < entryY + 20 && report != null) {
                    graphics.setTooltipForNextFrame(Minecraft.getInstance().font, Component.literal(report.message()), mouseX, mouseY);
                }
            }
            @Override public List<? extends GuiEventListener> children() { return List.of(); }
            @Override public List<? extends NarratableEntry> narratables() { return List.of(); }
        }
    }
}
