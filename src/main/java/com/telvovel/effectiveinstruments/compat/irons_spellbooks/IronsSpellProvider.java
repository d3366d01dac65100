/*
 * Provides the Iron's Spellbooks integration behind the shared SpellProvider interface. bootstrap
 * runs once: it reads system properties left by the hook plugin, checks that every required hook
 * applied and every curated spell is registered, and then builds and registers a single instance
 * whose status is fixed at that point. Query methods resolve a spell through SpellRegistry and the
 * curated adapter map, and fall back to base or baseline numbers when the adapter or Iron's call
 * throws. Casting, field tracking and stopping are delegated to IronsCastExecutor and
 * IronsFieldRegistry, and a server tick listener drives the registry only when the provider is
 * available.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.EffectiveInstrumentsMod;
import com.telvovel.effectiveinstruments.aura.AuraRegistry;
import com.telvovel.effectiveinstruments.config.EIServerConfig;
import com.telvovel.effectiveinstruments.spell.CastOutcome;
import com.telvovel.effectiveinstruments.spell.CastResult;
import com.telvovel.effectiveinstruments.spell.FieldStats;
import com.telvovel.effectiveinstruments.spell.PerformanceCastContext;
import com.telvovel.effectiveinstruments.spell.ProviderStatus;
import com.telvovel.effectiveinstruments.spell.SpellAvailability;
import com.telvovel.effectiveinstruments.spell.SpellCheck;
import com.telvovel.effectiveinstruments.spell.SpellCooldownLedger;
import com.telvovel.effectiveinstruments.spell.SpellInfo;
import com.telvovel.effectiveinstruments.spell.SpellProvider;
import com.telvovel.effectiveinstruments.spell.SpellProviders;
import com.telvovel.effectiveinstruments.spell.StopReason;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;

/**
 * The Iron's Spellbooks {@link SpellProvider}. If the hook plugin did not run, hooks are missing or
 * curated spells are not registered, it still constructs but reports UNAVAILABLE, so every
 * Iron's input degrades to a clear message instead of a crash.
 */
public final class IronsSpellProvider implements SpellProvider {

    /**
     * Serves both as the mod id used to look up the installed version and as the provider id
     * stored in every ProviderStatus built here.
     */
    static final String ID = "irons_spellbooks";
    /** Every gameplay hook mixin; all must have applied for the provider to enable itself. */
    static final Set<String> REQUIRED_HOOKS = Set.of(
            "AoeEntityMixin", "HealingAoeMixin", "EarthquakeAoeMixin", "PoisonSplashMixin",
            "PoisonCloudMixin", "FrostwaveSpellMixin", "HeatSurgeSpellMixin", "ShockwaveSpellMixin",
            "FortifySpellMixin", "CleanseSpellMixin");
    /**
     * Empty means the hook plugin never ran, and a "skip:" prefix carries its reason for not
     * hooking; evaluate checks this property first.
     */
    private static final String PROP_DECISION = "effectiveinstruments.irons.hooks.decision";
    /**
     * A comma-separated list of applied hook names, compared exactly against REQUIRED_HOOKS, so
     * names with surrounding spaces do not match.
     */
    private static final String PROP_APPLIED = "effectiveinstruments.irons.hooks.applied";
    /**
     * Free text that only appears in the detail message of an available status; it does not affect
     * availability.
     */
    private static final String PROP_PRESENTATION = "effectiveinstruments.irons.hooks.presentation";

    /**
     * Singleton set once under the class lock in bootstrap.
     */
    private static IronsSpellProvider instance;

    /**
     * Keyed by spell id; a spell without an entry here is reported as NO_ADAPTER and is never
     * executed.
     */
    private final Map<ResourceLocation, NativeSpellAdapter> adapters = CuratedSpellAdapters.all();
    /**
     * Assigned only in the constructor in the code here, so the verdict made at bootstrap holds
     * for the provider's lifetime.
     */
    private volatile ProviderStatus status;

    private IronsSpellProvider(ProviderStatus status) {
        this.status = status;
    }

