/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.protocol.game.ClientboundSoundPacket, a sound played at a position for one client (coordinates sent in 1/8 blocks, as Minecraft does). */
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    public static final float LOCATION_ACCURACY = 8.0F;

    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final int x;
    private final int y;
    private final int z;
    private final float volume;
    private final float pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
                                  float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        this.x = (int) (x * LOCATION_ACCURACY);
        this.y = (int) (y * LOCATION_ACCURACY);
        this.z = (int) (z * LOCATION_ACCURACY);
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    /** The packet read back from bytes: a registered sound by id, or a direct one. */
    public ClientboundSoundPacket(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        if (id == 0) {
            this.sound = Holder.m_205709_(SoundEvent.m_263216_(buf));
        } else {
            SoundEvent registered = null;
            int i = 1;
            for (SoundEvent s : BuiltInRegistries.f_256894_) {
                if (i++ == id) {
                    registered = s;
                    break;
                }
            }
            if (registered == null) throw new io.netty.handler.codec.DecoderException("Unknown sound id " + id);
            this.sound = BuiltInRegistries.f_256894_.m_263177_(registered);
        }
        this.source = buf.m_130066_(SoundSource.class);
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        this.volume = buf.readFloat();
        this.pitch = buf.readFloat();
        this.seed = buf.readLong();
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        // 0 then the event for an unregistered sound, else 1 + its index in the sound registry.
        int id = 0;
        // If a keyed holder's value is not found in the registry, id stays 0 and the event is
        // written inline, whereas Minecraft throws an IllegalArgumentException.
        if (sound.m_203543_().isPresent()) {
            int i = 1;
            for (SoundEvent s : BuiltInRegistries.f_256894_) {
                if (s == sound.m_203334_()) {
                    id = i;
                    break;
                }
                i++;
            }
        }
        buf.m_130130_(id);
        if (id == 0) sound.m_203334_().m_263214_(buf);
        buf.m_130068_(source);
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
        buf.writeFloat(volume);
        buf.writeFloat(pitch);
        buf.writeLong(seed);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleSoundEvent(this);
    }

    // Getters: host-only (plain names).
    public Holder<SoundEvent> getSound() { return sound; }
    public SoundSource getSource() { return source; }
    public double getX() { return x / LOCATION_ACCURACY; }
    public double getY() { return y / LOCATION_ACCURACY; }
    public double getZ() { return z / LOCATION_ACCURACY; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
