/*
 * Tests EffectLedger, which records each performer's contribution of an effect to a target, so
 * releasing one performer restores the strongest remaining contribution instead of removing the
 * effect outright. Each test spawns a villager on a fresh server over a temporary world directory.
 * The static ledger is cleared after every test so contributions do not leak between tests.
 */
package com.telvovel.effectiveinstruments.aura;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class EffectLedgerTest {

    @TempDir
    Path world;

    MinecraftServer server;
    LivingEntity target;

    @BeforeEach
    void villager() {
        Bootstrap.m_135870_();
        server = new MinecraftServer(world);
        ServerLevel level = server.m_129783_();
        target = EntityType.VILLAGER.m_20615_(level);
        level.m_7967_(target);
    }

    @AfterEach
    void clear() {
        EffectLedger.clear();
    }

    @Test
    void releasingTheStrongestRestoresTheNextSurvivorAndTheLastRemovesTheEffect() {
        UUID weak = UUID.randomUUID(), strong = UUID.randomUUID(), other = UUID.randomUUID();

        // Amplifier 0 for 200 ticks, then amplifier 1 for 100 ticks: both return true and the
        // stronger one becomes the live instance.
        assertTrue(EffectLedger.apply(weak, target, MobEffects.SPEED, 0, 200, true, true));
        assertTrue(EffectLedger.apply(strong, target, MobEffects.SPEED, 1, 100, true, true));
        // A weaker contribution with the last flag false is refused, and apply returns false.
        assertFalse(EffectLedger.apply(other, target, MobEffects.SPEED, 0, 50, true, false), "no overwrite, no journal");
        assertEquals(1, target.m_21124_(MobEffects.SPEED).m_19564_());

        EffectLedger.release(server, strong, null);
        MobEffectInstance restored = target.m_21124_(MobEffects.SPEED);
        assertEquals(0, restored.m_19564_(), "the weaker survivor takes the strongest one's place");
        // More than 100 ticks left shows the time comes from the weak 200-tick contribution, not
        // the strong one's 100.
        assertTrue(restored.m_19557_() > 100, "with the survivor's own remaining time");
        assertTrue(EffectLedger.holds(weak, target, MobEffects.SPEED));

        EffectLedger.release(server, weak, Set.of(MobEffects.REGENERATION));
        assertTrue(target.m_21023_(MobEffects.SPEED), "a release limited to other effects keeps this one");
        // Releasing the last holder removes the effect and leaves the ledger empty.
        EffectLedger.release(server, weak, null);
        assertFalse(target.m_21023_(MobEffects.SPEED));
        assertEquals(0, EffectLedger.size());
    }

    @Test
    void anInstanceThatIsNoLongerTheContributionsIsLeftAlone() {
        UUID performer = UUID.randomUUID();
        EffectLedger.apply(performer, target, MobEffects.SPEED, 0, 100, true, true);
        // A longer 2000-tick instance applied outside the ledger replaces the recorded one, so the
        // release must not strip it.
        target.m_7292_(new MobEffectInstance(MobEffects.SPEED, 2000, 0, true, true, true));
        EffectLedger.release(server, performer, null);
        assertTrue(target.m_21023_(MobEffects.SPEED), "an instance outliving the contribution is someone else's");
    }
}
