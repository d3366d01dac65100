package com.telvovel.effectiveinstruments.compat.immersivemelodies.mixin;

import com.telvovel.effectiveinstruments.compat.immersivemelodies.ImmersiveMelodiesFreePlay;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Observes every Immersive Melodies free-play note packet.
 *
 * <p>At {@code handle} HEAD we observe and forward to {@link ImmersiveMelodiesFreePlay}; we never
 * cancel, so Immersive Melodies's own handling keeps running. {@code @Pseudo} keeps this mixin from
 * resolving the Immersive Melodies class when it is absent.
 */
@Pseudo
@Mixin(targets = "immersive_melodies.network.c2s.NoteBroadcastRequest", remap = false)
public abstract class NoteBroadcastRequestMixin {
    /**
     * Because remap=false, the method name and descriptor are used unmapped. ImHookPlugin checks
     * this same descriptor before the mixin is applied. The callback is never cancelled.
     */
    @Inject(method = "handle(Lnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"))
    private void effectiveinstruments$observeFreePlayNote(Player player, CallbackInfo ci) {
        ImmersiveMelodiesFreePlay.onNoteBroadcast(player);
    }
}
