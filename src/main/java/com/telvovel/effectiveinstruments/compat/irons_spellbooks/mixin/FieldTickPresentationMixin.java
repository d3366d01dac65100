package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.entity.spells.EarthquakeAoe;
import io.redspace.ironsspellbooks.entity.spells.poison_cloud.PoisonSplash;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Brackets the vanilla tick() of the two field summons at HEAD/RETURN so the bridge
// can observe each field tick. Observation only: nothing is cancelled.
@Mixin(value = {EarthquakeAoe.class, PoisonSplash.class}, remap = false)
public abstract class FieldTickPresentationMixin {

    // remap = true overrides the class-level false: tick is a game method, so its name must be
    // mapped.
    @Inject(method = "tick", at = @At("HEAD"), remap = true)
    private void effectiveinstruments$tickHead(CallbackInfo ci) {
        // Cast to Entity, the common type of both targets, so one hook serves EarthquakeAoe and
        // PoisonSplash.
        IronsHookBridge.onFieldTickHead((Entity) (Object) this);
    }

    // Skipped if tick throws, so the bridge may see a HEAD without a RETURN.
    @Inject(method = "tick", at = @At("RETURN"), remap = true)
    private void effectiveinstruments$tickReturn(CallbackInfo ci) {
        IronsHookBridge.onFieldTickReturn((Entity) (Object) this);
    }
}
