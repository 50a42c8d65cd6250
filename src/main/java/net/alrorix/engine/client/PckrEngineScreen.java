/*
 * Builds the mod configuration screen: three tabs, a search box, a split-view toggle that adds a
 * detail pane beside the list, and an only-Pckr filter. init lays out the fixed buttons and then
 * calls buildModWidgets, which discards and recreates the list (and, in split view, the detail
 * pane) whenever the tab or view changes, reapplying the search text each time. The split-view and
 * filter flags are static, so they carry over to later instances, while the tab and selected mod
 * belong to each instance. A first-open tour overlay, remembered per server address or
 * single-player, swallows clicks, releases and drags until dismissed, and closing while it shows
 * only dismisses it.
 */
package net.alrorix.engine.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.alrorix.engine.PckrEngine;
import net.alrorix.engine.PckrManagedMod;
import net.alrorix.engine.PckrModSide;
import net.alrorix.engine.PckrValue;
import net.alrorix.engine.PckrValueType;

public final class PckrEngineScreen extends Screen {

    /**
     * Static, so the chosen layout survives closing and reopening the screen.
     */
    private static boolean sideBySide = false;
    private static boolean onlyPckr = false;

    private final Screen previousScreen;
    /**
     * The second constructor sets this so a caller can reopen the screen on a given tab.
     */
    private int activeTab = 0; // 0=Server, 1=Client, 2=Unrecognized

    private ModListWidget listWidget;
    private PckrSideDetailWidget sideDetailWidget;
    /**
     * Kept across rebuilds so switching tabs or views keeps showing the same mod; buildModWidgets
     * only picks a default while this is null.
     */
    private PckrModInfo selectedModInfo;

    private Button serverTab;
    private Button clientTab;
    private Button unrecognizedTab;
    private Button sideBySideToggleBtn;
    private Button onlyPckrToggleBtn;
    private EditBox searchBox;

    // Tour
    private boolean showTour;
    /**
     * Created in init only when the tour is unseen, and never added as a renderable widget, so the
     * overlay code draws it and routes mouse events to it by hand.
     */
    private Button tourDismissButton;

    public PckrEngineScreen(Screen previousScreen) {
        super(Component.translatable("pckr_engine.title"));
        this.previousScreen = previousScreen;
    }

    public PckrEngineScreen(Screen previousScreen, int activeTab) {
        this(previousScreen);
        this.activeTab = activeTab;
    }

    @Override
    protected void init() {
        // Runs before anything below reads the registry.
        PckrEngine.observeLoadedFabricMods();

        int startX = 15;

        // Diagnostics button on top bar left, immediately to the right of the title
        List<String> errors = PckrEngine.registry().getRegistrationErrors();
        // With registration errors present, the label carries their count instead of the plain
        // text.
        Component diagText = errors.isEmpty()
                ? Component.translatable("pckr_engine.diagnostics.button")
                : Component.translatable("pckr_engine.diagnostics.errors", errors.size());

        // X is 8 px past the title, which is drawn at x=15, so a 100-px title puts the button at
        // x=123.
        Button diagnosticsBtn = Button.builder(diagText, button -> {
            if (minecraft != null) {
                PckrClientCompatibility.openScreen(minecraft, new PckrDiagnosticsScreen(this));
            }
        }).bounds(startX + font.width(title) + 8, 4, 75, 14).build();

        addRenderableWidget(diagnosticsBtn);

        // Search & Toggles on top right
        int searchWidth = Math.min(115, Math.max(70, this.width / 5));
        // Search width is a fifth of the screen clamped to 70..115, e.g. a 427-px screen gives 85;
        // the two toggles are then laid leftward from it with 6-px gaps.
        int splitBtnWidth = 75;
        int onlyPckrWidth = 85;

        searchBox = new EditBox(font, width - searchWidth - 15, 4, searchWidth, 14, Component.translatable("pckr_engine.search_placeholder"));
        // The list is only built later in init, so the null check covers the box's existence
        // before the first list.
        searchBox.setResponder(text -> {
            if (listWidget != null) {
                listWidget.setSearchQuery(text);
            }
        });
        addRenderableWidget(searchBox);

        sideBySideToggleBtn = Button.builder(
                Component.translatable(sideBySide ? "pckr_engine.button.split_view_on" : "pckr_engine.button.split_view_off"),
                button -> toggleSideBySide()
        ).bounds(width - searchWidth - 15 - splitBtnWidth - 6, 4, splitBtnWidth, 14).build();
        addRenderableWidget(sideBySideToggleBtn);

        onlyPckrToggleBtn = Button.builder(
                Component.translatable(onlyPckr ? "pckr_engine.button.only_pckr_on" : "pckr_engine.button.only_pckr_off"),
                button -> toggleOnlyPckr()
        ).bounds(width - searchWidth - 15 - splitBtnWidth - 6 - onlyPckrWidth - 6, 4, onlyPckrWidth, 14).build();
        addRenderableWidget(onlyPckrToggleBtn);

        // Tabs
        serverTab = Button.builder(Component.translatable("pckr_engine.tab.server"), button -> selectTab(0))
                .bounds((width / 2) - 155, 24, 100, 18).build();
        addRenderableWidget(serverTab);

        clientTab = Button.builder(Component.translatable("pckr_engine.tab.client"), button -> selectTab(1))
                .bounds((width / 2) - 50, 24, 100, 18).build();
        addRenderableWidget(clientTab);

        unrecognizedTab = Button.builder(Component.translatable("pckr_engine.tab.unrecognized"), button -> selectTab(2))
                .bounds((width / 2) + 55, 24, 100, 18).build();
        addRenderableWidget(unrecognizedTab);

        buildModWidgets();

        // The current tab's button is disabled to mark it as selected; selectTab repeats this on
        // every change.
        serverTab.active = activeTab != 0;
        clientTab.active = activeTab != 1;
        unrecognizedTab.active = activeTab != 2;

        // Footer Buttons
        addRenderableWidget(Button.builder(Component.translatable("pckr_engine.button.reset_all"), button -> {
            // Each value of every recognized mod except actions and status values goes back to its
            // default, then one save and reload runs and both widgets refresh so they show the
            // restored values.
            for (PckrManagedMod m : PckrEngine.registry().recognizedMods()) {
                for (PckrValue<?> val : m.values()) {
                    // Actions and status values are not reset
                    if (val.type() == PckrValueType.ACTION
                            || val.type() == PckrValueType.STATUS) {
                        continue;
                    }
                    val.mutate(val.defaultValue());
                }
            }
            PckrEngineClient.saveAndReload();
            if (listWidget != null) {
                listWidget.refreshList();
            }
            if (sideDetailWidget != null) {
                sideDetailWidget.refreshEntries();
            }
        }).bounds((width / 2) - 155, height - 26, 90, 18).build());

        addRenderableWidget(Button.builder(Component.translatable("pckr_engine.button.reload"), button -> {
            // Reload goes through the player's command connection, so the click does nothing when
            // no player is in a world.
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.connection.sendCommand("pckr reload");
            }
        }).bounds((width / 2) - 45, height - 26, 90, 18).build());

