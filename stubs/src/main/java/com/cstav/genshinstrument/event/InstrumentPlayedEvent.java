/* Stand-in for Genshin Instruments (not the mod): com.cstav.genshinstrument.event.InstrumentPlayedEvent, only the members this mod reads. */
package com.cstav.genshinstrument.event;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus, on the server, once for each note an instrument plays. */
public class InstrumentPlayedEvent extends Event {
    public final BlockPos pos;

    public InstrumentPlayedEvent(ServerLevel level, BlockPos pos) {
        this.pos = pos;
    }

    /**
     * A note played by a player. Without a hand the note came from the placed instrument at
     * {@code pos}; with one, from the stack held in that hand.
     */
    public static class ByPlayer extends InstrumentPlayedEvent {
        public final ServerPlayer player;
        @Nullable public final InteractionHand hand;
        @Nullable public final ItemStack instrument;

        public ByPlayer(ServerPlayer player, BlockPos pos, @Nullable InteractionHand hand,
                        @Nullable ItemStack instrument) {
            super((ServerLevel) player.m_9236_(), pos);
            this.player = player;
            this.hand = hand;
            this.instrument = instrument;
        }
    }
}
