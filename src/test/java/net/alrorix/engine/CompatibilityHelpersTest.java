/*
 * Checks the engine's compatibility helpers against one dedicated-server host started for the
 * class, with a player Alex joined so the player-facing helpers have a real ServerPlayer. Helpers
 * that talk to the player are judged by what the host prints, captured through ServerHost.during.
 * Errors are expected as PckrCompatibilityException with exact messages. The last test loads
 * PckrCreativeTabs in an isolating class loader to see how it fails when neither Fabric
 * creative-tab API can be found.
 */
package net.alrorix.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

class CompatibilityHelpersTest {
    @TempDir
    static Path gameDir;
    static ServerHost host;

    @BeforeAll
    static void start() {
        host = new ServerHost(gameDir);
        // Without this join, host.player("Alex") has no player to return in the damage, respawn,
        // message and payload tests.
        host.run("join Alex");
    }

    /**
     * Both types share one string codec: TYPE is registered clientbound and BACK serverbound,
     * while type() always reports TYPE, which is why the printed line names test:ping.
     */
    record Ping(String text) implements CustomPacketPayload {
        static final Type<Ping> TYPE = new Type<>(Identifier.fromNamespaceAndPath("test", "ping"));
        static final Type<Ping> BACK = new Type<>(Identifier.fromNamespaceAndPath("test", "pong"));
        static final StreamCodec<RegistryFriendlyByteBuf, Ping> CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, Ping::text, Ping::new);

