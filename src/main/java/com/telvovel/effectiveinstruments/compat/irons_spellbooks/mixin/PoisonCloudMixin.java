/*
 * Gives IronsHookBridge a per-target veto over PoisonCloud.applyEffect, through the same
 * onApplyEffectHead entry the other area hooks use.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.entity.spells.AoeEntity;
import io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonCloud;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PoisonCloud.class, remap = false)
public abstract class PoisonCloudMixin {

	// Lets the bridge veto the poison cloud's effect on a given target.
	@Inject(method = "applyEffect", at = @At("HEAD"), cancellable = true)
	private void effectiveinstruments$filter(LivingEntity target, CallbackInfo ci) {
		// The cloud is passed as an AoeEntity via Object, since the mixin class is unrelated to
		// it; true cancels before the effect reaches the target.
		if (IronsHookBridge.onApplyEffectHead((AoeEntity) (Object) this, target)) {
			ci.cancel();
		}
	}
}
