/*
 * Unit tests for the in-game UI library that need no client. They cover flex and grid layout
 * arithmetic, anchors, layout-tree dirty tracking, reactive PckrUiState, apparel slots, server
 * menus, slot rules, and the packet router with its security guard. sized makes bare item-icon
 * components with fixed bounds, and at turns position and size into "x,y wxh" strings for compact
 * assertions. The router, the apparel registry and the PckrInGameUi registrations are static or
 * singletons, so what one test registers stays for the others.
 */
package net.alrorix.engine.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.alrorix.engine.ui.ingame.PckrInGameUi;
import net.alrorix.engine.ui.ingame.apparel.PckrApparel;
import net.alrorix.engine.ui.ingame.apparel.PckrApparelCosmeticLayer;
import net.alrorix.engine.ui.ingame.apparel.PckrApparelRegistry;
import net.alrorix.engine.ui.ingame.apparel.PckrApparelSlot;
import net.alrorix.engine.ui.ingame.common.PckrScreenHandlerBridge;
import net.alrorix.engine.ui.ingame.common.PckrSlotDefinition;
import net.alrorix.engine.ui.ingame.common.PckrUiState;
import net.alrorix.engine.ui.ingame.common.PckrUiTransaction;
import net.alrorix.engine.ui.ingame.component.PckrComponents;
import net.alrorix.engine.ui.ingame.component.PckrInGameComponent;
import net.alrorix.engine.ui.ingame.hud.PckrHudOverlay;
import net.alrorix.engine.ui.ingame.layout.PckrAnchor;
import net.alrorix.engine.ui.ingame.layout.PckrFlexLayout;
import net.alrorix.engine.ui.ingame.layout.PckrFlexSolver;
import net.alrorix.engine.ui.ingame.layout.PckrGridSolver;
import net.alrorix.engine.ui.ingame.layout.PckrLayoutTree;
import net.alrorix.engine.ui.ingame.network.PckrInGamePacketRouter;
import net.alrorix.engine.ui.ingame.network.PckrInGamePayloads;
import net.alrorix.engine.ui.ingame.network.PckrInGameSecurityGuard;
import net.alrorix.engine.ui.ingame.server.PckrVirtualContainer;

class UiLibraryTest {
    /**
     * The stack is null because only the bounds take part in layout.
     */
    static PckrInGameComponent sized(String id, int width, int height) {
        PckrInGameComponent component = PckrComponents.itemIcon(id, null);
        component.setBounds(0, 0, width, height);
        return component;
    }

    static String at(PckrInGameComponent component) {
        return component.getX() + "," + component.getY() + " " + component.getWidth() + "x" + component.getHeight();
    }

    @Test
    void flexLayoutsPlaceTheirChildren() {
        PckrInGameComponent a = sized("a", 20, 10);
        PckrInGameComponent b = sized("b", 20, 20);
        PckrInGameComponent c = sized("c", 20, 10);
        // Three children 20 wide leave 40 of the 100 pixels free, and SPACE_BETWEEN splits that
        // into two gaps of 20, giving x 0, 40 and 80. CENTER in a row 40 high puts the 10-high
        // children at y 15 and the 20-high child at y 10.
        PckrFlexLayout.row().size(100, 40).justifyContent(PckrFlexSolver.JustifyContent.SPACE_BETWEEN)
                .alignItems(PckrFlexSolver.AlignItems.CENTER).add(a).add(b).add(c).computeLayout(0, 0, 200, 200);
        assertEquals(List.of("0,15 20x10", "40,10 20x20", "80,15 20x10"), List.of(at(a), at(b), at(c)));

        // The first and fourth arguments add up to offsets of top 1+3=4 and left 2+4=6 from 10,10,
        // so x is 16 and y starts at 14. COLUMN_REVERSE places b first, then a at 14+20+5=39.
        PckrFlexLayout.column().spacing(5).margin(1, 0, 0, 2).padding(3, 0, 0, 4).direction(PckrFlexSolver.Direction.COLUMN_REVERSE)
                .add(a).add(b).computeLayout(10, 10, 50, 50);
        assertEquals(List.of("16,14 20x20", "16,39 20x10"), List.of(at(b), at(a)));

        // CENTER puts a at (100-20)/2 = 40.
        PckrFlexLayout.row().justifyContent(PckrFlexSolver.JustifyContent.CENTER).add(a).computeLayout(0, 0, 100, 10);
        assertEquals("40,0 20x10", at(a));

        // FLEX_END ends a at the right padding, so x is 100-10-20 = 70.
        PckrFlexLayout.row().padding(0, 10, 0, 10).justifyContent(PckrFlexSolver.JustifyContent.FLEX_END).add(a).computeLayout(0, 0, 100, 10);
        assertEquals("70,0 20x10", at(a));

        PckrInGameComponent stretched = sized("s", 20, 0);
        // STRETCH grows the child from a height of 0 to fill the row minus its margins. With a top
        // margin of 2 and a bottom margin of 3, that gives y 2 and a height of 35.
        PckrFlexLayout row = PckrFlexLayout.row().size(100, 40).alignItems(PckrFlexSolver.AlignItems.STRETCH).add(stretched);
        row.getChildren().getFirst().getBoxModel().setMargin(2, 0, 3, 0);
        row.computeLayout(0, 0, 100, 40);
        assertEquals("0,2 20x35", at(stretched));
    }

