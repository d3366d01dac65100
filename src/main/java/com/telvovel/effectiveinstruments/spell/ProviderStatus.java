package com.telvovel.effectiveinstruments.spell;

import javax.annotation.Nullable;

/**
 * Provider state shown to players.
 *
 * @param reasonKey translation key when unavailable, else null
 */
public record ProviderStatus(
        String providerId,
        boolean installed,
        boolean available,
        @Nullable String version,
        @Nullable String reasonKey,
        String detail) {

    public static ProviderStatus absent(String providerId) {
        // Both installed and available are false and version is null, so callers see an
        // unavailable provider with a reason key.
        return new ProviderStatus(providerId, false, false, null,
                "spell.effectiveinstruments.provider.absent", "mod not installed");
    }
}
