/*
 * Hooks two PoisonSplash methods for IronsHookBridge: applyEffect gets the same per-target veto as
 * the other area hooks, and createPoisonCloud is bracketed at entry and each return without being
 * cancellable. IronsHookPlugin requires both methods before any gameplay mixin applies.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.entity.spells.AoeEntity;
import io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonSplash;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PoisonSplash.class, remap = false)
public abstract class PoisonSplashMixin {

	// Lets the bridge veto the poison splash's effect on a given target.
	@Inject(method = "applyEffect", at = @At("HEAD"), cancellable = true)
	private void effectiveinstruments$filter(LivingEntity target, CallbackInfo ci) {
		if (IronsHookBridge.onApplyEffectHead((AoeEntity) (Object) this, target)) {
			ci.cancel();
		}
	}

	// Brackets createPoisonCloud so the bridge knows when the child cloud is spawned.
	@Inject(method = "createPoisonCloud", at = @At("HEAD"))
	private void effectiveinstruments$childHead(CallbackInfo ci) {
		// Called before the cloud is created and paired with onCreateChildReturn below, giving the
		// bridge a window that encloses the creation.
		IronsHookBridge.onCreateChildHead((AoeEntity) (Object) this);
	}

	@Inject(method = "createPoisonCloud", at = @At("RETURN"))
	private void effectiveinstruments$childReturn(CallbackInfo ci) {
		IronsHookBridge.onCreateChildReturn((AoeEntity) (Object) this);
	}
}
