package com.telvovel.effectiveinstruments.client;

import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;
import com.telvovel.effectiveinstruments.durability.InstrumentDurability;
import com.telvovel.effectiveinstruments.network.packet.SyncInstrumentDataS2CPacket;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client store for the server's instrument data: durability entries, durability-eligible
 * instruments and the policy. While an integrated server is running, only the policy is kept and
 * the durability state is left to the local server.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientInstrumentData {
    private ClientInstrumentData() {}

    @Nullable
    private static volatile SyncInstrumentDataS2CPacket.Policy policy;

    public static void accept(SyncInstrumentDataS2CPacket msg) {
        // The policy is stored before the check below, so it is kept in both cases.
        policy = msg.policy;
        // When this is true, the durability entries and instrument set are left untouched.
        if (Minecraft.m_91087_().m_91090_()) return;
        InstrumentDurabilityConfig.acceptClientSync(msg.entries);
        InstrumentDurability.acceptClientInstruments(msg.instruments, msg.policy.enabled(),
                msg.policy.defaultMax());
        // Cached entries must not outlive the sync.
        InstrumentDurability.invalidateEntryCache();
    }

    @Nullable
    public static SyncInstrumentDataS2CPacket.Policy policy() {
        return policy;
    }

    /** Drops everything received from the server. */
    public static void clear() {
        policy = null;
        // This uses the same check as accept, so clearing never touches state it did not write.
        if (Minecraft.m_91087_().m_91090_()) return;
        InstrumentDurabilityConfig.clear();
        // An empty set, durability disabled and a maximum of 0 reset the client view.
        InstrumentDurability.acceptClientInstruments(Set.of(), false, 0);
        InstrumentDurability.invalidateEntryCache();
    }
}
