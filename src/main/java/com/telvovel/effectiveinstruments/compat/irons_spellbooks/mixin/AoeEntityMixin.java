/*
 * Hooks entry and each normal return of AoeEntity.checkHits and hands the entity to
 * IronsHookBridge; IronsHookPlugin requires checkHits to exist with a ()V descriptor.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.entity.spells.AoeEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Brackets each AoeEntity.checkHits pulse; the bridge may cancel the pulse at HEAD
// and is notified again when it returns.
@Mixin(value = AoeEntity.class, remap = false)
public abstract class AoeEntityMixin {

    @Inject(method = "checkHits", at = @At("HEAD"), cancellable = true)
    private void effectiveinstruments$pulseHead(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is unrelated to AoeEntity; at
        // runtime this is the target entity.
        if (IronsHookBridge.onCheckHitsHead((AoeEntity) (Object) this)) {
            // Cancelling returns from checkHits before its own body runs.
            ci.cancel();
        }
    }

    @Inject(method = "checkHits", at = @At("RETURN"))
    private void effectiveinstruments$pulseReturn(CallbackInfo ci) {
        IronsHookBridge.onCheckHitsReturn((AoeEntity) (Object) this);
    }
}