    /** Evaluates the hook plugin's verdict and installs the provider. Only the first call has an effect. */
    static synchronized void bootstrap() {
        // Later calls return here, so the listeners and the registration below happen at most
        // once.
        if (instance != null) return;
        // Version read from the mod list.
        String version = ModList.get().getModContainerById(ID)
                .map(c -> c.getModInfo().getVersion().toString()).orElse(null);
        // Evaluated before construction because evaluate is static and the status is passed into
        // the constructor.
        ProviderStatus st = evaluate(version);
        instance = new IronsSpellProvider(st);
        // Registered even when unavailable, so lookups still find this provider and receive its
        // UNAVAILABLE detail rather than nothing.
        SpellProviders.register(instance);
        // When unavailable, no entity or tick listeners are added, so IronsFieldRegistry never
        // tracks or ticks anything.
        if (st.available()) {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, IronsFieldRegistry::onEntityJoin);
            MinecraftForge.EVENT_BUS.addListener(IronsFieldRegistry::onEntityLeave);
            MinecraftForge.EVENT_BUS.addListener(IronsSpellProvider::onServerTick);
            EffectiveInstrumentsMod.LOGGER.info(
                    "EI Iron's spell provider active for {} ({} curated spells)", version, instance.adapters.size());
        } else {
            EffectiveInstrumentsMod.LOGGER.warn("EI Iron's spell provider unavailable: {}", st.detail());
        }
        // The provider state is now known; rebuild an already resolved catalog so it picks it up.
        if (AuraRegistry.isLoaded()
                && AuraRegistry.catalog().revision() > 0) {
            // A catalog still at revision 0 has not been resolved yet and will see the new status
            // when it first resolves, so only a resolved catalog is rebuilt.
            AuraRegistry.resolveCatalog(
                    AuraRegistry.ChangeReason.PROVIDER_REFRESH);
        }
    }

    /**
     * Applies the gates in order and returns at the first failure: no decision, a skip decision,
     * missing hooks, unregistered curated spells; only after all four pass is the status available
     * with a null translation key.
     */
    private static ProviderStatus evaluate(@Nullable String version) {
        String decision = System.getProperty(PROP_DECISION, "");
        if (decision.isEmpty()) {
            // Plugin never ran — our mixin config wasn't loaded. Say so rather than silently
            // running unhooked.
            return new ProviderStatus(ID, true, false, version,
                    "spell.effectiveinstruments.provider.hooks_missing",
                    "hook plugin never ran (mixin config not loaded)");
        }
        // For example, "skip:unsupported range" gives why = "unsupported range" and the
        // unsupported_version key; any other skip reason uses hooks_missing.
        if (decision.startsWith("skip:")) {
            String why = decision.substring("skip:".length());
            String key = why.startsWith("unsupported")
                    ? "spell.effectiveinstruments.provider.unsupported_version"
                    : "spell.effectiveinstruments.provider.hooks_missing";
            return new ProviderStatus(ID, true, false, version, key, why);
        }
        // An empty property splits to a single empty string, so every required hook counts as
        // missing; "AoeEntityMixin,HealingAoeMixin" would leave eight of the ten missing.
        Set<String> applied = new HashSet<>(Arrays.asList(System.getProperty(PROP_APPLIED, "").split(",")));
        List<String> missing = new ArrayList<>();
        // Set.of has no defined iteration order, so the order of names in the missing list can
        // differ between runs.
        for (String hook : REQUIRED_HOOKS) {
            if (!applied.contains(hook)) missing.add(hook);
        }
        if (!missing.isEmpty()) {
            return new ProviderStatus(ID, true, false, version,
                    "spell.effectiveinstruments.provider.hooks_missing",
                    "hooks not applied: " + missing);
        }
        // All hook gates passed; verify every curated spell is registered.
        List<String> unresolved = new ArrayList<>();
        // Reads a fresh adapter map, because no instance or adapters field exists yet while
        // evaluate runs.
        for (NativeSpellAdapter a : CuratedSpellAdapters.all().values()) {
            AbstractSpell spell = SpellRegistry.getSpell(a.spellId);
            // A null result, the registry's none() placeholder, or a spell whose resource differs
            // from the requested id all count as not registered; check() applies the same three
            // tests.
            if (spell == null || spell == SpellRegistry.none() || !a.spellId.equals(spell.getSpellResource())) {
                unresolved.add(a.spellId.toString());
            }
        }
        if (!unresolved.isEmpty()) {
            return new ProviderStatus(ID, true, false, version,
                    "spell.effectiveinstruments.provider.spells_missing",
                    "spells not registered: " + unresolved);
        }
        String presentation = System.getProperty(PROP_PRESENTATION, "");
        // The second flag is availability; the key is null because no failure message applies.
        return new ProviderStatus(ID, true, true, version, null,
                "hooks applied (" + REQUIRED_HOOKS.size() + " gameplay; presentation: "
                        + (presentation.isEmpty() ? "none" : presentation) + ")");
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public ProviderStatus status() {
        return status;
    }

    /** Resolves the spell by id. Reports provider unavailability before any spell lookup. */
    @Override
    public SpellCheck check(ResourceLocation spellId, int requestedLevel) {
        // Checks run in a fixed order (provider, registry, adapter, enabled) and return at the
        // first failure; level bounds are included only once the spell is known to exist.
        if (!status.available()) return SpellCheck.of(SpellAvailability.PROVIDER_UNAVAILABLE, status.detail());
        AbstractSpell spell = SpellRegistry.getSpell(spellId);
        if (spell == null || spell == SpellRegistry.none() || !spellId.equals(spell.getSpellResource())) {
            return SpellCheck.of(SpellAvailability.UNKNOWN_SPELL, "no registered spell " + spellId);
        }
        NativeSpellAdapter adapter = adapters.get(spellId);
        // The spell exists in Iron's registry but has no curated adapter, so support and placement
        // are null.
        if (adapter == null) {
            return new SpellCheck(SpellAvailability.NO_ADAPTER, spell.getMinLevel(), spell.getMaxLevel(),
                    null, null, "registered, but no reviewed EI adapter (only the eight curated spells are auto-cast)");
        }
        // Disabled spells still report their adapter's support and placement, so callers can show
        // what the spell would do.
        if (!spell.isEnabled()) {
            return new SpellCheck(SpellAvailability.SPELL_DISABLED, spell.getMinLevel(), spell.getMaxLevel(),
                    adapter.support(), adapter.placement().name(), "disabled in Iron's spell config");
        }
        return new SpellCheck(SpellAvailability.AVAILABLE, spell.getMinLevel(), spell.getMaxLevel(),
                adapter.support(), adapter.placement().name(), null);
    }

    @Override
    public Optional<SpellInfo> describe(ResourceLocation spellId, int level, @Nullable LivingEntity caster) {
        // Does not consult status, so it can describe a spell while the provider is unavailable;
        // an empty result means no adapter or no registered spell.
        NativeSpellAdapter adapter = adapters.get(spellId);
        AbstractSpell spell = SpellRegistry.getSpell(spellId);
        if (adapter == null || spell == null || spell == SpellRegistry.none()) {
            return Optional.empty();
        }
        // Clamps into the spell's level range; with a range of 1 to 10, 15 becomes 10 and 0
        // becomes 1.
        int lvl = Math.max(spell.getMinLevel(), Math.min(spell.getMaxLevel(), level));
        int color;
        try {
            color = Utils.packRGB(spell.getSchoolType().getTargetingColor());
        } catch (Throwable t) {
            // White is used if reading or packing the school colour throws.
            color = 0xFFFFFF;
        }
        float radius;
        int lifetime;
        // A caster yields values that reflect its own attributes; without one, the baseline
        // helpers supply caster-independent values.
        if (caster != null) {
            radius = safeRadius(adapter, spell, lvl, caster);
            lifetime = adapter.fieldLifetimeTicks(spell, lvl, caster);
        } else {
            radius = baselineRadius(adapter, spell, lvl);
            lifetime = baselineLifetime(adapter, lvl);
        }
        // With a caster this goes through nativeCastTicks, which applies the caster's effective
        // cast time and falls back to the base time on failure.
        int castTicks = caster == null ? spell.getCastTime(lvl) : nativeCastTicks(spellId, lvl, caster);
        return Optional.of(new SpellInfo(spellId, spell.getComponentId(), spell.getSpellIconResource(),
                color, lvl, castTicks, spell.getSpellCooldown(), radius, lifetime, spell.getManaCost(lvl)));
    }

    @Override
    public boolean isCastingNatively(LivingEntity entity) {
        return IronsCastExecutor.isCastingNatively(entity);
    }

    @Override
    public int nativeCooldownRemaining(ServerPlayer player, ResourceLocation spellId) {
        AbstractSpell spell = SpellRegistry.getSpell(spellId);
        // Unknown spells report no remaining cooldown.
        if (spell == null || spell == SpellRegistry.none()) return 0;
        return IronsCastExecutor.nativeCooldownRemaining(MagicData.getPlayerMagicData(player), spell);
    }

    /** Iron's own cooldown math for players; other casters use the cooldown reduction attribute
     * with Iron's soft cap. Falls back to the base cooldown on any failure. */
    @Override
    public int effectiveCooldownTicks(ResourceLocation spellId, LivingEntity caster) {
        AbstractSpell spell = SpellRegistry.getSpell(spellId);
        if (spell == null || spell == SpellRegistry.none()) return 0;
        try {
            // Players use Iron's own effective cooldown calculation; every other caster is handled
            // by the attribute formula below.
            if (caster instanceof ServerPlayer sp) {
                return MagicManager.getEffectiveSpellCooldown(spell, sp, CastSource.NONE);
            }
            // Casters without the cooldown reduction attribute use 1.0 as their reduction value.
            double reduction = attributeOr(caster, AttributeRegistry.COOLDOWN_REDUCTION.get(), 1.0D);
            // The base cooldown is scaled by 2 minus the soft-capped reduction, and the cast to
            // int truncates any fraction of a tick.
            return (int) (spell.getSpellCooldown() * (2.0D - Utils.softCapFormula(reduction)));
        } catch (Throwable t) {
            return spell.getSpellCooldown();
        }
    }

    @Override
    public int nativeCastTicks(ResourceLocation spellId, int level, LivingEntity caster) {
        AbstractSpell spell = SpellRegistry.getSpell(spellId);
        if (spell == null || spell == SpellRegistry.none()) return 0;
        try {
            // The effective time accounts for the caster; on any throw the base time for the level
            // is returned.
            return spell.getEffectiveCastTime(level, caster);
        } catch (Throwable t) {
            return spell.getCastTime(level);
        }
    }

    @Override
    public float nativeRadius(ResourceLocation spellId, int level, LivingEntity caster) {
        NativeSpellAdapter adapter = adapters.get(spellId);
        AbstractSpell spell = SpellRegistry.getSpell(spellId);
        if (adapter == null || spell == null || spell == SpellRegistry.none()) return 0.0F;
        // Clamped the same way as in describe before the adapter is asked.
        int lvl = Math.max(spell.getMinLevel(), Math.min(spell.getMaxLevel(), level));
        return safeRadius(adapter, spell, lvl, caster);
    }

    @Override
    public CastResult execute(PerformanceCastContext context) {
        // The status gate comes before the adapter lookup, so an unavailable provider never
        // reaches the executor.
        if (!status.available()) {
            return CastResult.of(CastOutcome.UNAVAILABLE, SpellAvailability.PROVIDER_UNAVAILABLE.translationKey(),
                    status.detail());
        }
        NativeSpellAdapter adapter = adapters.get(context.action().spellId());
        if (adapter == null) {
            return CastResult.of(CastOutcome.UNAVAILABLE, SpellAvailability.NO_ADAPTER.translationKey(),
                    "no reviewed adapter for " + context.action().spellId());
        }
        // Spell registration and the enabled flag are not rechecked here; that work is left to the
        // executor.
        return IronsCastExecutor.execute(context, adapter);
    }

    @Override
    public void stopPerformer(UUID performerId, StopReason reason) {
        // Field ownership lives entirely in IronsFieldRegistry; this provider holds no
        // per-performer state of its own.
        IronsFieldRegistry.stopPerformer(performerId, reason);
    }

    @Override
    public void stopAll(StopReason reason) {
        IronsFieldRegistry.stopAll(reason);
    }

    @Override
    public FieldStats fieldStats(UUID performerId) {
        return IronsFieldRegistry.stats(performerId);
    }

    @Override
    public List<String> diagnostics(@Nullable UUID performerId) {
        // The first two lines are always present; per-field lines are added only when a performer
        // id is given.
        List<String> out = new ArrayList<>();
        out.add("Iron's provider: " + (status.available() ? "available" : "UNAVAILABLE")
                + " version=" + status.version() + " (" + status.detail() + ")");
        out.add("Owned field families (server): " + IronsFieldRegistry.familyCount()
                + " | open hook scopes: " + IronsCastScope.depth());
        if (performerId != null) {
            for (IronsFieldRegistry.Family f : IronsFieldRegistry.familiesOf(performerId)) {
                // The radius uses a fixed one-decimal format with Locale.ROOT, so the decimal
                // separator does not depend on the server locale.
                out.add("  field " + f.spellId() + " entities=" + f.entities().size()
                        + " radius=" + String.format(Locale.ROOT, "%.1f", f.radius())
                        + " expiresAt=" + f.expiryTick());
            }
        }
        return out;
    }

    /**
     * Fallback chain: the adapter with the real caster, then baselineRadius (fixed 8 for
     * Earthquake, the adapter with a null caster otherwise), and finally 0.
     */
    private static float safeRadius(NativeSpellAdapter adapter, AbstractSpell spell, int level,
                                    LivingEntity caster) {
        try {
            return adapter.nativeRadius(spell, level, caster);
        } catch (Throwable t) {
            return baselineRadius(adapter, spell, level);
        }
    }

    /** Radius with no caster: Earthquake reports a fixed 8 blocks, everything else asks the
     * adapter with a null caster. */
    private static float baselineRadius(NativeSpellAdapter adapter, AbstractSpell spell, int level) {
        if (adapter instanceof CuratedSpellAdapters.Earthquake) return 8.0F;
        try {
            return adapter.nativeRadius(spell, level, null);
        } catch (Throwable t) {
            return 0.0F;
        }
    }

    /** Field lifetime with no caster and no spell, or 0 if the adapter can't provide one. */
    private static int baselineLifetime(NativeSpellAdapter adapter, int level) {
        try {
            // Passes null for both spell and caster, so only adapters that can work from the level
            // alone return a nonzero lifetime.
            return adapter.fieldLifetimeTicks(null, level, null);
        } catch (Throwable t) {
            return 0;
        }
    }

    private static double attributeOr(LivingEntity e, Attribute attr,
                                      double fallback) {
        // Returns the entity's value for attr when the check on its attribute collection passes,
        // and otherwise returns fallback.
        return e.m_21204_().m_22171_(attr) ? e.m_21133_(attr) : fallback;
    }

    /** Per-performer owned-entity cap, read live from the server config. */
    static int maxOwnedEntities() {
        try {
            return EIServerConfig.IRONS_MAX_OWNED_SPELL_ENTITIES_PER_PERFORMER.get();
        } catch (IllegalStateException e) {
            // Falls back to a cap of 4 until the server config can be read.
            return 4; // config not loaded yet
        }
    }

    /** Runs the scope sanity sweep and the field registry tick once per server tick. */
    private static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks fire in both START and END phases; filtering on END makes the work below run once
        // per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Tick end is outside any hook, so no cast scope should still be open here.
        IronsCastScope.sanitize();
        MinecraftServer server = event.getServer();
        // The registry tick needs a server; when none is available only the scope sweep above
        // runs.
        if (server == null) return;
        // The ledger's clock gives the tick used for field expiry, and the aura revision is passed
        // along with it to the field registry.
        IronsFieldRegistry.tick(server,
                SpellCooldownLedger.clock(server),
                AuraRegistry.revision());
    }

    /** Rate-limited debug logging, enabled by the server config; at most 16 lines per second so a
     * spell that fires every tick cannot flood the log. */
    private static long debugWindowStart = Long.MIN_VALUE;
    /**
     * Lines logged in the current window; reset whenever the wall-clock second changes.
     */
    private static int debugLines = 0;

    static void debug(String fmt, Object... args) {
        boolean on;
        try {
            on = EIServerConfig.IRONS_DEBUG_SPELLS.get();
        } catch (IllegalStateException e) {
            // Server config not loaded: debugging is off.
            on = false;
        }
        if (!on) return;
        // Whole seconds since the epoch, used as the id of the rate-limit window.
        long now = System.currentTimeMillis() / 1000L;
        if (now != debugWindowStart) {
            debugWindowStart = now;
            debugLines = 0;
        }
        // Post-increment lets counts 0 through 15 through; in a second with 20 calls, the last 4
        // are dropped.
        if (debugLines++ >= 16) return;
        // The format string is passed straight to the logger with its arguments, so it uses the
        // logger's {} placeholders.
        EffectiveInstrumentsMod.LOGGER.info("[EI irons] " + fmt, args);
    }
}
