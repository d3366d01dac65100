/*
 * Replaces the ally test inside CleanseSpell's per-target lambda with IronsHookBridge.shouldHeal,
 * passing the same healer and target that Iron's would pass. Because remap is false, the lambda
 * and call names must match exactly what the loaded CleanseSpell class carries, and a mismatch
 * leaves the Redirect unapplied.
 */
package com.telvovel.effectiveinstruments.compat.irons_spellbooks.mixin;

import com.telvovel.effectiveinstruments.compat.irons_spellbooks.IronsHookBridge;

import io.redspace.ironsspellbooks.spells.holy.CleanseSpell;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The plugin requires the Utils.shouldHealEntity call inside CleanseSpell's per-target lambda
 * (lambda$onCast$1), since the Redirect cannot apply without it.
 */
@Mixin(value = CleanseSpell.class, remap = false)
public abstract class CleanseSpellMixin {

	// The lambda is static (it captures no instance), so the handler is too. Inside an EI support
	// cast only the admitted targets are treated as allies; otherwise Iron's own rule answers.
	@Redirect(method = "lambda$onCast$1",
			at = @At(value = "INVOKE",
					target = "Lio/redspace/ironsspellbooks/api/util/Utils;shouldHealEntity(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)Z"))
	private static boolean effectiveinstruments$relationship(Entity healer, Entity target) {
		// The bridge's boolean alone decides whether the lambda heals this target; the handler
		// adds no logic of its own.
		return IronsHookBridge.shouldHeal(healer, target);
	}
}
