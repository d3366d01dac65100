/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.capabilities.magic.MagicManager, cooldown math and the particle helper every spell uses. */
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MagicManager {

    /** The base cooldown scaled by the caster's cooldown reduction (soft-capped). */
    public static int getEffectiveSpellCooldown(AbstractSpell spell, Player player, CastSource castSource) {
        Attribute cdr = AttributeRegistry.COOLDOWN_REDUCTION.get();
        double reduction = player.m_21204_().m_22171_(cdr) ? player.m_21133_(cdr) : 1.0;
        return (int) (spell.getSpellCooldown() * (2.0 - Utils.softCapFormula(reduction)));
    }

    /** Puts the spell on the player's cooldown. */
    public void addCooldown(ServerPlayer player, AbstractSpell spell, CastSource castSource) {
        MagicData.getPlayerMagicData(player).getPlayerCooldowns()
                .addCooldown(spell, getEffectiveSpellCooldown(spell, player, castSource));
    }

    /** Sends particles to every player of a server level (within 32 blocks, 512 when forced); nothing on a client level. */
    public static void spawnParticles(Level level, ParticleOptions particle, double x, double y, double z, int count,
                                      double deltaX, double deltaY, double deltaZ, double speed, boolean force) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        for (ServerPlayer p : new ArrayList<>(serverLevel.m_6907_())) {
            serverLevel.m_8624_(p, particle, force, x, y, z, count, deltaX, deltaY, deltaZ, speed);
        }
    }
}
