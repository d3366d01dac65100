package com.telvovel.effectiveinstruments.performer;

import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.BuffTier;
import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;
import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsSpellbooksReflection;
import com.telvovel.effectiveinstruments.compat.touhou_little_maid.TouhouMaidReflection;
import com.telvovel.effectiveinstruments.config.EIServerConfig;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Turns a living entity into its {@link IAuraPerformer}: a server player, else an NPC claimed by
 * an enabled compat adapter (Touhou Little Maid maids, Iron's Spellbooks summons), else the
 * tag-driven {@link GenericPerformer}. Wrapping only identifies a performer; whether it may play
 * now is {@link IAuraPerformer#canPerformNow}.
 */
public final class PerformerRegistry {

    /** A compat adapter: its {@link NpcPolicy} key and the test for the NPCs it claims. */
    private record Adapter(String key, Predicate<LivingEntity> claims) {}

    private static final List<Adapter> ADAPTERS = List.of(
            new Adapter("touhou_little_maid", TouhouMaidReflection::isMaid),
            new Adapter("irons_spellbooks", IronsSpellbooksReflection::isMagicSummon));

    public static Optional<IAuraPerformer> wrap(LivingEntity entity, PerformerTier tier) {
        if (entity instanceof ServerPlayer player) return Optional.of(new PlayerPerformer(player, tier));
        if (entity instanceof Player || !(entity instanceof Mob mob)) return Optional.empty();
        // The datapack veto holds for adapter NPCs too.
        if (EITags.is(mob.m_6095_(), EITags.NEVER_PERFORMER)) return Optional.empty();
        Adapter adapter = adapterOf(mob);
        // A disabled adapter does not claim its NPCs; they fall through to the tag roster.
        if (adapter != null && NpcPolicy.adapterEnabled(adapter.key())) {
            return Optional.of(new AdapterPerformer(mob, tier, adapter.key()));
        }
        return GenericPerformer.kindOf(mob).map(k -> new GenericPerformer(mob, tier, k));
    }

    /** True for an NPC that a compat adapter claims (a maid, a summon). */
    public static boolean isAdapterNpc(LivingEntity candidate) {
        return !(candidate instanceof Player) && adapterOf(candidate) != null;
    }

    @Nullable
    private static Adapter adapterOf(LivingEntity e) {
        for (Adapter a : ADAPTERS) {
            if (a.claims().test(e)) return a;
        }
        return null;
    }

    /**
     * A compat NPC. It answers to its owner (through {@link OwnerResolver}), plays what it holds,
     * and is gated by its adapter's switches: performers allowed, and offensive auras allowed.
     */
    private static final class AdapterPerformer implements IAuraPerformer {
        private final Mob mob;
        private final PerformerTier tier;
        private final String adapter;
        /** Owner, hands and instrument as for a tag-forced performer. */
        private final GenericPerformer base;

        AdapterPerformer(Mob mob, PerformerTier tier, String adapter) {
            this.mob = mob;
            this.tier = tier;
            this.adapter = adapter;
            this.base = new GenericPerformer(mob, tier, GenericPerformer.Kind.FORCED);
        }

        @Override public LivingEntity entity() { return mob; }

        @Override public Optional<UUID> ownerUuid() { return base.ownerUuid(); }

        @Override public Optional<ServerPlayer> ownerIfOnline(MinecraftServer srv) { return base.ownerIfOnline(srv); }

        @Override public ItemStack instrumentStack() { return base.instrumentStack(); }

        @Override public InteractionHand instrumentHand() { return base.instrumentHand(); }

        @Override public Optional<ResourceLocation> selectedAuraId() {
            AuraPreset preset = selectedPreset();
            return preset == null ? Optional.empty()
                    : Optional.of(new ResourceLocation("effectiveinstruments", preset.id()));
        }

        @Override public PerformerTier tier() { return tier; }

        @Override public boolean canPerformNow(ServerLevel level) {
            if (!NpcPolicy.adapterPerformersAllowed(adapter)) return false;
            // An owned NPC is owner-anchored: with "require owner online" on, it waits for its owner.
            if (ownerUuid().isPresent() && EIServerConfig.safe(EIServerConfig.NPCS_REQUIRE_OWNER_ONLINE, true)
                    && ownerIfOnline(level.m_7654_()).isEmpty()) {
                return false;
            }
            // An adapter whose NPCs may not use offensive auras keeps them silent while one is selected.
            AuraPreset preset = selectedPreset();
            return preset == null || !preset.isOffensive() || NpcPolicy.adapterOffensiveAllowed(adapter);
        }

        @Override public TargetingHint classifyTarget(LivingEntity candidate) { return TargetingHint.DEFER; }

        /** The aura this NPC would project: the stationary state (else its stored choice), or its mobile selection. */
        @Nullable
        private AuraPreset selectedPreset() {
            AuraManager.PlayerAuraState state = tier == PerformerTier.STATIONARY ? AuraManager.getState(mob.m_20148_()) : null;
            if (state != null) return state.getSelectedAura();
            ItemStack stack = instrumentStack();
            ResourceLocation itemId = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            MinecraftServer server = mob.m_20194_();
            if (itemId == null || server == null) return null;
            if (tier == PerformerTier.STATIONARY) {
                // No performance state yet (or a veto just dropped it): the bard's stored choice for what it holds,
                // so an offensive choice keeps the bard silent instead of vetoing each note after it is played.
                String auraId = AuraRegistry.resolveSelection(server, mob.m_20148_(), BuffTier.STATIONARY, itemId).auraId();
                return auraId == null ? null : AuraRegistry.getById(auraId).orElse(null);
            }
            return MobileInstrumentAuraMapping.resolveFor(server, mob.m_20148_(), itemId);
        }
    }

    private PerformerRegistry() {}
}