    @Test
    void gridsAnchorsAndTheLayoutTree() {
        // Nine columns of 18-pixel slots with gaps of 2 are 9*18+8*2 = 178 wide. Index 11 is row
        // 1, column 2, so it sits at x 2*20 = 40 and y 1*20 = 20 from origin 0.
        PckrGridSolver grid = new PckrGridSolver(3, 9, 18, 18, 2);
        assertEquals(178, grid.getTotalWidth());
        assertEquals(40, grid.getSlotXByIndex(0, 11));
        assertEquals(20, grid.getSlotYByIndex(0, 11));
        // BOTTOM_RIGHT gives 0+300-20 = 280, and CENTER gives (300-10)/2 = 145.
        assertEquals(280, PckrAnchor.BOTTOM_RIGHT.resolveX(0, 300, 20, 0));
        assertEquals(145, PckrAnchor.CENTER.resolveY(0, 300, 10, 0));

        PckrInGameComponent a = sized("a", 20, 10);
        PckrFlexLayout root = PckrFlexLayout.row().add(a);
        PckrLayoutTree tree = new PckrLayoutTree(root);
        tree.recomputeLayout(5, 5, 100, 100);
        assertEquals("5,5 20x10", at(a));
        // After a is moved by hand, a recompute with the same area leaves it at 0,0, because the
        // tree skips clean layouts. The changed area in the next call forces a new layout.
        a.setBounds(0, 0, 20, 10);
        tree.recomputeLayout(5, 5, 100, 100);
        assertEquals("0,0 20x10", at(a));
        tree.recomputeLayout(7, 7, 120, 100);
        assertEquals("7,7 20x10", at(a));
        root.markDirty();
        // Marking the root dirty is reported by the tree.
        assertTrue(tree.isDirty());
    }

    @Test
    void uiStateNotifiesOnChangeMapsAndSkipsThrowingListeners() {
        PckrUiState<Integer> health = PckrUiState.of(10);
        PckrUiState<String> label = health.map(value -> value + " HP");
        List<Integer> seen = new ArrayList<>();
        // This listener throws, yet the next one still receives the value.
        health.subscribe(value -> {
            throw new IllegalStateException("broken listener");
        });
        health.subscribe(seen::add);

        // Setting the equal value 10 notifies nobody, while the update from 10 to 7 notifies once
        // and the mapped label follows it.
        health.set(10);
        health.update(value -> value - 3);

        assertEquals(List.of(7), seen);
        assertEquals("7 HP", label.get());
    }

    @Test
    void apparelSlotsEquipPerPlayerWithCallbacksDataAndABoundOverlay() {
        List<String> calls = new ArrayList<>();
        // The cape slot logs every equip and unequip, and the HUD overlay bound to it shows or
        // hides with what is equipped.
        PckrApparelSlot cape = PckrInGameUi.registerApparelSlot(PckrApparelSlot.builder("cape").acceptedTags("capes")
                .onEquip((player, item) -> calls.add("equip " + item)).onUnequip((player, item) -> calls.add("unequip " + item)).build());
        PckrApparel.registerCosmeticLayer(new PckrApparelCosmeticLayer("cape", PckrApparelCosmeticLayer.AttachmentBone.BACK, "model", "texture"));
        PckrHudOverlay bound = PckrApparel.bindHudOverlay(cape, "cape_hud").build();
        UUID alex = UUID.randomUUID();

        assertFalse(bound.isVisible());
        // A null player id is tracked separately from alex, and both equips fire the callback.
        PckrApparel.equip(null, cape, "red_cape");
        PckrApparel.equip(alex, cape, "blue_cape");
        PckrApparel.setEquippedDataInt(alex, cape, "dye", 4);
        assertTrue(bound.isVisible());
        assertEquals("blue_cape", PckrApparel.getEquippedItem(alex, cape));
        assertEquals(4, PckrApparel.getEquippedDataInt(alex, cape, "dye"));
        // The overload without a player id reads the null-player slot, which has no dye set, so it
        // returns 0.
        assertEquals(0, PckrApparel.getEquippedDataInt(cape, "dye"));
        PckrApparel.unequip(null, cape);
        // Unequipping an already empty slot fires no second callback. The overlay then hides even
        // though alex still wears blue_cape.
        PckrApparel.unequip(null, cape);

        assertFalse(bound.isVisible());
        assertEquals(List.of("equip red_cape", "equip blue_cape", "unequip red_cape"), calls);
        assertEquals(PckrApparelCosmeticLayer.AttachmentBone.BACK, PckrApparelRegistry.getInstance().getLayers("cape").getFirst().getBone());
    }

