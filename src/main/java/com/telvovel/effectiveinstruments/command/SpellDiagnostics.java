/*
 * Builds the read-only chat reports for the spells command: a catalog summary, a paged catalog
 * listing, and per-player and per-performer spell diagnostics. Each entry point reads current
 * state from the aura registry, aura manager, performance scheduler and spell providers, formats
 * it into strings, and sends every string through line() as one colored chat message to the
 * command source. diagnosePlayer resolves both the stationary and the mobile aura and picks one
 * spell aura, preferring the stationary one. It runs the cooldown, field and bounded target-scan
 * report only when a provider is available. Nothing is cached between calls.
 */
package com.telvovel.effectiveinstruments.command;

import com.telvovel.effectiveinstruments.aura.AuraApplicator;
import com.telvovel.effectiveinstruments.aura.AuraManager;
import com.telvovel.effectiveinstruments.aura.AuraPreset;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.aura.AuraTargetResolver;
import com.telvovel.effectiveinstruments.aura.MobileInstrumentAuraMapping;
import com.telvovel.effectiveinstruments.aura.TargetPolicy;
import com.telvovel.effectiveinstruments.aura.TargetingProfile;
import com.telvovel.effectiveinstruments.aura.TargetingProfiles;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesAuraHandler;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesCompat;
import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesFreePlay;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.MobileInstrumentLookup;
import com.telvovel.effectiveinstruments.performer.OwnerResolver;
import com.telvovel.effectiveinstruments.performer.PerformerTier;
import com.telvovel.effectiveinstruments.performer.PlayerPerformer;
import com.telvovel.effectiveinstruments.spell.CatalogResolver;
import com.telvovel.effectiveinstruments.spell.FieldStats;
import com.telvovel.effectiveinstruments.spell.PerformanceSpellScheduler;
import com.telvovel.effectiveinstruments.spell.ProviderStatus;
import com.telvovel.effectiveinstruments.spell.ResolvedAuraCatalog;
import com.telvovel.effectiveinstruments.spell.SpellProvider;
import com.telvovel.effectiveinstruments.spell.SpellProviders;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared text rendering for {@code /effectiveinstruments spells}.
 * Read-only: it resolves and reports, never mutates anything.
 */
final class SpellDiagnostics {
    /**
     * Number of catalog entries shown per list page; for example, 23 entries make 3 pages of 10,
     * 10 and 3.
     */
    private static final int PAGE_SIZE = 10;
    /** Bounded scan for the per-player target-exclusion counts (<=64 entities). */
    private static final int MAX_TARGET_SCAN = 64;

    /**
     * Tallies every resolved entry by kind, availability and explanation, then prints one totals
     * line followed by at most 8 problem lines. Returns 1 as the command result.
     */
    static int runCatalogSummary(CommandSourceStack source) {
        ResolvedAuraCatalog catalog = AuraRegistry.catalog();
        line(source, ChatFormatting.GOLD, "=== EI Spell Catalog (revision " + AuraRegistry.revision() + ") ===");
        providerLine(source, SpellProviders.status());
        int replaced = 0, custom = 0, unavailable = 0, customized = 0;
        List<String> problems = new ArrayList<>();
        // One entry can add to both the unavailable and the customized tallies, and can add two
        // problem lines.
        for (ResolvedAuraCatalog.Entry e : catalog.entries().values()) {
            CatalogResolver.Resolution r = e.resolution();
            if (r.kind() == CatalogResolver.Kind.CATALOG_SPELL) replaced++;
            if (r.kind() == CatalogResolver.Kind.CUSTOM_SPELL) custom++;
            if (r.isSpell() && !r.availability().available()) {
                unavailable++;
                // The unavailable and customized branches share this cap of 8, so later problems
                // still count in the totals but get no line of their own.
                if (problems.size() < 8) problems.add(e.source().id() + ": " + r.availability() + " " + r.detail());
            }
            // Polarity mismatches are counted with customized presets, and both report the
            // explanation's own detail text.
            if (r.explanation() == CatalogResolver.Explanation.CUSTOMIZED
                    || r.explanation() == CatalogResolver.Explanation.POLARITY_MISMATCH) {
                customized++;
                if (problems.size() < 8) problems.add(e.source().id() + ": " + r.explanation().detail());
            }
        }
        line(source, ChatFormatting.GRAY, "Presets: " + catalog.entries().size()
                + " | shipped defaults replaced in memory: " + replaced
                + " | custom spell presets: " + custom
                + " | unavailable spell auras: " + unavailable
                + " | customized shipped presets kept as authored: " + customized);
        for (String p : problems) line(source, ChatFormatting.YELLOW, "  " + p);
        line(source, ChatFormatting.GRAY, "Use /effectiveinstruments spells list [page] for every aura.");
        return 1;
    }

