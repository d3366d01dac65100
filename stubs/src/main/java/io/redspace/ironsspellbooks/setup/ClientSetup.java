/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): its client setup on the mod bus, registering the providers of its particle types. */
package io.redspace.ironsspellbooks.setup;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.particle.SpellParticle;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * On the client mod bus, gives each of the five spell particle types a SpellParticle provider
 * built from its sprite set.
 */
@Mod.EventBusSubscriber(modid = IronsSpellbooks.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ParticleRegistry.WISP, SpellParticle.Provider::new);
        event.registerSpriteSet(ParticleRegistry.SNOWFLAKE, SpellParticle.Provider::new);
        event.registerSpriteSet(ParticleRegistry.FIRE, SpellParticle.Provider::new);
        event.registerSpriteSet(ParticleRegistry.ELECTRICITY, SpellParticle.Provider::new);
        event.registerSpriteSet(ParticleRegistry.ACID, SpellParticle.Provider::new);
    }

    private ClientSetup() {
    }
}