    @Test
    void serverMenusAreBuiltPerPlayerAndRunClickCallbacks() {
        List<UUID> clicks = new ArrayList<>();
        // rows(10) ends up as 54 slots. fillEmpty fills every slot not set explicitly, up to index
        // 53, and the slot with a callback is locked.
        PckrInGameUi.registerServerMenu("shop", (player, builder) -> builder.title("Shop for " + player).rows(10)
                .setSlot(4, "minecraft:diamond", "Buy", clicks::add).fillEmpty("minecraft:glass_pane"));
        UUID alex = UUID.randomUUID();

        PckrVirtualContainer shop = PckrInGameUi.createServerMenu("shop", alex);

        assertEquals("Shop for " + alex, shop.getTitle());
        assertEquals(54, shop.getSize());
        assertEquals("minecraft:glass_pane", shop.getSlotItem(53));
        assertTrue(shop.isSlotLocked(4));
        // Clicking slot 4 runs the callback with the clicking player's id. Slot 5 holds only
        // filler and reports the click as unhandled.
        assertTrue(shop.handleClick(alex, 4));
        assertFalse(shop.handleClick(alex, 5));
        assertEquals(List.of(alex), clicks);
        // An unknown menu id gives null.
        assertNull(PckrInGameUi.createServerMenu("missing", alex));
    }

    @Test
    void slotRulesAndThePacketRouterWithItsGuard() {
        // The bridge has three slots, so index 3 is out of range and refuses any item.
        PckrScreenHandlerBridge bridge = PckrScreenHandlerBridge.of("backpack", 3);
        bridge.registerSlot(0, PckrSlotDefinition.builder("gems").maxStackSize(16).itemFilter((id, stack) -> id.endsWith("_gem")).build());
        bridge.registerSlot(1, PckrSlotDefinition.builder("locked").locked(true).build());
        assertTrue(bridge.canInsert(0, "gems:ruby_gem", null));
        assertFalse(bridge.canInsert(0, "minecraft:dirt", null));
        assertFalse(bridge.canInsert(1, "gems:ruby_gem", null));
        assertFalse(bridge.canInsert(3, "gems:ruby_gem", null));
        assertEquals(16, bridge.clampStackSize(0, 40));
        // Slot 2 has no definition, so the default maximum of 64 clamps 99.
        assertEquals(64, bridge.clampStackSize(2, 99));

        PckrInGamePacketRouter router = PckrInGamePacketRouter.getInstance();
        List<Long> acked = new ArrayList<>();
        router.setSlotClickHandler((player, payload) -> { });
        router.setAckHandler(ack -> acked.add(ack.transactionId()));
        UUID alex = UUID.randomUUID();
        int allowed = 0;
        // Sixty clicks come from one player in a tight loop, and the number accepted must equal
        // the per-second cap exactly.
        for (int i = 0; i < 60; i++) {
            allowed += router.handleSlotClick(alex, new PckrInGamePayloads.SlotClickPayload(i, 0, 0, 0)) ? 1 : 0;
        }
        assertEquals(PckrInGameSecurityGuard.MAX_ACTIONS_PER_SECOND, allowed);

        PckrInGameSecurityGuard guard = router.getSecurityGuard();
        // Both a payload one byte over the maximum and an empty payload fail the quota.
        assertFalse(guard.validateByteQuota(PckrInGameSecurityGuard.MAX_PAYLOAD_BYTES + 1) || guard.validateByteQuota(0));
        // From 0,64,0 the distance to 3,65,4 is sqrt(26), about 5.1, which is accepted. The
        // distance to 6,64,1 is sqrt(37), about 6.1, which is refused.
        assertTrue(guard.validateReachDistance(0, 64, 0, 3, 65, 4));
        assertFalse(guard.validateReachDistance(0, 64, 0, 6, 64, 1));
        PckrUiTransaction move = new PckrUiTransaction(2, "move", "minecraft:dirt");
        PckrUiTransaction swap = new PckrUiTransaction(3, "swap", "minecraft:stone");
        // A successful ack commits move and is forwarded to the ack handler.
        router.handleAck(guard.createAck(move, true));
        // The rollback marks swap as rolled back and carries the authoritative item. It never
        // reaches the router, so acked holds only move's id.
        assertEquals("minecraft:stone", guard.createRollback(swap, "minecraft:stone").authoritativeItem());

        assertTrue(move.isCommitted());
        assertTrue(swap.isRolledBack() && !swap.isCommitted());
        assertEquals(List.of(move.getTransactionId()), acked);
    }
}
