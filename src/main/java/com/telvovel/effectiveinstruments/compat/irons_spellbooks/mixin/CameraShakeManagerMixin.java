/*
 * Intercepts CameraShakeManager.addCameraShake and lets IronsHookBridge decide, from the shake
 * data alone, whether the original method runs.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.api.util.CameraShakeData;
import io.redspace.ironsspellbooks.api.util.CameraShakeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CameraShakeManager.class, remap = false)
public abstract class CameraShakeManagerMixin {

    // Lets the bridge scope or drop a camera shake before it is added.
    @Inject(method = "addCameraShake", at = @At("HEAD"), cancellable = true)
    private static void effectiveinstruments$scopedShake(CameraShakeData data, CallbackInfo ci) {
        // The handler is static because addCameraShake is static; a true result skips the whole
        // original method, so the shake is not added by it.
        if (IronsHookBridge.onAddCameraShake(data)) {
            ci.cancel();
        }
    }
}
