/* Stand-in for the Forge launcher (not Forge; Mixin's MixinPlatformAgentMinecraftForge as FML provides it): tells Mixin the side.
 * The console runs Forge's CLIENT dist (FMLEnvironment.dist: its first player is the local client, as in single player), so
 * "client" mixin lists apply as they would there. */
package net.minecraftforge.server.console.launch;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.util.Constants;

public class ConsoleSideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        // Always client, where Mixin's Forge agent reads the side from FML while the game runs.
        return Constants.SIDE_CLIENT;
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }
}
