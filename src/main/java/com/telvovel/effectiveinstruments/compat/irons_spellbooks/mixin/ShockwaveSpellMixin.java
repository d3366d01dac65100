/*
 * Hooks two points of ShockwaveSpell. The entity query in onCast still runs with Iron's own area
 * and filter, and its result is handed to IronsHookBridge.filterWaveTargets along with the
 * excluded entity as the caster. The creeper charge inside the per-target lambda goes ahead only
 * when the bridge does not ask to suppress it.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.spells.lightning.ShockwaveSpell;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The plugin requires the Level.getEntities call inside onCast and the Creeper.thunderHit call
 * inside the per-target lambda (lambda$onCast$1); remap = false, so both are named as the classes
 * carry them (m_6249_, m_8038_).
 */
@Mixin(value = ShockwaveSpell.class, remap = false)
public abstract class ShockwaveSpellMixin {

	// The burst's member list: during an EI harmful cast only the admitted targets remain.
	@Redirect(method = "onCast",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/world/level/Level;m_6249_(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"))
	private List<Entity> effectiveinstruments$admittedMembers(Level level, Entity except, AABB area,
			Predicate<? super Entity> filter) {
		// The excluded entity is the caster, which the bridge matches against the cast scope.
		return IronsHookBridge.filterWaveTargets(level.m_6249_(except, area, filter), except);
	}

	// The lambda is static (it captures no instance), so the handler is too. An EI cast that does
	// not allow mob transformations damages a creeper but never charges it.
	@Redirect(method = "lambda$onCast$1",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/world/entity/monster/Creeper;m_8038_(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LightningBolt;)V"))
	private static void effectiveinstruments$thunderHit(Creeper creeper, ServerLevel level, LightningBolt bolt) {
		// When suppression is asked for, only the charge is skipped; the rest of the lambda still
		// runs for the creeper.
		if (!IronsHookBridge.suppressThunderHit()) {
			// Same receiver and arguments as the redirected call, so behaviour is unchanged when
			// nothing is suppressed.
			creeper.m_8038_(level, bolt);
		}
	}
}
