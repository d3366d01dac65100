/*
 * Gives IronsHookBridge a veto over each call to EarthquakeAoe.applyEffect, using the same
 * onApplyEffectHead entry as the heal aura and poison hooks.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.entity.spells.AoeEntity;
import io.redspace.ironsspellbooks.entity.spells.EarthquakeAoe;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EarthquakeAoe.class, remap = false)
public abstract class EarthquakeAoeMixin {

	// Lets the bridge veto the earthquake's effect on a given target.
	@Inject(method = "applyEffect", at = @At("HEAD"), cancellable = true)
	private void effectiveinstruments$filter(LivingEntity target, CallbackInfo ci) {
		// The entity reaches the bridge as an AoeEntity, cast through Object because the mixin
		// class is unrelated to it; true cancels before any effect reaches the target.
		if (IronsHookBridge.onApplyEffectHead((AoeEntity) (Object) this, target)) {
			ci.cancel();
		}
	}
}