    /**
     * Pages are 1-based and out-of-range requests are clamped. For example, with 23 entries pages
     * is (23+9)/10 = 3, page 0 shows page 1, page 7 shows page 3, and page 3 prints indexes 20 to
     * 22. An empty catalog still reports one page and prints only the header.
     */
    static int runCatalogList(CommandSourceStack source, int page) {
        List<ResolvedAuraCatalog.Entry> entries = new ArrayList<>(AuraRegistry.catalog().entries().values());
        // Sorting by id makes page contents depend only on the ids, not on the catalog map's
        // iteration order.
        entries.sort((a, b) -> a.source().id().compareTo(b.source().id()));
        int pages = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int p = Math.min(Math.max(1, page), pages);
        line(source, ChatFormatting.GOLD, "=== EI Spell Catalog page " + p + "/" + pages + " ===");
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(entries.size(), p * PAGE_SIZE); i++) {
            ResolvedAuraCatalog.Entry e = entries.get(i);
            CatalogResolver.Resolution r = e.resolution();
            String what = r.isSpell() ? r.spellId() + " lvl " + r.level() : "legacy effects";
            // Red marks an unavailable spell, aqua an available spell, and gray a legacy-effects
            // aura. A disabled entry is printed dark gray regardless, and also gets the [DISABLED]
            // tag.
            ChatFormatting color = r.isSpell() && !r.availability().available() ? ChatFormatting.RED
                    : r.isSpell() ? ChatFormatting.AQUA : ChatFormatting.GRAY;
            String disabled = e.effective().enabled() ? "" : " [DISABLED]";
            line(source, e.effective().enabled() ? color : ChatFormatting.DARK_GRAY, e.source().id()
                    + " → " + what + " [" + r.kind() + ", " + r.availability() + "]" + disabled
                    + " " + r.explanation().detail() + (r.detail().isEmpty() ? "" : " (" + r.detail() + ")"));
        }
        return 1;
    }

    static void diagnosePlayer(CommandSourceStack source, ServerPlayer player) {
        line(source, ChatFormatting.GOLD, "--- Spells (Iron's Spells 'n Spellbooks) ---");
        providerLine(source, SpellProviders.status());
        // A player with no aura state has no stationary selection, and that line is simply
        // omitted.
        AuraManager.PlayerAuraState state = AuraManager.getState(player.m_20148_());
        AuraPreset selected = state == null ? null : state.getSelectedAura();
        if (selected != null) auraLine(source, "Stationary aura", selected.id());
        ItemStack mobileStack = MobileInstrumentLookup.find(player);
        AuraPreset mobileAura = null;
        // The mobile aura is looked up only for a non-empty instrument stack whose item has a
        // registry id; otherwise mobileAura stays null.
        if (!mobileStack.m_41619_()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(mobileStack.m_41720_());
            if (id != null) {
                mobileAura = MobileInstrumentAuraMapping.resolveFor(
                        player.m_20194_(), player.m_20148_(), id);
            }
            if (mobileAura != null) auraLine(source, "Mobile aura", mobileAura.id());
        }
        for (String l : PerformanceSpellScheduler.describe(player.m_20148_(), player.m_20194_())) {
            line(source, ChatFormatting.GRAY, l);
        }
        Optional<SpellProvider> provider = SpellProviders.available();
        // A stationary spell aura takes precedence over a mobile one. If neither is a spell, the
        // provider-specific section below is skipped.
        AuraPreset spellAura = selected != null && selected.isSpell() ? selected
                : mobileAura != null && mobileAura.isSpell() ? mobileAura : null;
        if (provider.isPresent() && spellAura != null && spellAura.spellAction() != null) {
            ResourceLocation spellId = spellAura.spellAction().spellId();
            int nativeCd = provider.get().nativeCooldownRemaining(player, spellId);
            line(source, ChatFormatting.GRAY, "Native shared cooldown "
                    + spellId + ": " + seconds(nativeCd)
                    + " (respectSharedSpellCooldowns="
                    + EIServerConfig.IRONS_RESPECT_SHARED_SPELL_COOLDOWNS.get() + ")");
            FieldStats fs = provider.get().fieldStats(player.m_20148_());
            line(source, ChatFormatting.GRAY, "Owned fields: families=" + fs.families()
                    + " entities=" + fs.entities());
            // The tier is chosen by reference comparison with mobileAura. So if the stationary
            // selection is the very same instance as the mobile aura, it is scanned with the
            // mobile tier and the mobile targeting profiles.
            targetExclusions(source, new PlayerPerformer(player, spellAura == mobileAura
                    ? PerformerTier.MOBILE : PerformerTier.STATIONARY),
                    spellAura, provider.get().nativeRadius(spellId, spellAura.spellAction().spellLevel(), player),
                    spellAura == mobileAura);
        }
        if (ImmersiveMelodiesCompat.isAvailable()) {
            long last = ImmersiveMelodiesAuraHandler.lastVerifiedFreePlayTick(player.m_20148_());
            // For example, a last verified tick of 1000 at world time 1060 prints "60t ago". A
            // negative stored tick prints "never".
            long now = player.m_9236_().m_46467_();
            line(source, ChatFormatting.GRAY, "IM free-play evidence: hook "
                    + (ImmersiveMelodiesFreePlay.hookApplied() ? "active" : "UNAVAILABLE")
                    + " (" + ImmersiveMelodiesFreePlay.hookDetail() + ")"
                    + ", last verified note: " + (last < 0 ? "never" : (now - last) + "t ago")
                    + " | autoplay (playing=true) held: "
                    + (ImmersiveMelodiesCompat.findActivePlayingStack(player) != null));
        }
        // Provider-specific lines come last and in dark gray, and appear only when a provider is
        // available.
        provider.ifPresent(p -> {
            for (String l : p.diagnostics(player.m_20148_())) {
                line(source, ChatFormatting.DARK_GRAY, l);
            }
        });
    }

    /**
     * Reports for a non-player performer. It uses SpellProviders.registered() for field stats,
     * where diagnosePlayer uses available(), and it does no target scan.
     */
    static void diagnosePerformer(CommandSourceStack source, IAuraPerformer perf) {
        line(source, ChatFormatting.GOLD, "--- Spells ---");
        providerLine(source, SpellProviders.status());
        for (String l : PerformanceSpellScheduler.describe(perf.entity().m_20148_(), perf.entity().m_20194_())) {
            line(source, ChatFormatting.GRAY, l);
        }
        // The warning appears only when the performer has no owner UUID and the resolver also
        // reports ownership as unresolved.
        boolean unresolved = perf.ownerUuid().isEmpty()
                && OwnerResolver.ownershipUnresolved(perf.entity());
        if (unresolved) {
            line(source, ChatFormatting.YELLOW,
                    "Owner unresolved: offensive spell casts are blocked.");
        }
        SpellProviders.registered().ifPresent(p -> {
            FieldStats fs = p.fieldStats(perf.entity().m_20148_());
            line(source, ChatFormatting.GRAY, "Owned fields: families=" + fs.families()
                    + " entities=" + fs.entities());
        });
    }

    private static void providerLine(CommandSourceStack source, ProviderStatus st) {
        // The fallbacks "AUTO" and "INSTRUMENT" are printed when the config read throws
        // IllegalStateException, so the line still renders.
        String mode = configOr(() -> EIServerConfig.IRONS_PROVIDER_MODE.get().name(), "AUTO");
        String res = configOr(() -> EIServerConfig.IRONS_RESOURCE_MODE.get().name(), "INSTRUMENT");
        line(source, st.available() ? ChatFormatting.GREEN : ChatFormatting.YELLOW,
                "Provider: " + (st.installed() ? "installed" : "absent") + ", "
                        + (st.available() ? "available" : "unavailable")
                        + (st.version() != null ? " (" + st.version() + ")" : "")
                        + " | providerMode=" + mode + " resourceMode=" + res
                        + (st.detail().isEmpty() ? "" : " | " + st.detail()));
    }

    private static void auraLine(CommandSourceStack source, String label, String auraId) {
        // An aura id missing from the resolved catalog gets a gray placeholder line instead of
        // resolution details.
        Optional<ResolvedAuraCatalog.Entry> e = AuraRegistry.resolved(auraId);
        if (e.isEmpty()) {
            line(source, ChatFormatting.GRAY, label + ": " + auraId + " (catalog not resolved)");
            return;
        }
        CatalogResolver.Resolution r = e.get().resolution();
        String what = r.isSpell() ? r.spellId() + " lvl " + r.level() : "legacy effects";
        line(source, r.isSpell() && !r.availability().available() ? ChatFormatting.RED : ChatFormatting.GRAY,
                label + ": " + auraId + " → " + what + " [" + r.kind() + ", " + r.availability() + "]"
                        + " — " + r.explanation().detail()
                        + (r.detail().isEmpty() ? "" : " (" + r.detail() + ")"));
    }

    /** Bounded scan reporting why nearby entities are excluded from generic
     *  targets within the spell's native radius. */
    private static void targetExclusions(CommandSourceStack source, IAuraPerformer perf,
                                         AuraPreset aura, float radius, boolean mobile) {
        LivingEntity self = perf.entity();
        // A performer outside a server level, or a provider radius of zero or less, produces no
        // output line at all.
        if (!(self.m_9236_() instanceof ServerLevel level) || radius <= 0.0f) return;
        TargetingProfile profile;
        // The profile is picked from two flags, offensive versus positive and mobile versus
        // stationary, giving one of four profiles.
        if (aura.isOffensive()) {
            profile = mobile ? TargetingProfiles.mobileOffensive() : TargetingProfiles.offensive();
        } else {
            profile = mobile ? TargetingProfiles.mobilePositive() : TargetingProfiles.positive();
        }
        // The box query is widened by the radius, and the squared-distance check below trims it to
        // a sphere. For example, at radius 4 an entity at squared distance 17 is skipped because
        // 17 > 16.
        AABB box = self.m_20191_().m_82400_(radius);
        List<LivingEntity> near = level.m_45976_(LivingEntity.class, box);
        int admitted = 0;
        Map<TargetPolicy.Exclusion, Integer> excluded = new EnumMap<>(TargetPolicy.Exclusion.class);
        int scanned = 0;
        for (LivingEntity e : near) {
            // The counter is incremented for every listed entity, before the distance filter. So
            // entities in the box corners also use up the 64-entity budget, and the list order
            // decides which entities are examined.
            if (scanned++ >= MAX_TARGET_SCAN) break;
            if (e.m_20280_(self) > (double) radius * radius) continue;
            TargetPolicy.Decision d = AuraTargetResolver.decide(perf, e, profile,
                    AuraApplicator.petAllowlist());
            if (d.admitted()) admitted++;
            else excluded.merge(d.exclusion(), 1, Integer::sum);
        }
        // The EnumMap prints its reasons in enum declaration order. The per-tick cap is only
        // reported here and is not applied to the admitted count.
        line(source, ChatFormatting.GRAY, "Targets within native radius "
                + String.format(Locale.ROOT, "%.1f", radius) + ": admitted=" + admitted
                + (excluded.isEmpty() ? "" : " excluded=" + excluded)
                + " (cap " + profile.maxTargetsPerTick() + ")");
    }

    /**
     * Converts ticks at 20 per second, for example 30 ticks gives "1.5s".
     */
    private static String seconds(int ticks) {
        return String.format(Locale.ROOT, "%.1fs", ticks / 20.0);
    }

    /**
     * Each call sends one separate chat message, built from the text as a literal component styled
     * with the given color.
     */
    private static void line(CommandSourceStack source, ChatFormatting color, String text) {
        source.m_288197_(() -> Component.m_237113_(text).m_130940_(color), false);
    }

    /** Reads a config value, falling back when it can't be read yet; never
     *  throws from a status screen. */
    private static <T> T configOr(Supplier<T> read, T fallback) {
        // Only IllegalStateException is caught; any other exception from the supplier propagates
        // to the caller.
        try {
            return read.get();
        } catch (IllegalStateException e) {
            return fallback;
        }
    }

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private SpellDiagnostics() {}
}
