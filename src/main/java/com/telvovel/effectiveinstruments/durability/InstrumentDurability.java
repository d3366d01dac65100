/*
 * Decides whether an item stack wears with use, and keeps its remaining durability in the stack's
 * NBT. Whether an item is tracked, and its maximum, is worked out once per item from the
 * durability config rows, the mapped-instrument set and two item tags. The result is then cached
 * in ENTRY_CACHE until invalidateEntryCache() clears it. Every query checks the client mirror
 * first: when the mirror is set it replaces the server config and the mapped set, otherwise the
 * local values apply. wear() is the only method here that writes to a stack.
 */
package com.telvovel.effectiveinstruments.durability;

import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.config.InstrumentDurabilityConfig;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Instrument wear. A tracked instrument (mapped by the aura data, given a durability row, or tagged) keeps its
 * remaining durability in the stack's {@code EIDurability} int; a stack without it is new and full. Playing wears
 * it ({@link #wear}); at 0 it is broken and goes silent until repaired on an anvil.
 *
 * <p>The server reads its own config and published tables. A client connected to a remote server reads the mirror
 * that {@link #acceptClientInstruments} receives; in single player the client shares the server's state.
 */
public final class InstrumentDurability {

    /** The NBT key of the remaining durability. */
    public static final String TAG = "EIDurability";

    /** Items that count as stationary instruments without a mapping; tracked for wear. */
    public static final TagKey<Item> INSTRUMENTS_TAG =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("effectiveinstruments", "instruments"));
    /** The common-namespace name other mods and packs may use for the same purpose. */
    public static final TagKey<Item> INSTRUMENTS_TAG_ALIAS =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "instruments"));

    /** The server-synced view of a client connected to a remote server. */
    private record ClientMirror(Set<ResourceLocation> instruments, boolean enabled, int defaultMax) {}

    /** Whether an item is tracked, and its maximum. */
    private record Tracking(boolean tracked, int max) {}

    /** Every mapped instrument id of the server's current aura data. */
    private static volatile Set<ResourceLocation> mapped = Set.of();
    /**
     * Null on the server and in single player. It is set only while a client follows a remote
     * server.
     */
    @Nullable
    private static volatile ClientMirror mirror;
    /** Per item; dropped when tags, the aura data or the synced data change. */
    private static final Map<Item, Tracking> ENTRY_CACHE = new ConcurrentHashMap<>();

    private InstrumentDurability() {}

    // ─── State ────────────────────────────────────────────────────────────

    public static void publishMappedInstruments(Set<ResourceLocation> instruments) {
        // Copies the set, so later changes by the caller do not reach queries. Cached Tracking
        // entries still reflect the old set until the cache is cleared.
        mapped = Set.copyOf(instruments);
    }

    public static Set<ResourceLocation> mappedInstruments() {
        ClientMirror m = mirror;
        // The mirror wins whenever it exists, so a remote client never mixes its own aura data
        // with the server's.
        return m != null ? m.instruments() : mapped;
    }

    /**
     * Takes the server's instrument index and policy on a client connected to a remote server. The empty,
     * disabled, zero-maximum call of a disconnect resets the client to its own (unsynced) view.
     */
    public static void acceptClientInstruments(Set<ResourceLocation> instruments, boolean enabled, int defaultMax) {
        // A defaultMax of 0 or less is the reset signal: mirror becomes null and every query falls
        // back to the local config and mapped set. Any positive value installs a new mirror, even
        // with an empty instrument set.
        mirror = defaultMax <= 0 ? null : new ClientMirror(Set.copyOf(instruments), enabled, defaultMax);
    }

    public static void invalidateEntryCache() {
        ENTRY_CACHE.clear();
    }

    // ─── Queries ──────────────────────────────────────────────────────────

    public static boolean durabilityEnabled() {
        ClientMirror m = mirror;
        return m != null ? m.enabled() : EIServerConfig.isDurabilityEnabledSafe();
    }

    public static boolean isTracked(ItemStack stack) {
        // An empty stack is never tracked, whatever its item. The emptiness test comes first, so
        // such a stack never reaches the cache.
        return !stack.m_41619_() && tracking(stack).tracked();
    }

    public static int getMax(ItemStack stack) {
        // Untracked items still report a maximum, either the config row's or the default.
        return tracking(stack).max();
    }

    /** The remaining durability, 0..max; a stack that never wore is full. */
    public static int getCurrent(ItemStack stack) {
        int max = getMax(stack);
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag, or no stored value of the expected type, reads as full.
        if (tag == null || !tag.m_128425_(TAG, 99)) return max;
        // The stored value is clamped into 0..max. With max 100, a stored 150 reads as 100 and a
        // stored -5 reads as 0.
        return Math.max(0, Math.min(max, tag.m_128451_(TAG)));
    }

    /** Broken: durability is on, the stack is tracked and nothing is left. Always false while durability is off. */
    public static boolean isBroken(ItemStack stack) {
        return durabilityEnabled() && isTracked(stack) && getCurrent(stack) <= 0;
    }

    private static Tracking tracking(ItemStack stack) {
        // The entry is keyed by item, so the stack's own NBT never changes it. The first stack
        // seen for an item decides the entry until the cache is cleared.
        return ENTRY_CACHE.computeIfAbsent(stack.m_41720_(), item -> {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            // A config row both makes the item tracked and sets its maximum.
            InstrumentDurabilityConfig.Entry entry = id == null ? null : InstrumentDurabilityConfig.get(id);
            boolean tracked = id != null && (entry != null || mappedInstruments().contains(id)
                    || stack.m_204117_(INSTRUMENTS_TAG) || stack.m_204117_(INSTRUMENTS_TAG_ALIAS));
            // Without a row, the maximum is the default from the mirror or the server config, read
            // when the entry is built and not again until the cache is cleared.
            return new Tracking(tracked, entry != null ? entry.maxDurability() : defaultMax());
        });
    }

    private static int defaultMax() {
        ClientMirror m = mirror;
        return m != null ? m.defaultMax() : EIServerConfig.getDurabilityDefaultMaxSafe();
    }

    // ─── Wear ─────────────────────────────────────────────────────────────

    /**
     * Charges {@code cost} wear to {@code stack} (the caller prices a note or a mobile pulse from the server policy:
     * cost per note or per pulse, times the offensive multiplier; practice wears only when configured). Nothing is
     * charged while durability is off, for an untracked stack, a cost of 0 or less, or a creative player while
     * creative immunity is on.
     *
     * @param user the player or NPC playing, or null
     * @return true when this charge broke the instrument
     */
    public static boolean wear(ItemStack stack, int cost, @Nullable LivingEntity user) {
        // The cheap checks come first, and a stack that is not tracked is never given the tag.
        if (cost <= 0 || !durabilityEnabled() || !isTracked(stack)) return false;
        if (user instanceof Player player && player.m_7500_()
                && EIServerConfig.safe(EIServerConfig.DURABILITY_CREATIVE_IMMUNITY, true)) return false;
        int current = getCurrent(stack);
        // An already-broken stack is not charged again, so a break is reported by exactly one
        // call.
        if (current <= 0) return false;
        // Wear never goes below zero. Current 10 at cost 4 leaves 6 and returns false; current 3
        // at cost 5 leaves 0 and returns true.
        int left = Math.max(0, current - cost);
        // From the first charge on, the stack carries a stored value instead of reading as full.
        stack.m_41784_().m_128405_(TAG, left);
        return left == 0;
    }
}
