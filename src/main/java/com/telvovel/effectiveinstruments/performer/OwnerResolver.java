package com.telvovel.effectiveinstruments.performer;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

/**
 * "Who owns this creature?" The first registered {@link OwnerProvider} whose adapter is enabled
 * and that applies to the entity answers; otherwise vanilla ownership ({@link OwnableEntity}).
 */
public final class OwnerResolver {

    private static final List<OwnerProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    /** Add a provider; providers are asked in registration order. */
    public static void register(OwnerProvider provider) {
        PROVIDERS.add(provider);
    }

    /** The owner's UUID, or empty for an unclaimed entity. */
    public static Optional<UUID> ownerOf(LivingEntity e) {
        OwnerProvider p = providerFor(e);
        if (p != null) return p.ownerOf(e);
        if (e instanceof OwnableEntity o) return Optional.ofNullable(o.m_21805_());
        return Optional.empty();
    }

    /** True when the provider in charge of {@code e} cannot tell its owner right now. */
    public static boolean ownershipUnresolved(LivingEntity e) {
        OwnerProvider p = providerFor(e);
        return p != null && p.ownershipUnresolved(e);
    }

    private static OwnerProvider providerFor(LivingEntity e) {
        for (OwnerProvider p : PROVIDERS) {
            if (NpcPolicy.providerEnabled(p) && p.appliesTo(e)) return p;
        }
        return null;
    }

    private OwnerResolver() {}
}
