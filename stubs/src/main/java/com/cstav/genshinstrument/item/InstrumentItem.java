/* Stand-in for Genshin Instruments (not the mod): com.cstav.genshinstrument.item.InstrumentItem, a held instrument whose screen posts the open/close and note events; only what the console host drives. */
package com.cstav.genshinstrument.item;

import java.util.Optional;

import com.cstav.genshinstrument.event.InstrumentOpenStateChangedEvent;
import com.cstav.genshinstrument.event.InstrumentPlayedEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

public class InstrumentItem extends Item {

    public InstrumentItem(Properties properties) {
        super(properties);
    }

    /** The instrument screen of the stack in {@code hand} opened (server side). */
    public static void openScreen(ServerPlayer player, InteractionHand hand) {
        MinecraftForge.EVENT_BUS.post(new InstrumentOpenStateChangedEvent(true, player, Optional.empty(),
                Optional.of(hand)));
    }

    /** The instrument screen of the stack in {@code hand} closed (server side). */
    public static void closeScreen(ServerPlayer player, InteractionHand hand) {
        MinecraftForge.EVENT_BUS.post(new InstrumentOpenStateChangedEvent(false, player, Optional.empty(),
                Optional.of(hand)));
    }

    /** One note played on the stack held in {@code hand}: heard at the player, posted once. */
    public static void playNote(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(stack.m_41720_() instanceof InstrumentItem)) return;
        MinecraftForge.EVENT_BUS.post(new InstrumentPlayedEvent.ByPlayer(player, player.m_20183_(), hand, stack));
    }
}
