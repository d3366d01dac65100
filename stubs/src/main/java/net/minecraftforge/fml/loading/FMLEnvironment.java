/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.loading.FMLEnvironment. The console host is a physical client running the
 * integrated server (so client setup runs and S2C handlers reach the client classes for the local player); the host may set DEDICATED_SERVER. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
