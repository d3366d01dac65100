/*
 * Registers, on the client mod bus, the sprite-based provider for the aura note particle and a HUD
 * overlay that draws the performance status line near the bottom-right corner. It also resends
 * presentation preferences when the client config reloads. The overlay reads its toggle and its
 * text fresh each frame, so changes to either show without registering it again.
 */
package com.telvovel.effectiveinstruments.client.event;

import com.telvovel.effectiveinstruments.client.ClientPerformanceStatus;
import com.telvovel.effectiveinstruments.client.particle.AuraNoteParticleProvider;
import com.telvovel.effectiveinstruments.config.EIClientConfig;
import com.telvovel.effectiveinstruments.particle.EIParticleTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, modid = "effectiveinstruments", value = Dist.CLIENT)
public class EIClientSetup {
    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(EIParticleTypes.AURA_NOTE.get(), AuraNoteParticleProvider::new);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Drawn above all other overlays; each early return below just draws nothing for that
        // frame.
        event.registerAboveAll("performance_status", (gui, g, partialTick, width, height) -> {
            if (Minecraft.m_91087_().f_91080_ != null) {
                return;
            }
            if (!EIClientConfig.SHOW_PERFORMANCE_STATUS.get()) {
                return;
            }
            Component line = ClientPerformanceStatus.line();
            // A null line means there is no status to show.
            if (line == null) {
                return;
            }
            Font font = Minecraft.m_91087_().f_91062_;
            // Right-aligns the text with a 6-pixel margin: on a 427-wide screen with 100-pixel
            // text, x is 321.
            int x = width - font.m_92852_(line) - 6;
            int y = height - 40;
            g.m_280614_(font, line, x, y, -1, true);
        });
    }

    @SubscribeEvent
    public static void onClientConfigReloaded(ModConfigEvent.Reloading event) {
        // Reload events can come from any of the mod's configs, so only the client spec triggers
        // the resend.
        if (event.getConfig().getSpec() == EIClientConfig.SPEC) {
            AuraOverlayInjector.sendPresentationPrefs();
        }
    }
}
