/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.server.level.ServerPlayer, only the members this mod, the stand-ins and the console host call. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    private GameType gameMode = GameType.SURVIVAL;
    private final List<Message> messages = new ArrayList<>();
    private Consumer<Message> messageListener = messages::add;

    /** A chat line or action-bar text the player was shown. */
    public record Message(Component text, boolean actionBar) {}

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** displayClientMessage(message, actionBar) */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Only records the line or hands it to the host's listener, whereas Minecraft sends it to
        // the player's client over the connection as a system chat packet.
        messageListener.accept(new Message(message, actionBar));
    }

    /** sendSystemMessage(message) */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    /** Host-only: where this player's chat and action-bar lines go from now on. */
    public void setMessageListener(Consumer<Message> listener) {
        this.messageListener = listener;
    }

    /** hasPermissions(level): the player's operator level on this server */
    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_129944_(m_36316_()) >= level;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) {
        // Only moves the entity, whereas Minecraft also sends the new position to the player's
        // client through its connection.
        m_6034_(x, y, z);
    }

    /** teleportTo(level, x, y, z, yRot, xRot): into another level posts PlayerChangedDimensionEvent. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        m_6034_(x, y, z);
        if (target == from) return;
        ResourceKey<Level> fromKey = from.m_46472_();
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        target.addPlayer(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, target.m_46472_()));
    }
}
