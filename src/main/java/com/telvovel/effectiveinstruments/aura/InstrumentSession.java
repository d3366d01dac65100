package com.telvovel.effectiveinstruments.aura;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

/**
 * Tracked state of a stationary performance.
 *
 * <p>{@code blockPos} is non-null for a placed instrument and null for a held one.
 */
public record InstrumentSession(
        ResourceLocation instrumentId,
        @Nullable InteractionHand hand,
        @Nullable BlockPos blockPos,
        ResourceKey<Level> dimension) {

    /** How far a listener may stand from a placed instrument and still hear it. */
    public static final double PLACED_INSTRUMENT_RANGE = 8.0;

    /** True when this tracks a placed block rather than a held item. */
    public boolean isPlaced() {
        return blockPos != null;
    }

    /** True when this session has no hand and no block, and {@code other} is a held session of the same instrument. */
    public boolean refinedBy(InstrumentSession other) {
        // other's hand is not checked, so a bare session is also refined by another bare one of
        // the same instrument and dimension; a placed other never refines.
        return other != null
                && hand == null && blockPos == null
                && other.blockPos == null
                && instrumentId.equals(other.instrumentId)
                && dimension.equals(other.dimension);
    }

    /** True when {@code other} names the same instrument, hand, block and dimension. */
    public boolean sameAs(InstrumentSession other) {
        // Objects.equals because blockPos is null for held sessions; hand is an enum, so ==
        // compares it.
        return other != null
                && instrumentId.equals(other.instrumentId)
                && hand == other.hand
                && Objects.equals(blockPos, other.blockPos)
                && dimension.equals(other.dimension);
    }
}