        addRenderableWidget(Button.builder(Component.translatable("pckr_engine.button.done"), button -> {
            if (minecraft != null) {
                PckrClientCompatibility.openScreen(minecraft, previousScreen);
            }
        }).bounds((width / 2) + 65, height - 26, 90, 18).build());

        // Auto-trigger the first-open tour
        if (!PckrEngineClient.tourState().hasSeenTour(tourServerKey())) {
            // The dismiss button sits centred, 40 px below the screen's middle, in the lower part
            // of the overlay box.
            showTour = true;
            tourDismissButton = Button.builder(
                    Component.translatable("pckr_engine.tour.dismiss"),
                    button -> dismissTour()
            ).bounds(width / 2 - 40, height / 2 + 40, 80, 18).build();
        }
    }

    /**
     * Yields "mp:" plus the server address in multiplayer and "sp" otherwise, so the tour is seen
     * once per server and once for single-player.
     */
    private String tourServerKey() {
        if (minecraft != null && minecraft.getCurrentServer() != null) {
            return "mp:" + minecraft.getCurrentServer().ip;
        }
        return "sp";
    }

    /**
     * Nulling the button stops both its drawing and the manual event routing.
     */
    private void dismissTour() {
        PckrEngineClient.tourState().markSeen(tourServerKey());
        showTour = false;
        tourDismissButton = null;
    }

    /**
     * The previous selection is kept even when it belongs to another tab, so the detail pane may
     * still show it.
     */
    private void selectTab(int tab) {
        this.activeTab = tab;
        serverTab.active = activeTab != 0;
        clientTab.active = activeTab != 1;
        unrecognizedTab.active = activeTab != 2;
        buildModWidgets();
    }


    /**
     * Split view changes widths and adds or drops the detail pane, hence a full rebuild.
     */
    private void toggleSideBySide() {
        sideBySide = !sideBySide;
        if (sideBySideToggleBtn != null) {
            sideBySideToggleBtn.setMessage(Component.translatable(sideBySide ? "pckr_engine.button.split_view_on" : "pckr_engine.button.split_view_off"));
        }
        buildModWidgets();
    }

    /**
     * Unlike split view, the filter is applied to the existing list in place without a rebuild.
     */
    private void toggleOnlyPckr() {
        onlyPckr = !onlyPckr;
        if (onlyPckrToggleBtn != null) {
            onlyPckrToggleBtn.setMessage(Component.translatable(onlyPckr ? "pckr_engine.button.only_pckr_on" : "pckr_engine.button.only_pckr_off"));
        }
        if (listWidget != null) {
            listWidget.setOnlyPckr(onlyPckr);
        }
    }

    /**
     * Old widgets are removed first; otherwise the previous list would stay registered and drawn
     * under the new one. The list top of 46 sits just below the tabs (24 + 18), and the height
     * leaves room for the footer at height-26.
     */
    private void buildModWidgets() {
        if (listWidget != null) {
            removeWidget(listWidget);
        }
        if (sideDetailWidget != null) {
            removeWidget(sideDetailWidget);
            sideDetailWidget = null;
        }

        int topY = 46;
        // Shadows the field on purpose: a 240-px screen gives a 159-px list.
        int height = this.height - 81;

        if (sideBySide) {
            // The list takes 42% of the width but at least 160 px; on a 427-px screen that is 179,
            // so the detail pane starts at 187 and is 236 wide, leaving a 4-px gap for the
            // separator.
            int listWidth = Math.max(160, (this.width * 42) / 100);
            this.listWidget = new ModListWidget(this.minecraft, this, listWidth, height, topY, activeTab, onlyPckr);
            this.listWidget.setX(4);
            addRenderableWidget(this.listWidget);

            int detailX = listWidth + 8;
            int detailWidth = this.width - detailX - 4;
            this.sideDetailWidget = new PckrSideDetailWidget(this.minecraft, this, detailWidth, height, topY, detailX);
            
            // Default selection is the first recognized mod other than the engine itself whose
            // side matches the tab, with BOTH counting for both; on the Unrecognized tab nothing
            // matches, so the pane stays empty.
            if (selectedModInfo == null) {
                for (PckrManagedMod mod : PckrEngine.registry().recognizedMods()) {
                    if (mod.id().equals("pckr_engine")) continue;
                    boolean isServer = mod.side() == PckrModSide.SERVER || mod.side() == PckrModSide.BOTH;
                    boolean isClient = mod.side() == PckrModSide.CLIENT || mod.side() == PckrModSide.BOTH;
                    if ((activeTab == 0 && isServer) || (activeTab == 1 && isClient)) {
                        selectedModInfo = PckrModInfo.of(mod);
                        break;
                    }
                }
            }
            if (selectedModInfo != null) {
                sideDetailWidget.setMod(selectedModInfo);
            }
            addRenderableWidget(this.sideDetailWidget);
        } else {
            this.listWidget = new ModListWidget(this.minecraft, this, this.width, height, topY, activeTab, onlyPckr);
            this.listWidget.setX(0);
            addRenderableWidget(this.listWidget);
        }

        // A new list starts unfiltered, so the typed query is reapplied to keep the filter across
        // rebuilds.
        if (searchBox != null) {
            this.listWidget.setSearchQuery(searchBox.getValue());
        }
    }

    /**
     * Stores the entry's info so later rebuilds keep it and shows it in the detail pane when
     * present; a null entry leaves the old selection.
     */
    public void onModSelected(ModListWidget.ModListEntry entry) {
        if (entry != null) {
            this.selectedModInfo = entry.getInfo();
            if (sideDetailWidget != null) {
                sideDetailWidget.setMod(selectedModInfo);
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Background, title and separator go first, widgets next, and the tour last so its overlay
        // covers everything.
        extractMenuBackground(graphics);
        
        graphics.text(font, title, 15, 7, 0xFFFFFFFF);

        if (sideBySide) {
            // Must use the same formula as buildModWidgets: the separator at listWidth+5 falls
            // between the list's right edge (listWidth+4) and the detail pane (listWidth+8).
            int listWidth = Math.max(160, (this.width * 42) / 100);
            int sepX = listWidth + 5;
            graphics.fill(sepX, 46, sepX + 1, this.height - 35, 0xFF333333);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        if (showTour) {
            extractTourOverlay(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void extractTourOverlay(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dark overlay
        graphics.fill(0, 0, this.width, this.height, 0xB0000000);

        // A 300x110 box centred on the screen.
        int boxWidth = 300;
        int boxHeight = 110;
        int boxX = this.width / 2 - boxWidth / 2;
        int boxY = this.height / 2 - boxHeight / 2;

        graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xEE1A1A1A);

        graphics.centeredText(font, Component.translatable("pckr_engine.tour.title"),
                this.width / 2, boxY + 12, 0xFFFFD700);

        // The body is split on newlines and drawn 12 px per line from 32 px below the box top; no
        // wrapping is done, so the translation must carry its own line breaks.
        String body = Component.translatable("pckr_engine.tour.body").getString();
        String[] lines = body.split("\n");
        int lineY = boxY + 32;
        for (String line : lines) {
            graphics.text(font, line, boxX + 12, lineY, 0xFFE0E0E0);
            lineY += 12;
        }

        if (tourDismissButton != null) {
            tourDismissButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the dismiss button can react; every other click is consumed so widgets under the
        // overlay stay inert.
        if (showTour) {
            if (tourDismissButton != null && tourDismissButton.mouseClicked(event, doubleClick)) {
                return true;
            }
            return true; // consume click on overlay
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releases are routed the same way as clicks, so the button completes its press.
        if (showTour) {
            if (tourDismissButton != null && tourDismissButton.mouseReleased(event)) {
                return true;
            }
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Drags are consumed so lists beneath can't scroll while the tour shows.
        if (showTour) {
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public void onClose() {
        // Closing (for example with Escape) during the tour only dismisses it and keeps the screen
        // open; otherwise it returns to the previous screen.
        if (showTour) {
            dismissTour();
            return;
        }
        if (this.minecraft != null) {
            PckrClientCompatibility.openScreen(minecraft, previousScreen);
        }
    }
}
