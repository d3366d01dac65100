/*
 * Drives the aura targeting path on a small fixed scene. PerformerRegistry wraps a mob or player
 * as a performer, AuraTargetResolver decides for each entity whether it is admitted or which
 * exclusion applies, and AuraApplicator picks a radius and target cap and applies the effects.
 * Tags are bound and the classification file is written once for the whole class, so every test
 * sees the same performer rules. Each test gets a fresh server and entities, and the ledger is
 * cleared afterwards.
 */
package com.telvovel.effectiveinstruments.aura;

import com.telvovel.effectiveinstruments.TestServer;
import com.telvovel.effectiveinstruments.data.EntityClassificationLoader;
import com.telvovel.effectiveinstruments.performer.EITags;
import com.telvovel.effectiveinstruments.performer.GenericPerformer;
import com.telvovel.effectiveinstruments.performer.IAuraPerformer;
import com.telvovel.effectiveinstruments.performer.OwnerProvider;
import com.telvovel.effectiveinstruments.performer.OwnerResolver;
import com.telvovel.effectiveinstruments.performer.PerformerRegistry;
import com.telvovel.effectiveinstruments.performer.PerformerTier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Who an aura reaches: a wolf bard (tagged force_performer, owned by the musician A) among A, A's
 * cat, player B and B's cat, a zombie, a horse the classification data ignores, a villager, and a
 * zombie past the NPC radius (8 × 0.75 = 6).
 */
class PerformerTargetingTest {

    /**
     * This class-wide temp directory becomes the game directory, and the classification file is
     * written there.
     */
    @TempDir
    static Path run;
    @TempDir
    Path world;

    ServerLevel level;
    ServerPlayer a, b;
    TamableAnimal bard, catA, catB;
    LivingEntity zombie, farZombie, horse, villager;
    IAuraPerformer perf;

