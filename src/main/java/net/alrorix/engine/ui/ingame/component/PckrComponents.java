/*
 * Static factories that build in-game components with default ids and settings. The apparel
 * overload turns an apparel slot into a slot definition: its limit, item filter and equip hooks
 * are wired to the apparel slot. It also shows the slot's icon as the empty background. The other
 * factories mostly pass their arguments straight to constructors, or to PckrProgressBar.bind.
 */
package net.alrorix.engine.ui.ingame.component;

import net.alrorix.engine.ui.ingame.apparel.PckrApparelSlot;
import net.alrorix.engine.ui.ingame.common.PckrSlotDefinition;
import net.alrorix.engine.ui.ingame.common.PckrUiState;

public final class PckrComponents {
    private PckrComponents() {}

    public static PckrSlotWidget slot(String id, PckrSlotDefinition definition) {
        return new PckrSlotWidget(id, definition);
    }

    public static PckrSlotWidget slot(PckrApparelSlot apparelSlot) {
        // The apparel slot's limit passes through the builder, so it is clamped to 1..64.
        PckrSlotDefinition def = PckrSlotDefinition.builder(apparelSlot.getId())
                .maxStackSize(apparelSlot.getMaxStackSize())
                .itemFilter((id, stack) -> apparelSlot.acceptsItem(id))
                .onEquip(stack -> apparelSlot.notifyEquip(null, stack))
                .onUnequip(stack -> apparelSlot.notifyUnequip(null, stack))
                .build();
        PckrSlotWidget widget = new PckrSlotWidget(apparelSlot.getId(), def);
        widget.setEmptyBackground(apparelSlot.getIcon());
        return widget;
    }

    /**
     * Every call without an id yields the same id, "paper_doll"; pass an id when several are shown
     * together.
     */
    public static PckrPaperDollWidget paperDoll() {
        return new PckrPaperDollWidget("paper_doll");
    }

    public static PckrPaperDollWidget paperDoll(String id) {
        return new PckrPaperDollWidget(id);
    }

    public static PckrNineSlicePanel panel() {
        return new PckrNineSlicePanel("panel");
    }

    public static PckrNineSlicePanel panel(String id) {
        return new PckrNineSlicePanel(id);
    }

    public static PckrProgressBar progressBar(String id, float min, float max) {
        return new PckrProgressBar(id, min, max);
    }

    /**
     * Always uses the id "progress_bar". The bar stays subscribed to the state.
     */
    public static PckrProgressBar progressBar(PckrUiState<Float> state, float min, float max) {
        return PckrProgressBar.bind("progress_bar", state, min, max);
    }

    public static PckrRadialMenu radialMenu(String id) {
        return new PckrRadialMenu(id);
    }

    public static PckrFloatingMarker floatingMarker(String id, double x, double y, double z) {
        return new PckrFloatingMarker(id, x, y, z);
    }

    public static PckrItemIconWidget itemIcon(String id, Object itemStack) {
        return new PckrItemIconWidget(id, itemStack);
    }

    public static PckrTabButtonWidget tabButton(String label, Object iconTexture) {
        // The id is derived from the label by lowercasing it and replacing spaces with
        // underscores, so "Main Menu" becomes "tab_main_menu". Other characters are kept. A null
        // label throws.
        return new PckrTabButtonWidget("tab_" + label.toLowerCase().replace(' ', '_'), label, iconTexture);
    }

    public static PckrTabButtonWidget tabButton(String id, String label, Object iconTexture) {
        return new PckrTabButtonWidget(id, label, iconTexture);
    }
}
