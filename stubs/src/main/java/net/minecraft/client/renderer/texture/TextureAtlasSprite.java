/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.renderer.texture.TextureAtlasSprite. A sprite is just the texture id it was loaded from. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation name) {}