        @Override
        public Type<Ping> type() {
            return TYPE;
        }
    }

    @Test
    void blocksResolveByIdentifierAndBadOnesNameTheRelease() {
        Block stone = PckrMinecraftBlocks.require("minecraft:stone");
        assertEquals("minecraft:stone", PckrMinecraftBlocks.identifierOf(stone));
        // minecraft:air does not match stone, so the true result comes from the other entries, and
        // the unparsable "Not Valid" does not make the call throw.
        assertTrue(PckrMinecraftBlocks.isAny(stone, "minecraft:air", "stone", "Not Valid"));
        assertFalse(PckrMinecraftBlocks.isAny(stone, "minecraft:oak_leaves"));
        // The unavailable-block message names the running release, which this host reports as
        // 26.1.2.
        assertEquals("Minecraft block 'minecraft:ruby_ore' is unavailable on 26.1.2",
                assertThrows(PckrCompatibilityException.class, () -> PckrMinecraftBlocks.require("minecraft:ruby_ore")).getMessage());
        assertEquals("Invalid Minecraft block identifier: Bad Id",
                assertThrows(PckrCompatibilityException.class, () -> PckrMinecraftBlocks.require("Bad Id")).getMessage());
        assertThrows(PckrCompatibilityException.class, () -> PckrMinecraftBlocks.require(null));
    }

    @Test
    void chunkAndWorldgenPositions() {
        // Chunk x -2 starts at block -32 (-2 x 16), so local 3 gives -29; chunk z 3 starts at 48,
        // so local 15 gives 63.
        assertEquals(-29, PckrChunkPositions.blockX(new ChunkPos(-2, 3), 3));
        assertEquals(63, PckrChunkPositions.blockZ(new ChunkPos(-2, 3), 15));
        assertEquals(6, PckrWorldgenCompatibility.trunkBaseHeight(new TrunkPlacer(6) { }));
    }

    @Test
    void itemsAreDamagedThroughTheSlotOverloadAndBreakAtMaximumDamage() {
        // The third argument acts as the damage limit here: 3 then 2 more reaches 5 and the stack
        // empties.
        ItemStack sword = new ItemStack(Identifier.parse("minecraft:iron_sword"), 1, 5);
        ServerPlayer alex = host.player("Alex");

        PckrItemCompatibility.hurtAndBreak(sword, 3, alex, InteractionHand.OFF_HAND);
        assertEquals(3, sword.getDamageValue());
        PckrItemCompatibility.hurtAndBreak(sword, 2, alex, InteractionHand.MAIN_HAND);
        assertTrue(sword.isEmpty());
        // After the sword breaks, even a zero-amount call on the empty stack throws, as does a
        // null stack.
        assertThrows(PckrCompatibilityException.class, () -> PckrItemCompatibility.hurtAndBreak(sword, 0, alex, InteractionHand.MAIN_HAND));
        assertThrows(PckrCompatibilityException.class, () -> PckrItemCompatibility.hurtAndBreak(null, 1, alex, InteractionHand.MAIN_HAND));
    }

    @Test
    void respawnAndSpawnPositions() {
        ServerPlayer alex = host.player("Alex");
        // No respawn point has been set yet, so the overworld lookup is null.
        assertNull(PckrPlayerCompatibility.respawnPositionIn(alex, Level.OVERWORLD));
        alex.setRespawnPosition(new ServerPlayer.RespawnConfig(Level.NETHER, new BlockPos(4, 70, -8)));

        assertEquals(new BlockPos(4, 70, -8), PckrPlayerCompatibility.respawnPositionIn(alex, Level.NETHER));
        // The position is returned only for the dimension it was set in; asking for the overworld
        // still yields null.
        assertNull(PckrPlayerCompatibility.respawnPositionIn(alex, Level.OVERWORLD));
        assertThrows(PckrCompatibilityException.class, () -> PckrPlayerCompatibility.respawnPositionIn(alex, null));
        assertEquals(new BlockPos(1, 64, 2), PckrPlayerCompatibility.sharedSpawnPos(new Level(Level.OVERWORLD, new BlockPos(1, 64, 2))));
        // With no level the fallback is the BlockPos.ZERO instance itself, checked by identity.
        assertSame(BlockPos.ZERO, PckrPlayerCompatibility.sharedSpawnPos(null));
    }

    @Test
    void messagesReachThePlayer() {
        ServerPlayer alex = host.player("Alex");

        // during clears the captured output first, so printed holds only what these two sends
        // produce.
        String printed = host.during(() -> {
            assertTrue(PckrPlayerMessages.system(alex, Component.literal("hello")));
            assertTrue(PckrPlayerMessages.overlay(alex, Component.literal("careful")));
        });

        // A system message prints as a plain line, an overlay one is tagged "(action bar)".
        assertEquals("[Alex] hello\n[Alex] (action bar) careful\n", printed);
    }

    @Test
    void payloadTypesAreRegisteredWithTheirCodecs() {
        PckrNetworkingCompatibility.registerClientboundPlay(Ping.TYPE, Ping.CODEC);
        PckrNetworkingCompatibility.registerServerboundPlay(Ping.BACK, Ping.CODEC);

        String printed = host.during(() -> ServerPlayNetworking.send(host.player("Alex"), new Ping("over the wire")));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        @SuppressWarnings("unchecked")
        StreamCodec<RegistryFriendlyByteBuf, Ping> back =
                (StreamCodec<RegistryFriendlyByteBuf, Ping>) PayloadTypeRegistry.serverboundPlay().codec(Ping.BACK.id());
        back.encode(buffer, new Ping("and back"));

        assertEquals("[Alex] payload test:ping Ping[text=over the wire]\n", printed);
        // Encoding then decoding with the serverbound codec must give back an equal record.
        assertEquals(new Ping("and back"), back.decode(buffer));
    }

    @Test
    void creativeTabEntriesAppearWhenTheTabIsBuilt() {
        ResourceKey<CreativeModeTab> combat = ResourceKey.create(Identifier.parse("creative_mode_tab"), Identifier.parse("combat"));
        ItemStack ruby = new ItemStack(Identifier.parse("gems:ruby_sword"), 1, 0);
        CreativeModeTab tab = new CreativeModeTab(combat);

        // Adding only queues the entry; it shows in the display items once buildContents runs.
        PckrCreativeTabs.add(combat, ruby);
        tab.buildContents();

        assertEquals(List.of(ruby), tab.getDisplayItems());
    }

    @Test
    void withoutAnyCreativeTabApiAddingThrows() throws Exception {
        // Refuses both Fabric tab packages and defines PckrCreativeTabs itself from the parent's
        // class bytes, so that class links through this loader and cannot see either API; every
        // other class is left to the parent.
        ClassLoader withoutFabricTabs = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("net.fabricmc.fabric.api.creativetab") || name.startsWith("net.fabricmc.fabric.api.itemgroup")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.equals(PckrCreativeTabs.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream bytes = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = bytes.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException error) {
                    throw new ClassNotFoundException(name, error);
                }
            }
        };
        Class<?> isolated = withoutFabricTabs.loadClass(PckrCreativeTabs.class.getName());

        InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                () -> isolated.getMethod("add", Object.class, Object[].class).invoke(null, "tab", new Object[]{"entry"}));
        assertEquals("No supported Fabric creative-tab API is present", thrown.getCause().getMessage());
    }
}
