/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.entity.mobs.SummonedZombie, a zombie raised for its summoner; not a vanilla OwnableEntity: setting the summoner posts SetSummonOwnerEvent, which is how other mods learn its owner. */
package io.redspace.ironsspellbooks.entity.mobs;

import io.redspace.ironsspellbooks.api.events.SetSummonOwnerEvent;
import io.redspace.ironsspellbooks.registries.EntityRegistry;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

public class SummonedZombie extends Zombie implements MagicSummon {
    @Nullable
    private UUID summonerUUID;

    public SummonedZombie(EntityType<? extends SummonedZombie> type, Level level) {
        super(type, level);
    }

    public SummonedZombie(Level level, LivingEntity summoner) {
        this(EntityRegistry.SUMMONED_ZOMBIE, level);
        setSummoner(summoner);
    }

    public void setSummoner(@Nullable LivingEntity summoner) {
        this.summonerUUID = summoner == null ? null : summoner.m_20148_();
        if (summoner != null) {
            MinecraftForge.EVENT_BUS.post(new SetSummonOwnerEvent(this, summoner));
        }
    }

    @Override
    @Nullable
    public Entity getSummoner() {
        if (summonerUUID == null || !(m_9236_() instanceof ServerLevel level)) return null;
        Entity e = level.m_8791_(summonerUUID);
        return e != null ? e : level.m_46003_(summonerUUID);
    }

    /** isAlliedTo: a summon sides with its summoner, the summoner's pets and other summons. */
    @Override
    public boolean m_7307_(Entity other) {
        if (summonerUUID != null) {
            if (summonerUUID.equals(other.m_20148_())) return true;
            if (other instanceof OwnableEntity o && summonerUUID.equals(o.m_21805_())) return true;
            if (other instanceof SummonedZombie z && summonerUUID.equals(z.summonerUUID)) return true;
        }
        return super.m_7307_(other);
    }
}
