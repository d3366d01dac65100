/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.util.CameraShakeManager, the server's live camera shakes, each sent to every player. */
package io.redspace.ironsspellbooks.api.util;

import io.redspace.ironsspellbooks.network.SyncCameraShakePacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;

import java.util.ArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Shakes are only ever added to this list and never dropped. In the mod, a server tick removes
 * each shake once its duration has passed.
 */
public final class CameraShakeManager {
    public static final ArrayList<CameraShakeData> cameraShakeData = new ArrayList<>();

    /** Registers the shake and sends it to every player. */
    public static void addCameraShake(CameraShakeData data) {
        cameraShakeData.add(data);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            PacketDistributor.sendToPlayer(p, new SyncCameraShakePacket(data, false));
        }
    }

    private CameraShakeManager() {
    }
}
