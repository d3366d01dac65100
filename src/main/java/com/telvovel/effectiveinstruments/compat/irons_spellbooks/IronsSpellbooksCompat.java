/*
 * Wires the Iron's Spells compat in three phases: init at mod construction, commonSetup at common
 * setup and onServerStopped when a server stops. Every Iron's-dependent step sits behind a ModList
 * check, and SetSummonOwnerEvent is named only after that check, so an absent mod leaves nothing
 * but a recorded absent provider status.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks;

import com.telvovel.effectiveinstruments.performer.OwnerResolver;
import com.telvovel.effectiveinstruments.spell.ProviderStatus;
import com.telvovel.effectiveinstruments.spell.SpellProviders;

import io.redspace.ironsspellbooks.api.events.SetSummonOwnerEvent;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;

/**
 * Joins the Iron's Spells 'n Spellbooks compat to the loader: the Forge-bus handlers at mod
 * construction, the spell provider at common setup, and the field index at server stop. Every part
 * that names an Iron's class runs only when Iron's is loaded.
 */
public final class IronsSpellbooksCompat {

    /**
     * Mod construction: the summon handlers and the summon-owner cache listen on the Forge bus, and
     * the summons' owner provider is registered, when Iron's is loaded.
     */
    public static void init() {
        // Returning here keeps SetSummonOwnerEvent.class from being resolved when Iron's is
        // missing, and leaves OwnerResolver without the summon provider.
        if (!ModList.get().isLoaded(IronsSpellbooksReflection.MOD_ID)) return;
        // Registering the class rather than an instance binds only its static subscriber methods.
        MinecraftForge.EVENT_BUS.register(IronsSpellbooksEventHandler.class);
        // The event type is given explicitly at NORMAL priority, and the false argument means
        // cancelled events are not delivered to the cache.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, SetSummonOwnerEvent.class,
                IronsOwnershipCache::onSetSummonOwner);
        // Every entity leaving a level reaches the cache, living or not, which is why
        // IronsSpellbooksReflection also offers a test on plain Entity.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityLeaveLevelEvent.class,
                IronsOwnershipCache::onEntityLeave);
        // From here on, OwnerResolver can consult IronsSummonOwnerProvider, whose appliesTo limits
        // it to magic summons.
        OwnerResolver.register(new IronsSummonOwnerProvider());
    }

    /**
     * Common setup (after every mod's registries are filled, so the hooked Iron's classes are loaded
     * and the curated spells registered): installs the Iron's spell provider, or records why there is none.
     */
    public static void commonSetup() {
        if (ModList.get().isLoaded(IronsSpellbooksReflection.MOD_ID)) {
            IronsSpellProvider.bootstrap();
        } else {
            // No provider is bootstrapped without Iron's; the absent status is recorded instead,
            // so SpellProviders can report the reason.
            SpellProviders.recordUnavailable(ProviderStatus.absent(IronsSpellbooksReflection.MOD_ID));
        }
    }

    /** Server stopped: forgets the field families of that world (their entities are gone with it). */
    public static void onServerStopped() {
        // Runs unguarded, whether or not Iron's is loaded.
        IronsFieldRegistry.forgetAll();
    }

    private IronsSpellbooksCompat() {
    }
}
