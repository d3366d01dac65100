/* Stand-in for Genshin Instruments (not the mod): a placed instrument block (com.cstav.genshinstrument.block), whose screen posts the open/close and note events with its position and no hand; only what the console host drives. */
package com.cstav.genshinstrument.block;

import java.util.Optional;

import com.cstav.genshinstrument.event.InstrumentOpenStateChangedEvent;
import com.cstav.genshinstrument.event.InstrumentPlayedEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;

public class InstrumentBlock extends Block {

    public InstrumentBlock(Properties properties) {
        super(properties);
    }

    /** The screen of the instrument placed at {@code pos} opened for {@code player}. */
    public static void openScreen(ServerPlayer player, BlockPos pos) {
        MinecraftForge.EVENT_BUS.post(new InstrumentOpenStateChangedEvent(true, player, Optional.of(pos), Optional.empty()));
    }

    public static void closeScreen(ServerPlayer player, BlockPos pos) {
        MinecraftForge.EVENT_BUS.post(new InstrumentOpenStateChangedEvent(false, player, Optional.of(pos), Optional.empty()));
    }

    /** One note played by {@code player} on the instrument placed at {@code pos}, when one is there. */
    public static void playNote(ServerPlayer player, BlockPos pos) {
        if (!(player.m_9236_().m_8055_(pos).m_60734_() instanceof InstrumentBlock)) return;
        MinecraftForge.EVENT_BUS.post(new InstrumentPlayedEvent.ByPlayer(player, pos, null, null));
    }
}
