/* Stand-in for the Forge launcher (not Forge): the Mixin bootstrap service paired with ConsoleMixinService (nothing to prepare). */
package net.minecraftforge.server.console.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class ConsoleMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "EffectiveInstrumentsConsole";
    }

    @Override
    public String getServiceClassName() {
        return ConsoleMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
