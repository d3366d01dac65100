/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket, particles the server sends to one client (type by registry id, then the options' network form). */
package net.minecraft.network.protocol.game;

import io.netty.handler.codec.DecoderException;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ClientboundLevelParticlesPacket implements Packet<ClientGamePacketListener> {
    private final ParticleOptions particle;
    private final boolean overrideLimiter;
    private final double x;
    private final double y;
    private final double z;
    private final float xDist;
    private final float yDist;
    private final float zDist;
    private final float maxSpeed;
    private final int count;

    public ClientboundLevelParticlesPacket(ParticleOptions particle, boolean overrideLimiter, double x, double y, double z,
                                           float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.particle = particle;
        this.overrideLimiter = overrideLimiter;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xDist = xDist;
        this.yDist = yDist;
        this.zDist = zDist;
        this.maxSpeed = maxSpeed;
        this.count = count;
    }

    /** The packet read back from bytes. */
    public ClientboundLevelParticlesPacket(FriendlyByteBuf buf) {
        ResourceLocation typeId = buf.m_130281_();
        ParticleType<?> type = BuiltInRegistries.f_257034_.m_7745_(typeId);
        if (type == null) throw new DecoderException("Unknown particle type " + typeId);
        this.overrideLimiter = buf.readBoolean();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.xDist = buf.readFloat();
        this.yDist = buf.readFloat();
        this.zDist = buf.readFloat();
        this.maxSpeed = buf.readFloat();
        this.count = buf.readInt();
        this.particle = readOptions(type, buf);
    }

    private static <T extends ParticleOptions> T readOptions(ParticleType<T> type, FriendlyByteBuf buf) {
        return type.getDeserializer().m_6507_(type, buf);
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        ResourceLocation typeId = BuiltInRegistries.f_257034_.m_7981_(particle.m_6012_());
        if (typeId == null) throw new io.netty.handler.codec.EncoderException("Unregistered particle type " + particle.m_6012_());
        // The type is written as its resource location, where Minecraft writes the particle type's
        // numeric registry id. These bytes are therefore not vanilla's wire format, and only this
        // class's own reading constructor reads them back.
        buf.m_130085_(typeId);
        buf.writeBoolean(overrideLimiter);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(xDist);
        buf.writeFloat(yDist);
        buf.writeFloat(zDist);
        buf.writeFloat(maxSpeed);
        buf.writeInt(count);
        particle.m_7711_(buf);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleParticleEvent(this);
    }

    // Getters: host-only (plain names).
    public ParticleOptions getParticle() { return particle; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXDist() { return xDist; }
    public float getYDist() { return yDist; }
    public float getZDist() { return zDist; }
    public float getMaxSpeed() { return maxSpeed; }
    public int getCount() { return count; }
}
