/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.util.Utils, the helpers this mod and the stand-in spells call. */
package io.redspace.ironsspellbooks.api.util;

import io.redspace.ironsspellbooks.entity.mobs.MagicSummon;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public final class Utils {

    /**
     * Whether a healing spell of {@code healer} should heal {@code target}: itself, its team mates, its owner or its
     * own pets; players heal players when the healer has no team; enemies heal enemies.
     */
    public static boolean shouldHealEntity(Entity healer, Entity target) {
        if (healer == target) return true;
        if (isAllied(healer, target)) return true;
        if (healer.m_5647_() != null) return false;
        if (healer instanceof Player) return target instanceof Player && target.m_5647_() == null;
        return healer instanceof Enemy && target instanceof Enemy;
    }

    /**
     * Friendly fire: spells never hurt the caster itself, an owner and its pets, or team mates of a team that
     * does not allow friendly fire.
     */
    public static boolean isFriendlyFireBetween(Entity attacker, Entity target) {
        if (attacker == target || isOwnedTogether(attacker, target)) return true;
        Team team = attacker.m_5647_();
        return team != null && team.m_83536_(target.m_5647_()) && !team.m_6260_();
    }

    private static boolean isAllied(Entity a, Entity b) {
        return a.m_7307_(b) || b.m_7307_(a) || isOwnedTogether(a, b);
    }

    private static boolean isOwnedTogether(Entity a, Entity b) {
        UUID ownerOfB = ownerOf(b);
        UUID ownerOfA = ownerOf(a);
        return a.m_20148_().equals(ownerOfB) || b.m_20148_().equals(ownerOfA)
                || (ownerOfA != null && ownerOfA.equals(ownerOfB));
    }

    /** A pet's owner, or a summon's summoner. */
    @Nullable
    private static UUID ownerOf(Entity e) {
        if (e instanceof OwnableEntity o) return o.m_21805_();
        Entity summoner = e instanceof MagicSummon s ? s.getSummoner() : null;
        return summoner == null ? null : summoner.m_20148_();
    }

    /** 0xRRGGBB of a colour with components in 0..1. */
    public static int packRGB(Vec3 color) {
        int r = (int) Math.round(Math.max(0, Math.min(1, color.f_82479_)) * 255);
        int g = (int) Math.round(Math.max(0, Math.min(1, color.f_82480_)) * 255);
        int b = (int) Math.round(Math.max(0, Math.min(1, color.f_82481_)) * 255);
        return (r << 16) | (g << 8) | b;
    }

    /** Attribute soft cap: linear up to 1.75, then approaching 2 without reaching it. */
    public static double softCapFormula(double x) {
        return x <= 1.75 ? x : 2.0 - 0.0625 / (x - 1.5);
    }

    /** Whether nothing solid lies between the eyes of {@code from} and the middle of {@code to}. */
    public static boolean hasLineOfSight(Level level, Entity from, Entity to, boolean checkForShields) {
        // checkForShields is ignored in this stub, so only blocks can break the line. The mod's
        // helper can also count spell shield entities in the way as blocking.
        Vec3 start = new Vec3(from.m_20185_(), from.m_20188_(), from.m_20189_());
        Vec3 end = to.m_20191_().m_82399_();
        return level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, from))
                .m_6662_() == HitResult.Type.MISS;
    }

    private Utils() {
    }
}
