/*
 * Registers the mod's particle types and providers once on a private event bus. The test then
 * hands the client a duet cue for two members eight blocks apart and checks four things: the
 * number of aura notes, their colour and spacing, the one sound played, and that the notes hold
 * still over later ticks.
 */
package com.telvovel.effectiveinstruments.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.telvovel.effectiveinstruments.client.event.EIClientSetup;
import com.telvovel.effectiveinstruments.config.EIClientConfig;
import com.telvovel.effectiveinstruments.network.packet.DuetCueS2CPacket;
import com.telvovel.effectiveinstruments.particle.EIParticleTypes;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A duet cue draws tinted aura notes along the line between the members, drifting only as told. */
class ClientDuetCuesTest {

    @BeforeAll
    static void clientSetup() {
        EIClientConfig.SPEC.acceptConfig(CommentedConfig.inMemory());
        IEventBus modBus = BusBuilder.builder().build();
        EIParticleTypes.PARTICLE_TYPES.register(modBus);
        modBus.register(EIClientSetup.class);
        // Posting the register event when the aura note type is already in the registry would
        // register it a second time, so the post is skipped in that case.
        if (!ForgeRegistries.PARTICLE_TYPES.containsKey(EIParticleTypes.AURA_NOTE.getId())) {
            modBus.post(new RegisterEvent(ForgeRegistries.PARTICLE_TYPES));
        }
        // Providers are registered after the type exists, so the particle engine can create aura
        // notes when the cue arrives.
        modBus.post(new RegisterParticleProvidersEvent(Minecraft.m_91087_().particleEngine));
    }

    @AfterEach
    void leave() {
        // Dropping the level and clearing particles leaves later tests without this test's level
        // or leftover notes.
        Minecraft.m_91087_().f_91073_ = null;
        Minecraft.m_91087_().particleEngine.clearParticles();
    }

    @Test
    void cueDrawsTintedNotesBetweenMembersAndReducedMotionKeepsThemStill() {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel(mc);
        mc.particleEngine.clearParticles();
        // The played-sound count is taken as a baseline so the later check counts only the sound
        // this cue adds.
        int sounds = mc.m_91106_().played().size();
        EIClientConfig.PARTICLES_MODE.set(EIClientConfig.ParticlesMode.ALL);
        // Reduced motion is switched on before the cue, so the notes are spawned under that
        // setting.
        EIClientConfig.REDUCED_MOTION.set(true);
        ClientDuetCues.accept(new DuetCueS2CPacket(List.of(new Vec3(0, 64, 0), new Vec3(8, 64, 0)), 0xFF8000, true));

        List<Particle> notes = mc.particleEngine.particles();
        // One segment between two members, both ends included.
        assertEquals(9, notes.size());
        // The middle note shows the colour split from the packed value: 0xFF gives 1.0, 0x80 gives
        // 128/255 and 0x00 gives 0.
        assertEquals(List.of(1.0f, 128 / 255f, 0.0f), List.of(notes.get(4).red(), notes.get(4).green(), notes.get(4).blue()));
        // Nine notes over the eight blocks from x 0 to x 8 are one block apart, so note 4 lands at
        // x 4.
        assertEquals(4.0, notes.get(4).x());
        assertEquals(sounds + 1, mc.m_91106_().played().size());
        for (int i = 0; i < 5; i++) mc.tick();
        // After five ticks every note must still be at y 64.4, which is 0.4 above the members' y
        // of 64; any drift under reduced motion fails this.
        assertTrue(mc.particleEngine.particles().stream().allMatch(p -> p.y() == 64.4));
    }
}