    @BeforeAll
    static void boot() throws Exception {
        Bootstrap.m_135870_();
        FMLPaths.setGameDir(run);
        // The file must exist before load() reads it; marking horse as ignored is what yields the
        // IGNORED exclusion later.
        Path file = EntityClassificationLoader.file();
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"ignored\": [\"horse\"]}");
        EntityClassificationLoader.load();
        // Zombie is both forced and never a performer to show which rule wins; cats are enemy
        // bards and so cannot perform; horses are proxy owners and wrap with the PROXY kind.
        EntityType.bindTags(Map.of(
                EITags.FORCE_PERFORMER, List.of(EntityType.WOLF, EntityType.ZOMBIE),
                EITags.NEVER_PERFORMER, List.of(EntityType.ZOMBIE),
                EITags.ENEMY_BARD, List.of(EntityType.CAT),
                EITags.PLAYER_PROXY_OWNER, List.of(EntityType.HORSE)));
    }

    @AfterAll
    static void unbind() {
        // Resets the global tags and points the loader at an empty directory, so later test
        // classes do not inherit the horse rule.
        EntityType.bindTags(Map.of());
        FMLPaths.setGameDir(run.resolve("empty"));
        EntityClassificationLoader.load();
    }

    @BeforeEach
    void start() {
        MinecraftServer server = TestServer.start(world);
        level = server.m_129880_(Level.f_46428_);
        a = server.addPlayer("A", 0);
        b = server.addPlayer("B", 0);
        place(a, 1, 0);
        place(b, 3, 0);
        // spawn tames the wolf and the cats to the given player; the other mobs get null and stay
        // unowned.
        bard = spawn(EntityType.WOLF, 0, 0, a);
        catA = spawn(EntityType.CAT, 2, 0, a);
        catB = spawn(EntityType.CAT, 4, 0, b);
        zombie = spawn(EntityType.ZOMBIE, 2, 2, null);
        // At x 7 this zombie is 7 blocks from the bard, past the NPC radius of 6.
        farZombie = spawn(EntityType.ZOMBIE, 7, 0, null);
        horse = spawn(EntityType.HORSE, 1, 1, null);
        villager = spawn(EntityType.VILLAGER, 0, 3, null);
        // The wolf wraps as a performer only through the force_performer tag.
        perf = PerformerRegistry.wrap(bard, PerformerTier.STATIONARY).orElseThrow();
    }

    @AfterEach
    void clearLedger() {
        EffectLedger.clear();
    }

    @Test
    void supportiveAuraReachesMusiciansPetsAndPlayersInPriorityOrderWithinTheCap() {
        // The positive profile admits targets in this order: the performer itself, its musician,
        // the musician's pet, another player, that player's pet, then the villager. The zombie's
        // category is disabled and the horse is ignored.
        assertEquals(List.of(bard, a, catA, b, catB, villager),
                AuraTargetResolver.gather(perf, 6, TargetingProfiles.positive(), AuraApplicator.petAllowlist()));
        // A cap of 3 keeps the highest categories: the bard, its musician, the musician's pet.
        TargetingProfile capped = new TargetingProfile(TargetingProfiles.positive().allowedCategories(), 3, false);
        // select is given every entity in the level, the bard's position, radius 6 and the capped
        // profile, with a null last argument.
        List<AuraTargetResolver.Admitted> picked = AuraTargetResolver.select(perf, level.allEntities(),
                bard.m_20182_(), 6, capped, AuraApplicator.petAllowlist(), null);
        assertEquals(List.of(bard, a, catA), picked.stream().map(AuraTargetResolver.Admitted::entity).toList());
        assertEquals(TargetPolicy.Exclusion.IGNORED, exclusion(horse, TargetingProfiles.positive()));
        assertEquals(TargetPolicy.Exclusion.CATEGORY_DISABLED, exclusion(zombie, TargetingProfiles.positive()));

        // The returned count, 6, matches the gathered list, and only those entities receive speed.
        assertEquals(6, AuraApplicator.apply(perf, preset(MobEffects.SPEED, Polarity.POSITIVE)));
        for (LivingEntity e : List.of(bard, a, catA, b, catB, villager)) assertTrue(e.m_21023_(MobEffects.SPEED), e.toString());
        for (LivingEntity e : List.of(zombie, horse)) assertFalse(e.m_21023_(MobEffects.SPEED), e.toString());
    }

    @Test
    void offensiveAuraSparesTheBandTeamAndPvpAndBlocksAnUnresolvedOwner() {
        // Putting A and B on one team is what makes B TEAM_PROTECTED from A's bard.
        PlayerTeam band = level.m_7654_().m_129896_().m_83492_("band");
        band.m_83355_(false);
        level.m_7654_().m_129896_().m_6546_(a.m_6302_(), band);
        level.m_7654_().m_129896_().m_6546_(b.m_6302_(), band);
        TargetingProfile harm = TargetingProfiles.offensive();
        // Offensive gathering spares the musician, its pet and teammate B, leaving B's cat and the
        // near zombie; the far zombie is out of radius.
        assertEquals(List.of(catB, zombie), AuraTargetResolver.gather(perf, 6, harm, AuraApplicator.petAllowlist()));
        assertEquals(TargetPolicy.Exclusion.OWNER_PROTECTED, exclusion(a, harm));
        assertEquals(TargetPolicy.Exclusion.ALLY_PROTECTED, exclusion(catA, harm));
        assertEquals(TargetPolicy.Exclusion.TEAM_PROTECTED, exclusion(b, harm));
        assertEquals(TargetPolicy.Exclusion.IGNORED, exclusion(horse, harm));
        assertEquals(TargetPolicy.Exclusion.CATEGORY_DISABLED, exclusion(villager, harm));
        // Once this server setting is switched off, B's cat is excluded as PVP_DISABLED and only
        // the zombie remains.
        level.m_7654_().m_129997_(false);
        assertEquals(TargetPolicy.Exclusion.PVP_DISABLED, exclusion(catB, harm));
        assertEquals(List.of(zombie), AuraTargetResolver.gather(perf, 6, harm, AuraApplicator.petAllowlist()));

        // An unowned bard whose ownership cannot be resolved plays no offensive aura; the owned one does.
        TamableAnimal stray = spawn(EntityType.WOLF, -1, 0, null);
        // The provider claims only the stray wolf, reports no owner and marks its ownership as
        // unresolved.
        OwnerResolver.register(new OwnerProvider() {
            @Override public boolean appliesTo(LivingEntity e) { return e == stray; }
            @Override public Optional<UUID> ownerOf(LivingEntity e) { return Optional.empty(); }
            @Override public boolean ownershipUnresolved(LivingEntity e) { return true; }
        });
        IAuraPerformer unowned = PerformerRegistry.wrap(stray, PerformerTier.STATIONARY).orElseThrow();
        AuraPreset slowness = preset(MobEffects.SLOWNESS, Polarity.NEGATIVE);
        // Unresolved ownership blocks the negative preset entirely: zero targets, and the zombie
        // stays unaffected. A positive preset from the same performer still lands.
        assertEquals(0, AuraApplicator.apply(unowned, slowness));
        assertFalse(zombie.m_21023_(MobEffects.SLOWNESS));
        assertTrue(AuraApplicator.apply(unowned, preset(MobEffects.SPEED, Polarity.POSITIVE)) > 0);
        // The owned bard's slowness reaches exactly one target, the near zombie, since the far one
        // at distance 7 lies outside radius 6.
        assertEquals(1, AuraApplicator.apply(perf, slowness));
        assertTrue(zombie.m_21023_(MobEffects.SLOWNESS));
        assertFalse(farZombie.m_21023_(MobEffects.SLOWNESS));
    }

    @Test
    void tagsMakeAMobAPerformerOrNeverOneAndNpcsGetTheNpcRadiusAndCap() {
        assertEquals(GenericPerformer.Kind.FORCED, ((GenericPerformer) perf).kind());
        assertEquals(GenericPerformer.Kind.PROXY, ((GenericPerformer) PerformerRegistry
                .wrap(horse, PerformerTier.STATIONARY).orElseThrow()).kind());
        assertTrue(PerformerRegistry.wrap(zombie, PerformerTier.STATIONARY).isEmpty(), "never_performer wins");
        assertTrue(PerformerRegistry.wrap(catA, PerformerTier.STATIONARY).isEmpty(), "enemy bards are off");
        assertTrue(PerformerRegistry.wrap(villager, PerformerTier.STATIONARY).isEmpty(), "untagged");
        IAuraPerformer player = PerformerRegistry.wrap(a, PerformerTier.STATIONARY).orElseThrow();
        assertTrue(player.isPlayer());

        AuraPreset speed = preset(MobEffects.SPEED, Polarity.POSITIVE);
        // A player performer gets the full radius of 8, while a non-player gets 8 × 0.75 = 6.
        assertEquals(8, AuraApplicator.radiusFor(player, speed, false));
        assertEquals(6, AuraApplicator.radiusFor(perf, speed, false));
        // Target caps follow the same split: 32 for players, 16 for NPC performers.
        assertEquals(32, AuraApplicator.profileFor(player, speed, false).maxTargetsPerTick());
        assertEquals(16, AuraApplicator.profileFor(perf, speed, false).maxTargetsPerTick());
    }

    /**
     * Returns only which exclusion AuraTargetResolver.decide reports for this entity against the
     * test bard.
     */
    private TargetPolicy.Exclusion exclusion(LivingEntity e, TargetingProfile profile) {
        return AuraTargetResolver.decide(perf, e, profile, AuraApplicator.petAllowlist()).exclusion();
    }

    /**
     * Builds a code-defined preset named test_positive or test_negative. It has one effect at
     * amplifier 0, the given polarity, only the stationary tier, and a legacy-effects action over
     * the same list.
     */
    private static AuraPreset preset(MobEffect effect, Polarity polarity) {
        List<AuraPreset.EffectEntry> effects = List.of(new AuraPreset.EffectEntry(effect, 0));
        return new AuraPreset("test_" + polarity.name().toLowerCase(), Component.m_237113_("t"), Component.m_237113_(""),
                0xFFFFFF, effects, 160, -1, true, 0, null, null, Set.of(BuffTier.STATIONARY), true, polarity,
                new AuraAction.LegacyEffects(effects), PresetMetadata.CODE_DEFINED);
    }

    /**
     * Adding 0.5 centres the entity on block (x, z), so distances in the scene are whole numbers,
     * for example 7 from the bard to the far zombie.
     */
    private void place(Entity e, double x, double z) {
        e.m_6034_(x + 0.5, level.groundLevel(), z + 0.5);
    }

    /**
     * The owner branch casts to TamableAnimal, so only tameable types may be given a non-null
     * owner. The entity is tamed and added to the level before it is returned.
     */
    @SuppressWarnings("unchecked")
    private <T extends LivingEntity> T spawn(EntityType<T> type, double x, double z, ServerPlayer owner) {
        T e = type.m_20615_(level);
        place(e, x, z);
        if (owner != null) {
            ((TamableAnimal) e).m_21816_(owner.m_20148_());
            ((TamableAnimal) e).m_7105_(true);
        }
        level.m_7967_(e);
        return e;
    }
}
