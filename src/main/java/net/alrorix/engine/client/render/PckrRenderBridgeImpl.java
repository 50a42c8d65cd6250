/*
 * Draws GUI text, textures, items, entities and tooltips through a GuiGraphicsExtractor held in a
 * mutable field. setGraphics must be given the current graphics before any draw call; while the
 * field is null, every method returns without drawing. Textures may be an Identifier or any object
 * whose toString parses as one, and all texture coordinates assume a 256x256 sheet. pushScissor
 * and popScissor map onto the graphics' enableScissor and disableScissor, so callers must pair
 * them.
 */
package net.alrorix.engine.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.alrorix.engine.ui.ingame.client.PckrRenderBridge;

/**
 * Client-side implementation of {@link PckrRenderBridge} that uses
 * {@link GuiGraphicsExtractor} to draw textures, text, entities, and items.
 */
public class PckrRenderBridgeImpl implements PckrRenderBridge {

    /**
     * Null until setGraphics is called; each method checks it first and silently does nothing
     * while it is unset.
     */
    private GuiGraphicsExtractor graphics;
    /**
     * Captured once at construction; supplies the font for text, items and tooltips, and the
     * player used as the fallback entity.
     */
    private final Minecraft minecraft = Minecraft.getInstance();

    public void setGraphics(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    public GuiGraphicsExtractor getGraphics() {
        return graphics;
    }

    @Override
    public void drawText(String text, int x, int y, int color, boolean shadow) {
        if (graphics == null || text == null) return;
        graphics.text(minecraft.font, Component.literal(text), x, y, color, shadow);
    }

    @Override
    public void drawTexture(Object texture, int x, int y, int u, int v, int width, int height) {
        if (graphics == null || texture == null) return;
        // Other objects go through toString and Identifier.parse; the blit copies a width x height
        // region starting at (u, v) of a sheet treated as 256x256.
        Identifier id = texture instanceof Identifier i ? i : Identifier.parse(texture.toString());
        graphics.blit(RenderPipelines.GUI_TEXTURED, id, x, y, u, v, width, height, 256, 256);
    }

    @Override
    public void drawNineSlice(Object texture, int x, int y, int width, int height, int cornerSize) {
        if (graphics == null || texture == null) return;
        Identifier id = texture instanceof Identifier i ? i : Identifier.parse(texture.toString());
        // A zero or negative corner size is raised to 1. With width 40 and cornerSize 4, midW is
        // 32; the corners are cut from the sheet's four corners, e.g. top-right at u = 256 - 4 =
        // 252.
        int c = Math.max(1, cornerSize);
        int midW = width - 2 * c;
        int midH = height - 2 * c;

        // Corners
        graphics.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0, 0, c, c, 256, 256);                                    //TL
        graphics.blit(RenderPipelines.GUI_TEXTURED, id, x + width - c, y, (256 - c), 0, c, c, 256, 256);                 //TR
        graphics.blit(RenderPipelines.GUI_TEXTURED, id, x, y + height - c, 0, (256 - c), c, c, 256, 256);                //BL
        graphics.blit(RenderPipelines.GUI_TEXTURED, id, x + width - c, y + height - c, (256 - c), (256 - c), c, c, 256, 256);//BR

        // Edges, stretched from the strips between the sheet's corners
        if (midW > 0) {
            // The source strip between the corners is 256 - 2c wide (248 for c = 4), and it is
            // scaled to midW (32) pixels on screen.
            graphics.blit(RenderPipelines.GUI_TEXTURED, id, x + c, y, c, 0, midW, c, 256 - 2 * c, c, 256, 256);                       //T
            graphics.blit(RenderPipelines.GUI_TEXTURED, id, x + c, y + height - c, c, (256 - c), midW, c, 256 - 2 * c, c, 256, 256);  //B
        }
        // When height is 2c or less, no side edges are drawn and the top and bottom corners meet
        // or overlap.
        if (midH > 0) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, id, x, y + c, 0, c, c, midH, c, 256 - 2 * c, 256, 256);                       //L
            graphics.blit(RenderPipelines.GUI_TEXTURED, id, x + width - c, y + c, (256 - c), c, c, midH, c, 256 - 2 * c, 256, 256);   //R
        }

        // Center panel
        if (midW > 0 && midH > 0) {
            // The centre is a solid, partly transparent dark fill with alpha 0xDD, not a slice of
            // the texture.
            graphics.fill(x + c, y + c, x + width - c, y + height - c, 0xDD1A1A1A);
        }
    }

    @Override
    public void drawProgressBar(Object texture, int x, int y, int width, int height, float progress) {
        if (graphics == null) return;
        // Progress is clamped to [0, 1] and the result truncated: width 100 at 0.456 gives 45, and
        // 1.5 gives 100. NaN passes through both clamps and casts to 0, so nothing is drawn.
        int filledWidth = (int) (width * Math.max(0.0f, Math.min(1.0f, progress)));
        if (filledWidth > 0) {
            if (texture != null) {
                Identifier id = texture instanceof Identifier i ? i : Identifier.parse(texture.toString());
                // The texture is cropped from its left edge rather than scaled, so more of it
                // shows as progress grows.
                graphics.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0, 0, filledWidth, height, 256, 256);
            } else {
                graphics.fill(x, y, x + filledWidth, y + height, 0xFF55FF55);
            }
        }
    }

    @Override
    public void drawRadialCooldown(Object texture, int x, int y, int width, int height, float progress) {
        // Draws the full width x height region from the sheet's top-left corner; nothing is drawn
        // when texture is null.
        if (graphics == null) return;
        if (texture != null) {
            Identifier id = texture instanceof Identifier i ? i : Identifier.parse(texture.toString());
            graphics.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0, 0, width, height, 256, 256);
        }
    }

    @Override
    public void renderLivingEntity(int x, int y, float scale, float yaw, float pitch, Object entity) {
        if (graphics == null) return;
        // Anything that is not a LivingEntity falls back to the local player; when no player
        // exists, nothing is drawn.
        LivingEntity livingEntity = entity instanceof LivingEntity le ? le : minecraft.player;
        if (livingEntity == null) return;

        // InventoryScreen.extractEntityInInventoryFollowsMouse expects:
        // (graphics, x0, y0, x1, y1, scale, yOff, mouseX, mouseY, livingEntity)
        int size = (int) Math.max(10, scale);
        // Size is at least 10. The box is 2*size wide, centred on x, and 1.8*size tall, ending at
        // y. For scale 20 at (100, 200) the box spans x 80..120 and y 164..200.
        int x0 = x - size;
        int y0 = y - (int) (size * 1.8f);
        int x1 = x + size;
        int y1 = y;

        // The mouse arguments are screen positions the model turns toward, so yaw and pitch are
        // passed as a point that far from the centre of the box.
        InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, x0, y0, x1, y1, size, 0.0625f,
                (x0 + x1) / 2f - yaw, (y0 + y1) / 2f - pitch, livingEntity);
    }

    @Override
    public void renderItem(Object itemStack, int x, int y) {
        if (graphics == null || itemStack == null) return;
        if (itemStack instanceof ItemStack stack) {
            // Decorations such as the count are drawn after the item so they sit on top; objects
            // that are not an ItemStack are ignored.
            graphics.item(stack, x, y);
            graphics.itemDecorations(minecraft.font, stack, x, y);
        }
    }

    @Override
    public void renderTooltip(Object itemStack, int mouseX, int mouseY) {
        if (graphics == null || itemStack == null) return;
        if (itemStack instanceof ItemStack stack) {
            // The tooltip is queued for the next frame, not drawn immediately. Objects that are
            // not an ItemStack are shown as their toString text.
            graphics.setTooltipForNextFrame(minecraft.font, stack, mouseX, mouseY);
        } else {
            graphics.setTooltipForNextFrame(Component.literal(itemStack.toString()), mouseX, mouseY);
        }
    }

    @Override
    public void pushScissor(int x, int y, int width, int height) {
        // Width and height are turned into the opposite corner; with a zero or negative size, no
        // region is enabled.
        if (graphics != null && width > 0 && height > 0) {
            graphics.enableScissor(x, y, x + width, y + height);
        }
    }

    @Override
    public void popScissor() {
        // Removes the most recently enabled scissor region.
        if (graphics != null) {
            graphics.disableScissor();
        }
    }
}
