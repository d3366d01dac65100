/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.network.SyncCameraShakePacket, a camera shake sent to a client. */
package io.redspace.ironsspellbooks.network;

import io.redspace.ironsspellbooks.api.util.CameraShakeData;

public class SyncCameraShakePacket {
    private final CameraShakeData data;
    private final boolean remove;

    public SyncCameraShakePacket(CameraShakeData data, boolean remove) {
        this.data = data;
        this.remove = remove;
    }

    @Override
    public String toString() {
        return "SyncCameraShakePacket[" + data + (remove ? ", remove" : "") + "]";
    }
}
