/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.world.entity.LivingEntity, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    /** swinging */
    public boolean f_20911_;
    /** swingTime */
    public int f_20913_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.register(Attributes.MAX_HEALTH).m_22100_(defaultMaxHealth());
        attributes.register(Attributes.MOVEMENT_SPEED);
        attributes.register(Attributes.ARMOR);
        this.health = m_21233_();
    }

    /** The base max health of this kind of creature (Minecraft's attribute supplier). */
    protected double defaultMaxHealth() {
        return 20.0;
    }

    // ---- health ----

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth */
    public void m_21153_(float value) {
        this.health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) m_21133_(Attributes.MAX_HEALTH);
    }

    /** heal(amount) */
    public void m_5634_(float amount) {
        // Forge's heal event is not posted here, whereas the game lets it change or cancel the
        // amount.
        if (health > 0.0F) m_21153_(health + amount);
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    /** hurt(source, amount): lowers health; at zero the creature dies. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || dead || m_21224_() || amount <= 0.0F) return false;
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            m_6703_(attacker);
        }
        // Damage is taken raw: unlike the game, there is no armor or effect reduction, no
        // invulnerability ticks after a hit and no Forge attack or hurt event.
        m_21153_(health - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die(source): posts LivingDeathEvent; unless it is cancelled the creature is dead and (players excepted) removed. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        activeEffects.clear();
        if (!(this instanceof net.minecraft.world.entity.player.Player)) {
            // Removal is immediate here; the game first drops loot and keeps the body for its
            // death animation.
            m_142687_(RemovalReason.KILLED);
        }
    }

    /** Host-only: a dead player comes back with full health. */
    public void revive() {
        dead = false;
        health = m_21233_();
    }

    /** getLastHurtByMob */
    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp: the tickCount of the last hurt by a mob */
    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    /** setLastHurtByMob */
    public void m_6703_(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    // ---- attributes ----

    /** getAttributes */
    public AttributeMap m_21204_() {
        return attributes;
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    // ---- effects ----

    /** addEffect(instance) */
    public boolean m_7292_(MobEffectInstance instance) {
        return m_147207_(instance, null);
    }

    /** addEffect(instance, source): a new effect is added, an existing one merged (MobEffectInstance.update). */
    public boolean m_147207_(MobEffectInstance instance, @Nullable Entity source) {
        if (!m_7301_(instance)) return false;
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), new MobEffectInstance(instance));
            return true;
        }
        return old.m_19558_(instance);
    }

    /** canBeAffected(instance) */
    public boolean m_7301_(MobEffectInstance instance) {
        // Always true in this stub, whereas the game refuses regeneration and poison to undead and
        // lets a Forge event decide.
        return true;
    }

    /** isAffectedByPotions: false for entities no effect can touch (armor stands). */
    public boolean m_5801_() {
        return true;
    }

    /** getEffect */
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    /** tickEffects: every effect does its tick work and counts down; run-out effects are removed. */
    protected void m_21217_() {
        List<MobEffect> keys = new ArrayList<>(activeEffects.keySet());
        for (MobEffect effect : keys) {
            MobEffectInstance inst = activeEffects.get(effect);
            if (inst == null) continue;
            if (!inst.m_19552_(this, () -> {})) {
                activeEffects.remove(effect);
            }
        }
    }

    // ---- hands ----

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return offHand;
    }

    /** getAllSlots: both hands (armor is not modelled) */
    @Override
    public Iterable<ItemStack> m_6167_() {
        return List.of(mainHand, offHand);
    }

    /** swing(hand, updateSelf) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // The hand and updateSelf are ignored and no swing packet is sent; the game restarts a
        // swing only once it is past half its duration.
        f_20911_ = true;
        f_20913_ = 0;
    }

    /** isPickable */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // A swing here lasts a fixed six ticks; in the game haste and mining fatigue change its
        // length.
        if (f_20911_ && ++f_20913_ >= 6) {
            f_20911_ = false;
            f_20913_ = 0;
        }
        if (m_6084_()) m_21217_();
    }
}
