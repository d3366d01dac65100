/*
 * Reports three things without linking any Immersive Melodies class: whether the mod is loaded,
 * which held stack is autoplaying a song, and how the free-play hook was configured.
 * findActivePlayingStack walks both hands and checks each item's registry namespace before it
 * reads the boolean NBT flag, so a foreign item that carries a tag of the same name never counts.
 * recordHookVerdict reads the system property that ImHookPlugin wrote while Mixin configured the
 * hook, and turns it into one call on ImmersiveMelodiesFreePlay. It therefore has to run after
 * Mixin configuration, or it finds no property at all.
 */
package com.telvovel.effectiveinstruments.compat.immersivemelodies;

import com.telvovel.effectiveinstruments.compat.immersivemelodies.mixin.ImHookPlugin;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What Effective Instruments knows of Immersive Melodies without linking any of its classes: whether
 * the mod is installed, which held instrument is autoplaying a song (the item's {@code playing}
 * flag, read from the stack's NBT), and the verdict of the free-play hook.
 *
 * <p>Safe when Immersive Melodies is absent: nothing here names an Immersive Melodies type, so an
 * entity simply never holds an actively playing instrument.
 */
public final class ImmersiveMelodiesCompat {
    /**
     * Doubles as the registry namespace of the mod's items, which findActivePlayingStack compares
     * against.
     */
    public static final String MOD_ID = "immersive_melodies";
    /** Boolean NBT key Immersive Melodies keeps on an instrument stack while it autoplays a song. */
    static final String PLAYING_TAG = "playing";

    /** An Immersive Melodies instrument held in a hand while it autoplays. */
    public record HeldInstrument(ItemStack stack) {}

    /** True when Immersive Melodies is installed. */
    public static boolean isAvailable() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * The instrument {@code entity} holds whose Immersive Melodies {@code playing} flag is set (song
     * autoplay), main hand first; null when none. Free-play notes are not this: they arrive through
     * the NoteBroadcastRequest hook.
     */
    @Nullable
    public static HeldInstrument findActivePlayingStack(LivingEntity entity) {
        // InteractionHand.values() lists MAIN_HAND before OFF_HAND, so when both hands hold
        // playing instruments the main-hand one is returned.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = entity.m_21120_(hand);
            if (stack.m_41619_()) continue;
            // A null key leaves the stack unmatched instead of being dereferenced.
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Only Immersive Melodies' own items carry its playing flag.
            if (id == null || !MOD_ID.equals(id.m_135827_())) continue;
            // A stack with no tag at all counts as not playing; only a set flag returns the stack.
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128471_(PLAYING_TAG)) {
                return new HeldInstrument(stack);
            }
        }
        // Reached when no hand qualifies, which is always the case while the mod is absent,
        // because no item then carries its namespace.
        return null;
    }

    /**
     * Hands the free-play hook's verdict, which {@link ImHookPlugin} recorded in its system
     * properties while Mixin configured the hook, to {@link ImmersiveMelodiesFreePlay} so the
     * diagnostics tell the truth. Called once at common setup.
     */
    public static void recordHookVerdict() {
        // Null when the plugin never set the property; otherwise an "apply:" or "skip:" prefixed
        // string, or a bare reason.
        String decision = System.getProperty(ImHookPlugin.PROP_DECISION);
        if (decision == null) {
            // The plugin never ran: the mixin config was not loaded.
            ImmersiveMelodiesFreePlay.markHookUnavailable(isAvailable()
                    ? "hook plugin never ran (mixin config not loaded)" : "Immersive Melodies not installed");
        } else if (decision.startsWith("apply:")) {
            // Mixin applies the hook to NoteBroadcastRequest whenever that class loads
            // (PROP_APPLIED names it once it has).
            ImmersiveMelodiesFreePlay.markHookApplied();
        } else {
            // Example: "skip:absent" is stripped to "absent" and reported as not installed, while
            // "skip:foo" becomes "foo"; unprefixed text is passed on whole as the reason.
            String reason = decision.startsWith("skip:") ? decision.substring("skip:".length()) : decision;
            ImmersiveMelodiesFreePlay.markHookUnavailable(
                    "absent".equals(reason) ? "Immersive Melodies not installed" : reason);
        }
    }

    private ImmersiveMelodiesCompat() {
    }
}
