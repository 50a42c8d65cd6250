/*
 * Exercises PckrContentContract.verify against a temporary resource tree for a "gems" namespace,
 * and checks the rules the PckrContentEntry constructor enforces. The tree holds lang, blockstate,
 * item-model, recipe and Java source files. completeTree writes a tree that satisfies both entries
 * returned by entries(). The second test then deletes or overwrites pieces of that tree and
 * expects one violation string per gap, in a fixed order. Both verify tests rely on the relative
 * paths used with write matching the layout that verify reads.
 */
package net.alrorix.engine.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrorix.engine.contract.PckrContentEntry.Acquisition;
import net.alrorix.engine.contract.PckrContentEntry.Kind;

class ContentContractTest {
    /**
     * TempDir gives each test method its own fresh root, so files deleted or overwritten in one
     * test never reach another.
     */
    @TempDir
    Path root;

    void write(String relative, String content) throws IOException {
        Path file = root.resolve(relative);
        // Files.writeString does not create missing parent folders, so they are created first; the
        // call does nothing when they already exist.
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /**
     * ruby_block must have a lang key, blockstate, recipe and tab registration. The exempt
     * debug_stick is only reported for its lang key and item model, never for a recipe or tab.
     */
    List<PckrContentEntry> entries() {
        return List.of(PckrContentEntry.craftableAndCreative("ruby_block", Kind.BLOCK),
                PckrContentEntry.exempt("debug_stick", Kind.ITEM, "admin tool"));
    }

    void completeTree() throws IOException {
        write("assets/gems/lang/en_us.json", "{\"block.gems.ruby_block\": \"Block of Ruby\", \"item.gems.debug_stick\": \"Debug Stick\"}");
        write("assets/gems/blockstates/ruby_block.json", "{}");
        write("assets/gems/models/item/ruby_block.json", "{}");
        write("assets/gems/models/item/debug_stick.json", "{}");
        write("data/gems/recipe/ruby_block.json", "{\"key\": {\"#\": \"gems:ruby\"}, \"ingredients\": [\"gems:ruby\"]}");
        // This source file is handed to verify as a source file, and its PckrCreativeTabs.add call
        // naming RUBY_BLOCK is what satisfies the CREATIVE_TAB acquisition of ruby_block.
        write("src/GemTabs.java", "PckrCreativeTabs.add(TAB, RUBY_BLOCK);");
    }

    @Test
    void aCompleteTreeHasNoViolation() throws IOException {
        completeTree();

        // An empty list is the success result of verify.
        assertEquals(List.of(), PckrContentContract.verify("gems", root, List.of(root.resolve("src/GemTabs.java")), entries()));
    }

    @Test
    void eachMissingPieceAndLegacyIngredientIsReported() throws IOException {
        completeTree();
        // The only key now uses the item. prefix, but a BLOCK entry needs block.gems.ruby_block,
        // so that key counts as missing; the debug_stick key is gone as well.
        write("assets/gems/lang/en_us.json", "{\"item.gems.ruby_block\": \"wrong prefix\"}");
        Files.delete(root.resolve("assets/gems/blockstates/ruby_block.json"));
        Files.delete(root.resolve("assets/gems/models/item/debug_stick.json"));
        Files.delete(root.resolve("data/gems/recipe/ruby_block.json"));
        // old.json matches no entry, yet it is still scanned. Object-form ingredients are flagged
        // both under "key" and in any other field such as "base", while the plain string "a"
        // passes.
        write("data/gems/recipe/old.json", "{\"key\": {\"#\": {\"item\": \"gems:ruby\"}}, \"base\": [\"a\", {\"tag\": \"b\"}]}");

        // Passing no source files leaves the tab registration of ruby_block unmet.
        List<String> violations = PckrContentContract.verify("gems", root, List.of(), entries());

        // The expected order is all of the violations for each entry, in entries() order, with the
        // recipe-format violations last. The list itself is the failure message.
        assertEquals(8, violations.size(), violations.toString());
        assertTrue(violations.get(0).startsWith("Missing lang key 'block.gems.ruby_block' for BLOCK 'ruby_block'"));
        assertTrue(violations.get(1).startsWith("Missing blockstate for block 'ruby_block'"));
        assertTrue(violations.get(2).startsWith("'ruby_block' is declared CRAFTABLE but no recipe file exists"));
        assertTrue(violations.get(3).startsWith("'ruby_block' is declared CREATIVE_TAB but no compatible creative-tab registration"));
        assertTrue(violations.get(4).startsWith("Missing lang key 'item.gems.debug_stick'"));
        assertTrue(violations.get(5).startsWith("Missing item model for ITEM 'debug_stick'"));
        assertTrue(violations.get(6).contains("obsolete object-form ingredient for key '#'"));
        assertTrue(violations.get(7).contains("obsolete object-form ingredient in field 'base'"));
    }

    @Test
    void exemptEntriesStandAloneAndGiveAReason() {
        // A blank reason is rejected just like a missing one.
        assertThrows(IllegalArgumentException.class, () -> PckrContentEntry.exempt("x", Kind.ITEM, " "));
        assertThrows(IllegalArgumentException.class,
                () -> new PckrContentEntry("x", Kind.ITEM, EnumSet.of(Acquisition.EXEMPT, Acquisition.CRAFTABLE), "why"));
        // An empty acquisition set is refused.
        assertThrows(IllegalArgumentException.class, () -> new PckrContentEntry("x", Kind.ITEM, EnumSet.noneOf(Acquisition.class), null));
        assertEquals(Set.of(Acquisition.EXEMPT), PckrContentEntry.exempt("x", Kind.ITEM, "admin only").acquisitions());
    }
}
