/*
 * Lets IronsHookBridge both veto applyEffect per target and replace the heal-relationship test
 * inside it; the SHOULD_HEAL requirement in IronsHookPlugin checks that this call is still made in
 * applyEffect.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.entity.spells.AoeEntity;
import io.redspace.ironsspellbooks.entity.spells.HealingAoe;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HealingAoe.class, remap = false)
public abstract class HealingAoeMixin {

	// Replaces the heal-relationship check inside applyEffect with the bridge's decision.
	@Redirect(method = "applyEffect",
			at = @At(value = "INVOKE",
					target = "Lio/redspace/ironsspellbooks/api/util/Utils;shouldHealEntity(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"))
	private boolean effectiveinstruments$relationship(Entity healer, Entity target) {
		// Healer and target pass through unchanged and the bridge's boolean becomes the result at
		// that call site; the target string names the same owner, name and descriptor as
		// SHOULD_HEAL.
		return IronsHookBridge.shouldHeal(healer, target);
	}

	// Lets the bridge veto the heal aura's effect on a given target.
	@Inject(method = "applyEffect", at = @At("HEAD"), cancellable = true)
	private void effectiveinstruments$filter(LivingEntity target, CallbackInfo ci) {
		// This HEAD hook runs before the redirected call; when it cancels, applyEffect returns at
		// once and the relationship check is never reached.
		if (IronsHookBridge.onApplyEffectHead((AoeEntity) (Object) this, target)) {
			ci.cancel();
		}
	}
}
