/*
 * Declares the drawing operations that in-game components issue (text, textures, nine-slice
 * panels, progress and cooldown fills, entities, items, tooltips), with textures, stacks and
 * entities passed as plain Object.
 */
package net.alrorix.engine.ui.ingame.client;

public interface PckrRenderBridge {
    void drawText(String text, int x, int y, int color, boolean shadow);
    void drawTexture(Object texture, int x, int y, int u, int v, int width, int height);
    void drawNineSlice(Object texture, int x, int y, int width, int height, int edge);
    void drawProgressBar(Object texture, int x, int y, int width, int height, float progress);
    void drawRadialCooldown(Object texture, int x, int y, int width, int height, float progress);
    void renderLivingEntity(int x, int y, float scale, float yaw, float pitch, Object livingEntity);
    void renderItem(Object itemStack, int x, int y);
    void renderTooltip(Object texts, int mouseX, int mouseY);
    /**
     * Scissor calls are a push/pop pair: each pushScissor is expected to be matched by a later
     * popScissor.
     */
    void pushScissor(int x, int y, int width, int height);
    void popScissor();
}
