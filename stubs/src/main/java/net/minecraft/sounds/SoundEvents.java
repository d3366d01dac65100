/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.sounds.SoundEvents, only the constants this mod uses (registered in BuiltInRegistries' sound registry). */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /** NOTE_BLOCK_BASEDRUM */
    public static final Holder.Reference<SoundEvent> f_12208_ = registerForHolder("block.note_block.basedrum");
    /** NOTE_BLOCK_BASS */
    public static final Holder.Reference<SoundEvent> f_12209_ = registerForHolder("block.note_block.bass");
    /** NOTE_BLOCK_BELL */
    public static final Holder.Reference<SoundEvent> f_12210_ = registerForHolder("block.note_block.bell");
    /** NOTE_BLOCK_FLUTE */
    public static final Holder.Reference<SoundEvent> f_12212_ = registerForHolder("block.note_block.flute");
    /** NOTE_BLOCK_GUITAR */
    public static final Holder.Reference<SoundEvent> f_12213_ = registerForHolder("block.note_block.guitar");
    /** NOTE_BLOCK_HARP */
    public static final Holder.Reference<SoundEvent> f_12214_ = registerForHolder("block.note_block.harp");
    /** NOTE_BLOCK_PLING */
    public static final Holder.Reference<SoundEvent> f_12216_ = registerForHolder("block.note_block.pling");
    /** NOTE_BLOCK_SNARE */
    public static final Holder.Reference<SoundEvent> f_12217_ = registerForHolder("block.note_block.snare");
    /** NOTE_BLOCK_XYLOPHONE */
    public static final Holder.Reference<SoundEvent> f_12218_ = registerForHolder("block.note_block.xylophone");
    /** UI_BUTTON_CLICK */
    public static final Holder.Reference<SoundEvent> f_12490_ = registerForHolder("ui.button.click");
    /** AMETHYST_BLOCK_CHIME */
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");

    private static SoundEvent register(String name) {
        return registerForHolder(name).m_203334_();
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return ((MappedRegistry<SoundEvent>) BuiltInRegistries.f_256894_).register(id, SoundEvent.m_262824_(id));
    }
}
