/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.particle.SpriteSet, only the members the stand-in particles call. */
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    /** get(RandomSource) */
    TextureAtlasSprite m_213979_(RandomSource random);
}
