package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.spells.ice.FrostwaveSpell;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The plugin requires the Level.getEntities call inside onCast, whose result this mixin narrows;
 * remap = false, so the call is named as the classes carry it (m_6249_).
 */
@Mixin(value = FrostwaveSpell.class, remap = false)
public abstract class FrostwaveSpellMixin {

	// The wave's member list: during an EI harmful cast only the admitted targets remain, so the
	// native loop never reaches anyone else.
	@Redirect(method = "onCast",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/world/level/Level;m_6249_(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"))
	private List<Entity> effectiveinstruments$admittedMembers(Level level, Entity except, AABB area,
			Predicate<? super Entity> filter) {
		// The excluded entity is the caster, which the bridge matches against the cast scope.
		return IronsHookBridge.filterWaveTargets(level.m_6249_(except, area, filter), except);
	}
}
