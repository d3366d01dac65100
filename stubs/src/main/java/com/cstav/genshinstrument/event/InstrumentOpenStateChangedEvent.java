/* Stand-in for Genshin Instruments (not the mod): com.cstav.genshinstrument.event.InstrumentOpenStateChangedEvent, only the members this mod reads. */
package com.cstav.genshinstrument.event;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on the Forge bus, on the server, when a player's instrument screen opens or closes. A held
 * instrument names its hand, a placed one its block position.
 */
public class InstrumentOpenStateChangedEvent extends Event {
    public final boolean isOpen;
    public final Player player;
    public final Optional<BlockPos> pos;
    public final Optional<InteractionHand> hand;

    public InstrumentOpenStateChangedEvent(boolean isOpen, Player player, Optional<BlockPos> pos,
                                           Optional<InteractionHand> hand) {
        this.isOpen = isOpen;
        this.player = player;
        this.pos = pos;
        this.hand = hand;
    }
}
