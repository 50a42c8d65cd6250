/*
 * Shows one mod's details in a bordered panel: icon, name, id and version, a classification line,
 * a wrapped description, and authors and license. Below the panel sit a row of link buttons and a
 * Back button. init wraps the description and builds the buttons each time the screen is laid out,
 * and extractRenderState draws the panel every frame from those wrapped lines and the info record.
 * A link button opens a confirmation screen, may hand the URL to the desktop browser, and then
 * comes back here; closing returns to the screen that opened this one.
 */
package net.alrorix.engine.client;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Detailed informational screen for a managed or unrecognized external mod.
 */
public final class PckrModInfoScreen extends Screen {
    private final Screen parent;
    private final PckrModInfo info;

    /**
     * Filled by init and read by extractRenderState; init clears it first so a re-layout does not
     * append a second copy of the lines.
     */
    private final List<FormattedCharSequence> wrappedDescription = new ArrayList<>();

    public PckrModInfoScreen(Screen parent, PckrModInfo info) {
        super(Component.literal(info.displayName()));
        this.parent = parent;
        this.info = info;
    }

    @Override
    protected void init() {
        // Must match the width formula in extractRenderState so the wrapped text fits the drawn
        // panel; e.g. a 300-wide window gives a 260 panel and a 236 wrap width.
        int panelWidth = Math.min(360, width - 40);

        // wrap description lines
        wrappedDescription.clear();
        String desc = info.description();
        // A null or blank description is replaced, so the panel always shows at least one line.
        if (desc == null || desc.isBlank()) {
            desc = "No description provided for this mod.";
        }
        wrappedDescription.addAll(font.split(Component.literal(desc), panelWidth - 24));

        // Link row layout calculations (evenly spaced buttons)
        Map<String, String> links = info.links();
        int btnWidth = 75;
        int btnHeight = 18;
        int btnSpacing = 6;
        // n buttons of 75 px with 6 px gaps between them; e.g. 3 links give 3*81-6 = 237, and the
        // row is centred by starting 118 px left of the middle.
        int totalLinksWidth = (links.size() * (btnWidth + btnSpacing)) - btnSpacing;
        int linkStartX = (this.width / 2) - (totalLinksWidth / 2);
        // The link row sits 52 px above the bottom, clear of the Back button at height-28.
        int linkY = this.height - 52;

        int i = 0;
        // Buttons are laid out left to right in the map's iteration order.
        for (Map.Entry<String, String> entry : links.entrySet()) {
            final String label = entry.getKey();
            final String url = entry.getValue();

            Button linkBtn = Button.builder(Component.literal(label), button -> {
                if (this.minecraft != null) {
                    // Ask for confirmation before opening the link in the browser
                    this.minecraft.setScreen(new ConfirmLinkScreen(confirmed -> {
                        try {
                            if (confirmed) {
                                // Browsing is attempted only on acceptance and only where the
                                // desktop supports BROWSE; any Throwable, including a malformed
                                // URL rejected by URI.create, is swallowed.
                                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                                    Desktop.getDesktop().browse(URI.create(url));
                                }
                            }
                        } catch (Throwable ignored) {
                            // Browsing may be unavailable; just return to this screen
                        }
                        // Runs whether the link was accepted, declined or failed, so the user
                        // always lands back on this screen.
                        if (this.minecraft != null) {
                            this.minecraft.setScreen(this);
                        }
                    }, url, true));
                }
            }).bounds(linkStartX + (i * (btnWidth + btnSpacing)), linkY, btnWidth, btnHeight).build();

            this.addRenderableWidget(linkBtn);
            i++;
        }

        // Back button
        this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> this.onClose())
                .bounds((this.width / 2) - 50, this.height - 28, 100, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractMenuBackground(graphics);

        int panelWidth = Math.min(360, width - 40);
        // Height is capped at 230 and leaves at least 30 px of margin; the panel is then lifted 10
        // px above centre to make room for the buttons below.
        int panelHeight = Math.min(230, height - 30);
        int panelX = (width / 2) - (panelWidth / 2);
        int panelY = (height / 2) - (panelHeight / 2) - 10;

        // Container panel background and border
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xEE1A1A1A);
        // Four 1 px strips along the top, bottom, left and right edges form the border.
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF333333);
        graphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xFF333333);
        graphics.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xFF333333);
        graphics.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF333333);

        // icon render
        if (info.icon() != null) {
            // Drawn at 32x32 from a 32x32 texture region, so the whole icon shows unscaled.
            graphics.blit(RenderPipelines.GUI_TEXTURED, info.icon(), panelX + 14, panelY + 14,
                    0.0F, 0.0F, 32, 32, 32, 32);
        }

        // header renders
        int titleColor = 0xFFFFFFFF;
        // White is used unless a managed mod supplies its own title colour.
        if (info.managedMod() != null && info.managedMod().titleColor() != null) {
            titleColor = info.managedMod().titleColor();
        }
        graphics.text(this.font, info.displayName(), panelX + 54, panelY + 14, titleColor);
        graphics.text(this.font, "§7" + info.id() + " v" + info.version(), panelX + 54, panelY + 26, 0xFFAAAAAA);

        // When recognized is true, managedMod() is dereferenced without a null check, so
        // recognized info must carry a managed mod; e.g. a side named CLIENT reads "client mod".
        String classification = info.recognized()
                ? info.managedMod().side().name().toLowerCase() + " mod"
                : "unrecognized / external mod";
        graphics.text(this.font, "§8[" + classification + "]", panelX + 54, panelY + 37, 0xFF888888);

        // Divider
        graphics.fill(panelX + 12, panelY + 52, panelX + panelWidth - 12, panelY + 53, 0xFF333333);

        // Description body rendering
        int descY = panelY + 60;
        // At most 7 lines at 11 px spacing are drawn, so the description occupies at most 77 px
        // below panelY+60.
        int maxLines = Math.min(wrappedDescription.size(), 7);
        for (int l = 0; l < maxLines; l++) {
            graphics.text(this.font, wrappedDescription.get(l), panelX + 14, descY, 0xFFD0D0D0);
            descY += 11;
        }

        // General Meta footers
        int metaY = panelY + panelHeight - 55;
        if (!info.authors().isEmpty()) {
            String authorText = "Authors: " + String.join(", ", info.authors());
            // When the line is wider than the panel minus 28 px, it is cut to its first 45
            // characters plus "...", counted in characters, not measured pixels.
            if (this.font.width(authorText) > panelWidth - 28) {
                authorText = authorText.substring(0, Math.min(authorText.length(), 45)) + "...";
            }
            graphics.text(this.font, authorText, panelX + 14, metaY, 0xFF999999);
            metaY += 12;
        }

        if (info.license() != null && !info.license().isBlank()) {
            graphics.text(this.font, "License: " + info.license(), panelX + 14, metaY, 0xFF888888);
        }

        // Called last so the buttons draw on top of the panel.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            PckrClientCompatibility.openScreen(this.minecraft, this.parent);
        }
    }
}
