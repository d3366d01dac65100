/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.sounds.SoundEvent, only the members this mod and the stand-ins call. */
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean newSystem;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
        this.range = range;
        this.newSystem = newSystem;
    }

    /** createVariableRangeEvent: heard within 16 blocks scaled by volume. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location, 16.0F, false);
    }

    /** createFixedRangeEvent */
    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        return new SoundEvent(location, range, true);
    }

    /** getLocation */
    public ResourceLocation m_11660_() {
        return location;
    }

    /** writeToNetwork */
    public void m_263214_(FriendlyByteBuf buf) {
        buf.m_130085_(location);
        buf.m_236835_(newSystem ? Optional.of(range) : Optional.<Float>empty(), FriendlyByteBuf::writeFloat);
    }

    /** readFromNetwork */
    public static SoundEvent m_263216_(FriendlyByteBuf buf) {
        ResourceLocation rl = buf.m_130281_();
        Optional<Float> r = buf.m_236860_(FriendlyByteBuf::readFloat);
        return r.isPresent() ? m_262856_(rl, r.get()) : m_262824_(rl);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
