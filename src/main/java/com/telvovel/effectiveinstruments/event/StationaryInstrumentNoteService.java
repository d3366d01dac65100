/*
 * Turns Genshin Instruments open, close and note events on the server into calls on AuraManager
 * and PerformanceSpellScheduler. OPEN remembers, per player UUID, which instrument id was last
 * opened: opened() and played() write it, while closed() and onPlayerLogout() drop it. played()
 * compares each note's instrument with OPEN and opens a session first when they differ, so a note
 * always reaches AuraManager after an open for the same instrument. Item ids come from the given
 * stack, the held stack, or the block at a position.
 */
package com.telvovel.effectiveinstruments.event;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.spell.PerformanceSpellScheduler;
import com.telvovel.effectiveinstruments.spell.StopReason;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Intake of stationary instruments (Genshin Instruments and the mods built on it): the instrument
 * screen opening and closing, and each note played, held or on a placed block, become
 * {@link AuraManager} sessions and notes, once per note. Registered on the Forge bus only when
 * Genshin Instruments is loaded; its event classes are named only inside {@link Listener}.
 */
public final class StationaryInstrumentNoteService {

    static final String GENSHIN_MOD_ID = "genshinstrument";

    /** The instrument each player has open, as its open event named it. */
    private static final Map<UUID, ResourceLocation> OPEN = new HashMap<>();

    private StationaryInstrumentNoteService() {}

    /** Subscribes the intake to the Forge bus when Genshin Instruments is loaded; otherwise does nothing. */
    public static void register() {
        if (ModList.get().isLoaded(GENSHIN_MOD_ID)) {
            // Registering the class subscribes its static @SubscribeEvent methods. Listener.class
            // is named only behind the loaded check.
            MinecraftForge.EVENT_BUS.register(Listener.class);
        }
    }

    public static void onPlayerLogout(UUID player) {
        // Drops the stale entry, so a player who logs back in gets a fresh open on the first note.
        OPEN.remove(player);
    }

    static void opened(ServerPlayer player, @Nullable BlockPos pos, @Nullable InteractionHand hand) {
        // An open whose instrument cannot be resolved, such as one with an empty hand, is ignored
        // and leaves OPEN as it was.
        ResourceLocation id = instrumentOf(player, pos, hand, null);
        if (id == null) return;
        // Recorded before AuraManager is told, so a later note for the same id does not open it
        // again.
        OPEN.put(player.m_20148_(), id);
        AuraManager.onInstrumentOpen(player, id, hand, pos);
    }

    static void closed(ServerPlayer player) {
        OPEN.remove(player.m_20148_());
        // Closing ends the performance at once, spell included.
        PerformanceSpellScheduler.stop(player.m_20148_(), StopReason.CLOSED);
        AuraManager.onInstrumentClose(player);
    }

    /** One note: a hand means the held stack, no hand the placed instrument at {@code pos}. */
    static void played(ServerPlayer player, BlockPos pos, @Nullable InteractionHand hand,
                       @Nullable ItemStack instrument) {
        // With a hand, pos is dropped and the stack decides. Without a hand, pos names the placed
        // block.
        BlockPos placed = hand == null ? pos : null;
        ResourceLocation id = instrumentOf(player, placed, hand, instrument);
        if (id == null) return;
        // A note whose open event was missed opens the instrument first.
        if (!id.equals(OPEN.get(player.m_20148_()))) {
            OPEN.put(player.m_20148_(), id);
            AuraManager.onInstrumentOpen(player, id, hand, placed);
        }
        AuraManager.onPlayerNote(player, id, hand, placed);
    }

    /** The item id of the instrument: the given or held stack, else the block placed at {@code pos}. */
    @Nullable
    private static ResourceLocation instrumentOf(ServerPlayer player, @Nullable BlockPos pos,
                                                 @Nullable InteractionHand hand, @Nullable ItemStack given) {
        if (hand != null) {
            // A non-empty stack carried by the event wins over whatever the hand holds now.
            ItemStack stack = given != null && !given.m_41619_() ? given : player.m_21120_(hand);
            return stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        }
        if (pos == null) return null;
        Level level = player.m_9236_();
        // Uses the item form of the block at pos, so a placed instrument and its item share one
        // id.
        return ForgeRegistries.ITEMS.getKey(level.m_8055_(pos).m_60734_().m_5456_());
    }

    /** The Genshin Instruments subscribers; loaded only when that mod is present. */
    public static final class Listener {
        private Listener() {}

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onOpenStateChanged(com.cstav.genshinstrument.event.InstrumentOpenStateChangedEvent event) {
            // Events whose player is not a ServerPlayer are skipped, since every call below needs
            // one.
            if (!(event.player instanceof ServerPlayer sp)) return;
            if (event.isOpen) {
                // Position and hand are both optional in the event, and each is passed on as null
                // when absent.
                opened(sp, event.pos.orElse(null), event.hand.orElse(null));
            } else {
                closed(sp);
            }
        }

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void onPlayed(com.cstav.genshinstrument.event.InstrumentPlayedEvent.ByPlayer event) {
            // Passes the event's pos even when a hand is present; played() discards it in that
            // case.
            played(event.player, event.pos, event.hand, event.instrument);
        }
    }
}
