// Stand-in for Minecraft's render pipeline handle.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
