package com.telvovel.effectiveinstruments.spell;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Static provider slot. There is no fallback instance: when no provider is
 * registered, consumers see {@link Optional#empty()}.
 */
public final class SpellProviders {

    @Nullable
    private static volatile SpellProvider provider;

    /**
     * Last-known absence reason, reported by {@link #status()} when no
     * provider is registered.
     */
    @Nullable
    private static volatile ProviderStatus lastKnownStatus;

    private SpellProviders() {}

    public static synchronized void register(SpellProvider p) {
        // A later registration replaces the earlier one; lastKnownStatus is kept but not reported
        // while a provider is registered.
        provider = p;
    }

    public static synchronized void recordUnavailable(ProviderStatus status) {
        lastKnownStatus = status;
    }

    public static Optional<SpellProvider> registered() {
        // Present even when the provider reports itself unavailable; use available() to require a
        // usable one.
        return Optional.ofNullable(provider);
    }

    public static Optional<SpellProvider> available() {
        // The volatile field is read once so the null check and the status call use the same
        // provider.
        SpellProvider p = provider;
        if (p == null) {
            return Optional.empty();
        }
        return p.status().available() ? Optional.of(p) : Optional.empty();
    }

    public static ProviderStatus status() {
        SpellProvider p = provider;
        if (p != null) {
            return p.status();
        }
        ProviderStatus recorded = lastKnownStatus;
        // With nothing registered or recorded, the provider is reported absent.
        return recorded != null
                ? recorded
                : ProviderStatus.absent("irons_spellbooks");
    }

    /** Test hook: clear registration between fixtures. */
    public static synchronized void resetForTests() {
        provider = null;
        lastKnownStatus = null;
    }
}
