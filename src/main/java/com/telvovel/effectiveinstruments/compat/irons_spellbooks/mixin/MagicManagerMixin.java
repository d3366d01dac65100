/*
 * Intercepts the static MagicManager.spawnParticles so IronsHookBridge can keep or drop each
 * particle spawn; IronsHookPlugin checks its exact eleven-parameter descriptor as a presentation
 * hook.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MagicManager.class, remap = false)
public abstract class MagicManagerMixin {

	// Lets the bridge scope or drop a particle spawn before it is sent.
	@Inject(method = "spawnParticles", at = @At("HEAD"), cancellable = true)
	private static void effectiveinstruments$scopedParticles(Level level, ParticleOptions particle,
			double x, double y, double z, int count, double dx, double dy, double dz,
			double speed, boolean force, CallbackInfo ci) {
		// All eleven arguments reach the bridge unchanged and in the same order; true cancels, so
		// the original method sends nothing for this call.
		if (IronsHookBridge.onSpawnParticles(
				level, particle, x, y, z, count, dx, dy, dz, speed, force)) {
			ci.cancel();
		}
	}
}
