/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.client.particle.ParticleRenderType, only the constants this mod uses. */
package net.minecraft.client.particle;

public final class ParticleRenderType {
    /** PARTICLE_SHEET_OPAQUE */
    public static final ParticleRenderType f_107430_ = new ParticleRenderType("PARTICLE_SHEET_OPAQUE");

    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
